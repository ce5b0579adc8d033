/*
 * A text panel that scrolls wrapped text upward, with an optional header image. The text starts
 * one panel height below the top, and each scroll call lifts it one pixel until all counted lines
 * have passed, then reports true. countLines and drawWrapped wrap and skip colour codes by the
 * same rules, so the count that ends scrolling follows what paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollText {
	private String text = null;
	private int lineCount = 0;
	private Image image = null;
	private int imageHeight = 0;
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int scrollY = 0;

	private ScrollText(String text) {
		posX = 0;
		posY = 0;
		width = GameAssets.screenWidth;
		height = GameAssets.screenHeight;
		scrollY = height;
		this.text = text;
		lineCount = countLines(text, width);
	}

	/**
	 * Starts at one line and adds one per newline, or whenever the next character would pass
	 * maxWidth. With maxWidth 100 and 12-pixel glyphs, eight characters fit and the ninth starts a
	 * new line. Null text counts as zero lines.
	 */
	public static final int countLines(String text, int maxWidth) {
		if (text == null)
			return 0;
		int i = 32;
		StringBuffer buffer = new StringBuffer();
		int lastSpace = 32;
		int wordStart = 0;
		int lineWidth = 0;
		int lines = 1;
		label0: for (int pos = 0; pos < text.length(); pos++) {
			char ch = text.charAt(pos);
			// "#" followed by six colour digits is skipped
			if (ch == '#') {
				for (int k = 1;; k++) {
					if (k >= 7)
						break;
					if (pos + k >= text.length())
						continue label0;
					char next = text.charAt(pos + k);
					// Stops at the first character outside '0'..'f'; the '#' is then dropped and
					// what follows is measured as ordinary text, as drawWrapped draws it.
					if (next < '0' || next > 'f')
						continue label0;
					buffer.append(next);
				}
				// Together with the loop's increment this steps past the '#' and all six digits.
				pos += 6;
				buffer.delete(0, buffer.length());
				continue;
			}
			int charWidth = GameCanvas.font.charWidth(ch);
			if (ch == '\n') {
				lineWidth = 0;
				lines++;
			} else {
				if (lineWidth + charWidth > maxWidth) {
					lineWidth = 0;
					lines++;
				}
				lineWidth += charWidth;
			}
		}

		return lines;
	}

	public ScrollText(String s, Image image) {
		this(s);
		if (image != null) {
			this.image = image;
			imageHeight = image.getHeight();
		}
	}

	/**
	 * Returns true when every character was laid out, and false when the text ran past the bottom
	 * of the box.
	 */
	public static final boolean drawWrapped(Graphics graphics, String text, int color, int startY, int x, int y, int width, int height) {
		if (text == null)
			return true;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, width, height);
		int cursorY = startY;
		int column = 0;
		int pad = 0;
		graphics.setColor(color);
		int space = 32;
		int index;
		for (index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			// a colour code, or a lone '#', is skipped as countLines skips it
			if (c == '#') {
				int k = 1;
				while (k < 7 && index + k < text.length() && text.charAt(index + k) >= '0' && text.charAt(index + k) <= 'f')
					k++;
				if (k == 7)
					index += 6;
				continue;
			}
			int charWidth = GameCanvas.font.charWidth(c);
			if (c == '\n') {
				column = 0;
				cursorY += GameCanvas.font.getHeight();
			} else {
				if (column + charWidth > width) {
					column = 0;
					cursorY += GameCanvas.font.getHeight();
				}
				// Only rows reaching into the box are drawn. With y 100, height 200 and a 16-pixel
				// font, rows starting at 85 to 283 are drawn, and a row at 284 ends the loop.
				if (cursorY > (y - GameCanvas.font.getHeight()) - 0) {
					if (cursorY + GameCanvas.font.getHeight() >= y + height)
						break;
					graphics.drawChar(c, column + x, cursorY, 20);
				}
				column += charWidth;
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return index >= text.length();
	}

	public void paint(Graphics graphics) {
		if (text == null)
			return;
		graphics.setClip(posX, posY, width, height);
		// The background is filled in whatever colour the Graphics holds on entry.
		graphics.fillRect(posX, posY, width, height);
		drawHeader(graphics);
		// The text area starts below the image, or at mid-height when a short image is centred in
		// the top half.
		int j = posY + imageHeight;
		if (image != null && image.getHeight() < height / 2)
			j = posY + height / 2;
		drawWrapped(graphics, text, 16777215, posY + scrollY, 0, j, width, height - j);
	}

	public boolean scroll(int dx, int dy) {
		if (text == null)
			return true;
		// Finishes once the text top is a full text height above the image bottom. With no image
		// and 10 lines of 16 pixels on a 320-pixel panel, scrollY falls from 320 until it is below
		// -160.
		if (posY + scrollY < posY + imageHeight - GameCanvas.font.getHeight() * lineCount)
			return true;
		scrollY--;
		return false;
	}

	private void drawHeader(Graphics graphics) {
		if (image == null)
			return;
		if (image.getHeight() < height / 2)
			graphics.drawImage(image, width / 2, height / 4, 3);
		else
			graphics.drawImage(image, width / 2, 0, 17);
	}
}

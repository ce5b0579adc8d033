/*
 * Shows a fixed block of text, either contact details or the game guide, one page at a time with a
 * back button and page arrows. draw wraps each line by character count and records in endLine
 * where the next page starts. update reads endLine to page forward and keeps earlier page starts
 * in lineHistory to page back, so draw must run for a page before a forward key is handled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen implements Screen {
	private String[] lines = null;
	private Image arrowImage = ImageLoader.load("/arrows.png");
	public Screen parent;
	private Vector lineHistory = new Vector();
	private boolean showContact;
	private byte scrollLine = 0;
	private byte endLine = 0;
	private byte historyIndex = 0;
	private Image backImage = ImageLoader.load("/back.png");

	public HelpScreen(Screen screen, boolean showContact) {
		parent = screen;
		this.showContact = showContact;
		if (showContact)
			lines = (new String[] { " ", "游戏名称：极品空战", "发行商：示例公司", "客服电话：", "010-55550100", "客服邮箱：", "support@publisher.example" });
		else
			lines = (new String[] { " ", " ", " ", "游戏简介：", "《极品空战》是一款竖版飞行射击游戏。", "  ", "游戏中操作：", "左软键：打开游戏菜单", "导航键上/2键：上移", "导航键下/8键：下移", "导航键左/4键：左移", "导航键右/6键：右移", "导航中心键/5键：发动大招", " ", " ", " ", "道具作用：", " ", "提升子弹威力", " ", "必杀+1", " ", "回复耐力值", " ", "召唤僚机", " ", "防护罩+1" });
	}

	public void draw(Graphics graphics) {
		Font font = graphics.getFont();
		int height = graphics.getFont().getHeight();
		// Rows are drawn until rowCount exceeds this, so a 320-pixel screen with a 16-pixel font
		// still gets all 20 rows.
		int linesPerPage = (GameAssets.screenHeight / height) - 1;
		int stringWidth = font.stringWidth("确");
		int charsPerLine = (GameAssets.screenWidth - 50) / stringWidth;
		graphics.setColor(0x55acde);
		boolean done = false;
		int rowCount = 0;
		int startLine = scrollLine;
		// On the first contact page the first line is centred as a title.
		if (showContact && scrollLine == 0) {
			int titleX = GameAssets.screenWidth - font.stringWidth(lines[0]) >> 1;
			graphics.drawString(lines[0], titleX, 0, 20);
			startLine++;
			rowCount++;
		}
		for (int lineIndex = startLine; lineIndex < lines.length && !done; lineIndex++) {
			// Row width counts characters, using the width of the line's first character: with a
			// 240-pixel screen and 12-pixel glyphs each row holds 15 characters, and a
			// 20-character line takes two rows.
			int charWidth = font.charWidth(lines[lineIndex].charAt(0));
			int colsPerLine = (GameAssets.screenWidth - 50) / charWidth;
			int rowsInLine = lines[lineIndex].length() / colsPerLine;
			if (lines[lineIndex].length() % colsPerLine != 0)
				rowsInLine++;
			int row = 0;
			for (; row < rowsInLine; row++) {
				int start = row * colsPerLine;
				int end = start + colsPerLine;
				if (end > lines[lineIndex].length())
					end = lines[lineIndex].length();
				graphics.drawString(lines[lineIndex].substring(start, end), 28, rowCount++ * height, 20);
				// Page full: remember where the next page begins
				if (rowCount > linesPerPage) {
					// If the page ends inside a wrapped line, the next page repeats that whole
					// line.
					if (row == rowsInLine - 1)
						endLine = (byte) (lineIndex + 1);
					else
						endLine = (byte) lineIndex;
					done = true;
					break;
				}
			}

		}

		if (!done)
			endLine = (byte) lines.length;
		// Offset from 0 to 4 that makes the arrows shimmer.
		int i = (int) ((System.currentTimeMillis() / 10L) % 5L);
		if (scrollLine > 0)
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, 5 - i, GameAssets.screenHeight - 18 >> 1, 20);
		if (endLine < lines.length)
			graphics.drawRegion(arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, (GameAssets.screenWidth - 30) + i, GameAssets.screenHeight - 18 >> 1, 20);
		graphics.drawImage(backImage, GameAssets.screenWidth - 17, GameAssets.screenHeight - 17, 20);
	}

	public void update() {
		if ((GameCanvas.pressedKeys & 0x10000) != 0) {
			lines = null;
			backImage = null;
			arrowImage = null;
			lineHistory = null;
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(parent);
		} else if ((GameCanvas.pressedKeys & 0x1010) != 0) {
			// historyIndex points one past the current page's entry; going back from the first
			// page is clamped to 0.
			historyIndex--;
			if (historyIndex >= 0) {
				scrollLine = ((Integer) lineHistory.elementAt(historyIndex)).byteValue();
			} else {
				historyIndex = 0;
			}
		} else if ((GameCanvas.pressedKeys & 0x2040) != 0 && endLine != lines.length) {
			historyIndex++;
			// Only a page not yet left forward from is pushed; otherwise the next start comes from
			// endLine of the last draw.
			if (historyIndex > lineHistory.size())
				lineHistory.addElement(new Integer(scrollLine));
			scrollLine = endLine;
		}
		// Keys are consumed so one press moves one page.
		GameCanvas.pressedKeys = 0;
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chosen character's picture on the choice screen; it bobs by one pixel every ten frames.
 */
public class Portrait {
	private Image image;
	private byte frame = 0;

	public Portrait(int character) {
		image = ImageLoader.load("/portrait" + character + ".png");
	}

	public void update() {
		// frame runs 0 to 19, so frame / 10 drops the picture one pixel for ten frames out of
		// every twenty.
		frame = (byte) (++frame % 20);
	}

	public void draw(Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y + frame / 10, Graphics.TOP | Graphics.LEFT);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything the canvas or a scene list draws and steps once per frame.
 */
public interface Screen {

	void draw(Graphics g);

	/**
	 * Steps one frame; it is given no elapsed time, so pacing counts calls.
	 */
	void update();
}

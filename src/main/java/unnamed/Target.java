package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of GameScene.dropList: it touches the player for damage and is struck by shots.
 */
public interface Target {

	void update();

	void draw(Graphics g);

	boolean canCollide();

	/**
	 * True when this target overlaps the rectangle x, y, w, h.
	 */
	boolean intersects(int x, int y, int w, int h);

	void setDestroyed(boolean destroyed);

	int getDamage();

	boolean isDestroyed();

	int[] getHitbox();
}

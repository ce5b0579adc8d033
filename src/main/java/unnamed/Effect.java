package unnamed;

/**
 * Base for the bomb blasts kept in GameScene.actorList; intersects tells whether a box lies
 * inside the blast.
 */
public abstract class Effect implements Screen {

	/**
	 * The box is given as left, top, width and height.
	 */
	public abstract boolean intersects(int x, int y, int w, int h);
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Last boss. It moves from side to side, drops a spread of bullets and now and then releases a
 * FallingEnemy that follows its sideways movement. As in ShooterSprite, height is its horizontal
 * size and width its vertical one.
 */
public class Scroller extends Actor {
	// The released enemies cut their 34 px frames from the top left of the same image.
	private Image image = ImageLoader.loadImage("/scroller.png");
	private long lastShotTime;
	private long lastReleaseTime;
	private int shotInterval = 1500;
	private int releaseInterval = 3000;
	private byte moveDir = 1;
	private int scrollX = 0;

	public Scroller(GameScene game) {
		// Integer division: stage index 11 gives 4000 + 3 * 1000 = 7000.
		setHealth(4000 + GameScene.stageIndex / 3 * 1000);
		height = 140;
		width = 100;
		speed = 1;
		lastShotTime = lastReleaseTime = GameAssets.timerValue;
	}

	// How far it has moved sideways since it was made.
	public int getScrollX() {
		return scrollX;
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		// While visible is set nothing moves or fires, but the clocks keep running, so a volley
		// can come on the first active frame.
		if (visible) {
			return;
		}
		x += moveDir * speed;
		scrollX += moveDir * speed;
		// The step that crosses an edge is kept; only the next step comes back.
		if (x < 0 || x > GameAssets.screenWidth - height) {
			moveDir = (byte) -moveDir;
		}
		if (GameAssets.timerValue - lastShotTime - shotInterval > 0) {
			// Three bullets leave the middle of the bottom edge, x + 70 and y + 100, differing
			// only by -2, 0 and 2.
			GameScene.bulletList.addElement(new Bullet(x + (height >> 1), y + width, -2, 5, (byte) 2));
			GameScene.bulletList.addElement(new Bullet(x + (height >> 1), y + width, 0, 5, (byte) 2));
			GameScene.bulletList.addElement(new Bullet(x + (height >> 1), y + width, 2, 5, (byte) 2));
			lastShotTime = GameAssets.timerValue;
		}
		// The released enemy starts under a random point of the body and climbs to the top edge.
		if (GameAssets.timerValue - lastReleaseTime - releaseInterval > 0) {
			int startX = x + ImageLoader.random(height - 32);
			GameScene.effectList.addElement(new FallingEnemy(this, image, startX, y + width, startX, 0));
			lastReleaseTime = GameAssets.timerValue;
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss that follows the player's x along the top and fires aimed pairs. As in ShooterSprite,
 * height is its horizontal size and width its vertical one.
 */
public class ChaseEffect extends Actor {
	private Image image = ImageLoader.loadImage("/chase.png");
	private long lastShotTime;
	private int shotInterval = 1000;

	public ChaseEffect(GameScene game) {
		// Every three stage indices add 1000 health.
		setHealth(2000 + GameScene.stageIndex / 3 * 1000);
		height = 90;
		width = 70;
		speed = 2;
		lastShotTime = GameAssets.timerValue;
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		// Held back while entering, like ShooterSprite.
		if (visible) {
			return;
		}
		if (isDead()) {
			GameScene.effectList.removeElementAt(GameScene.currentIndex);
			return;
		}
		// Height is the horizontal size here, so the centre is x plus half of height. For example,
		// x 100 gives a centre of 145.
		int centerX = x + (height >> 1);
		// It moves only when dirX is more than speed away from the centre, so it settles near the
		// target instead of jittering across it.
		if (centerX < dirX - speed) {
			x += speed;
		} else if (centerX > dirX + speed) {
			x -= speed;
		}
		if (GameAssets.timerValue - lastShotTime - shotInterval > 0) {
			// Two bullets leave 20px in from each side at the bottom edge (y + width), and both
			// aim at dirX, dirY.
			GameScene.bulletList.addElement(new Bullet(x + 20, y + width, dirX, dirY, 5, (byte) 1));
			GameScene.bulletList.addElement(new Bullet(x + height - 20, y + width, dirX, dirY, 5, (byte) 1));
			lastShotTime = GameAssets.timerValue;
		}
	}
}

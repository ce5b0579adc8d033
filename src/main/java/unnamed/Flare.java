package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss that sweeps from side to side and fires a fan of angled bullets every burstInterval ms.
 * As in ShooterSprite, height is its horizontal size and width its vertical one.
 */
public class Flare extends Actor {
	private Image image = ImageLoader.loadImage("/flare.png");
	private long lastBurstTime;
	private int burstInterval = 1500;
	private byte moveDir = 1;
	// Each fan turns by 10 degrees from the last one.
	private byte fanOffset = 0;

	public Flare(GameScene game) {
		setHealth(2500 + GameScene.stageIndex / 3 * 1000);
		height = 100;
		width = 80;
		speed = 2;
		lastBurstTime = GameAssets.timerValue;
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		if (visible) {
			return;
		}
		if (isDead()) {
			GameScene.effectList.removeElementAt(GameScene.currentIndex);
			return;
		}
		// moveDir is only ever 1 or -1, so x moves by speed each update.
		x += moveDir * speed;
		// Height is the horizontal size. Past an edge the direction flips, and the next update
		// steps back toward the inside.
		if (x < 0 || x > GameAssets.screenWidth - height) {
			moveDir = (byte) -moveDir;
		}
		if (GameAssets.timerValue - lastBurstTime - burstInterval > 0) {
			// Six bullets at 40, 60, ..., 140 degrees, plus fanOffset, leave from the centre of
			// the bottom edge.
			for (int angle = 40; angle <= 140; angle += 20) {
				GameScene.bulletList.addElement(new Bullet(x + (height >> 1), y + width, angle + fanOffset, 4));
			}
			// fanOffset alternates between 0 and 10, so each fan interleaves with the one before.
			fanOffset = (byte) ((fanOffset + 10) % 20);
			lastBurstTime = GameAssets.timerValue;
		}
	}
}

/*
 * A bomb sprite that first rides sideways with its owner, then travels toward a target point,
 * rides with the owner again, drops down the screen and bursts into a ring of bullets. The
 * constructor fixes the direction once, update advances the phase counter, and draw only animates
 * the current position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bomb extends Sprite {
	private byte speed;
	private short slope;
	private short startX;
	private short startY;
	private short fallDistance = 0;
	private short ownerOffset;
	private byte phase = 0;
	private byte effectType = 1;
	private long spawnTime;
	private int lifetime = 500;
	private Image frames;
	private BlinkEffect owner;
	public long lastFrameTime = 0L;
	public byte frame = 0;

	/**
	 * The target only sets slope; the owner's X at spawn is recorded so later positions keep the
	 * same gap as the owner moves.
	 */
	public Bomb(BlinkEffect owner, Image frames, int x, int y, int targetX, int targetY, int speed, byte effectType) {
		super(GameScene.bulletList);
		this.owner = owner;
		ownerOffset = (short) owner.getX();
		this.frames = frames;
		startX = (short) x;
		posX = (short) x;
		startY = (short) y;
		posY = (short) y;
		this.effectType = effectType;
		this.speed = (byte) speed;
		spawnTime = GameAssets.timerValue;
		int dx = targetX - posX;
		int dy = targetY - posY;
		// With the target on the spawn point there is no direction, so slope stays 0.
		if (dx == 0 && dx == dy)
			return;
		// Vertical component of the direction, fixed point with 14 fractional bits
		slope = (short) ((dy << 14) / TrigTable.sqrt(dx * dx + dy * dy));
	}

	public void draw(Graphics graphics) {
		// Steps through four 34-pixel frames of the strip, one every 300 timer units.
		if (GameAssets.timerValue - lastFrameTime - 300L > 0L) {
			lastFrameTime = GameAssets.timerValue;
			frame++;
			if (frame > 3)
				frame = 0;
		}
		graphics.drawRegion(frames, frame * 34, 0, 34, 34, 0, posX, posY, 20);
	}

	public void update() {
		// Until lifetime has passed since spawnTime, the bomb only follows the owner: an owner
		// that moved from 100 to 110 shifts posX by 10.
		if (GameAssets.timerValue - spawnTime - lifetime < 0L) {
			posX = (short) ((startX + owner.getX()) - ownerOffset);
			return;
		}
		if (!active) {
			list.removeElementAt(GameScene.currentIndex);
			return;
		}
		if (phase == 0) {
			fallDistance += speed;
			posX = (short) ((startX + owner.getX()) - ownerOffset);
			posY = (short) (startY + ((fallDistance * slope) >> 14));
			// Reaching the top resets spawnTime, so the bomb rides with the owner for another
			// lifetime before falling.
			if (posY < speed) {
				spawnTime = GameAssets.timerValue;
				phase = 1;
			}
		} else if (phase == 1) {
			posY += speed;
			if (posY > (GameAssets.screenHeight >> 1) - 30) {
				// Twelve bullets at 30-degree steps, from 0 to 330.
				for (int angle = 0; angle < 360; angle += 30)
					GameScene.bulletList.addElement(new Bullet(posX + 7, posY + 4, angle, GameAssets.addThree(effectType)));
				spawnEffect((byte) 2, posX + 7, posY + 4);
				phase = 3;
			}
		}
	}

	/**
	 * Always reports no overlap, so hit tests never match the bomb.
	 */
	public boolean intersects(int x, int y, int width, int height) {
		return false;
	}
}

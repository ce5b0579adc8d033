/*
 * Enemy that moves along one of two scripted paths and fires Bullets into GameScene.bulletList.
 * Modes 1 and 2 run a state machine in updateAttack: slide diagonally in to the screen centre,
 * pause, fire, then slide diagonally back up and out. Modes 3 and 4, in updateFly, cross the
 * screen sideways and fire on a timer. update picks the path each tick and clears the attacking
 * flag a short time after each shot or move. The sprite image is static and shared, and once off
 * screen the code removes the element at GameScene.currentIndex of GameScene.effectList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Assassin extends Enemy
{
	/**
	 * Shared by every Assassin; loadImage loads it once and also fills imageWidth and imageHeight.
	 */
	public static Image assassinImage = null;
	public static int imageWidth = 0;
	public static int imageHeight = 0;

	private byte mode = 0;
	private byte variant = 0;
	private byte speed,power;
	private long lastShotTime,lastMoveTime;
	private short cooldown = 100,interval = 1000;
	/**
	 * Screen centre, read from GameAssets when the object is built; the attack path meets it where
	 * y equals centerY.
	 */
	private short centerX = (short) (GameAssets.screenWidth >> 1);
	private short centerY = (short) (GameAssets.screenHeight >> 1);
	/**
	 * xDistance is the horizontal gap from the start to the centre; startX is the x the diagonal
	 * formula is anchored to, and it is reset for the exit leg.
	 */
	private short xDistance,startX;
	private boolean attacking = false;

	public Assassin(int x, int y, int mode, int variant)
	{
		this.x = this.startX= (short) x;
		this.y = (short) y;
		this.mode = (byte) mode;
		this.variant = (byte) variant;
		// Modes other than 1 to 4 leave speed and power at 0.
		switch (mode) {
			case 1:
			case 2:
				// Path geometry is x = startX ± y * xDistance / centerY, so at y equal to centerY
				// the enemy reaches centerX when mode 1 starts left of centre or mode 2 starts
				// right of it. On a 240x320 screen, x 20 gives xDistance 100 and reaches x 120 at
				// y 160.
				xDistance = (short) Math.abs(x - centerX);
				if (variant < 3) {
					speed = 3;
					power = 3;
				} else {
					speed = 12;
					power = 5;
				}
				break;
			case 3:
			case 4:
				if (variant == 1) {
					speed = 1;
					power = 3;
				} else if (variant == 2) {
					speed = 1;
					power = 5;
				} else if (variant == 3) {
					speed = 2;
					power = 3;
				} else {
					speed = 2;
					power = 5;
				}
				break;
		}
		// Starts the fly modes' first-shot countdown from construction.
		lastShotTime = GameAssets.timerValue;
		// Health for the stage tier: e.g. stageIndex 7 gives 100 + 2 * 30 = 160.
		setHealth(100 + GameScene.stageIndex / 3 * 30);
		loadImage();
	}

	public static void loadImage() {
		if (assassinImage == null)
		{
			assassinImage = ImageLoader.load("/assassin.png");
			imageWidth = assassinImage.getWidth();
			imageHeight = assassinImage.getHeight();
		}
	}

	public void draw(Graphics g)
	{
		// Anchor 3 is HCENTER | VCENTER, so x and y are the sprite centre, which matches
		// getBounds.
		g.drawRegion(assassinImage, 0, 0, imageWidth, imageHeight, 0, x, y, 3);
	}

	public void update()
	{
		// Clears attacking once more than cooldown (100) timer units have passed since
		// lastMoveTime.
		if (attacking&& (GameAssets.timerValue - lastMoveTime - cooldown) > 0L)
			attacking = false;
		switch (mode) {
			case 1:
			case 2:
				updateAttack();
				break;
			case 3:
			case 4:
				updateFly();
				break;
		}
	}

	public int[] getBounds() {
		// Returns {left, top, width, height} of the centred sprite.
		int BoundsArray[] = new int[4];
		BoundsArray[0] = x - (imageWidth >> 1);
		BoundsArray[1] = y - (imageHeight >> 1);
		BoundsArray[2] = imageWidth;
		BoundsArray[3] = imageHeight;
		return BoundsArray;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	private void updateAttack() {
		// Each case advances state by one when its condition is met; case 4 only ends when the
		// enemy is removed from the list.
		switch (state) {
			case 0://进场
				// The check uses x before this tick's move: mode 1 fires after passing a quarter
				// of the width (60 on a 240 screen), and mode 2 before passing three quarters.
				// Variant 1 fires one Bullet and variant 2 fires three (90, 105, 75); higher
				// variants fire none and only set lastMoveTime.
				if ((x > (GameAssets.screenWidth >> 2)&& mode == 1)
						||(x < (GameAssets.screenWidth - (GameAssets.screenWidth >> 2))&& mode == 2)//到发射点
						) {
					if (variant == 1){
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
					}
					else if (variant == 2){
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
					}
					if (variant < 3) {
						this.lastMoveTime = GameAssets.timerValue;
						attacking = true;
					}
					this.lastMoveTime = GameAssets.timerValue;
					state ++;
				}
				y += speed;
				// Integer math: with y 80, xDistance 100 and centerY 160, x moves 80 * 100 / 160 =
				// 50 from startX.
				x = (short) (startX + y * xDistance / centerY);
				if (mode == 2)
				{
					x = (short) (startX - y * xDistance / centerY);
				}
				break;
			case 1://回中
				y += speed;
				x = (short) (startX + y * xDistance / centerY);
				if (mode == 2)
				{
					x = (short) (startX - y * xDistance / centerY);
				}
				// Snaps to the exact centre once within one step, which a step of size speed
				// always reaches while crossing centerY. The time is saved for the pause in case
				// 2.
				if (Math.abs(y - centerY) < speed) {
					y = centerY;
					x = centerX;
					state ++;
					this.lastMoveTime = GameAssets.timerValue;
				}
				break;
			case 2://发射
				// Waits more than cooldown << 2 (400) after reaching the centre before firing.
				if ((GameAssets.timerValue - lastMoveTime - (cooldown << 2)) > 0L)
				{
					attacking = true;
					lastMoveTime = GameAssets.timerValue;
					state ++;
					// Re-anchors the path so the exit leg mirrors the entry. For mode 1, centerX
					// 120 and xDistance 100 give startX 220, so x is 120 at y 160 and 220 at y 0.
					startX = (short) (centerX + xDistance);
					if (mode == 2)
					{
						startX = (short) (centerX - xDistance);
					}
					// Variants 2 and 4 fire five Bullets (60 to 120 in steps of 15); the others
					// fire three.
					if (variant == 2 || variant == 4)
					{
						GameScene.bulletList.addElement(new Bullet(x, y, 120, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 60, power));
					}
					else
					{
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
					}
				}
				break;
			case 3:
				y -= speed;
				x = (short) (startX - y * xDistance / centerY);
				if (mode == 2)
				{
					x = (short) (startX + y * xDistance / centerY);
				}
				// Checked after the move: mode 1 fires once past three quarters of the width and
				// mode 2 once below one quarter, with the same per-variant shots as on entry.
				if (
						(x > ((GameAssets.screenWidth - (GameAssets.screenWidth >> 2)))&& mode == 1)
						||(x < (GameAssets.screenWidth >> 2)&& mode == 2)//到发射点
						) {
					if (variant == 1){
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
					}
					else if (variant == 2){
						GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
						GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
					}
					if (variant < 3) {
						this.lastMoveTime = GameAssets.timerValue;
						attacking = true;
					}
					this.lastMoveTime = GameAssets.timerValue;
					state ++;
				}
				break;
			case 4:
				y -= speed;
				x = (short) (startX - y * xDistance / centerY);
				if (mode == 2)
				{
					x = (short) (startX + y * xDistance / centerY);
				}
				// Removed once the centre is a full image height above the top edge.
				if (y < -imageHeight)
					GameScene.effectList.removeElementAt(GameScene.currentIndex);
				break;
		}
	}

	private void updateFly() {
		// Mode 4 moves left and any other mode moves right. Removal happens once the centre is
		// half an image past the edge, and the method returns before any shot.
		if (mode == 4) {
			x -= speed;
			if (x < (-imageWidth >> 1)) {
				GameScene.effectList.removeElementAt(GameScene.currentIndex);
				return;
			}
		} else {
			x += speed;
			if (x > (GameAssets.screenWidth + (imageWidth >> 1))) {
				GameScene.effectList.removeElementAt(GameScene.currentIndex);
				return;
			}
		}
		// The first shot uses the 1000 ms interval; later shots use 1500 ms (variant > 2) or
		// 2000 ms, counted from the shot before.
		if (interval == 1000) {
			if ((GameAssets.timerValue - lastShotTime - interval) > 0L) {
				GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
				GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
				GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
				attacking = true;
				lastMoveTime = GameAssets.timerValue;
				if (variant > 2)
					interval = 1500;
				else
					interval = 2000;
				lastShotTime = GameAssets.timerValue;
			}
		} else {
			if ((GameAssets.timerValue - lastShotTime - interval) > 0L) {
				GameScene.bulletList.addElement(new Bullet(x, y, 90, power));
				GameScene.bulletList.addElement(new Bullet(x, y, 105, power));
				GameScene.bulletList.addElement(new Bullet(x, y, 75, power));
				lastShotTime = GameAssets.timerValue;
				attacking = true;
				lastMoveTime = GameAssets.timerValue;
			}
		}
	}
}

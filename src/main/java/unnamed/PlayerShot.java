/*
 * Player bullet that flies in a straight line from its origin along an angle, registered in the
 * scene's shot list. Kind 99 draws the laser image, and kinds 0 to 5 draw the matching shot image,
 * whose size also sets the hit box. A hit calls spawnEffect, which marks the shot inactive and
 * queues an explosion. The next update then takes the shot out of the list, as it also does once
 * the shot leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerShot extends Sprite {

	public static Image shootImages[] = new Image[6];

	private short originX, originY, travelled = 0, angle;

	private byte speed, kind, frameWidth, frameHeight;

	public static Image laserImage;

	static {
		// Loaded once, when the class is first initialised, and shared by every shot.
		shootImages[0] = ImageLoader.loadImage("/shoot0.png");
		shootImages[1] = ImageLoader.loadImage("/shoot1.png");
		shootImages[2] = ImageLoader.loadImage("/shoot2.png");
		shootImages[3] = ImageLoader.loadImage("/shoot3.png");
		shootImages[4] = ImageLoader.loadImage("/shoot4.png");
		shootImages[5] = ImageLoader.loadImage("/shoot5.png");
		laserImage = ImageLoader.loadImage("/shotlj.png");
	}

	public PlayerShot(int x, int y, int angle, byte kind, int power, int speed) {
		// The shot registers with the shot list, so removal in update takes it out of that list.
		super(GameScene.shotList);
		
		posX = originX = (short) x;
		posY = originY = (short) y;

		this.angle = (short) angle;
		this.speed = (byte) speed;
		this.kind = kind;
		this.power = (byte) power;

		// Sizes are stored as bytes, so shot images are expected to be at most 127 pixels on each
		// side.
		if (kind == 99) {
			frameWidth = (byte) laserImage.getWidth();
			frameHeight = (byte) laserImage.getHeight();
		} else {
			// kinds 3 to 5 add 4 to the power
			if(kind>2) this.power+=4;
			frameWidth = (byte) shootImages[kind].getWidth();
			frameHeight = (byte) shootImages[kind].getHeight();
		}
	}

	public void draw(Graphics g) {
		if (kind == 99) {
			g.drawImage(laserImage, posX, posY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(shootImages[kind], posX, posY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void update() {
		// Position is rebuilt from the origin each time instead of being stepped, so rounding does
		// not pile up. For example, speed 6 after five updates gives travelled 30, and with a
		// cosine of 16384 posX is originX plus 30.
		travelled += speed;
		// trig table values are fixed-point with 14 fractional bits
		posX = (short) (originX + ((travelled*TrigTable.cos(angle))>>14));
		posY = (short) (originY + ((travelled*TrigTable.sin(angle))>>14));

		// Allows a 10-pixel margin past the left and top edges before removal.
		if (!active || (posX < -10 || posX > GameAssets.screenWidth || posY < -10 || posY > GameAssets.screenHeight)) {
			list.removeElementAt(GameScene.currentIndex);
		}
	}
	
	public void spawnEffect(byte oldtype, int hitX, int hitY) {
		active = false;
		// Kinds 2 and 4 leave a small kind-3 explosion at the hit point. Kinds 0 and 1 leave an
		// explosion of their own kind at the shot's position, and other kinds add none.
		if (oldtype == 4 || oldtype == 2) {
			GameScene.actorList.addElement(new Explosion(hitX, hitY, (byte) 3));
		} else if (oldtype == 1 || oldtype == 0) {
			GameScene.actorList.addElement(new Explosion(posX, posY, oldtype));
		}
	}
	
	public boolean intersects(int x, int y, int w, int h) {
		if (x + w >= this.posX && x <= this.posX + frameWidth && y + h >= this.posY
				&& y <= this.posY + frameHeight) {
			return true;
		}
		return false;
	}
}

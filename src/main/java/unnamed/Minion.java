package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three copies a ShooterSprite leaves below 30% health. The Ring sets its centre on
 * the orbit; once its delay has passed it fires aimed shots. It ranks by y so that the Ring draws
 * the higher copies first.
 */
public class Minion extends Enemy implements Scorer {
	private Image image;
	private long startTime;
	private long lastShotTime;
	private int delay;
	private int shotInterval = 2000;

	public Minion(GameScene game, Image image, int health, int delay) {
		this.image = image;
		this.delay = delay;
		setHealth(health);
		startTime = lastShotTime = GameAssets.timerValue;
	}

	public void setPosition(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public int[] getBounds() {
		// The box is centred on x, y, matching the HCENTER | VCENTER anchor in draw.
		return new int[]{x - (image.getWidth() >> 1), y - (image.getHeight() >> 1), image.getWidth(), image.getHeight()};
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void update() {
		// A destroyed copy leaves the effect list; the Ring keeps it to count the dead.
		if (isDead()) {
			GameScene.effectList.removeElementAt(GameScene.currentIndex);
			return;
		}
		// Both gates must pass. startTime and lastShotTime start equal, so the first shot waits
		// for the larger of delay and shotInterval. For example, delay 500 still fires first after
		// 2000.
		if (GameAssets.timerValue - startTime - delay > 0 && GameAssets.timerValue - lastShotTime - shotInterval > 0) {
			GameScene.bulletList.addElement(new Bullet(x, y, dirX, dirY, 4, (byte) 1));
			lastShotTime = GameAssets.timerValue;
		}
	}

	public int rank(Object obj) {
		// The result is negative when this copy is higher on screen. For example, y 40 against 90
		// gives -50.
		return y - ((Minion) obj).y;
	}
}

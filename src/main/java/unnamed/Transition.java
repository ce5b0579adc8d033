/*
 * Drives a three-stage sequence of actors. Each one slides down from above the screen into place,
 * and when it dies a two-frame sprite rises from where it died while the next actor enters:
 * ChaseEffect, then Flare, then ShooterSprite. After the third actor dies and its sprite passes y
 * -20, the transition marks itself dead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Transition extends Actor {
	private Actor current = null;
	private Image effectImage = null;
	private int effectX;
	private int effectY;
	private boolean moving = false;
	private boolean growing = true;
	private int targetSize;
	private byte stage = 0;

	private GameScene game;
	private boolean running = true;

	public Transition(GameScene game) {
		this.game = game;
		current = new ChaseEffect(game);
		current.setY(-current.getWidth());
		// The subtraction binds before the shift, so x is (screenWidth - height) / 2, while y
		// starts at minus the width, off the top.
		current.setX(GameAssets.screenWidth - current.getHeight() >> 1);
		targetSize = 1;
		current.setVisible(true);
		growing = true;
		GameScene.effectList.addElement(current);
	}

	public int[] getBounds() {
		return new int[] { 0, 0, 0, 0 };
	}

	public void setCurrent(Actor a) {
		current = a;
	}

	public int getCenterX() {
		return 0;
	}

	public int getCenterY() {
		return 0;
	}

	public void setHealth(int health) {
	}

	public void damage(int hit) {
	}

	public void draw(Graphics g) {
		if (effectImage != null) {
			if (effectY > -20) {
				if (GameScene.frameCounter % 20 < 10) {
					// Alternates the left and right 20x19 halves of the image every 10 frames;
					// anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.drawRegion(effectImage, 0, 0, 20, 19, 0, effectX,
							effectY, 20);
				} else {
					g.drawRegion(effectImage, 20, 0, 20, 19, 0, effectX,
							effectY, 20);
				}
			}
		}
	}

	public void update() {
		if (moving) {
			effectY--;
			if (effectY < -20) {
				moving = false;
				// Only the third stage's sprite ends the transition; earlier sprites just stop
				// moving.
				if (stage >= 3) {
					dead = true;
				}
			}
		}
		// Moves current down one pixel per update until it passes targetSize, then hides it and
		// pins it at targetSize.
		if (growing) {
			current.setY(current.getY() + 1);
			if (current.getY() > targetSize) {
				growing = false;
				current.setVisible(false);
				current.setY(targetSize);
			}
		}
		// running turns false after the third death, so the dead last actor stays in current and
		// no further stage starts.
		if (current.isDead() && running) {
			stage++;
			if (stage == 1) {
				effectX = current.getCenterX();
				effectY = current.getCenterY();
				moving = true;
				effectImage = ImageLoader.loadImage("/ball0-.png");
				current = null;
				current = new Flare(game);
				current.setY(-current.getWidth());
				current.setX(GameAssets.screenWidth - current.getHeight() >> 1);
				targetSize = 1;
				growing = true;
				current.setVisible(true);
				GameScene.effectList.insertElementAt(current, 0);
			} else if (stage == 2) {
				effectX = current.getCenterX();
				effectY = current.getCenterY();
				moving = true;
				effectImage = null;
				effectImage = ImageLoader.loadImage("/ball2.png");
				current = null;
				current = new ShooterSprite(game, this);
				current.setY(-current.getWidth());
				current.setX(GameAssets.screenWidth - current.getHeight() >> 1);
				targetSize = 20;
				growing = true;
				current.setVisible(true);
				GameScene.effectList.insertElementAt(current, 0);
			} else {
				effectX = current.getCenterX();
				effectY = current.getCenterY();
				moving = true;
				effectImage = null;
				effectImage = ImageLoader.loadImage("/ball1.png");
				running = false;
			}
		}
	}
}

/*
 * Draws and animates explosion actors. Kind -1 uses six 80x75 frames of the big sheet, either as a
 * one-shot blast, optionally held back for some draw calls, or as an orbiting blast that flies out
 * from the screen centre and loops its frames. Kinds 0, 1 and 3 play short sheets of 2, 2 and 4
 * frames. One-shot explosions step their frames in draw on the shared timer and remove themselves
 * from the actor list when the frames run out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Explosion extends Effect {

	private long lastFrameTime = 0;

	/**
	 * Index of the current frame; the last frame depends on the kind: 6 frames for one-shot big
	 * blasts, 2 for kinds 0 and 1, and 4 for kind 3.
	 */
	private byte frame = 0;

	private byte frameWidth, frameHeight;

	private short x, y, radius, angle;

	private int delay, ticks;

	private boolean ready = true;

	private boolean orbiting = false;
	
	private byte kind=-1;

	public Explosion(int targetX, int targetY) {
		x = (short) (targetX - 40);
		y = (short) (targetY - 37);
	}

	public Explosion(int targetX, int targetY, int delay) {
		x = (short) (targetX - 40);
		y = (short) (targetY - 37);
		this.delay = delay;
		ready = false;
	}

	public Explosion(int angle, int radius, boolean orbit) {
		this.orbiting = orbit;
		this.angle = (short) angle;
		this.radius = (short) radius;
	}
	
	public Explosion(int targetX,int targetY,byte type) {
		kind=type;
		if(kind==0) {
			x=(short)(targetX-8);
			y=(short)(targetY-24);
			frameWidth=17;
			frameHeight=48;
		} else if(kind==1) {
			x=(short)(targetX-11);
			y=(short)(targetY-30);
			frameWidth=22;
			frameHeight=61;
		} else if(kind==3) {
			x=(short)(targetX-15);
			y=(short)(targetY-16);
		}
	}

	public void draw(Graphics g) {
		if (kind == -1) {
			if (orbiting) {
				g.drawRegion(GameAssets.bigExplodeImage, frame * 80, 0, 80, 75,
						0, x - 40, y - 37, Graphics.TOP | Graphics.LEFT);
			} else {
				// With delay 3, calls with ticks 0 to 3 fail the test and the fifth call sets
				// ready, but that call also returns, so the first frame is drawn on the sixth
				// call.
				if (!ready) {
					// Nothing animates or draws until the delay has counted down.
					if (ticks++ > delay)
						ready = true;
					return;
				}
				long current = GameAssets.timerValue;
				// Steps one frame only after the timer has moved more than 100 past the last step,
				// so six frames span roughly 600 timer units.
				if (current - lastFrameTime - 100 > 0) {
					frame++;
					lastFrameTime = current;
				}
				if (frame >= 6) {
					// Removes the element at GameScene.currentIndex, so this must run while the
					// scene's loop over actorList has that index on this explosion.
					GameScene.actorList.removeElementAt(GameScene.currentIndex);
					return;
				}
				g.drawRegion(GameAssets.bigExplodeImage, frame * 80, 0, 80, 75,
						0, x - 40, y - 37, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if(kind==0 || kind==1) {
				long current=GameAssets.timerValue;
				if(current-lastFrameTime-40>0) {
					frame++;
					lastFrameTime=current;
				}
				if(frame>=2) {
					GameScene.actorList.removeElementAt(GameScene.currentIndex);
					return;
				}
				g.drawRegion(GameAssets.explodeImages[kind], frame * frameWidth,
						0, frameWidth, frameHeight, 0, x-(frameWidth>>1),
						y-(frameHeight>>1), Graphics.TOP | Graphics.LEFT);
			} else if(kind==3) {
				long current=GameAssets.timerValue;
				if(current-lastFrameTime-40>0) {
					frame++;
					lastFrameTime=current;
				}
				if(frame>=4) {
					GameScene.actorList.removeElementAt(GameScene.currentIndex);
					return;
				}
				g.drawRegion(GameAssets.smallExplodeImage, frame * 35, 0, 35,
						32, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void update() {
		if (kind == -1) {
			if (orbiting) {
				// moves outward from the screen centre along its angle
				radius += 8;
				// With a 14-bit fixed-point cosine of 16384 and radius 80, x lands 80 pixels right
				// of the screen centre; the radius grows by 8 each update.
				x = (short) ((GameAssets.screenWidth >> 1) + ((radius * TrigTable
						.cos(angle)) >> 14));
				y = (short) ((GameAssets.screenHeight >> 1) + ((radius * TrigTable
						.sin(angle)) >> 14));
				if (GameAssets.timerValue - lastFrameTime - 25 > 0) {
					lastFrameTime = GameAssets.timerValue;
					frame++;
				}
				if (frame > 5) {
					frame = 0;
				}
				if (x < -40 || x > GameAssets.screenWidth || y < -33
						|| y > GameAssets.screenHeight) {
					GameScene.actorList
							.removeElementAt(GameScene.currentIndex);
				}
			}
		}
	}

	/**
	 * Overlap test against a box 80 wide centred on x and running from 37 above y to 74 below it;
	 * boxes that only touch at an edge still count as a hit.
	 */
	public boolean intersects(int x2, int y2, int w2, int h2) {
		if (x2 + w2 >= (this.x - 40) && x2 <= (this.x + 40)
				&& y2 + h2 >= (this.y - 37) && y2 <= (this.y + 74)) {
			return true;
		}
		return false;
	}
}

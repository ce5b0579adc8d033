/*
 * Missile sprite that waits a set number of updates, then climbs 20 pixels per update. By default
 * it starts with its 83-pixel frame resting on the bottom edge. It cycles six 37-pixel-wide frames
 * every 250 timer units and leaves the actor list once it is fully above the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Missile extends Effect {

	private short x, y;

	private byte height = 83;
	
	private byte frame = 0;
	
	private short delay;
	
	private short counter;

	private long lastFrameTime;

	public Missile(int targetX, int startDelay) {
		this.x = (short) targetX;
		this.y = (short) (GameAssets.screenHeight - height);
		this.delay=(short)startDelay;
		lastFrameTime=GameAssets.timerValue;
	}
	
	public Missile(int startX,int startY,int startDelay) {
		this(startX,startDelay);
		y=(short)startY;
	}

	public void draw(Graphics g) {
		if(counter<delay) return;
		g.drawRegion(GameAssets.missileImage, frame * 37, 0,
				37, height, 0, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		if(counter<delay) {
			counter++;
			return;
		}
		y -= 20;
		if(GameAssets.timerValue - lastFrameTime - 250 > 0) {
			lastFrameTime = GameAssets.timerValue;
			// Wraps after the sixth frame, so the index runs 0 to 5.
			frame=(byte)(++frame % 6);
		}
		if (y < -height) {
			GameScene.actorList.removeElementAt(GameScene.currentIndex);
		}
	}
	
	/**
	 * Hit box is the 37x83 frame at x, y, and boxes that only touch at an edge count as a hit.
	 */
	public boolean intersects(int x2, int y2, int w2, int h2) {
		if (x2 + w2 >= this.x && x2 <= this.x + 37 && y2 + h2 >= this.y
				&& y2 <= this.y + 83) {
			return true;
		}
		return false;
	}
}

/*
 * Orbits three Minion balls around a fixed centre, recomputing their positions on each update, and
 * draws those not yet dead. Once all three are dead the ring marks itself dead and removes itself
 * from GameScene.effectList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Ring extends Actor {
	public int centerX, centerY;
	public int radius;
	public int phase = 0; // 圆形旋转相位
	public int ball1X, ball2X, ball3X, ball1Y, ball2Y, ball3Y;
	public Minion ball1, ball2, ball3;
	public Minion[] balls = new Minion[3];

	public Ring(Minion b1, Minion b2, Minion b3, int radius, int centerX, int centerY) {
		this.ball1 = b1;
		this.ball2 = b2;
		this.ball3 = b3;
		this.radius = radius;
		this.centerX = centerX;
		this.centerY = centerY;
		// Running update here fills balls and places the balls before any draw, leaving phase at
		// 1.
		update();
	}

	@Override
	public int getCenterX() {
		return centerX;
	}

	@Override
	public int getCenterY() {
		return centerY;
	}

	/**
	 * The ring takes no hits itself: health and damage calls are ignored and its bounds are all
	 * zero, so only its balls count.
	 */
	@Override
	public void setHealth(int health) {
	}

	@Override
	public void damage(int hit) {
	}

	@Override
	public int[] getBounds() {
		return new int[] { 0, 0, 0, 0 };
	}

	@Override
	public void draw(Graphics g) {
		if (!balls[0].isDead()) {
			balls[0].draw(g);
		}
		if (!balls[1].isDead()) {
			balls[1].draw(g);
		}
		if (!balls[2].isDead()) {
			balls[2].draw(g);
		}
	}

	@Override
	public void update() {
		// 计算运动轨迹
		this.ball1X = this.centerX + (radius * TrigTable.cos(phase) >> 14);
		this.ball1Y = this.centerY + (radius * TrigTable.sin(phase) >> 14);
		ball1.setPosition(ball1X, ball1Y);

		this.ball2X = centerX + (radius * TrigTable.cos(phase + 120) >> 14);
		this.ball2Y = centerY + (radius * TrigTable.sin(phase + 120) >> 14);
		ball2.setPosition(ball2X, ball2Y);

		this.ball3X = centerX + (radius * TrigTable.cos(phase + 240) >> 14);
		this.ball3Y = centerY + (radius * TrigTable.sin(phase + 240) >> 14);
		ball3.setPosition(ball3X, ball3Y);
		phase++;
		// The balls array is filled here, not in the constructor. Physics.sort and draw depend
		// on it, and draw would hit nulls if it ran before the first update.
		balls[0] = ball1;
		balls[1] = ball2;
		balls[2] = ball3;
		Physics.sort(balls);
		if (ball1.isDead() && ball2.isDead() && ball3.isDead()) {
			dead = true;
			// Removes by GameScene.currentIndex, so this relies on that index pointing at this
			// ring while its update runs.
			GameScene.effectList.removeElementAt(GameScene.currentIndex);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for everything in GameScene.effectList: enemies, bosses and the actors that lead them.
 * Health below 0, or the dead flag, ends it. Transition and Ring take no damage: only their flag
 * ends them.
 */
public abstract class Enemy {
    /**
     * These are shorts, and setX and setY cast to short, so values outside -32768..32767 wrap.
     */
    public short x, y;
    // The point it aims at, refreshed from the player's position every frame.
    public short dirX, dirY;
    public short targetX, targetY;
    public int health, maxHealth;
    public boolean dead = false;
    public byte state = 0;
    public byte power = 0;
    public byte speed = 0;
    public byte level = 0;
    public boolean dropped = false;
    public int offsetY = 0;
    // 0 while the current bomb has not hit it yet, 1 after.
    private int status = 0;

    public abstract int[] getBounds();

    public abstract void draw(Graphics g);

    public abstract void update();

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = (short) x;
    }

    public void setY(int y) {
        this.y = (short) y;
    }

    public void setTarget(int x, int y) {
        dirX = (short) x;
        dirY = (short) y;
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public void damage(int hit) {
        health -= hit;
    }

    /**
     * A hit that takes health to exactly 0 does not end it; health must go below 0.
     */
    public boolean isDead() {
        return dead || health < 0;
    }

    /**
     * Sets the health for the stage tier.
     */
    public void setHealth(int health) {
        // This also sets maxHealth, which fixes the score value and the full mark.
        this.health = maxHealth = health;
    }

    public int getCenterX() {
        int[] bounds = getBounds();
        // The centre of bounds {x, y, w, h}. For example, x 10 and w 31 give 10 + 15 = 25.
        return bounds[0] + (bounds[2] >> 1);
    }

    public int getCenterY() {
        int[] bounds = getBounds();
        return bounds[1] + (bounds[3] >> 1);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Points for destroying it: a tenth of its starting health, at most 100.
     */
    public byte getScoreValue() {
        // The cap keeps the result inside byte range. For example, maxHealth 2000 gives 100 and
        // 450 gives 45.
        return (byte) Math.min(maxHealth / 10, 100);
    }

    /**
     * The burst kind a hit that does not destroy it makes: 2 bursts at the centre of its bounds.
     */
    public byte getHitEffect() {
        return 2;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for sprites that have their own size and visibility flag.
 */
public abstract class Actor extends Enemy {
    public int width;
    public int height;
    public boolean visible;

    public abstract void draw(Graphics g);
    public abstract void update();

    public Actor() {
        super();
        // New actors begin in state 4.
        state = 4;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The whole body, height across and width down; nothing while held back (visible set).
     */
    public int[] getBounds() {
        if (visible) {
            return new int[]{0, 0, 0, 0};
        }
        return new int[]{x, y, height, width};
    }

    // While held back (visible set) a hit does nothing.
    public void damage(int hit) {
        if (!visible) {
            super.damage(hit);
        }
    }

    // Actors are large, so a hit that does not destroy one bursts where the shot struck.
    public byte getHitEffect() {
        return 4;
    }
}

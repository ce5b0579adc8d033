package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for sprites that have their own size and visibility flag.
 */
public abstract class Actor extends Sprite2 {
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
}

/*
 * Behemoth is a large enemy that drops in from above the screen and descends. At intervals it
 * halts to spray a full ring of bullets, adding one bullet per update. Once it falls past the
 * bottom edge, it removes the element at GameScene.currentIndex from GameScene.effectList. The
 * constructor's type sets the bullet speed and the ring spacing, and the stage index sets its
 * health. The image is loaded once into static fields shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Behemoth extends Enemy {
    public static Image image = null;
    public static int imageWidth = 0, imageHeight = 0;
    private byte bulletSpeed;
    private byte descendSpeed = 2;
    private byte angleStep;
    private byte animFrame = 0;
    private long lastFireTime;
    private long lastAnimTime;
    private short fireInterval = 3000;
    private short animInterval = 500;
    private short angle = 0;

    public static void loadImage() {
        if (image == null) {
            image = ImageLoader.load("/behemoth.png");
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
    }

    public Behemoth(int x, int y, int type) {
        this.x = (short) x;
        this.y = (short) y;
        // Types 1 and 3 shoot at speed 2 and the others at 3. Types 1 and 2 space the ring 30
        // degrees apart (12 bullets), and the others 20 degrees apart (18 bullets). Any type
        // outside 1 to 3 takes the last branch.
        if (type == 1) {
            bulletSpeed = 2;
            angleStep = 30;
        } else if (type == 2) {
            bulletSpeed = 3;
            angleStep = 30;
        } else if (type == 3) {
            bulletSpeed = 2;
            angleStep = 20;
        } else {
            bulletSpeed = 3;
            angleStep = 20;
        }
        // The health grows by 60 every three stages, so stage 0 gives 300.
        setHealth(300 + (GameScene.stageIndex / 3) * 60);
        Behemoth.loadImage();
    }

    public void draw(Graphics g) {	
        g.drawRegion(Behemoth.image, 0, 0,
                Behemoth.imageWidth, Behemoth.imageHeight, 0, x, y,
                Graphics.HCENTER | Graphics.VCENTER);		
    }

    public void update() {
        if ((GameAssets.timerValue - lastAnimTime - animInterval) > 0) {
            lastAnimTime = GameAssets.timerValue;
            animFrame++;
            animFrame %= 2;
        }
        updateState();
    }

    /**
     * Turns the centre point that draw uses into a top-left box; with x 100 and a 60-wide image,
     * the box starts at 70.
     */
    public int[] getBounds() {
        int[] bounds = new int[4];
        bounds[0] = x - (imageWidth >> 1);
        bounds[1] = y - (imageHeight >> 1);
        bounds[2] = imageWidth;
        bounds[3] = imageHeight;
        return bounds;
    }

    // Descends, stopping every fireInterval to fire a full circle of bullets
    private void updateState() {
        if (y < 0) {
            y += descendSpeed;
        } else if (y < GameAssets.screenHeight && y >= 0) {
            // Once more than fireInterval has passed since lastFireTime, each update adds one
            // bullet and steps the angle, so the Behemoth stands still until angle reaches 360.
            // The following update resets angle and the time, letting it descend again.
            // lastFireTime starts at 0, so the first ring begins as soon as timerValue passes
            // 3000.
            if ((GameAssets.timerValue - lastFireTime - fireInterval) > 0) {
                if (angle < 360) {
                    GameScene.bulletList.addElement(new Bullet(x, y,
                                                        angle, bulletSpeed));
                    angle += angleStep;
                } else {
                    angle = 0;
                    lastFireTime = GameAssets.timerValue;
                }
            } else
                y += descendSpeed;
        } else if (y >= GameAssets.screenHeight &&
                y < (GameAssets.screenHeight + (imageHeight >> 1)))
            y += descendSpeed << 1;
        else
            GameScene.effectList.removeElementAt(GameScene.currentIndex);
    }

    public int getX() { return x; }
    public int getY() { return y; }
}

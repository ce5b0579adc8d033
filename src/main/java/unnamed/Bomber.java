/*
 * Bomber is an enemy that falls to a quarter of the screen height and fires one fan of bullets
 * there. It then hovers, firing timed double-column volleys, and finally falls off the bottom. At
 * that point it removes the element at GameScene.currentIndex from GameScene.effectList. Variants
 * 3 and up fire faster bullets, wider fans and more, larger volleys. Health scales with the stage
 * index, and the image is loaded once and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bomber extends Enemy {
    public static Image image = null;
    public static int imageWidth = 0, imageHeight = 0;
    private long lastFireTime;
    private int fireInterval = 1000;
    private byte variant;
    private byte fallSpeed = 3;
    private byte bulletSpeed;
    
    /**
     * Counts the volleys fired in state 1; it is never reset, so each Bomber passes through state
     * 1 once.
     */
    private byte shotCount = 0;

    public static void loadImage() {
        if (image == null) {
            image = ImageLoader.load("/general.png");
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
    }

    /**
     * The type is kept as variant and splits behaviour at 3: types above 2 get bullet speed 6,
     * wider fans and three 10-bullet volleys. Lower types get speed 4 and two 8-bullet volleys.
     */
    public Bomber(int x, int y, int type) {
        this.x = (short) x;
        this.y = (short) y;
        variant = (byte) type;
        if (type > 2)
            bulletSpeed = 6;
        else
            bulletSpeed = 4;
        // The health grows by 40 every three stages, so stage 0 gives 180 and stage
        // 3 gives 220.
        setHealth(180 + (GameScene.stageIndex / 3) * 40);
        Bomber.loadImage();
    }

    public void draw(Graphics g) {
        g.drawImage(Bomber.image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void update() {
        updateState();
    }

    // 0: descend and fire a spread, 1: fire timed volleys, 2: leave the screen
    private void updateState() {
        // Each update advances at most one step, and every state change happens here by
        // incrementing state. There is no way back to an earlier state.
        switch (state) {
            case 0:
                y += fallSpeed;
                // The fan fires on the first update where y passes a quarter of the screen height,
                // for example 81 on a 320-high screen. Because state then moves on, it fires only
                // once.
                if (y > (GameAssets.screenHeight >> 2)) {
                    // Variants below 3 fire five bullets from 60 to 120 degrees in 15-degree
                    // steps. Higher variants add 45 and 135 for seven.
                    if (variant < 3) {
                        GameScene.bulletList.addElement(new Bullet(x, y, 120, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 90, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 105, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 75, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 60, bulletSpeed));
                    } else {
                        GameScene.bulletList.addElement(new Bullet(x, y, 120, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 90, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 105, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 75, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 60, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 45, bulletSpeed));
                        GameScene.bulletList.addElement(new Bullet(x, y, 135, bulletSpeed));
                    }
                    // Stamping the time here makes the first volley wait a full fireInterval after
                    // the fan.
                    lastFireTime = GameAssets.timerValue;
                    state++;
                }
                break;
            // The Bomber does not move in this state. Each volley fires two columns at x + 15 and
            // x - 20, all at angle 90 and the same speed. Within a column, the bullets differ only
            // by the extra Bullet argument: none, then 15, 30, 45 (and 60 for high variants).
            case 1:
                if (variant < 3) {
                    if (shotCount < 2) {
                        // The test needs strictly more than fireInterval since lastFireTime. After
                        // the second volley, the next update sees shotCount 2 and moves to state 2
                        // without waiting.
                        if ((GameAssets.timerValue - lastFireTime - fireInterval) > 0) {
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 15));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 30));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 45));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 15));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 30));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 45));
                            lastFireTime = GameAssets.timerValue;
                            shotCount++;
                        }
                    } else
                        state++;
                } else {
                    // High variants fire three volleys of ten bullets, 30 in all, against 16 for
                    // low variants.
                    if (shotCount < 3) {
                        if ((GameAssets.timerValue - lastFireTime - fireInterval) > 0) {
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 15));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 30));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 45));
                            GameScene.bulletList.addElement(new Bullet(x + 15, y, 90, bulletSpeed, 60));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 15));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 30));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 45));
                            GameScene.bulletList.addElement(new Bullet(x - 20, y, 90, bulletSpeed, 60));
                            lastFireTime = GameAssets.timerValue;
                            shotCount++;
                        }
                    } else
                        state++;
                }
                
                break;
            case 2:
                // The Bomber keeps falling until its centre is more than half an image height
                // below the screen, so it leaves fully before removal.
                y += fallSpeed;
                if (y > (GameAssets.screenHeight + (imageHeight >> 1)))
                    GameScene.effectList.removeElementAt(GameScene.currentIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Draw centres the image on x, y, so the box is shifted by half the image size; with x 120 and
     * a 50-wide image, the box starts at 95.
     */
    public int[] getBounds() {
        int[] bounds = new int[4];
        bounds[0] = x - (imageWidth >> 1);
        bounds[1] = y - (imageHeight >> 1);
        bounds[2] = imageWidth;
        bounds[3] = imageHeight;
        return bounds;
    }

    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
}

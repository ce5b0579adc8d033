/*
 * Laser is a full-height vertical beam effect 46 pixels wide with its left edge at xPos. It waits
 * startDelay update calls, then plays nine timed frames picked from laserImage. After the last
 * frame, update removes the element at GameScene.currentIndex from GameScene.actorList. Timing is
 * split: update counts the delay and flips toggle, while drawFrame advances frameIndex by
 * wall-clock time. Because of this, the beam only progresses while it is being drawn. intersects
 * reports a hit only during the middle frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Laser extends Effect {
    /**
     * Compared with System.currentTimeMillis differences, so it is in milliseconds. Frames 6 and 8
     * last one frameDelay and the other frames last two, about 800 ms in all.
     */
    public short frameDelay = 50;
    private short xPos;
    public byte frameHeight = 72;
    /**
     * -1 means the beam has not started. drawFrame moves it through 0 to 8 and then to 9, which
     * update takes as finished.
     */
    public byte frameIndex = -1;
    private long lastFrameTime;

    /**
     * Flipped between 0 and 1 on each update after the delay. Frames 0 and 7 use it to alternate
     * between the first two 46-wide cells of the sheet, at source x 0 and 46.
     */
    public byte toggle = 0;

    /**
     * Counted in update calls, not time. elapsed climbs by one per update until it reaches
     * startDelay, and until then draw and intersects do nothing.
     */
    public int startDelay;
    public int elapsed;

    public Laser(int x, int delay) {
        this.xPos = (short) x;
        this.startDelay = delay;

        // drawFrame takes its own baseline from System.currentTimeMillis when the beam starts.
        this.lastFrameTime = GameAssets.timerValue;
    }

    public void draw(Graphics g) {
        if (elapsed < startDelay)
            return;
        drawFrame(g);
    }

    public void update() {
        if (elapsed < startDelay) {
            elapsed++;
            return;
        }
        toggle++;
        toggle %= 2;
        // frameIndex reaches 9 only when drawFrame leaves frame 8, so the beam removes itself on
        // the update after its last frame has ended.
        if (frameIndex > 8)
            GameScene.actorList.removeElementAt(GameScene.currentIndex);
    }

    /**
     * Each frame draws for as long as its time window is open. The first draw after the window
     * closes only stamps the time and advances frameIndex, so that call draws nothing.
     */
    private void drawFrame(Graphics g) {
        long currentTime = System.currentTimeMillis();
        switch (frameIndex) {
            // The first draw after the delay only stamps the baseline, so frame 0 is timed from
            // when drawing actually begins.
            case -1:
                this.lastFrameTime = currentTime;
                frameIndex++;
                break;
            case 0:

                if ((currentTime - this.lastFrameTime) < (frameDelay << 1)) {
                    // Tiles the 72-high cell from the bottom upward until a tile starts at or
                    // above the top edge. On a 320-high screen, tiles sit at 248, 176, 104, 32 and
                    // -40, and the last one is clipped.
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 46 * toggle, 0, 46,
                                frameHeight, 0, xPos, i,
                                Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 1:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 92, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 2:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 230, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                    // Frames 2 to 5 overlay a second cell at the vertical centre, (screenHeight -
                    // 72) / 2. Frames 2 and 4 match, as do frames 3 and 5, so the centre overlay
                    // pulses twice.
                    g.drawRegion(GameAssets.laserImage, 138, 0, 46, frameHeight, 0,
                            xPos, (GameAssets.screenHeight - frameHeight) >> 1,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 3:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 276, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawRegion(GameAssets.laserImage, 184, 0, 46, frameHeight, 0,
                            xPos, (GameAssets.screenHeight - frameHeight) >> 1,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex = 4;
                }
                break;
            case 4:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 230, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawRegion(GameAssets.laserImage, 138, 0, 46, frameHeight, 0,
                            xPos, (GameAssets.screenHeight - frameHeight) >> 1,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 5:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 276, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawRegion(GameAssets.laserImage, 184, 0, 46, frameHeight, 0,
                            xPos, (GameAssets.screenHeight - frameHeight) >> 1,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 6:
                // This frame uses one frameDelay (50 ms) instead of two, so it is half as long as
                // its neighbours.
                if (currentTime - this.lastFrameTime < (frameDelay)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 92, 0, 46, frameHeight,
                                0, xPos, i, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 7:
                if (currentTime - this.lastFrameTime < (frameDelay << 1)) {
                    for (int i = GameAssets.screenHeight - frameHeight;
                            i > -frameHeight; i -= frameHeight) {
                        g.drawRegion(GameAssets.laserImage, 46 * toggle, 0, 46,
                                frameHeight, 0, xPos, i,
                                Graphics.LEFT | Graphics.TOP);
                    }

                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            case 8:
                if (currentTime - this.lastFrameTime < (frameDelay)) {
                    // The final frame thins the beam to three 1-pixel lines at its centre, white
                    // at xPos + 23 and blue on either side.
                    g.setColor(0xFFFFFF);
                    g.drawLine(xPos + 23, GameAssets.screenHeight,
                                xPos + 23, 0);
                    g.setColor(0x49B4FE);
                    g.drawLine(xPos + 24, GameAssets.screenHeight,
                                xPos + 24, 0);
                    g.drawLine(xPos + 22, GameAssets.screenHeight,
                                xPos + 22, 0);
                } else {
                    this.lastFrameTime = currentTime;
                    frameIndex++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Damages only in frames 1 to 6 and only on horizontal overlap with the beam centre xPos + 23
     * ± 12; the vertical values are not checked because the beam is full height.
     */
    public boolean intersects(int x, int y, int width, int height) {
        if (elapsed < startDelay)
            return false;

        if (frameIndex < 1 || frameIndex > 6)
            return false;
        // Example: with xPos 100 the hit band is 111 to 135. A target at x 90, width 20 ends at
        // 110 and misses, while one at x 95, width 20 ends at 115 and is hit.
        if (((x + width) < (this.xPos + 23 - 12))
                || (x > (this.xPos + 23 + 12))) {
            return false;
        }
        
        return true;
    }
}

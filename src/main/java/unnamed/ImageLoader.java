package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: image loading, random numbers, wrapped text, gauges and the key bits every
 * screen tests.
 */
public class ImageLoader {
    private static Random generator = new Random();

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String path) {
        // Any exception, including a missing resource, is caught and logged.
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("no image " + path);
            return null;
        }
    }

    public static Image load(String path) {
        return loadImage(path);
    }

    // 0 to n-1
    public static int random(int n) {
        // n must be positive, because Random.nextInt throws for n of 0 or less.
        return generator.nextInt(n);
    }

    public static int randomInt(int n) {
        return random(n);
    }

    public static int randomIndex(int n) {
        return random(n);
    }

    /**
     * Draws text wrapped to width, from (x, y) down to the bottom of the screen.
     */
    public static void drawText(Graphics g, String text, int width, int x, int y, int color) {
        // The height passed is what remains of the screen below y.
        ScrollText.drawWrapped(g, text, color, y, x, y, width, GameAssets.screenHeight - y);
    }

    /**
     * Fills a bar column by column, shading from fromColor at the left to toColor at the right.
     */
    public static void drawGauge(Graphics g, int fromColor, int toColor, int x, int y, int w, int h) {
        // A width of 0 or less draws nothing.
        for (int i = 0; i < w; i++) {
            int color = 0;
            // each 8-bit channel is blended on its own
            for (int shift = 0; shift < 24; shift += 8) {
                // Only the low 24 bits are read, so any alpha byte is dropped.
                int from = fromColor >> shift & 0xFF;
                int to = toColor >> shift & 0xFF;
                // Column i of w lies i/w of the way from fromColor. For example, a channel from 0
                // to 255 over w 4 gives 0, 63, 127, 191, so the last column stops short of
                // toColor.
                color |= (from + (to - from) * i / w) << shift;
            }
            g.setColor(color);
            g.drawLine(x + i, y, x + i, y + h - 1);
        }
    }

    /**
     * Navigation keys give the low bits and number keys 2, 4, 5, 6, 8 the high ones; soft keys
     * 21/22 (or -21/-22) give 0x8000 and 0x10000. Digits are checked before game actions.
     */
    public static int mapKeyCode(int keyCode, Canvas canvas) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return 0x400;
            case Canvas.KEY_NUM4:
                return 0x1000;
            case Canvas.KEY_NUM5:
                return 0x4000;
            case Canvas.KEY_NUM6:
                return 0x2000;
            case Canvas.KEY_NUM8:
                return 0x800;
        }
        // Other digits map to 0 here, so a number key is never turned into a direction by
        // getGameAction.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 0;
        }
        if (Math.abs(keyCode) == 21) {
            return 0x8000;
        }
        if (Math.abs(keyCode) == 22) {
            return 0x10000;
        }
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                return 0x4;
            case Canvas.LEFT:
                return 0x10;
            case Canvas.FIRE:
                return 0x20;
            case Canvas.RIGHT:
                return 0x40;
            case Canvas.DOWN:
                return 0x100;
        }
        // A key with no mapping gives 0.
        return 0;
    }
}

/*
 * Shows a full-screen yes/no prompt on a fixed 240 by 320 canvas and passes the choice to a
 * ResultListener. The constructor makes the canvas current on the given Display. paint draws the
 * centred message and two corner labels, and keyPressed normalises the code through mapKey before
 * choosing a result.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ConfirmScreen
extends Canvas {
    private String[] messages = new String[]{"\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f"};
    private String yesLabel = "\u662f";
    private String noLabel = "\u5426";
    private final int screenWidth = 240;
    private final int screenHeight = 320;
    private ResultListener listener;

    public ConfirmScreen(Display display, ResultListener listener) {
        this.setFullScreenMode(true);
        this.listener = listener;
        display.setCurrent(this);
    }

    @Override
    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Font saved = g.getFont();
        g.setColor(0xFFFFFF);
        // Lines are spaced by font height plus 3 pixels; with a 16-pixel font and the single
        // message, step is 19 and startY is (320 - 19) / 2 = 150.
        int step = g.getFont().getHeight() + 3;
        int startY = (320 - step * this.messages.length) / 2;
        ConfirmScreen.drawCentered(g, this.messages, startY, step);
        g.setColor(0xFFFFFF);
        // Anchor 0 draws from the top-left, so both labels sit one font height above the bottom
        // edge; the no label is shifted left by its own width so it ends at the right edge.
        g.drawString(this.yesLabel, 0, 320 - saved.getHeight(), 0);
        g.drawString(this.noLabel, 240 - saved.stringWidth(this.noLabel), 320 - saved.getHeight(), 0);
    }

    @Override
    public void keyPressed(int rawCode) {
        int code = this.mapKey(rawCode);
        // Code 21 reports true and code 22 reports false; every other key is ignored.
        if (code == 22) {
            this.listener.onResult(false);
        } else if (code == 21) {
            this.listener.onResult(true);
        }
    }

    private static void drawCentered(Graphics g, String[] msgs, int top, int lineGap) {
        Font currentFont = g.getFont();
        for (int idx = 0; idx < msgs.length; ++idx) {
            int xPos = (240 - currentFont.stringWidth(msgs[idx])) / 2;
            int yPos = top + idx * lineGap;
            g.drawString(msgs[idx], xPos, yPos, 0);
        }
    }

    // digits and '#' pass through; soft keys 21/22 are taken by absolute value
    private int mapKey(int code) {
        if (code >= 48 && code <= 57 || code == 35) {
            return code;
        }
        int absCode = Math.abs(code);
        if (absCode == 21 || absCode == 22) {
            return absCode;
        }
        return this.getGameAction(code);
    }
}

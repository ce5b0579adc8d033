/*
 * Checks the static helpers that screens share, without loading a stage. Key codes become one-bit
 * masks, and the trig table works in whole degrees with results scaled so that 16384 stands for 1.
 * The spawn expressions are evaluated strictly left to right, and the text wrap ignores colour
 * codes when it measures width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shared rules every screen rests on: key bits, the trig table, the spawn expressions and
 * the text wrap.
 */
public class HelpersTest {

    @BeforeClass
    public static void start() {
        // Runs once for the class, because the key codes are read from the running canvas.
        Game.start();
    }

    /**
     * Returns one bit per recognised key, or 0 for a key with no meaning.
     */
    private static int key(int keyCode) {
        return ImageLoader.mapKeyCode(keyCode, GameMIDlet.gameCanvas);
    }

    @Test
    public void keysGiveTheBitsTheScreensTest() {
        Canvas c = GameMIDlet.gameCanvas;
        assertEquals(0x4, key(c.getKeyCode(Canvas.UP)));
        assertEquals(0x10, key(c.getKeyCode(Canvas.LEFT)));
        assertEquals(0x20, key(c.getKeyCode(Canvas.FIRE)));
        assertEquals(0x40, key(c.getKeyCode(Canvas.RIGHT)));
        assertEquals(0x100, key(c.getKeyCode(Canvas.DOWN)));
        // digits are read before game actions, so 2 is not "up"
        assertEquals(0x400, key(Canvas.KEY_NUM2));
        assertEquals(0x1000, key(Canvas.KEY_NUM4));
        assertEquals(0x4000, key(Canvas.KEY_NUM5));
        assertEquals(0x2000, key(Canvas.KEY_NUM6));
        assertEquals(0x800, key(Canvas.KEY_NUM8));
        assertEquals(0, key(Canvas.KEY_NUM1));
        // The soft keys match both signs of 21 and 22, so either sign convention gives the same
        // bit.
        assertEquals(0x8000, key(-21));
        assertEquals(0x8000, key(21));
        assertEquals(0x10000, key(-22));
        assertEquals(0x10000, key(22));
    }

    @Test
    public void trigTableCoversEveryQuadrantAndAnyAngle() {
        assertEquals(0, TrigTable.sin(0));
        // 8192 is half of 16384, so sin 30 gives 0.5 on this scale; 450 wraps to 90 and -90 to
        // 270.
        assertEquals(8192, TrigTable.sin(30));
        assertEquals(16384, TrigTable.sin(90));
        assertEquals(8192, TrigTable.sin(150));
        assertEquals(-16384, TrigTable.sin(270));
        assertEquals(-16384, TrigTable.sin(-90));
        assertEquals(16384, TrigTable.sin(450));
        assertEquals(-16384, TrigTable.cos(540));
        assertEquals(0, TrigTable.cos(270));
        assertEquals(10, TrigTable.sqrt(100));
        // The square root rounds down: 99 gives 9.
        assertEquals(9, TrigTable.sqrt(99));
    }

    @Test
    public void expressionsRunLeftToRight() {
        // There is no precedence: w is 240, 240 - 30 = 210, then >1 shifts right once to give 105.
        assertEquals(105, GameAssets.evaluateExpression("w-30>1"));
        assertEquals(-2, GameAssets.evaluateExpression("-5+3"));
        assertEquals(-20, GameAssets.evaluateExpression("10*-2"));
        assertEquals(160, GameAssets.evaluateExpression("h/2"));
        // << works the same way: 1 shifted left 3 times gives 8; a digit right after w extends it,
        // so 240 becomes 2400.
        assertEquals(8, GameAssets.evaluateExpression("1<3"));
        assertEquals(2400, GameAssets.evaluateExpression("w0"));
    }

    @Test
    public void colourCodesTakeNoRoomWhenTextIsWrapped() {
        String text = "";
        for (int i = 0; i < 40; i++) {
            // Each piece is a colour code followed by a single W, so only the W adds width.
            text += "#ff8800W";
        }
        int lines = ScrollText.countLines(text, 240);
        // the text ends within the lines countLines gave, which is how far the story scrolls
        assertTrue(ScrollText.drawWrapped(Image.createImage(240, 320).getGraphics(), text, 0, 0, 0, 0, 240, lines * GameCanvas.font.getHeight() + 1));
    }
}

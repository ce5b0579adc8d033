package unnamed;

import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * 退出游戏 asks first: the right soft key keeps playing, the left soft key ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Game.toMenu();
        Screen menu = Game.screen();
        // Key 4 steps one item back from the first, which lands on the exit item.
        Game.press(Canvas.KEY_NUM4);
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        assertTrue(Game.screen() instanceof ExitConfirmScreen);
        Game.press(-22);
        // The right soft key returns to the same menu object, so its selection is kept and FIRE
        // reopens the question.
        Game.waitFor(() -> Game.screen() == menu);
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        Game.press(-21);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }
}

package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * 更多游戏 hands its address to the platform and ends the MIDlet.
 */
public class MoreGamesTest {

    @Test
    public void moreGamesEndsTheMidlet() throws Exception {
        Game.toMenu();
        // Two steps back from the first item reach 更多游戏; key 5 selects like FIRE.
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM5);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }
}

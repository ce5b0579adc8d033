package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The pause menu during play: help, resume, hiding the canvas, and the way back to the main menu.
 */
public class PauseTest {

    private void choose(int item) throws InterruptedException {
        for (int i = 0; i < item; i++) {
            Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.DOWN));
        }
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
    }

    @Test
    public void pauseMenuLeadsBackToPlayOrToTheMainMenu() throws Exception {
        GameScene scene = Game.stage(1, 1);
        // stage() leaves the canvas idle. Setting the scene hands it back to the loop, so keys
        // reach it.
        GameCanvas.setScreen(scene);
        // The left soft key opens the pause menu.
        Game.press(-21);
        assertTrue((Boolean) Game.field(scene, "showingMenu"));
        choose(0);
        assertTrue(Game.screen() instanceof HelpScreen);
        Game.press(-22);
        Game.waitFor(() -> Game.screen() == scene);
        // Item 3 resumes play.
        choose(3);
        assertFalse((Boolean) Game.field(scene, "showingMenu"));
        // hiding the canvas pauses as well
        GameMIDlet.gameCanvas.hideNotify();
        assertTrue((Boolean) Game.field(scene, "showingMenu"));
        // Item 4 asks before going back to the main menu.
        choose(4);
        Game.waitFor(() -> GameMIDlet.display.getCurrent() instanceof ConfirmScreen);
        ((ConfirmScreen) GameMIDlet.display.getCurrent()).keyPressed(-22);
        Game.waitFor(() -> GameMIDlet.display.getCurrent() == GameMIDlet.gameCanvas);
        assertEquals(scene, Game.screen());
        // the confirmation hid the canvas, so the pause menu opened again at its first item
        assertEquals((byte) 0, Game.field(scene, "menuIndex"));
        choose(4);
        Game.waitFor(() -> GameMIDlet.display.getCurrent() instanceof ConfirmScreen);
        ((ConfirmScreen) GameMIDlet.display.getCurrent()).keyPressed(-21);
        assertTrue(Game.screen() instanceof MenuScreen);
        // Leaving through the menu saves the stage reached: index 1 for character 1.
        assertEquals(1, GameAssets.savedLevels[1]);
    }
}

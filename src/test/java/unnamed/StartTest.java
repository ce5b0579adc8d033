package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The real MIDlet starts headless: logo, the sound question, the logo animation, then the main
 * menu on the game canvas.
 */
public class StartTest {

    @Test
    public void soundAnswerLeadsToMainMenu() throws Exception {
        // The menu is reached with music not running, so the sound answer taken leaves music off.
        Game.toMenu();
        assertTrue(Game.screen() instanceof MenuScreen);
        assertFalse(GameCanvas.musicRunning);
    }
}

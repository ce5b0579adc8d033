package unnamed;

import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import org.junit.Test;

/**
 * The real MIDlet starts headless: logo, the sound question, the logo animation, then the main
 * menu on the game canvas.
 */
public class StartTest {

    @Test
    public void soundAnswerLeadsToMainMenu() throws Exception {
        Game.start();
        LogoCanvas logo = GameMIDlet.screenManager;
        Game.waitFor(() -> !logo.splash);
        logo.keyPressed(-22);
        Game.waitFor(() -> Game.screen() instanceof MenuScreen2 && GameMIDlet.display.getCurrent() == GameMIDlet.gameCanvas);
        assertTrue(!logo.soundOn && !GameCanvas.musicRunning);
    }
}

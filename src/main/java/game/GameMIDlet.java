/*
 * Starts the game: the constructor records the instance, builds the single game canvas, fetches
 * the display and hands the MIDlet and canvas to a logo canvas, all kept in static fields for
 * other classes. showCanvas restarts music first when it is enabled, then makes the game canvas
 * current.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MusicMenu;
import unnamed.GameCanvas;
import unnamed.LogoCanvas;

public class GameMIDlet extends MIDlet {

    public static GameCanvas gameCanvas;

    public static GameMIDlet instance;

    public static Display display = null;

    public static LogoCanvas screenManager;

    public GameMIDlet() {
        instance = this;

        gameCanvas = new GameCanvas();

        display = Display.getDisplay(instance);

        screenManager = new LogoCanvas(this, gameCanvas);
    }

    public static void showCanvas() {
        if (GameCanvas.musicRunning) {
            MusicMenu.restartMusic();
        }
        
        display.setCurrent(gameCanvas);
    }

    public void startApp() {
    }

    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }
}

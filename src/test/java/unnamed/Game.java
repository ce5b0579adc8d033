package unnamed;

import game.GameMIDlet;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet inside this JVM, presses keys on its canvas and reads
 * private state.
 */
public class Game {

    private static boolean started;

    /** Starts the MIDlet once per test JVM; Image, Graphics and RecordStore work after it. */
    public static void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "game.GameMIDlet"});
        }
    }

    /** Starts the MIDlet, answers the sound question with the right soft key and waits for the main menu. */
    public static void toMenu() throws InterruptedException {
        start();
        LogoCanvas logo = GameMIDlet.screenManager;
        if (logo != null) {
            waitFor(() -> !logo.splash);
            logo.keyPressed(-22);
        }
        waitFor(() -> screen() instanceof MenuScreen2 && GameMIDlet.display.getCurrent() == GameMIDlet.gameCanvas);
    }

    /** Presses and releases a key on the game canvas, then lets a few frames pass. */
    public static void press(int keyCode) throws InterruptedException {
        GameMIDlet.gameCanvas.keyPressed(keyCode);
        GameMIDlet.gameCanvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws InterruptedException {
        GameMIDlet.gameCanvas.pointerPressed(x, y);
        Thread.sleep(150);
    }

    public static Screen screen() {
        return (Screen) field(GameCanvas.class, null, "currentScreen");
    }

    public static Object field(Object owner, String name) {
        return field(owner.getClass(), owner, name);
    }

    private static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 20 s for the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet inside this JVM and reads the canvas' current screen.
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

    public static Screen screen() {
        try {
            Field f = GameCanvas.class.getDeclaredField("currentScreen");
            f.setAccessible(true);
            return (Screen) f.get(null);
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

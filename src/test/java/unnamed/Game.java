package unnamed;

import game.GameMIDlet;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
            // The system class loader makes the MIDlet use the same classes as the tests, so the
            // statics read here are the game's own.
            Headless.main(new String[] {"--usesystemclassloader", "game.GameMIDlet"});
        }
    }

    /** Starts the MIDlet, answers the sound question with the right soft key and waits for the main menu. */
    public static void toMenu() throws InterruptedException {
        start();
        LogoCanvas logo = GameMIDlet.screenManager;
        if (logo != null) {
            // The logo canvas is driven directly, not through press, and only once its splash is
            // over.
            waitFor(() -> !logo.splash);
            logo.keyPressed(-22);
        } else if (GameMIDlet.display.getCurrent() != GameMIDlet.gameCanvas) {
            // setting the shown canvas again lost keys pressed after it (a late hide clears them)
            GameMIDlet.display.setCurrent(GameMIDlet.gameCanvas);
        }
        // The logo manager is null once it is done. Both checks also hold on later calls, when the
        // menu is already shown.
        waitFor(() -> GameMIDlet.screenManager == null && GameMIDlet.display.getCurrent() == GameMIDlet.gameCanvas);
    }

    private static Thread loop;

    /**
     * Waits until the canvas loop sleeps between frames: a key pressed while an update runs may
     * be cleared at its end, unseen, even when that update belongs to the screen before one just set.
     */
    private static void betweenFrames() throws InterruptedException {
        // The loop thread is found once, by its GameCanvas.run frame, and kept for every later
        // press.
        while (loop == null) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (isLoop(frame)) {
                        loop = thread;
                    }
                }
            }
            Thread.sleep(20);
        }
        waitFor(() -> {
            StackTraceElement[] stack = loop.getStackTrace();
            int i = 0;
            // While the loop sleeps, Thread frames sit on top of its stack. The first frame below
            // them is GameCanvas.run only during the sleep between frames.
            while (i < stack.length && stack[i].getClassName().equals(Thread.class.getName())) {
                i++;
            }
            return i > 0 && i < stack.length && isLoop(stack[i]);
        });
    }

    private static boolean isLoop(StackTraceElement frame) {
        return frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run");
    }

    /** Presses and releases a key on the game canvas between two frames, then lets a few frames pass. */
    public static void press(int keyCode) throws InterruptedException {
        betweenFrames();
        GameMIDlet.gameCanvas.keyPressed(keyCode);
        GameMIDlet.gameCanvas.keyReleased(keyCode);
        // 150 ms lets a few 40 ms frames pass, so the screen has reacted before the test checks
        // it.
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws InterruptedException {
        betweenFrames();
        GameMIDlet.gameCanvas.pointerPressed(x, y);
        Thread.sleep(150);
    }

    /**
     * Loads a stage as StorySlide does, with the canvas loop left idle (it only keeps the clock),
     * so the test steps the frames itself.
     */
    public static GameScene stage(int character, int stageIndex) throws InterruptedException {
        toMenu();
        GameCanvas.setScreen(null);
        GameScene scene = new GameScene(character, stageIndex, null);
        // Stepping starts only after the scene's own loading flag drops.
        waitFor(() -> !(Boolean) field(scene, "loading"));
        return scene;
    }

    private static Graphics graphics;

    /** Runs n frames of the screen: update, then draw, as the canvas loop does. */
    public static void frames(Screen screen, int n) {
        if (graphics == null) {
            // One offscreen 240x320 image serves every frames call. That is the size the tap
            // coordinates assume.
            graphics = Image.createImage(240, 320).getGraphics();
        }
        for (int i = 0; i < n; i++) {
            screen.update();
            screen.draw(graphics);
        }
    }

    /** Runs frames 40 ms apart, as the canvas loop paces them, until the condition holds (20 s at most). */
    public static void playUntil(Screen screen, BooleanSupplier condition) throws InterruptedException {
        // The sleep inside the condition paces the frames. waitFor's own 20 ms sleep adds to it.
        waitFor(() -> {
            frames(screen, 1);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // BooleanSupplier cannot throw checked exceptions, so the interrupt is wrapped.
                throw new RuntimeException(e);
            }
            return condition.getAsBoolean();
        });
    }

    public static PlayerShip ship(GameScene scene) {
        return (PlayerShip) field(scene, "ship");
    }

    public static Screen screen() {
        // currentScreen is static, so there is no owner object.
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
            // Any reflection failure, such as a renamed field, fails the test at once.
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 20 s for the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after the condition, so a condition that holds at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

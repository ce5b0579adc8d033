/*
 * Runs one stage of a shooter. It loads the stage, then each frame updates enemies, drops, actors,
 * shots and bullets and draws them into an off-screen buffer, which draw copies to the screen.
 * Stage order comes from stageLayout. Enemy spawns come from a text file of timed lines, while
 * boss intros and the tutorial run small command scripts from commandQueue, each step gated by
 * scriptCondition. The ship's special pauses play for one of three sequences that end by handing
 * blast actors to checkHitboxes. A black row wipe opens each stage and another closes it, and the
 * end of the closing wipe decides which screen follows.
 */
package unnamed;

import game.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the Screen while a stage runs, and as the ResultListener for the exit confirmation,
 * whose answer arrives in onResult.
 */
public class GameScene implements Screen, ResultListener {
    /**
     * Static flags that initStage resets to false; nothing else in this class reads them.
     */
    public static boolean isFrozen;
    public static boolean isSkipping;
    /**
     * Set when the closing wipe of a failed stage ends; the next update call then swaps in the
     * ResultScene.
     */
    private boolean isCleared = false;
    /**
     * Frame count of the update paths. Spawn times, the marker period, the banner time and the
     * wave timeout are all measured against it, and it restarts at 0 in initStage and when a phase
     * script ends.
     */
    public static int frameCounter;
    /**
     * One row per stageType, giving the stage code for each stageIndex. In every row, indices 2, 5
     * and 8 hold the codes ending in 3, index 10 holds 42 and index 11 holds 51. The code picks
     * the background, the stage data and any boss intro.
     */
    public static final byte[][] stageLayout;

    /**
     * Static lists, so the objects in them can be reached without a scene reference. initStage
     * empties them on entry, and the stage-end paths in update, onResult and drawTransition empty
     * them again. This one holds floating score numbers and other Screens that update after the
     * actors.
     */
    public static Vector pendingEntities;
    /**
     * Sprites that hurt the ship on contact; checkHitboxes empties it in its non-blocking mode.
     */
    public static Vector bulletList;
    /**
     * Targets that hurt the ship when touched and that shots can knock out.
     */
    public static Vector dropList;
    /**
     * The ship's shots, tested against effectList first and then against dropList.
     */
    public static Vector shotList;
    /**
     * Enemies, including the boss from activeEffect once its intro has ended.
     */
    public static Vector effectList;
    /**
     * Screens such as explosions, missiles and lasers; checkHitboxes waits for blast actors to
     * leave this list.
     */
    public static Vector actorList;

    /**
     * Index of the element being updated in whichever list loop is running; written just before
     * each update call.
     */
    public static int currentIndex;
    /**
     * Position in the current stageLayout row; advanced by the closing wipe.
     */
    public static int stageIndex;
    /**
     * Everything is drawn here first; drawGameplay copies it to the screen, with an offset while a
     * shake runs.
     */
    private Image backBuffer = Image.createImage(GameAssets.screenWidth, GameAssets.screenHeight);
    private Graphics backGraphics = backBuffer.getGraphics();
    private PlayerShip ship = null;
    private boolean shakeRequested = false;
    private byte shakeX;
    private byte shakeY;
    /**
     * While set, drawGameplay redraws the gauge sequence into the buffer before the wipe.
     */
    private boolean redrawPending;
    /**
     * Set through setInputLocked; while true, the update paths paint the buffer black right after
     * the background.
     */
    private boolean skipDraw = false;

    /**
     * The boss or scripted actor of the current phase. Move commands steer it, and its death ends
     * the wave.
     */
    private Actor activeEffect = null;
    /**
     * Transition played at stage code 42; when it dies, updateGameplay starts the orb script.
     */
    private Transition introScene = null;

    /**
     * The bouncing pickup. At most one exists at a time, and markerPhase, handed to each new one,
     * cycles from 0 to 3 as they leave.
     */
    private Bouncer marker = null;
    private byte markerPhase = 0;
    /**
     * Set when the wave ends. It stops input and collisions and shows the cleared text until the
     * closing wipe finishes.
     */
    private boolean finishedWave = false;
    /**
     * Makes drawTransition run the closing wipe instead of the opening one.
     */
    private boolean waveReset = false;
    /**
     * Set when the ship dies; the closing wipe then leads to the result screen instead of the next
     * stage.
     */
    private boolean failed = false;
    /**
     * True while the loader thread runs; draw then shows the raw buffer and update only clears
     * keys.
     */
    private boolean loading = false;

    private boolean showingMenu = false;

    /**
     * Spawn lines of the stage file, consumed from the end; null for stage code 51.
     */
    private Vector scriptLines = new Vector();
    private byte stageType;
    /**
     * 0 makes the loader thread run drawLoading; 1 makes it run finishLoad.
     */
    private byte mode;
    /**
     * Frame of the last picked-up marker, used as the index into infoImages for the banner.
     */
    private byte markerSlot;
    private boolean showBanner;

    /**
     * While actionPending is set, update and draw run the sequence chosen by actionIndex: 0 is the
     * wheel of balls, 1 is the beam and lasers, and other values are the gauges. With -1 nothing
     * runs and nothing is drawn.
     */
    private boolean actionPending = false;
    private byte actionIndex = -1;
    /**
     * Pause menu state: the highlighted item, the item count and the menu images, which are loaded
     * when the menu opens and released when it closes.
     */
    private byte menuIndex = 0;
    private byte menuState = 0;
    private byte menuCount = 0;
    /**
     * frameCounter value when the current banner started.
     */
    private int bannerStartFrame;

    /**
     * Banner image per marker frame. It is loaded on the first non-tutorial initStage and set to
     * null when the stage ends.
     */
    private Image[] infoImages = null;

    private Image menuBody = null;
    private Image menuTop = null;

    /**
     * Characters of the failure text shown so far; it keeps counting past the text length.
     */
    private int failTextLength = 0;

    /**
     * The screen is split into rows cellHeight pixels high for the wipe, and cellFade holds each
     * row's progress from 0 to cellHeight. A 320-pixel-high screen gives 16 rows.
     */
    public byte cellHeight = 20;
    private byte cellCount = (byte) (GameAssets.screenHeight / cellHeight);
    private byte[] cellFade = new byte[cellCount];

    /**
     * Starts true, so a new scene opens with the wipe. transitionRow is the row whose progress
     * decides when the next row starts.
     */
    private boolean transitionIn = true;
    private byte transitionRow = 0;

    /**
     * Frames a stage without a boss runs before its wave ends. It also sets the marker period,
     * waveTimeout >> 3, which is 312 frames for 2500.
     */
    public int waveTimeout = 2500;
    /**
     * Blast actors handed over by setHitboxes. hitboxesBlocking chooses whether checkHitboxes only
     * waits for them, or also clears bullets and hits the enemies they touch.
     */
    private Vector hitboxes;
    private boolean hitboxesBlocking;

    /**
     * Three scripted sprite slots, each with a position, a target, a per-frame step and a moving
     * flag; animateSlot walks them toward their targets.
     */
    private short[] slotX = new short[3];
    private short[] slotY = new short[3];
    private short[] slotTargetX = new short[3];
    private short[] slotTargetY = new short[3];
    /**
     * Destination of activeEffect for move commands with target 3 or above; moveSpeed is its step
     * per axis.
     */
    private short playerTargetX = 0;
    private short playerTargetY = 0;
    private byte[] slotSpeed = new byte[3];
    private byte moveSpeed = 1;
    /**
     * Orb spiral under condition 7. The radius shrinks by 1 and the step grows by 1 each frame,
     * and angles are in degrees, as the 120 and 240 offsets show.
     */
    private byte orbitRadius = 90;
    private byte orbitStep = 15;
    private boolean[] slotMoving = new boolean[3];
    private boolean playerMoving = false;
    private short orbitAngle = 270;

    /**
     * Pending script commands, each "cmd:" followed by calls joined by ';'. The head runs when
     * scriptWait is set.
     */
    private Vector commandQueue = new Vector();
    /**
     * While true, updateIntroScript replaces updateGameplay outside the tutorial, and drawGameplay
     * skips the HUD.
     */
    private boolean inPhaseScript = false;
    private boolean scriptRunning = false;
    private boolean scriptWait = false;

    /**
     * White flash started by the flash command; flashTimer counts it down.
     */
    private boolean flashing = false;
    private boolean flashDone = false;
    /**
     * Hides the orbs until init(-2) shows them.
     */
    private boolean ballsHidden = true;

    private byte scriptOp;
    /**
     * Selects the wait that updateCommand checks before the next command may run.
     */
    private byte scriptCondition;
    private byte flashTimer = 10;
    /**
     * Text drawn in the middle of the opening wipe; setName fills it.
     */
    private String caption = "";
    /**
     * Step counters moved by the keys in processScriptInput; scriptLimit is the step past which
     * the script is released.
     */
    private int scriptStep;
    private int scriptTick;
    private int scriptLimit;

    /**
     * Images of the three slots; a null entry is neither moved nor drawn.
     */
    private Image[] slotImages = new Image[3];

    /**
     * Images and positions of the three orbs of stage code 42, created when its Transition dies
     * and freed at the end of the spiral.
     */
    private Image[] orbImages = null;
    private short[][] orbPositions = null;

    /**
     * In the tutorial, hands control to normal play until the health limit of the current
     * condition is reached.
     */
    private boolean waitingCommand = false;
    private boolean tutorialMode = false;
    /**
     * scriptCondition minus 7 for conditions 8 and up. Below 3, handleInput refuses the special.
     */
    private byte commandArg = 0;

    /**
     * Drawn at the bottom-right corner in tutorial mode when it is not null.
     */
    private Image overlayImage = null;

    /**
     * Wheel sequence: wheel corner, phase, ball count, the timer value of the last step and the
     * wheel's turn in degrees.
     */
    private int wheelX;
    private int wheelY;
    private byte phase;

    private byte ballCount = 1;
    private long lastTick;
    private short wheelAngle = 0;

    /**
     * Per-ball state for up to 9 balls: current and start point, direction, distance travelled,
     * and the launched and done flags (1 means yes).
     */
    private short[] ballX = null;
    private short[] ballY = null;
    private short[] ballAngle = null;
    private short[] ballStartX = null;
    private short[] ballStartY = null;
    private byte[] ballSpeed = null;
    private byte[] ballLaunched = null;
    private byte[] ballDone = null;

    /**
     * Counter of the current special sequence: per frame in phase 0 of the wheel sequence, per
     * step in phase 2.
     */
    public int phaseTimer = 0;

    /**
     * Gauge sequence state: whether the buffer is copied first, plus per-gauge position, delay
     * target, fill level, hit count and the timer value of the last hit.
     */
    private boolean introPending = true;
    private short[] gaugeX;
    private short[] gaugeY;
    private short[] gaugeTarget;
    private short[] gaugeLevel;
    private byte[] gaugeHits = null;
    private long[] gaugeLastTick = null;

    /**
     * Beam of the roulette sequence. countdownX places a 46-pixel-wide column in the centre,
     * countdownY is the beam's moving end, countdownTick counts frames up to countdownMax before
     * it shows, and countdownStep is its stage.
     */
    private short countdownX = (short) (GameAssets.screenWidth - 46 >> 1);
    private byte countdownStep = 0;
    private byte countdownMax = 10;
    private byte countdownTick = 0;
    private short countdownY = (short) (GameAssets.screenHeight - 10);

    static {
        isFrozen = false;
        isSkipping = false;
        frameCounter = 0;
        stageLayout = new byte[][]{
                {21, 22, 23, 31, 32, 33, 11, 12, 13, 41, 42, 51},
                {11, 12, 13, 21, 22, 23, 31, 32, 33, 41, 42, 51},
                {31, 32, 33, 11, 12, 13, 21, 22, 23, 41, 42, 51}
        };

        // Created once for the class and reused by every scene, which is why the stage paths empty
        // them instead of replacing them.
        pendingEntities = new Vector();
        bulletList = new Vector();
        dropList = new Vector();
        shotList = new Vector();
        effectList = new Vector();
        actorList = new Vector();

        currentIndex = 0;
        stageIndex = 0;
    }

    /**
     * Starts a normal stage at the given index of layout row type. A passed ship is kept and
     * pointed back at this scene; when ship is null, initStage makes one. Mode 0 makes the loader
     * thread run drawLoading, which builds the stage while draw shows its progress bar.
     */
    public GameScene(int type, int stage, PlayerShip ship) {
        GameScene.stageIndex = stage;
        stageType = (byte) type;
        if (ship != null) {
            this.ship = ship;
            ship.game = this;
        }
        mode = 0;
        loading = true;

        // Loading runs on a separate thread while draw shows backBuffer. The initializer blacks
        // the buffer first so that the first frames are not left undefined.
        new Thread() {
            private final GameScene scene;

            {
                scene = GameScene.this;

                getGraphics(GameScene.this).setColor(0);
                getGraphics(GameScene.this).fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
            }

            public void run() {
                // mode is read on the new thread; the constructor set it before start, so a normal
                // stage gets drawLoading.
                if (getMode(scene) == 1) {
                    runFinishLoad(scene);
                } else if (getMode(scene) == 0) {
                    drawLoadingScreen(scene);
                }
            }
        }.start();
    }

    /**
     * Returns the code for the current index, or -1 once stageIndex runs past the row. Rows have
     * 12 codes, so index 12 gives -1.
     */
    public byte getStageCode() {
        if (stageIndex >= stageLayout[stageType].length) {
            return (byte) -1;
        }
        return stageLayout[stageType][stageIndex];
    }

    public void drawBuffer(Graphics graphics) {
        graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Resets the per-stage state, empties the shared lists and sets up the stage's script. Index
     * 11 gets a fixed intro, codes 13, 23 and 33 get a boss intro from queueStageScript, and code
     * 42 gets a Transition. Other indices up to 9 read their spawn lines from the stage file.
     * Called on the loader thread.
     */
    private void initStage() {
        backGraphics.setFont(GameCanvas.font);
        isFrozen = false;
        isSkipping = false;
        isCleared = false;
        actionIndex = -1;
        actionPending = false;
        finishedWave = false;
        shakeRequested = false;
        frameCounter = 0;
        showBanner = false;
        marker = null;
        redrawPending = false;
        scriptLines.removeAllElements();
        backGraphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

        // A ship from the constructor is kept; otherwise one is made for this stageType. Either
        // way it is reset.
        if (ship == null) {
            ship = new PlayerShip(this, stageType);
        }
        ship.reset();

        bulletList.removeAllElements();
        dropList.removeAllElements();
        shotList.removeAllElements();
        effectList.removeAllElements();
        actorList.removeAllElements();
        pendingEntities.removeAllElements();

        waveTimeout = 2500;
        slotMoving = new boolean[3];
        waveReset = false;
        // The opening wipe starts at the bottom row.
        transitionRow = (byte) (cellCount - 1);
        failTextLength = 0;
        // In tutorial mode the effect passed through setEffect is reused and no stage files are
        // read. initStage returns early here.
        if (tutorialMode) {
            effectList.addElement(activeEffect);
            return;
        }

        // Loaded once per scene; stage-end paths set this to null.
        if (infoImages == null) {
            infoImages = new Image[5];
            infoImages[0] = ImageLoader.load("/powerInfo.png");
            infoImages[3] = ImageLoader.load("/PlaneInfo.png");
            infoImages[2] = ImageLoader.load("/bloodInfo.png");
            infoImages[1] = ImageLoader.load("/killInfo.png");
            infoImages[4] = ImageLoader.load("/StrongInfo.png");
        }

        String script = null;
        // Index 11 is code 51 in every row. Its intro raises the ship's slot into place while a
        // Scroller comes down to y 20 at 3 pixels a step. finish(1) then sends the slot off the
        // bottom.
        if (stageIndex == 11) {
            inPhaseScript = true;
            commandQueue.removeAllElements();
            script = "init(-1,w-30>1,h);init(7,w-bw>1,-bh-100);nextCondition(1)";
            commandQueue.addElement(("cmd:" + script).trim());
            script = "move(7,w-bw>1,20);setRate(7,3);nextCondition(1)";
            commandQueue.addElement(("cmd:" + script).trim());
            commandQueue.addElement("cmd:finish(1)".trim());
            // The head command runs now and is removed. Clearing scriptWait makes the next command
            // wait for the condition the first one set.
            runScript((String) commandQueue.elementAt(0));
            commandQueue.removeElementAt(0);
            scriptWait = false;
        } else {
            queueStageScript();
        }

        // Code 42 reads no spawn file. Its Transition plays first, and updateGameplay starts the
        // orb script when it dies.
        if (42 == stageLayout[stageType][stageIndex]) {
            introScene = new Transition(this);
            effectList.addElement(introScene);
            return;
        }
        // Code 51 has no spawn lines. A null scriptLines makes spawnWaves return right after its
        // marker check.
        if (51 == stageLayout[stageType][stageIndex]) {
            scriptLines = null;
            return;
        }
        if (51 == stageLayout[stageType][stageIndex]) {
            if (scriptLines != null) {
                scriptLines.removeAllElements();
                return;
            }
            return;
        }

        try {
            // Indices 2, 5 and 8 hold the boss codes, which have no spawn file. Other indices up
            // to 9 read the class resource "/<index>-".
            if (stageIndex <= 9) {
                if (!(stageIndex == 2 || stageIndex == 5 || stageIndex == 8)) {
                    DataInputStream dataInput = new DataInputStream(getClass().getResourceAsStream("/" + stageIndex + "-"));
                    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                    // Bytes are collected until a CR or LF. Each of these ends a line, so a CR LF
                    // pair also adds an empty entry. UTF-8 multi-byte sequences contain no bytes
                    // below 0x80, so splitting only at 10 and 13 keeps characters whole.
                    while (true) {
                        int eachbyte = dataInput.read();
                        if (eachbyte == -1) {
                            break;
                        }
                        if (eachbyte == 13 || eachbyte == 10) {
                            byte[] data = dataBuffer.toByteArray();
                            String scriptLine = new String(data, "UTF-8");
                            scriptLines.addElement(scriptLine);
                            dataBuffer.reset();
                        } else {
                            dataBuffer.write(eachbyte);
                        }
                    }
                    // Keeps a last line that has no line end.
                    if (dataBuffer.size() > 0) {
                        scriptLines.addElement(new String(dataBuffer.toByteArray(), "UTF-8"));
                    }
                    dataBuffer.close();
                    dataInput.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the boss intro for codes 13, 23 and 33. init creates ChaseEffect, Flare or
     * ShooterSprite, centred at the top with "bw" replaced by its width, and nextCondition(1)
     * waits for movement to stop. finish(1) then ends the intro once no slot moves and adds the
     * boss to effectList, where its death ends the wave. Other codes queue nothing.
     */
    private void queueStageScript() {
        String script = null;
        switch (stageLayout[stageType][stageIndex]) {
            case 13:
                inPhaseScript = true;
                commandQueue.removeAllElements();
                script = "init(3,w-bw>1,0);nextCondition(1)";
                commandQueue.addElement(("cmd:" + script).trim());
                commandQueue.addElement("cmd:finish(1)".trim());
                runScript((String) commandQueue.elementAt(0));
                commandQueue.removeElementAt(0);
                scriptWait = false;
                return;
            case 23:
                inPhaseScript = true;
                commandQueue.removeAllElements();
                script = "init(4,w-bw>1,0);nextCondition(1)";
                commandQueue.addElement(("cmd:" + script).trim());
                commandQueue.addElement("cmd:finish(1)".trim());
                runScript((String) commandQueue.elementAt(0));
                commandQueue.removeElementAt(0);
                scriptWait = false;
                return;
            case 33:
                inPhaseScript = true;
                commandQueue.removeAllElements();
                script = "init(5,w-bw>1,20);nextCondition(1)";
                commandQueue.addElement(("cmd:" + script).trim());
                commandQueue.addElement("cmd:finish(1)".trim());
                runScript((String) commandQueue.elementAt(0));
                commandQueue.removeElementAt(0);
                scriptWait = false;
                return;
            default:
                return;
        }
    }

    /**
     * finishLoad calls this before initStage, whose tutorial branch adds the effect to effectList.
     */
    public void setEffect(Actor effect) {
        activeEffect = effect;
    }

    /**
     * Stored in skipDraw; while true, the update paths black out the buffer after the background.
     */
    public void setInputLocked(boolean locked) {
        skipDraw = locked;
    }

    public void setRedrawPending(boolean pending) {
        redrawPending = pending;
    }

    /**
     * Finishes the frame that update drew into the buffer. It adds the wipe, then the HUD with the
     * cleared text, or the white flash, and copies the buffer to the screen, shaken if requested.
     * The pickup banner is drawn last.
     */
    public void drawGameplay(Graphics graphics) {
        if (redrawPending) {
            // Drawn into the buffer before the wipe, so the wipe covers it.
            drawMiniGame(backGraphics);
        }
        // True means the wipe has just changed screens or flagged isCleared, so nothing more of
        // this scene is drawn.
        if (drawTransition(backGraphics, caption)) {
            return;
        }
        // The tutorial's fight phases run with inPhaseScript still set, so the HUD is drawn here
        // instead of in the branch below.
        if (tutorialMode && waitingCommand) {
            ship.drawHud(backGraphics);
        }
        if (!inPhaseScript) {
            ship.drawHud(backGraphics);
            // The cleared text is centred with the current font while finishedWave holds.
            if (finishedWave) {
                int textWidth = backGraphics.getFont().stringWidth("挑战成功");
                int textHeight = backGraphics.getFont().getHeight();
                backGraphics.setColor(0xFFFF00);
                backGraphics.drawString("挑战成功", (GameAssets.screenWidth - textWidth) >> 1, (GameAssets.screenHeight - textHeight) >> 1, Graphics.TOP | Graphics.LEFT);
            }
        } else if (flashing) {
            // On frames divisible by 3 the timer ticks and the buffer is left alone; on the others
            // it is filled white, so the flash blinks. From 10, the timer goes below 0 on the 11th
            // tick, about 33 frames.
            if (frameCounter % 3 == 0) {
                flashTimer--;
                if (flashTimer < 0) {
                    flashing = false;
                }
            } else {
                backGraphics.setColor(0xFFFFFF);
                backGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
            }
        }

        if (shakeRequested) {
            // The offset is 5 minus random(10) on each axis, picked anew each frame, so the view
            // jitters until checkHitboxes ends the shake.
            shakeX = (byte) (5 - ImageLoader.random(10));
            shakeY = (byte) (5 - ImageLoader.random(10));
            graphics.drawImage(backBuffer, shakeX, shakeY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Drawn on the screen rather than the buffer, so the shake does not move it. It is hidden
        // on the first draw with frameCounter above bannerStartFrame + 20, after being drawn that
        // frame; a banner started at frame 100 is last shown at frame 121.
        if (showBanner) {
            graphics.drawImage(infoImages[markerSlot], GameAssets.screenWidth >> 1, GameAssets.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (frameCounter - bannerStartFrame - 20 > 0) {
                showBanner = false;
            }
        }
    }

    /**
     * Chooses what to show. Gameplay is drawn when nothing is pending, and a special sequence
     * while actionPending is set. While loading or paused, the raw buffer is drawn with the pause
     * menu or the quit panel on top.
     */
    public void draw(Graphics graphics) {
        if (!loading && !showingMenu) {
            if (!actionPending) {
                drawGameplay(graphics);
                if (tutorialMode && overlayImage != null) {
                    graphics.drawImage(overlayImage, GameAssets.screenWidth - 40, GameAssets.screenHeight - 21, Graphics.TOP | Graphics.LEFT);
                }

                GameAssets.drawOptions(graphics);
            } else if (actionIndex == -1) {
                return;
            } else if (0 == actionIndex) {
                drawBonusGame(graphics);
                return;
            } else if (1 == actionIndex) {
                drawCountdownBars(graphics);
                return;
            } else {
                drawMiniGame(graphics);
                return;
            }
        } else {
            // While loading, this is the progress bar the loader thread draws.
            this.drawBuffer(graphics);

            if (showingMenu) {
                int y = 110;

                if (menuState == 0) {
                    // Top cap drawn above the first item, bottom-anchored 2 pixels above it.
                    graphics.drawRegion(menuTop, 0, 0, menuTop.getWidth(), menuTop.getHeight(), 0, (GameAssets.screenWidth - menuBody.getWidth() >> 1), y - 2, Graphics.BOTTOM | Graphics.LEFT);

                    // Items stack down from y 110, each body image followed by a 2-pixel gap. The
                    // highlighted item gets a different fill colour.
                    for (int i = 0; i < menuCount; i++) {
                        graphics.drawRegion(menuBody, 0, 0, menuBody.getWidth(), menuBody.getHeight(), 0, (GameAssets.screenWidth - menuBody.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);

                        if (this.menuIndex == i) {
                            MenuScreen.drawOutlined(graphics, 0x373C2, 0xFFC34F, MenuScreen.pauseMenuItems[i], GameAssets.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            MenuScreen.drawOutlined(graphics, 0x373C2, 0x3FFFFF, MenuScreen.pauseMenuItems[i], GameAssets.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                        }
                        y += menuBody.getHeight() + 2;
                    }

                    // The bottom cap reuses the top image with transform 1, which in MIDP is a
                    // mirror plus a 180-degree turn, that is, a vertical flip.
                    graphics.drawRegion(menuTop, 0, 0, menuTop.getWidth(), menuTop.getHeight(), 1, (GameAssets.screenWidth - menuBody.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (GameCanvas.quitRequested) {
                GameCanvas.drawMessagePanel(graphics);
            }
        }
    }

    /**
     * Anchors the bottom image at the lower-right corner; does nothing until GameAssets has loaded
     * it.
     */
    public static void drawBackground(Graphics graphics) {
        if (GameAssets.bottomImage == null) {
            return;
        }
        graphics.drawImage(GameAssets.bottomImage, GameAssets.screenWidth, GameAssets.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws one step of the row wipe and, when the wipe ends, decides what comes next. It returns
     * true after setting a new screen or flagging isCleared, and false otherwise. The opening wipe
     * uncovers rows from the bottom up. The closing wipe covers rows from the top down, and its
     * end finishes the tutorial, hands a failed stage to update, or advances stageIndex.
     */
    private boolean drawTransition(Graphics graphics, String label) {
        if (!transitionIn) {
            return false;
        }
        graphics.setColor(0);

        // Opening: each row is black for cellHeight minus its progress. Rows from transitionRow
        // down gain 1 each frame, and when the gating row reaches 3 the row above starts, so the
        // opening ripples upward about 3 frames apart. With 16 rows it ends after about 15 × 3 +
        // 20 = 65 frames, when row 0 is fully open.
        if (!waveReset) {
            for (int i = 0; i < cellCount; i++) {
                graphics.fillRect(0, i * cellHeight, GameAssets.screenWidth, cellHeight - cellFade[i]);

                if (i >= transitionRow) {
                    cellFade[i]++;
                    if (cellFade[i] > cellHeight) {
                        cellFade[i] = cellHeight;
                    }

                    if (i != 0 && i == transitionRow && cellFade[i] == 3) {
                        transitionRow--;
                    }

                    // The arrays are reset for the closing wipe, and this frame draws normally.
                    if (i == 0 && cellFade[i] == 20) {
                        transitionIn = false;
                        cellFade = new byte[cellCount];
                        transitionRow = (byte) (cellCount - 1);
                        return false;
                    }
                }
            }

            // The caption is centred on the screen while the rows open.
            int textWidth = backGraphics.getFont().stringWidth(label);
            graphics.setColor(16777215);
            graphics.drawString(label, (GameAssets.screenWidth - textWidth) >> 1, (GameAssets.screenHeight - backGraphics.getFont().getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
        } else {
            // Closing: each row is black for its progress. Rows from the top down to transitionRow
            // fill, and each row starts once the one above reaches 3. It ends when the last row is
            // full.
            for (int i = 0; i < cellCount; i++) {
                graphics.fillRect(0, i * cellHeight, GameAssets.screenWidth, cellFade[i]);

                if (i <= transitionRow) {
                    cellFade[i]++;
                    if (cellFade[i] > cellHeight) {
                        cellFade[i] = cellHeight;
                    }

                    if (i != cellCount - 1 && i == transitionRow && cellFade[i] == 3) {
                        transitionRow++;
                    }

                    if (i == cellCount - 1 && cellFade[i] == 20) {
                        transitionIn = false;
                        cellFade = new byte[cellCount];

                        // A closing wipe with a phase script still running comes from a finish
                        // command. In the tutorial, completion is stored in levelScores[0] and
                        // saved, and the StoryScreen follows. Otherwise the script state is
                        // cleared and play continues.
                        if (inPhaseScript) {
                            inPhaseScript = false;
                            slotImages = null;
                            slotImages = new Image[3];
                            commandQueue.removeAllElements();
                            caption = "";
                            GameScene.frameCounter = 0;

                            if (tutorialMode) {
                                ship.releaseImages();
                                GameAssets.clearImages();
                                GameAssets.noOp();

                                GameAssets.levelScores[0] = 1;
                                GameAssets.saveRecord(1, 1);

                                GameCanvas.setScreen(new StoryScreen());
                                return true;
                            }
                            if (stageIndex == 6 && GameAssets.levelScores[2] == 0) {
                            }

                            return false;
                        }

                        // A failed stage is not advanced. update sees isCleared on its next call
                        // and builds the ResultScene.
                        if (failed) {
                            isCleared = true;
                            return true;
                        } else {
                            // Advances to the next index and saves progress for this stageType,
                            // capped at 11. After a cleared stage, a value of 2 in levelScores[7]
                            // is reset to 0 and saved under record 8.
                            activeEffect = null;
                            stageIndex++;

                            if (stageIndex > 0 && GameAssets.levelScores[7] == 2) {
                                GameAssets.levelScores[7] = 0;
                                GameAssets.saveRecord(8, GameAssets.levelScores[7]);
                            }

                            byte lastStagePage = (byte) stageIndex;
                            if (lastStagePage > 11) {
                                lastStagePage = 11;
                            }
                            GameAssets.saveScore(stageType, lastStagePage);

                            // Past the last index the run ends, and the StoryScreen gets the final
                            // score. The lists are emptied, the screen set to null and images
                            // cleared before the next screen is built.
                            if (stageIndex >= stageLayout[stageType].length) {
                                ship.releaseImages();
                                GameAssets.noOp();
                                infoImages = null;

                                redrawPending = false;
                                if (scriptLines != null) {
                                    scriptLines.removeAllElements();
                                }

                                bulletList.removeAllElements();
                                dropList.removeAllElements();
                                shotList.removeAllElements();
                                effectList.removeAllElements();
                                actorList.removeAllElements();
                                pendingEntities.removeAllElements();

                                GameCanvas.setScreen(null);
                                GameAssets.clearImages();
                                System.gc();
                                GameCanvas.setScreen(new StoryScreen(ship.getScore()));
                                return true;
                            } else {
                                ship.releaseImages();
                                GameAssets.noOp();
                                infoImages = null;
                                redrawPending = false;
                                scriptLines.removeAllElements();

                                bulletList.removeAllElements();
                                dropList.removeAllElements();
                                shotList.removeAllElements();
                                effectList.removeAllElements();
                                actorList.removeAllElements();
                                pendingEntities.removeAllElements();

                                GameAssets.clearImages();
                                System.gc();

                                // The index just left is stageIndex - 1. After 2, 5, 8 and 10 (the
                                // boss codes and code 42), a ResultScene shows the stage's bombs
                                // and kills, which are zeroed in the ship for the next stage;
                                // after other indices a StorySlide follows. For example, clearing
                                // index 5 makes stageIndex 6, and 6 - 1 = 5 selects the result
                                // screen.
                                if (stageIndex - 1 != 2 && stageIndex - 1 != 5 && stageIndex - 1 != 8 && stageIndex - 1 != 10) {
                                    GameCanvas.setScreen(null);
                                    GameCanvas.setScreen(new StorySlide(stageType, stageIndex, ship));
                                } else {
                                    int bombsUsed = ship.getBombsUsed();
                                    ship.setBombsUsed(0);
                                    int kills = ship.getKills();
                                    ship.setKills(0);
                                    GameCanvas.setScreen(null);

                                    ResultScene resultScene = new ResultScene(stageType, stageIndex, ship, false);
                                    resultScene.setStats(ship.getLife(), bombsUsed, ship.getShieldCount(), kills);

                                    GameCanvas.setScreen(resultScene);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // The failure text types out one character per 5 frames. The shown length is clamped
            // to the text length while failTextLength keeps growing.
            if (failed) {
                int textWidth = graphics.getFont().stringWidth("战斗失败");
                int textHeight = graphics.getFont().getHeight();
                graphics.setColor(0xFFFF00);

                int textLength = failTextLength + 1;
                if (textLength > "战斗失败".length()) {
                    textLength = "战斗失败".length();
                }
                graphics.drawString("战斗失败".substring(0, textLength), (GameAssets.screenWidth - textWidth) >> 1, (GameAssets.screenHeight - textHeight) >> 1, Graphics.TOP | Graphics.LEFT);

                if (frameCounter % 5 == 0) {
                    failTextLength++;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Reads keys during play. Key bits 0x4020 fire the ship's special, where useSpecial returns
     * the sequence to start or -1 for none. Key bit 0x8000 opens the pause menu. The tutorial
     * refuses the special while commandArg is below 3, and refuses the menu throughout.
     */
    private void handleInput() {
        if (failed) {
            return;
        }

        // Not while the ship is entering. pressedKeys is cleared so the press acts once.
        if (!ship.isEntering() && (GameCanvas.pressedKeys & 0x4020) != 0) {
            if (tutorialMode && commandArg < 3) {
                GameCanvas.pressedKeys = 0;
                return;
            }

            actionIndex = ship.useSpecial();
            GameCanvas.pressedKeys = 0;
            if (actionIndex == -1) {
                return;
            }

            // Counted here for the result screen, then the chosen sequence is set up before
            // actionPending hands update and draw over to it.
            ship.setBombsUsed(ship.getBombsUsed() + 1);
            if (0 == actionIndex) {
                initBonusGame();
            } else if (1 == actionIndex) {
                initRoulette();
            } else {
                initMiniGame();
            }

            actionPending = true;
        }

        if ((GameCanvas.pressedKeys & 0x8000) != 0) {
            if (tutorialMode) {
                return;
            }

            showingMenu = true;
            menuBody = null;
            menuTop = null;
            menuBody = ImageLoader.load("/UI_body.png");
            menuTop = ImageLoader.load("/UI_top.png");
            menuState = 0;
            menuIndex = 0;

            menuCount = (byte) MenuScreen.pauseMenuItems.length;
        }
    }

    /**
     * Same as the pause-key branch of handleInput, for use from outside this class.
     */
    public void openUiMenu() {
        showingMenu = true;
        menuBody = null;
        menuTop = null;
        menuBody = ImageLoader.load("/UI_body.png");
        menuTop = ImageLoader.load("/UI_top.png");
        menuState = 0;
        menuIndex = 0;
        menuCount = (byte) MenuScreen.pauseMenuItems.length;
    }

    /**
     * Per-frame logic. A set isCleared swaps in the failed stage's ResultScene. Otherwise, during
     * play it runs the phase script, the frames after death (entities move but nothing collides),
     * or full gameplay, and the tutorial goes through updateScripted. A pending special runs its
     * sequence, and while loading or paused only the menu keys are handled.
     */
    public void update() {
        if (isCleared) {
            GameAssets.noOp();
            infoImages = null;
            redrawPending = false;

            if (scriptLines != null) {
                scriptLines.removeAllElements();
            }

            bulletList.removeAllElements();
            dropList.removeAllElements();
            shotList.removeAllElements();
            effectList.removeAllElements();
            actorList.removeAllElements();
            pendingEntities.removeAllElements();

            GameAssets.clearImages();
            System.gc();
            GameCanvas.setScreen(null);

            // Passed true here and false after a cleared stage; the stats come straight from the
            // ship.
            ResultScene resultScene = new ResultScene(stageType, stageIndex, ship, true);
            resultScene.setStats(ship.getLife(), ship.getBombsUsed(), ship.getShieldCount(), ship.getKills());

            GameCanvas.setScreen(resultScene);
            ship.releaseImages();
            return;
        } else if (!loading && !showingMenu) {
            if (!actionPending) {
                if (!tutorialMode) {
                    if (inPhaseScript) {
                        updateIntroScript();
                    } else if (failed) {
                        updateEntities();
                    } else {
                        updateGameplay();
                    }
                } else {
                    // Once the tutorial has been completed (levelScores[0] == 1), key bit 0x10000
                    // skips it.
                    if (GameAssets.levelScores[0] == 1 && (GameCanvas.pressedKeys & 0x10000) != 0) {
                        GameAssets.clearImages();
                        GameAssets.noOp();

                        slotImages = null;
                        slotImages = new Image[3];
                        ship.releaseImages();
                        GameCanvas.setScreen(new StoryScreen());
                        return;
                    }
                    updateScripted();
                }
            } else {
                if (actionIndex == -1) {
                    return;
                } else if (0 == actionIndex) {
                    updateBonusGame();
                } else if (1 == actionIndex) {
                    updateRoulette();
                    return;
                } else {
                    updateMiniGame();
                    return;
                }
            }
        } else {
            if (this.showingMenu) {
                // Selecting dismisses the quit prompt. Clearing pressedKeys keeps the same press
                // from also choosing a menu item below.
                if (GameCanvas.quitRequested && GameCanvas.isSelectPressed()) {
                    GameCanvas.quitRequested = false;
                    GameCanvas.pressedKeys = 0;
                    GameCanvas.message = "";
                }

                // Key bits 0x4020 or 0x8000 choose the highlighted item. Items 0 and 2 open
                // HelpScreen with different flags, 1 opens the music menu, 3 resumes, and 4 opens
                // a ConfirmScreen that gets this scene as its listener.
                if ((GameCanvas.pressedKeys & 0x4020) != 0 || (GameCanvas.pressedKeys & 0x8000) != 0) {

                    if (this.menuState == 0) {
                        switch (this.menuIndex) {
                            case 0:
                                GameCanvas.setScreen(new HelpScreen(this, false));
                                return;
                            case 1:
                                MusicMenu.currentTrack = 1;
                                GameCanvas.setScreen(new MusicMenu(this));
                                return;
                            case 2:
                                GameCanvas.setScreen(new HelpScreen(this, true));
                                return;
                            case 3:
                                this.showingMenu = false;
                                this.menuBody = null;
                                this.menuTop = null;
                                break;
                            case 4: {
                                Display display = Display.getDisplay(GameMIDlet.instance);
                                new ConfirmScreen(display, this);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if ((GameCanvas.pressedKeys & 0x404) != 0) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = (byte) (this.menuCount - 1);
                    }
                } else if ((GameCanvas.pressedKeys & 0x900) != 0) {
                    this.menuIndex++;
                    if (this.menuIndex >= this.menuCount) {
                        this.menuIndex = 0;
                    }
                }
            }

            // Keys are consumed on each frame here, so a press made over the menu or the loading
            // screen is not seen later by play.
            GameCanvas.pressedKeys = 0;
            return;
        }
    }

    /**
     * Answer of the exit confirmation. Leaving saves the current index for this stageType, frees
     * the stage and shows MenuScreen. Both answers set the game canvas as the current Display
     * content again.
     */
    public void onResult(boolean exitGame) {
        if (exitGame) {
            GameAssets.saveScore(stageType, (byte) stageIndex);
            GameCanvas.setScreen(null);
            menuBody = null;
            menuTop = null;
            ship.releaseImages();
            GameAssets.noOp();
            redrawPending = false;
            scriptLines = null;
            infoImages = null;

            bulletList.removeAllElements();
            dropList.removeAllElements();
            shotList.removeAllElements();
            effectList.removeAllElements();
            actorList.removeAllElements();
            pendingEntities.removeAllElements();

            GameAssets.clearImages();
            System.gc();

            GameCanvas.setScreen(new MenuScreen());
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        } else {
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        }
    }

    /**
     * Frames after the ship dies, while the closing wipe runs in draw. Every list moves and draws,
     * but nothing collides, no input is read and the ship is not drawn.
     */
    private void updateEntities() {
        frameCounter++;
        int i = 0;
        GameAssets.drawScrollingBackground(backGraphics, stageLayout[stageType][stageIndex]);
        if (skipDraw) {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        }

        int count = effectList.size();
        // The loop pattern used for each list in this class: count holds the size before the
        // update. If the update shrank the list, the element at i is taken to have left, so i
        // stays and nothing is drawn; otherwise i advances and the element is drawn. count is read
        // again after each step, so elements added during the loop also run this frame.
        for (; i < count; count = effectList.size()) {
            currentIndex = i;
            Enemy sprite = (Enemy) effectList.elementAt(i);
            sprite.setTarget(ship.getX(), ship.getY());
            sprite.update();

            if (count > effectList.size()) {
                continue;
            } else {
                i++;
                sprite.draw(backGraphics);
            }
        }

        int dropCount = dropList.size();
        int dropIndex = 0;
        for (; dropIndex < dropCount; dropCount = dropList.size()) {
            currentIndex = dropIndex;
            Target target = (Target) dropList.elementAt(dropIndex);
            target.update();

            if (dropCount > dropList.size()) {
                continue;
            } else {
                dropIndex++;
                target.draw(backGraphics);
            }
        }

        if (marker != null) {
            marker.update();
            marker.draw(backGraphics);
        }

        int actorCount = actorList.size();
        int actorIndex = 0;
        for (; actorIndex < actorCount; actorCount = actorList.size()) {
            currentIndex = actorIndex;
            Screen actor = (Screen) actorList.elementAt(actorIndex);
            actor.update();

            if (actorCount > actorList.size()) {
                continue;
            } else {
                actorIndex++;
                actor.draw(backGraphics);
            }
        }

        int pendingCount = pendingEntities.size();
        int pendingIndex = 0;
        for (; pendingIndex < pendingCount; pendingCount = pendingEntities.size()) {
            currentIndex = pendingIndex;
            Screen pending = (Screen) pendingEntities.elementAt(pendingIndex);
            pending.update();
            if (pendingCount > pendingEntities.size()) {
                continue;
            } else {
                pendingIndex++;
                pending.draw(backGraphics);
            }
        }

        int shotCount = shotList.size();
        int shotIndex = 0;
        for (; shotIndex < shotCount; shotCount = shotList.size()) {
            currentIndex = shotIndex;
            Sprite sprite = (Sprite) shotList.elementAt(shotIndex);
            sprite.update();

            if (shotCount > shotList.size()) {
                continue;
            } else {
                shotIndex++;
                sprite.draw(backGraphics);
            }
        }

        int bulletIndex = 0;
        int bulletCount = bulletList.size();
        while (bulletIndex < bulletList.size()) {
            currentIndex = bulletIndex;
            Sprite sprite = (Sprite) bulletList.elementAt(bulletIndex);
            sprite.update();
            // bulletCount holds the bullet count from before this update, so a removal is seen.
            if (bulletCount <= bulletList.size()) {
                bulletIndex++;
                sprite.draw(backGraphics);
            }
            bulletCount = bulletList.size();
        }

        if (!failed) {
            ship.draw(backGraphics);
        }
        // The shake ends once checkHitboxes reports its blast finished.
        if (shakeRequested && checkHitboxes()) {
            shakeRequested = false;
        }
    }

    /**
     * One frame of normal play. It runs the end-of-wave and code-42 checks, input and spawning,
     * then updates and draws each list in order: enemies, drops against the ship, the marker,
     * actors, pending items, shots against enemies and drops, bullets against the ship, and
     * finally the ship. Later lists draw over earlier ones.
     */
    private void updateGameplay() {
        frameCounter++;
        if (!tutorialMode) {
            // A wave ends when the boss dies, or when a stage without a boss passes waveTimeout
            // frames (index 10 excepted, as it waits on its Transition). With 2500 that is frame
            // 2501. The closing wipe then starts at the top row and the boss leaves effectList.
            if ((activeEffect == null && frameCounter > waveTimeout && stageIndex != 10 || (activeEffect != null && activeEffect.isDead())) && !finishedWave) {
                waveReset = true;
                finishedWave = true;
                transitionIn = true;
                transitionRow = 0;

                if (activeEffect != null) {
                    effectList.removeElement(activeEffect);
                    activeEffect = null;
                }
            }

            // Code 42: when the Transition dies, the orb script takes over. init(-2) moves the
            // ship's slot to the bottom centre, shows the orbs and sets condition 5 to drop orb 0.
            // Condition 6 then drops the other two, 7 spirals them into a BlinkEffect, and
            // finish(2) makes that the boss.
            if (introScene != null && introScene.isDead()) {
                effectList.removeElement(introScene);
                introScene = null;

                try {
                    String script = null;
                    inPhaseScript = true;
                    commandQueue.removeAllElements();
                    script = "init(-2,0,0)";
                    commandQueue.addElement(("cmd:" + script).trim());
                    script = "nextCondition(6)";
                    commandQueue.addElement(("cmd:" + script).trim());
                    script = "nextCondition(7)";
                    commandQueue.addElement(("cmd:" + script).trim());
                    commandQueue.addElement("cmd:finish(2)".trim());

                    orbImages = new Image[3];
                    orbImages[0] = ImageLoader.load("/ball0-.png");
                    orbImages[1] = ImageLoader.load("/ball1.png");
                    orbImages[2] = ImageLoader.load("/ball2.png");
                    // Each orb starts 10 pixels above the top; init(-2) sets its x.
                    orbPositions = new short[3][2];
                    orbPositions[0] = new short[2];
                    orbPositions[0][1] = -10;
                    orbPositions[1] = new short[2];
                    orbPositions[1][1] = -10;
                    orbPositions[2] = new short[2];
                    orbPositions[2][1] = -10;

                    runScript((String) commandQueue.elementAt(0));
                    commandQueue.removeElementAt(0);

                    scriptWait = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        if (!finishedWave) {
            handleInput();
        }

        spawnWaves();
        // Rows hold 12 codes, so no background is drawn for indices 12 and above.
        if (stageIndex < 12) {
            GameAssets.drawScrollingBackground(backGraphics, stageLayout[stageType][stageIndex]);
        }
        if (skipDraw) {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        }

        int count = effectList.size();
        for (int i = 0; i < count; count = effectList.size()) {
            currentIndex = i;
            Enemy effect = (Enemy) effectList.elementAt(i);
            effect.setTarget(ship.getX(), ship.getY());
            effect.update();
            if (count > effectList.size()) {
                continue;
            } else {
                i++;
                effect.draw(backGraphics);
            }
        }

        // Taken before the lists move, so the drop, marker and bullet tests this frame all use the
        // ship's box from the start of the frame.
        int[] playerHitbox = ship.getHitbox();
        if (!tutorialMode) {
            int size = dropList.size();

            for (int i = 0; i < dropList.size(); size = dropList.size()) {
                currentIndex = i;
                Target bossTarget = (Target) dropList.elementAt(i);

                // Drops hurt the ship only while the wave is live and the ship alive. A death here
                // sets failed and starts the closing wipe, which ends at the result screen.
                if (!finishedWave) {
                    if (bossTarget.canCollide()) {
                        if (!failed) {
                            if (!finishedWave) {
                                if (bossTarget.intersects(playerHitbox[0], playerHitbox[1], playerHitbox[2], playerHitbox[3])) {
                                    bossTarget.setDestroyed(false);
                                    ship.takeDamage(bossTarget.getDamage());

                                    if (ship.isDead()) {
                                        failed = true;
                                        waveReset = true;
                                        transitionIn = true;
                                        transitionRow = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                bossTarget.update();
                if (size > dropList.size()) {
                    continue;
                } else {
                    i++;
                    bossTarget.draw(backGraphics);
                }
            }

            if (marker != null) {
                marker.update();
                marker.draw(backGraphics);

                // A pickup applies the marker's frame to the ship, moves the marker off screen and
                // starts the banner for that frame.
                if (marker.intersects(playerHitbox[0], playerHitbox[1], playerHitbox[2], playerHitbox[3])) {
                    ship.pickUpItem(marker.getFrame());
                    marker.setOffscreen(true);
                    markerSlot = marker.getFrame();
                    showBanner = true;
                    bannerStartFrame = frameCounter;
                }

                // The next marker gets the next phase, wrapping from 3 back to 0.
                if (marker.isOffscreen()) {
                    marker = null;
                    markerPhase = (byte) (++markerPhase % 4);
                }
            }
        }

        int actorCount = actorList.size();
        for (int i = 0; i < actorCount; actorCount = actorList.size()) {
            currentIndex = i;
            Screen actor = (Screen) actorList.elementAt(i);
            actor.update();

            if (actorCount > actorList.size()) {
                continue;
            } else {
                i++;
                actor.draw(backGraphics);
            }
        }

        if (!tutorialMode) {
            int pendingCount = pendingEntities.size();
            for (int i = 0; i < pendingCount; pendingCount = pendingEntities.size()) {
                currentIndex = i;
                Screen pending = (Screen) pendingEntities.elementAt(i);
                pending.update();

                if (pendingCount > pendingEntities.size()) {
                    continue;
                } else {
                    i++;
                    pending.draw(backGraphics);
                }
            }
        }

        int shotCount = shotList.size();
        for (int i = 0; i < shotCount; shotCount = shotList.size()) {
            currentIndex = i;
            Sprite shot = (Sprite) shotList.elementAt(i);

            // While the wave is live, each active shot is tested against enemies and then against
            // drops. A hit charges the skill, and the inner loops stop once the shot is no longer
            // active, so a shot that stays active can hit several.
            if (!finishedWave) {
                if (shot.isActive()) {
                    for (int j = 0; j < effectList.size(); j++) {
                        Enemy effectSprite = (Enemy) effectList.elementAt(j);

                        if (!effectSprite.isDead()) {
                            int[] effectHitbox = effectSprite.getBounds();

                            if (shot.intersects(effectHitbox[0], effectHitbox[1], effectHitbox[2], effectHitbox[3])) {
                                effectSprite.damage(shot.getPower());

                                // A kill adds to the kill count and the score, floats the score at
                                // the enemy and plays effect kind 2 at the hitbox centre. A hit
                                // without a kill uses the enemy's own hit effect, placed at the
                                // shot for kind 4 and at the hitbox centre otherwise.
                                if (effectSprite.isDead()) {
                                    ship.setKills(ship.getKills() + 1);
                                    pendingEntities.addElement(new FloatingNumber(effectSprite.getX(), effectSprite.getY(), effectSprite.getScoreValue(), frameCounter));
                                    ship.addScore(effectSprite.getScoreValue());
                                    shot.spawnEffect((byte) 2, effectHitbox[0] + (effectHitbox[2] >> 1), effectHitbox[1] + (effectHitbox[3] >> 1));
                                } else {
                                    if (effectSprite.getHitEffect() == 4) {
                                        shot.spawnEffect(effectSprite.getHitEffect(), shot.getPosX(), shot.getPosY());
                                    } else {
                                        shot.spawnEffect(effectSprite.getHitEffect(), effectHitbox[0] + (effectHitbox[2] >> 1), effectHitbox[1] + (effectHitbox[3] >> 1));
                                    }
                                }

                                ship.chargeSkill();
                                if (!shot.isActive()) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!tutorialMode) {
                        for (int j = 0; j < dropList.size(); j++) {
                            Target bossTarget = (Target) dropList.elementAt(j);

                            if (!bossTarget.isDestroyed()) {
                                int[] bossHitbox = bossTarget.getHitbox();

                                if (shot.intersects(bossHitbox[0], bossHitbox[1], bossHitbox[2], bossHitbox[3])) {
                                    bossTarget.setDestroyed(true);
                                    shot.spawnEffect((byte) 0, bossHitbox[0] + (bossHitbox[2] >> 1), bossHitbox[1] + (bossHitbox[3] >> 1));
                                    ship.chargeSkill();
                                    if (!shot.isActive()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }

            shot.update();
            if (shotCount > shotList.size()) {
                continue;
            } else {
                i++;
                shot.draw(backGraphics);
            }
        }

        int bulletCount = bulletList.size();
        for (int i = 0; i < bulletCount; bulletCount = bulletList.size()) {
            currentIndex = i;
            Sprite bulletSprite = (Sprite) bulletList.elementAt(i);

            // Bullets show a hit effect even in the tutorial, but hurt the ship only outside it.
            if (!failed && !finishedWave && bulletSprite.isActive() && bulletSprite.intersects(playerHitbox[0], playerHitbox[1], playerHitbox[2], playerHitbox[3])) {
                bulletSprite.spawnEffect((byte) 1, playerHitbox[0] + (playerHitbox[2] >> 1), playerHitbox[1] + (playerHitbox[3] >> 1));

                if (!tutorialMode) {
                    ship.takeDamage(bulletSprite.getPower());
                    if (ship.isDead()) {
                        failed = true;
                        waveReset = true;
                        transitionIn = true;
                        transitionRow = 0;
                    }
                }
            }

            bulletSprite.update();
            if (bulletCount > bulletList.size()) {
                continue;
            } else {
                i++;
                bulletSprite.draw(backGraphics);
            }
        }

        if (!failed) {
            ship.draw(backGraphics);
        }
        if (shakeRequested) {
            if (checkHitboxes()) {
                shakeRequested = false;
            }
        }
        // After the wave ends the ship only animates, so it neither moves nor fires.
        if (finishedWave) {
            ship.animate();
            return;
        }
        ship.update();
    }

    /**
     * Tutorial frame: during a fight phase, normal play runs and updateCommand watches the boss's
     * health; between phases the script runs.
     */
    private void updateScripted() {
        if (waitingCommand) {
            updateGameplay();
            updateCommand();
        } else {
            updateIntroScript();
        }
    }

    /**
     * Frame of a phase script. It draws the background, reads the script keys and checks the wait,
     * running the next queued command if the wait is over. It then draws the scripted actors:
     * activeEffect (steered while moving), the orbs on index 10, actors, shots and the three slot
     * sprites. Shots move but are not tested against anything.
     */
    private void updateIntroScript() {
        frameCounter++;
        GameAssets.drawScrollingBackground(backGraphics, stageLayout[stageType][stageIndex]);
        processScriptInput();
        // updateCommand runs before the queue check, so a condition met this frame lets the next
        // command run in the same frame.
        updateCommand();

        if (scriptWait) {
            // The queue must not be empty here. Scripts end with finish, whose condition 4 or
            // closing wipe stops further reads.
            String cmdLine = (String) commandQueue.elementAt(0);
            runScript(cmdLine);
            commandQueue.removeElementAt(0);

            scriptWait = false;
        }

        if (skipDraw) {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        }

        if (activeEffect != null) {
            if (playerMoving) {
                steerPlayer();
            }
            activeEffect.draw(backGraphics);
        }

        if (stageIndex == 10) {
            drawOrbs();
        }

        int actorCount = actorList.size();
        for (int i = 0; i < actorCount; actorCount = actorList.size()) {
            currentIndex = i;
            Screen actor = (Screen) actorList.elementAt(i);
            actor.update();

            if (actorCount > actorList.size()) {
                continue;
            } else {
                i++;
                actor.draw(backGraphics);
            }
        }

        int shotCount = shotList.size();
        for (int i = 0; i < shotCount; shotCount = shotList.size()) {
            currentIndex = i;
            Sprite shot = (Sprite) shotList.elementAt(i);
            shot.update();

            if (shotCount > shotList.size()) {
                continue;
            } else {
                i++;
                shot.draw(backGraphics);
            }
        }

        if (slotImages != null) {
            if (slotImages[0] != null) {
                if (slotMoving[0]) {
                    animateSlot(0);
                    // While slot 0 moves with flashDone set, it fires wide shots on every fifth
                    // frame. The flag drops once the slot stops.
                    if (flashDone) {
                        if (frameCounter % 5 == 0) {
                            GameAssets.addWideShots(-3 + slotX[0] + 15, slotY[0], (byte) 0, 0, 16, 12, (byte) 0, false);
                        }
                        flashDone = slotMoving[0];
                    }
                }
                ship.drawPose(0, slotX[0], slotY[0], backGraphics, slotImages[0]);
            }

            if (slotImages[1] != null) {
                if (slotMoving[1]) {
                    animateSlot(1);
                }
                ship.drawPose(1, slotX[1], slotY[1], backGraphics, slotImages[1]);
            }

            if (slotImages[2] != null) {
                if (slotMoving[2]) {
                    animateSlot(2);
                }
                ship.drawPose(2, slotX[2], slotY[2], backGraphics, slotImages[2]);
            }
        }

        if (shakeRequested && checkHitboxes()) {
            shakeRequested = false;
        }
    }

    /**
     * Called with false when a special sequence ends, which returns update and draw to play.
     * Setting actionIndex to -1 stops the sequence code in either case.
     */
    public void setPaused(boolean paused) {
        actionPending = paused;
        actionIndex = -1;
    }

    /**
     * Key handling while a script runs; nothing is read during the wipe. Key bits 0x404 step
     * scriptStep and scriptTick back without going below 0. The tutorial block acts on the key a
     * prompt asks for, and 0x4020 or 0x900 step forward, releasing the script past scriptLimit.
     * Keys are cleared at the end so they act once.
     */
    private void processScriptInput() {
        if (transitionIn) {
            GameCanvas.pressedKeys = 0;
            return;
        }

        if ((GameCanvas.pressedKeys & 0x404) != 0 && scriptRunning) {
            scriptStep--;
            scriptTick--;

            if (scriptStep < 0) {
                scriptStep++;
                scriptTick++;
            }
        }

        // Tutorial prompts, when commandArg, scriptOp and the step agree. Prompt 1 waits for key
        // bit 1 and makes one ship move, prompt 2 waits for the special key and starts the beam
        // sequence, and prompt 6 waits for key bit 0x8000 and moves the ship from slot 0. Only
        // prompt 3 goes on to the forward-step keys.
        if (commandArg > 0 && scriptOp == 7 && tutorialMode && scriptTick == scriptLimit) {
            if (commandArg == 1 && (GameCanvas.pressedKeys & 1) != 0) {
                scriptStep++;
                scriptTick++;
                scriptWait = true;

                // The fire key is set around one move, then cleared so it does not count again
                // (move itself steers by the held keys).
                GameCanvas.pressedKeys = 1;
                ship.setTutorialStep((byte) 9);
                ship.move();
                GameCanvas.pressedKeys = 0;
            }

            if (commandArg == 2 && (GameCanvas.pressedKeys & 0x4020) != 0) {
                scriptStep++;
                scriptTick++;
                scriptWait = true;

                GameCanvas.pressedKeys = 0;
                ship.useSpecial();
                actionIndex = 1;

                initRoulette();
                actionPending = true;
            }

            if (commandArg == 6 && (GameCanvas.pressedKeys & 0x8000) != 0) {
                // Acts only while fewer than 17 commands remain in the queue.
                if (commandQueue.size() < 17) {
                    scriptStep++;
                    scriptTick++;
                    scriptWait = true;

                    GameCanvas.pressedKeys = 32768;
                    ship.setKind((byte) 0);
                    ship.setX(slotX[0]);
                    ship.setY(slotY[0]);
                    ship.setTutorialStep((byte) 11);
                    ship.move();
                }
                GameCanvas.pressedKeys = 0;
            }

            if (commandArg != 3) {
                return;
            }
        }

        if (((GameCanvas.pressedKeys & 0x4020) != 0 || (GameCanvas.pressedKeys & 0x900) != 0) && scriptRunning) {
            scriptStep++;
            scriptTick++;

            if (scriptTick > scriptLimit) {
                scriptRunning = false;
                scriptWait = true;
            }
        }

        GameCanvas.pressedKeys = 0;
    }

    /**
     * Starts a blast. shakeRequested makes the view shake and makes the update paths call
     * checkHitboxes each frame until it returns true. With collect true, checkHitboxes only waits;
     * with false it also clears bullets and hits enemies. redrawPending is cleared, so
     * updateMiniGame sets it again afterwards.
     */
    public void setHitboxes(Vector targets, boolean collect) {
        redrawPending = false;
        shakeRequested = true;
        hitboxes = targets;
        hitboxesBlocking = collect;
    }

    /**
     * Returns true once none of the blast actors is still in actorList, then drops the list.
     * Non-blocking mode also empties bulletList on each call and hits each overlapping enemy whose
     * status is 0: 200 damage, an Explosion at its centre, and status 1, so it is not hit again
     * until a sequence resets it to 0.
     */
    public boolean checkHitboxes() {
        if (hitboxesBlocking) {
            // Blocking mode: any blast actor still alive keeps the shake going.
            for (int i = 0; i < hitboxes.size(); i++) {
                if (actorList.contains(hitboxes.elementAt(i))) {
                    return false;
                }
            }

            hitboxes.removeAllElements();
            hitboxes = null;
            return true;
        }
        if (bulletList != null) {
            bulletList.removeAllElements();
        }
        boolean allCleared = true;

        for (int i = 0; i < hitboxes.size(); i++) {
            Effect hitbox = (Effect) hitboxes.elementAt(i);

            if (allCleared && actorList.contains(hitbox)) {
                allCleared = false;
            }

            if (effectList != null) {
                for (int j = 0; j < effectList.size(); j++) {
                    Enemy enemy = (Enemy) effectList.elementAt(j);

                    if (enemy.getStatus() == 0) {
                        int[] enemyHitbox = enemy.getBounds();

                        if (hitbox.intersects(enemyHitbox[0], enemyHitbox[1], enemyHitbox[2], enemyHitbox[3])) {
                            enemy.damage(200);
                            enemy.setStatus(1);
                            actorList.addElement(new Explosion(enemy.getCenterX(), enemy.getCenterY(), (byte) 3));
                        }
                    }
                }
            }
        }

        if (!allCleared) {
            return allCleared;
        } else {
            hitboxes.removeAllElements();
            setRedrawPending(false);
            hitboxes = null;
            return true;
        }
    }

    private void spawnWaves() {
        // A marker appears every waveTimeout >> 3 frames if none is out. With 2500 that is frames
        // 312, 624 and so on, skipping a time if the previous one has not left.
        if (0 == frameCounter % (waveTimeout >> 3) && marker == null) {
            marker = new Bouncer(markerPhase);
        }

        if (scriptLines == null) {
            return;
        }
        // Spawning pauses during a blast, after death and in the tutorial.
        if (scriptLines.size() == 0 || shakeRequested || failed || tutorialMode) {
            return;
        }

        // Lines are "<spawn second>;<enemy type digit><digit><digit><x expression>,<y expression>", read from the end
        String scriptLine = (String) scriptLines.lastElement();
        int i = 0;
        int indexof = scriptLine.indexOf(';');
        // Lines are taken from the end of the vector, so the stage file must list them with the
        // latest spawn time first.
        byte spawnTime = Byte.parseByte(scriptLine.substring(i, indexof));

        // Times are in units of 25 frames: a line starting "4;" spawns once frameCounter reaches
        // 100. Byte.parseByte caps the time at 127, which is frame 3175. All lines due by this
        // frame spawn together.
        while (frameCounter >= spawnTime * 25) {
            scriptLines.removeElementAt(scriptLines.size() - 1);
            i = indexof + 1;
            // Digits are read as the char minus 48 ('0'). For example, "1" gives type 1, a Gunner,
            // and rarity and direction are passed on plus 1, so a "0" arrives as 1.
            byte enemyType = (byte) (scriptLine.charAt(i++) - 48);
            byte rarity = (byte) (scriptLine.charAt(i++) - 48);
            byte direction = (byte) (scriptLine.charAt(i++) - 48);
            // The first comma in the line splits x from y, so the x expression cannot contain a
            // comma.
            int comma = scriptLine.indexOf(',');
            String xExpr = scriptLine.substring(i, comma);
            String yExpr = scriptLine.substring(comma + 1);

            int enemyWidth;
            int enemyHeight;
            StringBuffer xBuffer;
            StringBuffer yBuffer;

            // Each type's image is loaded first so its size is known for the W and H substitution.
            // Types 2 and 3 both make an Assassin, and types above 4 make a Behemoth.
            if (enemyType == 0) {
                SpinMover.loadBatImage();
                enemyWidth = SpinMover.batWidth;
                enemyHeight = SpinMover.batHeight;
            } else if (enemyType == 1) {
                Gunner.loadImage();
                enemyWidth = Gunner.frameWidth;
                enemyHeight = Gunner.frameHeight;
            } else if (enemyType == 2) {
                Assassin.loadImage();
                enemyWidth = Assassin.imageWidth;
                enemyHeight = Assassin.imageHeight;
            } else if (enemyType == 3) {
                Assassin.loadImage();
                enemyWidth = Assassin.imageWidth;
                enemyHeight = Assassin.imageHeight;
            } else if (enemyType == 4) {
                Bomber.loadImage();
                enemyWidth = Bomber.imageWidth;
                enemyHeight = Bomber.imageHeight;
            } else {
                Behemoth.loadImage();
                enemyWidth = Behemoth.imageWidth;
                enemyHeight = Behemoth.imageHeight;
            }

            xBuffer = new StringBuffer(xExpr);
            int pos;
            // Each "W" is replaced by the width in digits: with a width of 30, "W+5" becomes
            // "30+5".
            for (pos = xExpr.indexOf('W'); pos != -1; pos = xBuffer.toString().indexOf('W', pos + 1)) {
                xBuffer.deleteCharAt(pos);
                xBuffer.insert(pos, enemyWidth);
            }

            xExpr = xBuffer.toString();

            yBuffer = new StringBuffer(yExpr);
            // The same substitution for "H" with the height in the y expression.
            pos = yExpr.indexOf('H');
            while (pos != -1) {
                yBuffer.deleteCharAt(pos);
                yBuffer.insert(pos, enemyHeight);
                pos = yBuffer.toString().indexOf('H', pos);
            }

            yExpr = yBuffer.toString();

            Enemy enemy = null;

            if (enemyType == 0) {
                enemy = new SpinMover(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), rarity + 1, direction + 1);
            } else if (enemyType == 1) {
                enemy = new Gunner(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), rarity + 1, direction + 1);
            } else if (enemyType == 2) {
                enemy = new Assassin(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), rarity + 1, direction + 1);
            } else if (enemyType == 3) {
                enemy = new Assassin(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), rarity + 1, direction + 1);
            } else if (enemyType == 4) {
                // Bomber and Behemoth take no rarity.
                enemy = new Bomber(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), direction + 1);
            } else {
                enemy = new Behemoth(GameAssets.evaluateExpression(xExpr), GameAssets.evaluateExpression(yExpr), direction + 1);
            }

            effectList.addElement(enemy);
            // Stops when the lines run out; otherwise the next line is parsed and tested in the
            // same frame.
            if (scriptLines.size() == 0) {
                return;
            }

            scriptLine = (String) scriptLines.lastElement();
            i = 0;
            indexof = scriptLine.indexOf(';');
            spawnTime = Byte.parseByte(scriptLine.substring(i, indexof));
        }

    }

    /**
     * Moves activeEffect toward playerTarget by moveSpeed on each axis, snapping to the target
     * when within moveSpeed, and clears playerMoving once both axes are that close. From x 100 to
     * 110 at speed 3 it goes 103, 106, 109, then snaps to 110; the next call stops it.
     */
    private void steerPlayer() {
        if (Math.abs(activeEffect.getX() - playerTargetX) < moveSpeed && Math.abs(activeEffect.getY() - playerTargetY) < moveSpeed) {
            playerMoving = false;
            return;
        }
        if (activeEffect.getX() > playerTargetX) {
            activeEffect.setX(activeEffect.getX() - moveSpeed);
        } else if (activeEffect.getX() < playerTargetX) {
            activeEffect.setX(activeEffect.getX() + moveSpeed);
        }

        if (activeEffect.getY() > playerTargetY) {
            activeEffect.setY(activeEffect.getY() - moveSpeed);
        } else if (activeEffect.getY() < playerTargetY) {
            activeEffect.setY(activeEffect.getY() + moveSpeed);
        }

        if (Math.abs(activeEffect.getX() - playerTargetX) < moveSpeed) {
            activeEffect.setX(playerTargetX);
        }
        if (Math.abs(activeEffect.getY() - playerTargetY) < moveSpeed) {
            activeEffect.setY(playerTargetY);
        }
    }

    /**
     * Same stepping as steerPlayer, for one slot at slotSpeed[slot]. It clears slotMoving[slot] on
     * arrival, which conditions 1, 4 and 5 wait on.
     */
    private void animateSlot(int slot) {
        if (Math.abs(slotX[slot] - slotTargetX[slot]) < slotSpeed[slot] && Math.abs(slotY[slot] - slotTargetY[slot]) < slotSpeed[slot]) {
            slotMoving[slot] = false;
            return;
        }
        if (slotX[slot] > slotTargetX[slot]) {
            slotX[slot] -= slotSpeed[slot];
        } else if (slotX[slot] < slotTargetX[slot]) {
            slotX[slot] += slotSpeed[slot];
        }

        if (slotY[slot] > slotTargetY[slot]) {
            slotY[slot] -= slotSpeed[slot];
        } else if (slotY[slot] < slotTargetY[slot]) {
            slotY[slot] += slotSpeed[slot];
        }

        if (Math.abs(slotX[slot] - slotTargetX[slot]) < slotSpeed[slot]) {
            slotX[slot] = slotTargetX[slot];
        }
        if (Math.abs(slotY[slot] - slotTargetY[slot]) < slotSpeed[slot]) {
            slotY[slot] = slotTargetY[slot];
        }
    }

    /**
     * Starts the closing wipe from the top row and sends all three slots up to y -80 at 6 pixels a
     * frame. Used by finish(0) and by unknown finish kinds.
     */
    private void resetSlots() {
        waveReset = true;
        transitionIn = true;
        transitionRow = 0;

        slotSpeed[0] = 6;
        slotMoving[0] = true;

        slotTargetX[0] = slotX[0];
        slotTargetY[0] = -80;
        slotSpeed[1] = 6;
        slotMoving[1] = true;

        slotTargetX[1] = slotX[1];
        slotTargetY[1] = -80;
        slotSpeed[2] = 6;
        slotMoving[2] = true;

        slotTargetX[2] = slotX[2];
        slotTargetY[2] = -80;
    }

    /**
     * Runs one queued command: "cmd:" followed by calls like name(a,b,c) joined by ';' with no
     * spaces; other prefixes are ignored. After each call, i = close + 2 skips the ')' and ';',
     * and the last call leaves i past the end. Most calls only set state that later frames act on.
     */
    private void runScript(String command) {
        int i = 0;
        int open = command.indexOf(':');
        String commandtype = command.substring(0, open);
        if (!"cmd".equals(commandtype)) {
            return;
        }
        scriptRunning = false;
        String params = command.substring(open + 1, command.length());

        while (i < params.length()) {
            open = params.indexOf('(', i);
            String name = params.substring(i, open);
            int comma;
            int target;
            int valueEnd;
            int close;

            // init(target,x,y). A negative target puts the ship's own sprite in the slot of its
            // kind, rising 60 pixels at speed 2, and hides the other slots. Targets 0 to 2 load
            // that slot's sprite, from the ship if it is that kind and from "/p<target>.png"
            // otherwise. Target 3 and up create the boss: 3 ChaseEffect, 4 Flare, 5 ShooterSprite,
            // 6 BlinkEffect, others Scroller.
            if ("init".equals(name)) {
                int start = open + 1;
                comma = params.indexOf(',', start);
                target = Integer.parseInt(params.substring(start, comma));
                if (target < 0) {
                    byte slot = ship.getKind();
                    slotImages[slot] = ship.getSprite();
                    start = comma + 1;
                    valueEnd = params.indexOf(',', start);
                    slotX[slot] = (short) GameAssets.evaluateExpression(params.substring(start, valueEnd));
                    start = valueEnd + 1;
                    close = params.indexOf(')', start);
                    slotY[slot] = (short) GameAssets.evaluateExpression(params.substring(start, close));
                    slotTargetX[slot] = slotX[slot];
                    slotTargetY[slot] = (short) (slotY[slot] - 60);
                    slotMoving[slot] = true;
                    slotSpeed[slot] = 2;

                    // -2 is the code-42 orb script. The slot starts at the ship, and the ship and
                    // the slot's target move to the bottom centre. Condition 5 then drops orb 0.
                    // At orbitAngle 270, cos is 0, so orb 0 starts at the horizontal centre.
                    if (target == -2) {
                        slotX[slot] = (short) ship.getX();
                        slotY[slot] = (short) ship.getY();
                        slotTargetX[slot] = (short) ((GameAssets.screenWidth - 30) >> 1);
                        slotTargetY[slot] = (short) (GameAssets.screenHeight - 60);
                        ship.setX(slotTargetX[slot]);
                        ship.setY(slotTargetY[slot]);

                        scriptCondition = 5;
                        ballsHidden = false;

                        int centerX = GameAssets.screenWidth >> 1;
                        orbPositions[0][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle) >> 14));
                        orbPositions[1][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 120) >> 14));
                        orbPositions[2][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 240) >> 14));
                    }

                    for (int j = 0; j < 3; j++) {
                        if (j != slot) {
                            slotImages[j] = null;
                        }
                    }
                } else if (target < 3 && target > -1) {
                    if (target == ship.getKind()) {
                        slotImages[target] = ship.getSprite();
                    } else {
                        slotImages[target] = ImageLoader.load("/p" + target + ".png");
                    }
                    start = comma + 1;
                    valueEnd = params.indexOf(',', start);
                    slotX[target] = (short) GameAssets.evaluateExpression(params.substring(start, valueEnd));
                    start = valueEnd + 1;
                    close = params.indexOf(')', start);
                    slotY[target] = (short) GameAssets.evaluateExpression(params.substring(start, close));
                } else {
                    if (target == 3) {
                        activeEffect = new ChaseEffect(this);
                    } else if (target == 4) {
                        activeEffect = new Flare(this);
                    } else if (target == 5) {
                        activeEffect = new ShooterSprite(this);
                    } else if (target == 6) {
                        activeEffect = new BlinkEffect(this);
                    } else {
                        activeEffect = new Scroller(this);
                    }

                    start = comma + 1;
                    valueEnd = params.indexOf(',', start);
                    String expr = params.substring(start, valueEnd);
                    // "bw" in x is replaced by the new effect's width, as in "w-bw>1", so an x
                    // here must contain it. "bh" in y is optional.
                    int bw = expr.indexOf("bw");
                    StringBuffer bwBuffer = new StringBuffer(expr);
                    bwBuffer.delete(bw, bw + 2);
                    bwBuffer.insert(bw, activeEffect.getWidth());
                    expr = bwBuffer.toString();
                    activeEffect.setX(GameAssets.evaluateExpression(expr));

                    start = valueEnd + 1;
                    close = params.indexOf(')', start);
                    expr = params.substring(start, close);
                    bw = expr.indexOf("bh");
                    bwBuffer = new StringBuffer(expr);
                    if (bw != -1) {
                        bwBuffer.delete(bw, bw + 2);
                        bwBuffer.insert(bw, activeEffect.getHeight());
                        expr = bwBuffer.toString();
                    }
                    activeEffect.setY(GameAssets.evaluateExpression(expr));
                }
                i = close + 2;
                continue;
            }

            // move(target,x,y). Targets 0 to 2 set a slot's destination and start it moving.
            // Target 3 and up steer activeEffect through steerPlayer at moveSpeed, with the same
            // bw and bh substitution.
            if ("move".equals(name)) {
                int start = open + 1;
                comma = params.indexOf(',', start);
                target = Integer.parseInt(params.substring(start, comma));

                if (target < 3) {
                    start = comma + 1;
                    valueEnd = params.indexOf(',', start);
                    slotTargetX[target] = (short) GameAssets.evaluateExpression(params.substring(start, valueEnd));
                    start = valueEnd + 1;
                    close = params.indexOf(')', start);
                    slotTargetY[target] = (short) GameAssets.evaluateExpression(params.substring(start, close));
                    slotMoving[target] = true;
                } else {
                    playerMoving = true;

                    start = comma + 1;
                    valueEnd = params.indexOf(',', start);
                    String xExpr = params.substring(start, valueEnd);

                    int bw = xExpr.indexOf("bw");
                    StringBuffer bwBuffer = new StringBuffer(xExpr);
                    bwBuffer.delete(bw, bw + 2);
                    bwBuffer.insert(bw, activeEffect.getWidth());
                    xExpr = bwBuffer.toString();

                    playerTargetX = (short) GameAssets.evaluateExpression(xExpr);
                    start = valueEnd + 1;
                    close = params.indexOf(')', start);
                    xExpr = params.substring(start, close);

                    bw = xExpr.indexOf("bh");
                    bwBuffer = new StringBuffer(xExpr);
                    if (bw != -1) {
                        bwBuffer.delete(bw, bw + 2);
                        bwBuffer.insert(bw, activeEffect.getHeight());
                        xExpr = bwBuffer.toString();
                    }
                    playerTargetY = (short) GameAssets.evaluateExpression(xExpr);
                }
                i = close + 2;
                continue;
            }

            // setRate(target,n) sets a slot's step, or moveSpeed for target 3 and up; the value is
            // cut to a byte.
            if ("setRate".equals(name)) {
                int start = open + 1;
                comma = params.indexOf(',', start);
                target = Integer.parseInt(params.substring(start, comma));

                if (target < 3) {
                    start = comma + 1;
                    close = params.indexOf(')', start);
                    slotSpeed[target] = (byte) GameAssets.evaluateExpression(params.substring(start, close));
                } else {
                    start = comma + 1;
                    close = params.indexOf(')', start);
                    moveSpeed = (byte) GameAssets.evaluateExpression(params.substring(start, close));
                }
                i = close + 2;
                continue;
            }

            // Doubles GameAssets.scrollSpeed for "true" and halves it for any other text.
            if ("backgroundAccelerate".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                String flag = params.substring(start, close);

                if ("true".equals(flag)) {
                    GameAssets.scrollSpeed <<= 1;
                } else {
                    GameAssets.scrollSpeed >>= 1;
                }
                i = close + 2;
                continue;
            }

            // Sets the wait for the next command. From 8 up it starts a tutorial fight phase: the
            // ship enters at the bottom centre, and commandArg becomes the condition minus 7 (8
            // gives 1, 13 gives 6). The ship also gets the matching tutorial step.
            if ("nextCondition".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                scriptCondition = Byte.parseByte(params.substring(start, close));

                if (scriptCondition >= 8) {
                    waitingCommand = true;

                    ship.setEntering(true);
                    ship.setX((GameAssets.screenWidth - 10) >> 1);
                    ship.setY(GameAssets.screenHeight - 60);

                    commandArg = (byte) (scriptCondition - 7);
                    ship.setTutorialStep(scriptCondition);

                    // Condition 12 ends the fight. Five explosions form a plus shape 35 pixels
                    // apart around the boss's lower-right corner and are registered as a blocking
                    // blast. The boss is removed, and condition 2 waits until checkHitboxes ends
                    // the shake.
                    if (scriptCondition == 12) {
                        waitingCommand = false;
                        Vector blastTargets = new Vector();

                        Explosion blast1 = new Explosion(activeEffect.getX() + activeEffect.getWidth() - 35, activeEffect.getY() + activeEffect.getHeight());
                        blastTargets.addElement(blast1);
                        actorList.addElement(blast1);
                        Explosion blast2 = new Explosion(activeEffect.getX() + activeEffect.getWidth() + 35, activeEffect.getY() + activeEffect.getHeight());
                        blastTargets.addElement(blast2);
                        actorList.addElement(blast2);
                        Explosion blast3 = new Explosion(activeEffect.getX() + activeEffect.getWidth(), activeEffect.getY() + activeEffect.getHeight());
                        blastTargets.addElement(blast3);
                        actorList.addElement(blast3);
                        Explosion blast4 = new Explosion(activeEffect.getX() + activeEffect.getWidth(), (activeEffect.getY() + activeEffect.getHeight()) - 35);
                        blastTargets.addElement(blast4);
                        actorList.addElement(blast4);
                        Explosion blast5 = new Explosion(activeEffect.getX() + activeEffect.getWidth(), activeEffect.getY() + activeEffect.getHeight() + 35);
                        blastTargets.addElement(blast5);
                        actorList.addElement(blast5);
                        effectList.removeAllElements();
                        activeEffect = null;
                        scriptCondition = 2;
                        GameCanvas.pressedKeys = 0;
                        setHitboxes(blastTargets, true);
                    }
                }
                i = close + 2;
                continue;
            }

            // flash(...) starts the white blink; condition 3 waits for it to end.
            if ("flash".equals(name)) {
                flashing = true;
                flashTimer = 10;
                i = params.indexOf(')', open + 1) + 2;
                continue;
            }

            if ("destroy".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                // destroy(n) drops activeEffect only for n above 2.
                if (Integer.parseInt(params.substring(start, close)) > 2) {
                    activeEffect = null;
                }
                i = close + 2;
                continue;
            }

            // playBigExplode(n): 0 starts the wheel sequence and other values the beam. update
            // runs it because actionPending is set.
            if ("playBigExplode".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                actionIndex = Byte.parseByte(params.substring(start, close));
                i = close + 2;
                if (0 == actionIndex) {
                    initBonusGame();
                } else {
                    initRoulette();
                }
                actionPending = true;
                continue;
            }

            if ("setName".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                caption = params.substring(start, close);
                i = close + 2;
                continue;
            }

            // finish(n). 0 closes the stage through resetSlots. 1 sends each drawn slot down past
            // the bottom at speed 6, and condition 4 ends the script once they stop. 2 makes
            // activeEffect the boss and ends the script at once. Other values also call resetSlots
            // and stop parsing.
            if ("finish".equals(name)) {
                int start = open + 1;
                close = params.indexOf(')', start);
                byte finishType = Byte.parseByte(params.substring(start, close));

                if (0 == finishType) {
                    resetSlots();
                } else if (1 == finishType) {
                    scriptCondition = 4;
                    scriptWait = false;

                    if (slotImages[0] != null) {
                        slotSpeed[0] = 6;
                        slotMoving[0] = true;
                        slotTargetX[0] = slotX[0];
                        slotTargetY[0] = (short) (GameAssets.screenHeight + 1);
                    }

                    if (slotImages[1] != null) {
                        slotSpeed[1] = 6;
                        slotMoving[1] = true;
                        slotTargetX[1] = slotX[1];
                        slotTargetY[1] = (short) (GameAssets.screenHeight + 1);
                    }

                    if (slotImages[2] != null) {
                        slotSpeed[2] = 6;
                        slotMoving[2] = true;

                        slotTargetX[2] = slotX[2];
                        slotTargetY[2] = (short) (GameAssets.screenHeight + 1);
                    }
                } else if (2 == finishType) {
                    effectList.addElement(activeEffect);
                    inPhaseScript = false;
                } else {
                    resetSlots();
                    return;
                }
                i = close + 2;
            }
        }
    }

    /**
     * Checks the current wait and sets scriptWait when it is met: -1 at once, 1 when no slot or
     * boss moves, 2 when the shake is over, 3 when the flash is over, 5 to 7 on the orb moves.
     * Condition 4 ends the script itself. 8, 9, 10 and 13 end a tutorial phase below 80%, 70%, 40%
     * and 20% of the boss's maximum health, and 11 below 0.
     */
    private void updateCommand() {
        switch (scriptCondition) {
            case -1: {
                scriptWait = true;
                break;
            }
            case 1: {
                scriptWait = !(slotMoving[0] || slotMoving[2] || slotMoving[1] || playerMoving);
                break;
            }
            case 2: {
                scriptWait = !shakeRequested;
                break;
            }
            case 3: {
                scriptWait = !flashing;
                break;
            }
            case 4: {
                if (!(slotMoving[0] || slotMoving[2] || slotMoving[1])) {
                    // The intro ends: the boss joins effectList and frameCounter restarts, so
                    // spawn times and the wave timeout count from here.
                    inPhaseScript = false;
                    slotImages = null;
                    slotImages = new Image[3];
                    caption = "";
                    commandQueue.removeAllElements();
                    effectList.addElement(activeEffect);
                    frameCounter = 0;
                    return;
                } else {
                    return;
                }
            }
            case 5: {
                boolean arrived = false;
                // Orb 0 falls 1 pixel a frame to its place on a circle of radius 90 around y 100.
                // At angle 270 that is the top of the circle, near y 10.
                int targetY = 100 + (90 * TrigTable.sin(orbitAngle) >> 14);
                if (orbPositions[0][1] < targetY) {
                    orbPositions[0][1]++;
                } else {
                    arrived = true;
                }

                if (arrived) {
                    if (!(slotMoving[0] || slotMoving[2] || slotMoving[1])) {
                        scriptWait = true;
                    }
                }
                break;
            }
            case 6: {
                boolean secondArrived = false;
                boolean thirdArrived = false;
                // Orbs 1 and 2 fall 3 pixels a frame to their places 120 and 240 degrees on; both
                // must arrive.
                int secondTargetY = 100 + (90 * TrigTable.sin(orbitAngle + 120) >> 14);
                if (orbPositions[1][1] < secondTargetY) {
                    orbPositions[1][1] += 3;
                } else {
                    secondArrived = true;
                }

                int thirdTargetY = 100 + (90 * TrigTable.sin(orbitAngle + 240) >> 14);
                if (orbPositions[2][1] < thirdTargetY) {
                    orbPositions[2][1] += 3;
                } else {
                    thirdArrived = true;
                }
                scriptWait = thirdArrived && secondArrived;
                break;
            }
            case 7: {
                // Spiral: the orbs are placed on the circle at the current angle, then the radius
                // shrinks by 1 and the angle step grows by 1. From 90 down to 2 takes 88 frames,
                // with the angle advancing 15, 16, 17 degrees and so on. At radius 2 the orbs are
                // freed and a BlinkEffect is centred on the spiral's centre.
                int centerX = GameAssets.screenWidth >> 1;
                int centerY = 100;
                orbPositions[0][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle) >> 14));
                orbPositions[0][1] = (short) (centerY + (orbitRadius * TrigTable.sin(orbitAngle) >> 14));
                orbPositions[1][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 120) >> 14));
                orbPositions[1][1] = (short) (centerY + (orbitRadius * TrigTable.sin(orbitAngle + 120) >> 14));
                orbPositions[2][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 240) >> 14));
                orbPositions[2][1] = (short) (centerY + (orbitRadius * TrigTable.sin(orbitAngle + 240) >> 14));
                orbitRadius--;
                if (orbitRadius == 2) {
                    ballsHidden = true;
                    orbImages = null;
                    orbPositions = null;
                    activeEffect = new BlinkEffect(this);
                    activeEffect.setX(centerX - (activeEffect.getWidth() >> 1));
                    activeEffect.setY(centerY - (activeEffect.getHeight() >> 1));
                    scriptWait = true;
                    return;
                } else {
                    orbitAngle += orbitStep;
                    orbitStep++;
                    return;
                }
            }
            case 8: {
                // Integer maths: with a maximum health of 1000 the limit is 1000 / 10 × 8 = 800.
                // On a pass, the phase's bullets, shots and actors are cleared and the ship's
                // position is copied into its own slot for the script.
                if (activeEffect.getHealth() < (activeEffect.getMaxHealth() / 10) * 8) {
                    waitingCommand = false;
                    bulletList.removeAllElements();
                    shotList.removeAllElements();
                    actorList.removeAllElements();

                    slotX[ship.getKind()] = (short) ship.getX();
                    slotY[ship.getKind()] = (short) ship.getY();
                    scriptWait = true;
                    return;
                } else {
                    return;
                }
            }
            case 9: {
                if (activeEffect.getHealth() < (activeEffect.getMaxHealth() / 10) * 7) {
                    waitingCommand = false;
                    bulletList.removeAllElements();
                    shotList.removeAllElements();
                    actorList.removeAllElements();
                    slotX[ship.getKind()] = (short) ship.getX();
                    slotY[ship.getKind()] = (short) ship.getY();
                    scriptWait = true;
                    return;
                } else {
                    return;
                }
            }
            case 10: {
                if (activeEffect.getHealth() < (activeEffect.getMaxHealth() / 10) * 4) {
                    waitingCommand = false;
                    bulletList.removeAllElements();
                    shotList.removeAllElements();
                    actorList.removeAllElements();

                    slotX[ship.getKind()] = (short) ship.getX();
                    slotY[ship.getKind()] = (short) ship.getY();
                    scriptWait = true;
                    return;
                } else {
                    return;
                }
            }
            case 11: {
                if (activeEffect.getHealth() < 0) {
                    waitingCommand = false;
                    bulletList.removeAllElements();
                    shotList.removeAllElements();
                    actorList.removeAllElements();

                    // Slots 0 and 1 are placed at the bottom edge before the ship's own slot takes
                    // the ship's position, which overrides one of them if the kind matches.
                    slotX[0] = 5;
                    slotY[0] = (short) GameAssets.screenHeight;
                    slotX[1] = (short) (GameAssets.screenWidth - 10);
                    slotY[1] = (short) GameAssets.screenHeight;
                    slotX[ship.getKind()] = (short) ship.getX();
                    slotY[ship.getKind()] = (short) ship.getY();
                    scriptWait = true;
                    GameCanvas.pressedKeys = 0;
                    return;
                } else {
                    return;
                }
            }
            case 13: {
                if (activeEffect.getHealth() < (activeEffect.getMaxHealth() / 10) * 2) {
                    waitingCommand = false;
                    bulletList.removeAllElements();
                    shotList.removeAllElements();
                    actorList.removeAllElements();

                    slotX[ship.getKind()] = (short) ship.getX();
                    slotY[ship.getKind()] = (short) ship.getY();
                    scriptWait = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the three orbs centred on their positions. The 20 × 19 frame is taken at x 0 or 20 of
     * each image, switching every 10 frames.
     */
    private void drawOrbs() {
        if (ballsHidden) {
            return;
        }

        if (frameCounter % 20 < 10) {
            backGraphics.drawRegion(orbImages[0], 0, 0, 20, 19, 0, orbPositions[0][0], orbPositions[0][1], Graphics.HCENTER | Graphics.VCENTER);
            backGraphics.drawRegion(orbImages[1], 0, 0, 20, 19, 0, orbPositions[1][0], orbPositions[1][1], Graphics.HCENTER | Graphics.VCENTER);
            backGraphics.drawRegion(orbImages[2], 0, 0, 20, 19, 0, orbPositions[2][0], orbPositions[2][1], Graphics.HCENTER | Graphics.VCENTER);
        } else {
            backGraphics.drawRegion(orbImages[0], 20, 0, 20, 19, 0, orbPositions[0][0], orbPositions[0][1], Graphics.HCENTER | Graphics.VCENTER);
            backGraphics.drawRegion(orbImages[1], 20, 0, 20, 19, 0, orbPositions[1][0], orbPositions[1][1], Graphics.HCENTER | Graphics.VCENTER);
            backGraphics.drawRegion(orbImages[2], 20, 0, 20, 19, 0, orbPositions[2][0], orbPositions[2][1], Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * This constructor starts the tutorial. It uses stage index 11 of layout row 1, with
     * tutorialMode on and mode 1, so the loading thread runs finishLoad.
     */
    public GameScene() {
        stageIndex = 11;
        stageType = 1;
        mode = 1;
        loading = true;
        // inPhaseScript starts true and stays set through the fight phases, so the closing wipe's
        // phase-script branch ends the tutorial.
        inPhaseScript = true;
        tutorialMode = true;

        new Thread() {
            private final GameScene scene;

            {
                scene = GameScene.this;

                getGraphics(GameScene.this).setColor(0);
                getGraphics(GameScene.this).fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
            }

            public void run() {
                if (getMode(scene) == 1) {
                    runFinishLoad(scene);
                } else if (getMode(scene) == 0) {
                    drawLoadingScreen(scene);
                }

            }
        }.start();
    }

    /**
     * Loads the tutorial: its boss waits above the screen, then the ship and the boss come in and
     * the fight moves on at boss health below 80%, 70%, 40% and 20% before the boss blows up.
     */
    private void finishLoad() {
        // The boss is created first and placed its width above the top, so the tutorial branch of
        // initStage can add it to effectList.
        setEffect(new ChaseEffect(this));
        activeEffect.setY(-activeEffect.getWidth());
        initStage();
        GameAssets.loadExplosionImages();
        GameAssets.loadStage(getStageCode());
        commandQueue.removeAllElements();
        // First command: the ship's slot rises from the bottom and the boss comes down to y 20 at
        // 3 pixels a frame, with condition 1 waiting for both.
        commandQueue.addElement("cmd:init(-1,w-30>1,h);move(3,w-bw>1,20);setRate(3,3);nextCondition(1)");
        commandQueue.addElement("cmd:nextCondition(8)");
        commandQueue.addElement("cmd:nextCondition(9)");
        commandQueue.addElement("cmd:nextCondition(10)");
        commandQueue.addElement("cmd:nextCondition(13)");
        commandQueue.addElement("cmd:nextCondition(12)");
        // Condition 0 waits for nothing, so no command is looked for while the wipe runs.
        commandQueue.addElement("cmd:finish(0);nextCondition(0)");
        runScript((String) commandQueue.elementAt(0));
        commandQueue.removeElementAt(0);
        scriptWait = false;
        // Cleared last, so update and draw take over only once the script is in place.
        loading = false;
    }

    /**
     * Loader-thread path for normal stages. It draws a frame and a progress bar into the buffer at
     * 10%, 40%, 85% and 100% of the bar image's width between the load steps, while draw shows the
     * buffer. For a 100-pixel bar that is 10, 40, 85 and 100 pixels.
     */
    private void drawLoading() {
        int drawWidth = 0;
        Image frameImage = ImageLoader.load("/processFrame.png");
        int xOffset = GameAssets.screenWidth - frameImage.getWidth() >> 1;

        backGraphics.drawImage(frameImage, xOffset, GameAssets.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        Image processImage = ImageLoader.load("/process.png");
        int pw = processImage.getWidth();
        drawWidth = 10 * pw / 100;

        backGraphics.drawRegion(processImage, 0, 0, drawWidth, 5, 0, xOffset + 14, (GameAssets.screenHeight >> 1) + 8, Graphics.TOP | Graphics.LEFT);
        initStage();
        drawWidth = 40 * pw / 100;
        backGraphics.drawRegion(processImage, 0, 0, drawWidth, 5, 0, xOffset + 14, (GameAssets.screenHeight >> 1) + 8, Graphics.TOP | Graphics.LEFT);
        GameAssets.loadExplosionImages();

        drawWidth = 85 * pw / 100;
        backGraphics.drawRegion(processImage, 0, 0, drawWidth, 5, 0, xOffset + 14, (GameAssets.screenHeight >> 1) + 8, Graphics.TOP | Graphics.LEFT);
        GameAssets.loadStage(getStageCode());

        drawWidth = 100 * pw / 100;
        backGraphics.drawRegion(processImage, 0, 0, drawWidth, 5, 0, xOffset + 14, (GameAssets.screenHeight >> 1) + 8, Graphics.TOP | Graphics.LEFT);
        loading = false;
    }

    /**
     * Wheel sequence: a 96-pixel wheel centred on the screen, one ball to start, arrays for 9
     * balls, and the timer value that phase 0 measures from.
     */
    private void initBonusGame() {
        phase = 0;
        bulletList.removeAllElements();
        wheelAngle = 0;
        ballCount = 1;
        wheelX = GameAssets.screenWidth - 96 >> 1;
        wheelY = GameAssets.screenHeight - 96 >> 1;

        lastTick = GameAssets.timerValue;

        ballSpeed = new byte[9];
        ballLaunched = new byte[9];
        ballDone = new byte[9];
        ballX = new short[9];
        ballY = new short[9];
        ballAngle = new short[9];
        ballStartX = new short[9];
        ballStartY = new short[9];
    }

    /**
     * Phase 0 shows the special on the ship, 1 spins the wheel and adds balls, 2 blinks them, and
     * 3 fires them at the centre. Phase 4 frees the balls, sets off the blast and resumes play.
     */
    private void updateBonusGame() {
        switch (phase) {
            case 0:
                // Phase 0 lasts until more than 80 units of the GameAssets timer have passed;
                // phaseTimer alternates the special's frames meanwhile.
                if (GameAssets.timerValue - lastTick - 80L > 0L) {
                    lastTick = GameAssets.timerValue;
                    phase = 1;
                }
                phaseTimer++;
                return;
            case 1:
                // The wheel turns 10 degrees a frame. After each interval of more than 50 timer
                // units a ball is added, 40 degrees from the last, so 9 balls fill the circle.
                wheelAngle = (short) (wheelAngle + 10);
                if (GameAssets.timerValue - lastTick - 50L > 0L) {
                    lastTick = GameAssets.timerValue;
                    ballCount++;
                    // On the ninth addition the count is held at 9, and each ball's start is fixed
                    // on the radius-58 circle around the wheel centre, aimed 180 degrees past its
                    // own angle, toward the centre.
                    if (ballCount > 9) {
                        ballCount = 9;
                        phase = 2;
                        phaseTimer = 0;

                        for (int i = 0; i < ballCount; i++) {
                            int bx = wheelX + 48 + (58 * TrigTable.cos(wheelAngle + i * 40) >> 14);
                            int by = wheelY + 48 + (58 * TrigTable.sin(wheelAngle + i * 40) >> 14);

                            ballX[i] = ballStartX[i] = (short) bx;
                            ballY[i] = ballStartY[i] = (short) by;
                            ballAngle[i] = (short) (180 + (wheelAngle + i * 40));
                        }
                    }
                }
                return;
            case 2:
                // Ten blink steps of more than 100 timer units each.
                if (GameAssets.timerValue - lastTick - 100L > 0L) {
                    lastTick = GameAssets.timerValue;
                    phaseTimer++;

                    if (phaseTimer > 9) {
                        phaseTimer = 0;
                        phase = 3;
                    }
                }
                return;
            case 3:
                if (GameAssets.timerValue - lastTick - 100L > 0L) {
                    lastTick = GameAssets.timerValue;
                    if (!allSlotsReady()) {
                        // Picks a random ball not yet launched, retrying until it finds one; the
                        // check above ensures one is left.
                        int slotIndex = ImageLoader.random(ballCount);

                        for (; 1 == ballLaunched[slotIndex]; slotIndex = ImageLoader.random(ballCount)) {
                        }

                        ballLaunched[slotIndex] = 1;
                    }
                }

                for (int i = 0; i < ballCount; i++) {
                    updateBall(i);
                }

                // When every ball has reached the centre, phase 4 replaces them with the blast.
                if (allCollected()) {
                    phase = 4;
                }
                return;
            case 4:
                // Two rows of 12 explosions, at x 0 to 330 in steps of 30 at y 0 and x 15 to 345
                // at y 18, form a non-blocking blast. Enemies are made hittable again and play
                // resumes.
                ballX = null;
                ballY = null;
                ballAngle = null;
                ballStartX = null;
                ballStartY = null;
                ballSpeed = null;
                ballLaunched = null;
                ballDone = null;
                Vector explosions = new Vector();

                for (int i = 0; i < 12; i++) {
                    Explosion blast1 = new Explosion(i * 30, 0, true);
                    explosions.addElement(blast1);
                    actorList.addElement(blast1);
                }
                for (int i = 0; i < 12; i++) {
                    Explosion blast2 = new Explosion(15 + i * 30, 18, true);
                    explosions.addElement(blast2);
                    actorList.addElement(blast2);
                }
                setHitboxes(explosions, false);

                for (int i = 0; i < effectList.size(); i++) {
                    ((Enemy) effectList.elementAt(i)).setStatus(0);
                }

                setPaused(false);
                return;
            default:
                return;
        }
    }

    /**
     * True when each ball up to ballCount has been launched.
     */
    private boolean allSlotsReady() {
        for (int i = 0; i < ballCount; i++) {
            if (ballLaunched[i] != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when each ball up to ballCount has reached the centre.
     */
    private boolean allCollected() {
        for (int i = 0; i < ballCount; i++) {
            if (0 == ballDone[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Draws the buffer, which update leaves untouched during the sequence, with the sequence on
     * top; phase 4 draws nothing.
     */
    private void drawBonusGame(Graphics graphics) {
        switch (phase) {
            case 0:
                drawBuffer(graphics);
                graphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
                // Alternates the two halves of the special image by phaseTimer parity, anchored
                // bottom-centre on the ship.
                graphics.drawRegion(GameAssets.specialImage, 0, (phaseTimer % 2) * (GameAssets.specialImage.getHeight() >> 1), GameAssets.specialImage.getWidth(), GameAssets.specialImage.getHeight() >> 1, 0, ship.getCenterX(), ship.getY(), Graphics.BOTTOM | Graphics.HCENTER);
                return;

            case 1:
                drawBuffer(graphics);

                for (int i = 0; i < ballCount; i++) {
                    int halfBall = GameAssets.tileWidth;
                    int radius = 58;

                    int bx = wheelX + halfBall + (radius * TrigTable.cos(wheelAngle + i * 40) >> 14);
                    int by = wheelY + halfBall + (radius * TrigTable.sin(wheelAngle + i * 40) >> 14);

                    graphics.drawRegion(GameAssets.orbImage, 0, 0, GameAssets.tileWidth, GameAssets.tileHeight, 0, bx, by, Graphics.TOP | Graphics.LEFT);
                }
                return;

            case 2:
                drawBuffer(graphics);

                for (int i = 0; i < ballCount; i++) {
                    int halfBall = GameAssets.tileWidth;
                    int radius = 58;

                    int bx = wheelX + halfBall + (radius * TrigTable.cos(wheelAngle + i * 40) >> 14);
                    int by = wheelY + halfBall + (radius * TrigTable.sin(wheelAngle + i * 40) >> 14);
                    // In phase 2 the frame column cycles through four by phaseTimer.
                    graphics.drawRegion(GameAssets.orbImage, phaseTimer % 4 * GameAssets.tileWidth, 0, GameAssets.tileWidth, GameAssets.tileHeight, 0, bx, by, Graphics.TOP | Graphics.LEFT);
                }
                return;

            case 3:
                drawBuffer(graphics);

                for (int i = 0; i < ballCount; i++) {
                    if (1 != ballDone[i]) {
                        // Flying balls use the first quarter of the orb image, drawn 10 pixels up
                        // and left of the ball's point.
                        graphics.drawRegion(GameAssets.orbImage, 0, 0, GameAssets.orbImage.getWidth() >> 2, GameAssets.orbImage.getHeight(), 0, ballX[i] - 10, ballY[i] - 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * A launched ball moves out from its start along its angle, 8 pixels further on each update.
     * For an even screen size the wheel centre is the screen centre, so a ball starting 58 pixels
     * out is 56 along after 7 updates, about 2 pixels from the centre. That is inside the 8-pixel
     * window, so it is marked done.
     */
    private void updateBall(int i) {
        int speed = 8;

        if (ballLaunched[i] == 1 && ballDone[i] != 1) {
            ballSpeed[i] = (byte) (ballSpeed[i] + speed);
            ballX[i] = (short) (ballStartX[i] + (ballSpeed[i] * TrigTable.cos(ballAngle[i]) >> 14));
            ballY[i] = (short) (ballStartY[i] + (ballSpeed[i] * TrigTable.sin(ballAngle[i]) >> 14));

            if (Math.abs(ballX[i] - (GameAssets.screenWidth >> 1)) < 8 && Math.abs(ballY[i] - (GameAssets.screenHeight >> 1)) < 8) {
                ballDone[i] = 1;
            }
        }
    }

    /**
     * Gauge sequence: five gauges at fixed places near the bottom. Each waits gaugeTarget frames
     * before filling, with targets 0, 3, 6, 9 and 12 shuffled by four random swaps; a swap may
     * pick the same slot twice.
     */
    private void initMiniGame() {
        phase = 0;
        introPending = true;
        gaugeX = new short[5];
        gaugeY = new short[5];
        gaugeTarget = new short[5];
        gaugeLevel = new short[5];
        gaugeHits = new byte[5];
        gaugeLastTick = new long[5];

        int spacing = 3;
        byte[] gaugeOrder = new byte[]{0, 1, 2, 3, 4};

        int first = ImageLoader.random(5);
        int second = ImageLoader.random(5);
        byte tmp = gaugeOrder[first];
        gaugeOrder[first] = gaugeOrder[second];
        gaugeOrder[second] = tmp;

        first = ImageLoader.random(5);
        second = ImageLoader.random(5);
        byte tmpOrder = gaugeOrder[first];
        gaugeOrder[first] = gaugeOrder[second];
        gaugeOrder[second] = tmpOrder;

        first = ImageLoader.random(5);
        second = ImageLoader.random(5);
        byte swapTmp = gaugeOrder[first];
        gaugeOrder[first] = gaugeOrder[second];
        gaugeOrder[second] = swapTmp;

        first = ImageLoader.random(5);
        second = ImageLoader.random(5);
        byte shuffleTmp = gaugeOrder[first];
        gaugeOrder[first] = gaugeOrder[second];
        gaugeOrder[second] = shuffleTmp;

        gaugeX[0] = 40;
        gaugeY[0] = (short) (GameAssets.screenHeight - 130);
        gaugeTarget[0] = (short) (gaugeOrder[0] * spacing);
        gaugeX[1] = 80;
        gaugeY[1] = (short) (GameAssets.screenHeight - 80);
        gaugeTarget[1] = (short) (gaugeOrder[1] * spacing);
        gaugeX[2] = 160;
        gaugeY[2] = (short) (GameAssets.screenHeight - 80);
        gaugeTarget[2] = (short) (gaugeOrder[2] * spacing);
        gaugeX[3] = 120;
        gaugeY[3] = (short) (GameAssets.screenHeight - 130);
        gaugeTarget[3] = (short) (gaugeOrder[3] * spacing);
        gaugeX[4] = 200;
        gaugeY[4] = (short) (GameAssets.screenHeight - 130);
        gaugeTarget[4] = (short) (gaugeOrder[4] * spacing);
    }

    /**
     * Phase 0 fills the gauges. When all are full, phase 1 fires three missiles below each gauge,
     * 150 pixels apart, as one non-blocking blast. Start delays are 0 for gauge 0, 3 for gauges 1
     * and 2, and 6 for gauges 3 and 4.
     */
    private void updateMiniGame() {
        switch (phase) {
            case 0:
                if (allGaugesFull()) {
                    phase++;
                    return;
                }
                tickGauges();
                break;

            case 1: {
                int row = 0;
                int delayStep = 3;
                int rowSpacing = 150;
                Vector missiles = new Vector();

                actorList.addElement(new Missile(gaugeX[0] - 20, gaugeY[0] - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[0] - 20, gaugeY[0] + rowSpacing - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[0] - 20, gaugeY[0] + (rowSpacing << 1) - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());

                row++;
                actorList.addElement(new Missile(gaugeX[1] - 20, gaugeY[1] - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[1] - 20, gaugeY[1] + rowSpacing - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[1] - 20, gaugeY[1] + (rowSpacing << 1) - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[2] - 20, gaugeY[2] - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[2] - 20, gaugeY[2] + rowSpacing - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[2] - 20, gaugeY[2] + (rowSpacing << 1) - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());

                row++;
                actorList.addElement(new Missile(gaugeX[3] - 20, gaugeY[3] - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[3] - 20, gaugeY[3] + rowSpacing - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[3] - 20, gaugeY[3] + (rowSpacing << 1) - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[4] - 20, gaugeY[4] - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[4] - 20, gaugeY[4] + rowSpacing - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());
                actorList.addElement(new Missile(gaugeX[4] - 20, gaugeY[4] + (rowSpacing << 1) - 15, row * delayStep));
                missiles.addElement(actorList.lastElement());

                row++;
                setHitboxes(missiles, false);
                // Set after setHitboxes, which clears it. phase stays 1, so drawMiniGame returns
                // before reading the freed gauge arrays.
                setRedrawPending(true);

                introPending = false;
                for (int i = 0; i < effectList.size(); i++) {
                    Enemy charge = (Enemy) effectList.elementAt(i);
                    charge.setStatus(0);
                }

                gaugeX = null;
                gaugeY = null;
                gaugeTarget = null;
                gaugeLevel = null;
                gaugeHits = null;
                gaugeLastTick = null;
                setPaused(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Per frame, each gauge first counts gaugeLevel up to its target, then adds one hit per
     * interval of more than 50 timer units. A gauge with target 6 starts taking hits after 6
     * frames.
     */
    public void tickGauges() {
        for (int i = 0; i < 5; i++) {
            if (gaugeLevel[i] < gaugeTarget[i]) {
                gaugeLevel[i]++;
            } else if (GameAssets.timerValue - gaugeLastTick[i] - 50L > 0L) {
                gaugeLastTick[i] = GameAssets.timerValue;
                gaugeHits[i]++;
            }
        }
    }

    /**
     * Hits choose a 64 × 49 cell of the gauge sheet: row hits / 3 and column hits % 3, so 4 hits
     * gives row 1, column 1. From 4 hits an overlay cell in row 2 alternates on top, and a full
     * gauge shows the cell at (128, 98).
     */
    public void drawMiniGame(Graphics graphics) {
        if (introPending) {
            drawBuffer(graphics);
        }

        if (phase != 0) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (gaugeLevel[i] >= gaugeTarget[i]) {
                int hitIndex = gaugeHits[i] / 3;
                int frameColumn = gaugeHits[i] % 3;

                if (isGaugeFull(i)) {
                    graphics.drawRegion(GameAssets.gaugeImage, 128, 98, 64, 49, 0, gaugeX[i] - 32, gaugeY[i] - 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(GameAssets.gaugeImage, 64 * frameColumn, hitIndex * 49, 64, 49, 0, gaugeX[i] - 32, gaugeY[i] - 15, Graphics.TOP | Graphics.LEFT);

                    if (gaugeHits[i] >= 4) {
                        if (gaugeHits[i] % 2 == 0) {
                            graphics.drawRegion(GameAssets.gaugeImage, 64, 98, 64, 49, 0, gaugeX[i] - 32, gaugeY[i] - 15, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawRegion(GameAssets.gaugeImage, 128, 98, 64, 49, 0, gaugeX[i] - 32, gaugeY[i] - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Full at more than 7 hits, that is, on the eighth.
     */
    public boolean isGaugeFull(int index) {
        return gaugeHits[index] > 7;
    }

    public boolean allGaugesFull() {
        for (int i = 0; i < 5; i++) {
            if (gaugeHits[i] <= 7) {
                return false;
            }
        }
        return true;
    }

    /**
     * Beam sequence: sets skipDraw, places a 46-pixel column in the centre, and starts the beam 10
     * pixels above the bottom once 10 frames have been counted.
     */
    private void initRoulette() {
        setInputLocked(true);
        phase = 0;
        countdownX = (short) ((GameAssets.screenWidth - 46) >> 1);
        countdownStep = 0;
        countdownMax = 10;
        countdownTick = 0;
        countdownY = (short) (GameAssets.screenHeight - 10);
    }

    /**
     * Phase 0 waits for drawCountdownBars to pass step 2, so the beam advances only while draw is
     * called. Phase 1 places seven lasers, 15 pixels lower on each row, in a widening V: the
     * centre, two flanks, two wider, then the screen edges. They form a non-blocking blast, and
     * play resumes.
     */
    private void updateRoulette() {
        switch (phase) {
            case 0:
                if (countdownStep > 2) {
                    phase++;
                    return;
                }
                tickCountdown();
                break;

            case 1: {
                int rowIndex = 0;
                int wide = 15;
                Vector lasers = new Vector();

                Laser laser1 = new Laser((GameAssets.screenWidth - 46) >> 1, rowIndex * wide);
                actorList.addElement(laser1);
                lasers.addElement(laser1);
                rowIndex++;

                Laser laser2 = new Laser((GameAssets.screenWidth + 46 >> 1) - 20, rowIndex * wide);
                actorList.addElement(laser2);
                lasers.addElement(laser2);

                Laser laser3 = new Laser((GameAssets.screenWidth - 46 >> 1) - 26, rowIndex * wide);
                actorList.addElement(laser3);
                lasers.addElement(laser3);
                rowIndex++;

                Laser laser4 = new Laser((GameAssets.screenWidth + 46 >> 1) + 10, rowIndex * wide);
                actorList.addElement(laser4);
                lasers.addElement(laser4);

                Laser laser5 = new Laser((GameAssets.screenWidth - 46 >> 1) - 56, rowIndex * wide);
                actorList.addElement(laser5);
                lasers.addElement(laser5);

                rowIndex++;
                Laser laser6 = new Laser(0, rowIndex * wide);
                actorList.addElement(laser6);
                lasers.addElement(laser6);

                Laser laser7 = new Laser(GameAssets.screenWidth - 46, rowIndex * wide);
                actorList.addElement(laser7);
                lasers.addElement(laser7);

                setHitboxes(lasers, false);
                setInputLocked(false);
                for (int i = 0; i < effectList.size(); i++) {
                    Enemy charge = (Enemy) effectList.elementAt(i);
                    charge.setStatus(0);
                }

                setPaused(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Counts frames up to countdownMax before the beam shows.
     */
    public void tickCountdown() {
        if (countdownTick < countdownMax) {
            countdownTick++;
            return;
        }

    }

    /**
     * Draws a 3-pixel beam over the frozen buffer and advances it. Step 0 extends it upward 60
     * pixels a frame to the top, step 1 holds it for more than 250 timer units, and step 2 lifts
     * its lower end 60 pixels a frame until it is gone. Step 3 lets updateRoulette fire. On a
     * 320-pixel screen the top end goes 310, 250, 190, 130, 70, 10, then clamps at 0.
     */
    private void drawCountdownBars(Graphics graphics) {
        drawBuffer(graphics);
        if (countdownTick < countdownMax) {
            return;
        }
        switch (countdownStep) {
            case 0:
                graphics.setColor(16777215);
                graphics.drawLine(countdownX + 23, GameAssets.screenHeight, countdownX + 23, countdownY);
                graphics.setColor(4830462);
                graphics.drawLine(countdownX + 24, GameAssets.screenHeight, countdownX + 24, countdownY);
                graphics.drawLine(countdownX + 22, GameAssets.screenHeight, countdownX + 22, countdownY);
                countdownY = (short) (countdownY - 60);

                if (countdownY < 0) {
                    countdownY = 0;
                    countdownStep++;
                    lastTick = GameAssets.timerValue;
                    return;
                }
                break;
            case 1:
                graphics.setColor(16777215);
                graphics.drawLine(countdownX + 23, GameAssets.screenHeight, countdownX + 23, 0);
                graphics.setColor(4830462);
                graphics.drawLine(countdownX + 24, GameAssets.screenHeight, countdownX + 24, 0);
                graphics.drawLine(countdownX + 22, GameAssets.screenHeight, countdownX + 22, 0);
                if (GameAssets.timerValue - lastTick - 250L > 0L) {
                    countdownStep++;
                    return;
                }
                break;
            case 2:
                graphics.setColor(16777215);
                graphics.drawLine(countdownX + 23, GameAssets.screenHeight - countdownY, countdownX + 23, 0);
                graphics.setColor(4830462);
                graphics.drawLine(countdownX + 24, GameAssets.screenHeight - countdownY, countdownX + 24, 0);
                graphics.drawLine(countdownX + 22, GameAssets.screenHeight - countdownY, countdownX + 22, 0);
                countdownY = (short) (countdownY + 60);

                if (countdownY > GameAssets.screenHeight) {
                    countdownStep++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static accessors through which the loader thread reaches the scene's buffer, mode and load
     * methods.
     */
    public static Graphics getGraphics(GameScene scene) {
        return scene.backGraphics;
    }

    public static byte getMode(GameScene scene) {
        return scene.mode;
    }

    public static void runFinishLoad(GameScene scene) {
        scene.finishLoad();
    }

    public static void drawLoadingScreen(GameScene scene) {
        scene.drawLoading();
    }
}

/*
 * Holds the game's shared static state and the helpers built on it: images loaded when the class
 * initializes, on stage change and on demand, stage backgrounds with parallax scrolling, values
 * kept in record stores, the player's volley patterns and a small formula evaluator. The static
 * initializer loads several images and reads or seeds three record stores before any method here
 * runs. loadStage must be called with a stage code before drawScrollingBackground is called with
 * that same code, because drawing reads the images loadStage set without any null check. The shot
 * methods append PlayerShot objects to GameScene.shotList, and the save methods write through to
 * record stores, with saveScore also updating savedLevels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so the class is used without instances; its static initializer runs on
 * first use and does image loading and record store I/O at that moment.
 */
public class GameAssets {
    /**
     * Scrolling background of the current stage. loadStage sets it for every known code except 13,
     * 23 and 33, and drawScrollingBackground tiles it vertically.
     */
    public static Image mainBackground;
    /**
     * Fixed background for stage codes 13, 23 and 33; it is drawn at the origin and never moves.
     */
    public static Image altBackground;
    /**
     * Counted in quarter pixels, since drawing uses scrollOffset >> 2; loadStage resets it to 0.
     */
    public static int scrollOffset = 0;
    /**
     * Added to scrollOffset once per scrolling frame, so the default 16 moves the main background
     * 4 px per frame.
     */
    public static int scrollSpeed = 16;
    /**
     * Also in quarter pixels; each frame of a layered stage adds 4, which moves the first side
     * layer 1 px.
     */
    public static int layer1Offset = 0;
    /**
     * Each frame of a layered stage adds 8, which moves the second side layer 2 px, twice the rate
     * of the first.
     */
    public static int layer2Offset = 0;
    /**
     * Read only by stage codes 41 and 42, and there it stops only the main background; both side
     * layers keep moving. loadStage sets it back to false.
     */
    public static boolean scrollPaused = false;
    public static Image optionsImage;
    public static Image ljImage;
    public static Image bottomImage;
    /**
     * Final, so it is assigned exactly once in the static initializer, from the height of
     * bottom.png.
     */
    public static final int bottomImageHeight;
    public static Image titleImage;
    public static Image frameImage;
    public static Image pauseImage;
    public static Image hudImage;
    public static Image menuImage;
    public static Image gameOverImage;
    private static Image layer1Image;
    private static Image layer1SideImage;
    private static Image layer2Image;
    private static Image layer2SideImage;
    /**
     * Three entries, entry i mirroring record i + 1 of the "twfx" store; saveScore only ever
     * raises an entry.
     */
    public static byte[] savedLevels;
    /**
     * Mirrors records 1 to 8 of the "phoenixDances" store; its length of 8 also sets how many
     * records the static initializer seeds there.
     */
    public static byte[] levelScores;
    public static Image propertyImage;
    /**
     * Two-element array built by loadExplosionImages: index 0 holds the small bomb explosion,
     * index 1 the big one.
     */
    public static Image[] explodeImages;
    public static Image enemyShootImage;
    public static Image smallExplodeImage;
    public static Image bigExplodeImage;
    public static Image orbImage;
    public static Image specialImage;
    public static Image laserImage;
    public static Image gaugeImage;
    public static Image snImage;
    public static Image goalNumberImage;
    public static Image missileImage;
    /**
     * Set to 38 and 34 by the static initializer.
     */
    public static int tileWidth;
    public static int tileHeight;
    private static byte unusedFlag;
    /**
     * Starts at 0. drawOptions, the side layer alignment and the 'w' and 'h' tokens of
     * evaluateExpression read these, so they must be set to the real screen size before those run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static long timerValue;
    /**
     * Divisor used to derive rowCount from screenHeight.
     */
    public static byte blockSize;
    /**
     * Computed only once in the static initializer, from screenHeight as it stands there.
     */
    public static byte rowCount;
    public static byte[] rowFlags;
    public static byte currentRow;
    public static boolean gameRunning;
    /**
     * When true, addWideShots, addSpreadShots and addDiagonalShots ignore the level passed in and
     * always fire their level 4 pattern.
     */
    public static boolean bulletsDisabled;
    
    /**
     * Draws the options image only after it has loaded, and then only its left half.
     */
    public static void drawOptions(final Graphics graphics) {
        if (GameAssets.optionsImage == null) {
            return;
        }
        // The source region is the left half of the image, with transform 0, Sprite's TRANS_NONE.
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the region's bottom-left corner sits at
        // (15, screenHeight - 5).
        graphics.drawRegion(GameAssets.optionsImage, 0, 0, GameAssets.optionsImage.getWidth() / 2, GameAssets.optionsImage.getHeight(), 0, 15, GameAssets.screenHeight - 5, 36);
    }
    
    /**
     * Drops the stage backgrounds and the images held statically by Gunner, SpinMover, Behemoth,
     * Bomber and Assassin. Once no other reference holds them, the garbage collector can reclaim
     * them between stages.
     */
    public static void clearImages() {
        GameAssets.mainBackground = null;
        GameAssets.altBackground = null;
        Gunner.image = null;
        SpinMover.batImage = null;
        Behemoth.image = null;
        Bomber.image = null;
        Assassin.assassinImage = null;
    }
    

    /**
     * Resets all scroll offsets, the pause flag and the four side layer images first, so each
     * stage starts scrolling from the top with nothing left over from the last one. A code not
     * handled below loads nothing and leaves every background null.
     */
    public static void loadStage(final byte b) {
        clearImages();
        GameAssets.scrollPaused = false;
        GameAssets.scrollOffset = 0;
        GameAssets.layer1Offset = 0;
        GameAssets.layer2Offset = 0;
        GameAssets.layer1Image = null;
        GameAssets.layer1SideImage = null;
        GameAssets.layer2Image = null;
        GameAssets.layer2SideImage = null;
        // Each case must load what the same case of drawScrollingBackground reads: scrolling codes
        // need mainBackground, codes 13, 23 and 33 need altBackground, and 41, 42 and 51 also need
        // all four layer images.
        switch (b) {
            case 11: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/1.png");
                break;
            }
            case 12: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/1.png");
                break;
            }
            // Only the fixed background is loaded here; mainBackground stays null, which is fine
            // because drawing code 13 never touches it.
            case 13: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = ImageLoader.loadImage("/1.png");
                break;
            }
            case 21: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/2.png");
                break;
            }
            case 22: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/2.png");
                break;
            }
            case 23: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = ImageLoader.loadImage("/2.png");
                break;
            }
            case 31: {
                GameAssets.mainBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/3.png");
                break;
            }
            case 32: {
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/3.png");
                break;
            }
            case 33: {
                GameAssets.mainBackground = null;
                GameAssets.altBackground = ImageLoader.loadImage("/3.png");
                break;
            }
            // Codes 41, 42 and 51 load the same five images: the main background plus two strip
            // and side image pairs for the parallax layers.
            case 41: {
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/4.png");
                GameAssets.layer1Image = ImageLoader.loadImage("/5.png");
                GameAssets.layer1SideImage = ImageLoader.loadImage("/6.png");
                GameAssets.layer2Image = ImageLoader.loadImage("/7.png");
                GameAssets.layer2SideImage = ImageLoader.loadImage("/8.png");
                break;
            }
            case 42: {
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/4.png");
                GameAssets.layer1Image = ImageLoader.loadImage("/5.png");
                GameAssets.layer1SideImage = ImageLoader.loadImage("/6.png");
                GameAssets.layer2Image = ImageLoader.loadImage("/7.png");
                GameAssets.layer2SideImage = ImageLoader.loadImage("/8.png");
                break;
            }
            case 51: {
                GameAssets.altBackground = null;
                GameAssets.mainBackground = ImageLoader.loadImage("/4.png");
                GameAssets.layer1Image = ImageLoader.loadImage("/5.png");
                GameAssets.layer1SideImage = ImageLoader.loadImage("/6.png");
                GameAssets.layer2Image = ImageLoader.loadImage("/7.png");
                GameAssets.layer2SideImage = ImageLoader.loadImage("/8.png");
                break;
            }
        }
    }
    
    // Draws the stage background; scrolling stages tile the image vertically, stages 4x/51 add two parallax side layers.
    public static void drawScrollingBackground(final Graphics graphics, final byte b) {
        // Scrolling cases advance scrollOffset on every call, so this must be called once per
        // frame for a steady speed. Codes 13, 23 and 33 draw a still image, and any other code
        // draws nothing at all.
        switch (b) {
            case 11: {
                // Example: with a 320 px image after 100 frames, scrollOffset is 1600, and 1600 >>
                // 2 = 400, which leaves 80 after % 320. The image is drawn at y = 80 and a second
                // copy at 80 - 320 = -240, so the seam moves down the screen.
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                // The copy at mainY is drawn only while its top edge is above the bottom of the
                // screen; otherwise the copy one image height higher, drawn next, fills the view
                // on its own.
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 12: {
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 13: {
                // Still background: no offset changes, so scrollSpeed and scrollPaused have no
                // effect here.
                graphics.drawImage(GameAssets.altBackground, 0, 0, 20);
                break;
            }
            case 21: {
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 22: {
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 23: {
                graphics.drawImage(GameAssets.altBackground, 0, 0, 20);
                break;
            }
            case 31: {
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 32: {
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                break;
            }
            case 33: {
                graphics.drawImage(GameAssets.altBackground, 0, 0, 20);
                break;
            }
            case 41: {
                // Pausing freezes only the main background; layer1Offset and layer2Offset below
                // still advance.
                if (!GameAssets.scrollPaused) {
                    GameAssets.scrollOffset += GameAssets.scrollSpeed;
                }
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                // The first side layer moves 1 px per frame against the main background's 4, and
                // is drawn over it.
                GameAssets.layer1Offset += 4;
                final int layer1Height = GameAssets.layer1Image.getHeight();
                final int layer1Y = (GameAssets.layer1Offset >> 2) % layer1Height;
                if (layer1Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer1Image, 0, layer1Y, 20);
                    // The side image is right-aligned by placing its left edge at screenWidth
                    // minus its width; the strip image is left-aligned at x = 0. Both share the
                    // same y, so they scroll as one layer.
                    graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y, 20);
                }
                graphics.drawImage(GameAssets.layer1Image, 0, layer1Y - layer1Height, 20);
                graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y - layer1Height, 20);
                // The second layer moves 2 px per frame and is drawn last, so it appears on top of
                // the main background and the first layer.
                GameAssets.layer2Offset += 8;
                final int layer2Height = GameAssets.layer2Image.getHeight();
                final int layer2Y = (GameAssets.layer2Offset >> 2) % layer2Height;
                if (layer2Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer2Image, 0, layer2Y, 20);
                    graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y, 20);
                }
                graphics.drawImage(GameAssets.layer2Image, 0, layer2Y - layer2Height, 20);
                graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y - layer2Height, 20);
                break;
            }
            case 42: {
                if (!GameAssets.scrollPaused) {
                    GameAssets.scrollOffset += GameAssets.scrollSpeed;
                }
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                GameAssets.layer1Offset += 4;
                final int layer1Height = GameAssets.layer1Image.getHeight();
                final int layer1Y = (GameAssets.layer1Offset >> 2) % layer1Height;
                if (layer1Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer1Image, 0, layer1Y, 20);
                    graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y, 20);
                }
                graphics.drawImage(GameAssets.layer1Image, 0, layer1Y - layer1Height, 20);
                graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y - layer1Height, 20);
                GameAssets.layer2Offset += 8;
                final int layer2Height = GameAssets.layer2Image.getHeight();
                final int layer2Y = (GameAssets.layer2Offset >> 2) % layer2Height;
                if (layer2Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer2Image, 0, layer2Y, 20);
                    graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y, 20);
                }
                graphics.drawImage(GameAssets.layer2Image, 0, layer2Y - layer2Height, 20);
                graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y - layer2Height, 20);
                break;
            }
            case 51: {
                // Unlike 41 and 42, this code does not check scrollPaused, so the main background
                // scrolls even while paused.
                GameAssets.scrollOffset += GameAssets.scrollSpeed;
                final int mainHeight = GameAssets.mainBackground.getHeight();
                final int mainY = (GameAssets.scrollOffset >> 2) % GameAssets.mainBackground.getHeight();
                if (mainY - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.mainBackground, 0, mainY, 20);
                }
                graphics.drawImage(GameAssets.mainBackground, 0, mainY - mainHeight, 20);
                GameAssets.layer1Offset += 4;
                final int layer1Height = GameAssets.layer1Image.getHeight();
                final int layer1Y = (GameAssets.layer1Offset >> 2) % layer1Height;
                if (layer1Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer1Image, 0, layer1Y, 20);
                    graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y, 20);
                }
                graphics.drawImage(GameAssets.layer1Image, 0, layer1Y - layer1Height, 20);
                graphics.drawImage(GameAssets.layer1SideImage, GameAssets.screenWidth - GameAssets.layer1SideImage.getWidth(), layer1Y - layer1Height, 20);
                GameAssets.layer2Offset += 8;
                final int layer2Height = GameAssets.layer2Image.getHeight();
                final int layer2Y = (GameAssets.layer2Offset >> 2) % layer2Height;
                if (layer2Y - GameAssets.screenHeight < 0) {
                    graphics.drawImage(GameAssets.layer2Image, 0, layer2Y, 20);
                    graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y, 20);
                }
                graphics.drawImage(GameAssets.layer2Image, 0, layer2Y - layer2Height, 20);
                graphics.drawImage(GameAssets.layer2SideImage, GameAssets.screenWidth - GameAssets.layer2SideImage.getWidth(), layer2Y - layer2Height, 20);
                break;
            }
        }
    }
    
    /**
     * Keeps a best value for slot n (0 to 2): it writes only when b is greater than the stored
     * value, as decimal text to record n + 1. savedLevels is updated only after the store has been
     * written and closed, so a failed write leaves the old value in memory.
     */
    public static void saveScore(final int n, final byte b) {
        if (GameAssets.savedLevels[n] < b) {
            try {
                // The store is opened with create set to true and closed again within each call,
                // so no handle is held between saves.
                final RecordStore openRecordStore = RecordStore.openRecordStore("twfx", true);
                final byte[] bytes = String.valueOf(b).getBytes("UTF-8");
                openRecordStore.setRecord(n + 1, bytes, 0, bytes.length);
                openRecordStore.closeRecordStore();
                GameAssets.savedLevels[n] = b;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Writes n2 as decimal text to record ID n as given, so n is 1-based here (1 to 8 after
     * seeding), unlike saveScore. levelScores is not updated; the static initializer reads these
     * records back with Byte.parseByte on the next start, so n2 must fit in -128 to 127 to load.
     */
    public static void saveRecord(final int n, final int n2) {
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("phoenixDances", true);
            final byte[] bytes = String.valueOf(n2).getBytes("UTF-8");
            openRecordStore.setRecord(n, bytes, 0, bytes.length);
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Loads each image lazily, only while its field is still null, so repeated calls cost nothing
     * after the first.
     */
    public static void loadExplosionImages() {
        // This check covers only the array: once it exists, its two entries are not loaded again,
        // even if one of them is null.
        if (GameAssets.explodeImages == null) {
            GameAssets.explodeImages = new Image[2];
            GameAssets.explodeImages[0] = ImageLoader.loadImage("/bombSmallExplode.png");
            GameAssets.explodeImages[1] = ImageLoader.loadImage("/bombBigExplode.png");
        }
        if (GameAssets.smallExplodeImage == null) {
            GameAssets.smallExplodeImage = ImageLoader.loadImage("/smallExplode.png");
        }
        if (GameAssets.bigExplodeImage == null) {
            GameAssets.bigExplodeImage = ImageLoader.loadImage("/bigExplode.png");
        }
        if (GameAssets.propertyImage == null) {
            GameAssets.propertyImage = ImageLoader.loadImage("/property.png");
        }
        if (GameAssets.goalNumberImage == null) {
            GameAssets.goalNumberImage = ImageLoader.loadImage("/goalNumber.png");
        }
        if (GameAssets.snImage == null) {
            GameAssets.snImage = ImageLoader.loadImage("/sn.png");
        }
    }
    
    public static void noOp() {
    }
    
    public static byte powerBonus(final byte n) {
        // The cast to byte wraps around: powerBonus(100) gives 200, which becomes -56.
        return (byte)(n << 1);
    }
    
    /**
     * Returns an int, so there is no byte wrap: 127 gives 2540 and -3 gives -60.
     */
    public static int scaleBy20(final byte b) {
        return 20 * b;
    }
    
    public static int scaleBy5(final byte b) {
        return 5 * b;
    }
    
    /**
     * Narrowing back to byte wraps: 125 + 3 = 128 becomes -128.
     */
    public static byte addThree(final byte b) {
        return (byte)(b + 3);
    }
    
    /**
     * Same arithmetic as addThree, with the same wrap above 124.
     */
    public static byte speedBonus(final byte b) {
        return (byte)(b + 3);
    }
    
    /**
     * Multiplies by 8, then narrows: 15 gives 120, but 16 gives 128, which wraps to -128.
     */
    public static byte shiftLeft3(final byte b) {
        return (byte)(b << 3);
    }
    
    /**
     * Multiplies by 4, then narrows: 31 gives 124, but 32 wraps to -128.
     */
    public static byte shiftLeft2(final byte b) {
        return (byte)(b << 2);
    }
    
    /**
     * Same as shiftLeft3: times 8, wrapping from 16 upwards.
     */
    public static byte shiftLeft3A(final byte b) {
        return (byte)(b << 3);
    }
    
    /**
     * Same as shiftLeft3: times 8, wrapping from 16 upwards.
     */
    public static byte shiftLeft3B(final byte b) {
        return (byte)(b << 3);
    }
    
    /**
     * ImageLoader.randomInt(5) is added to b * 8 before the narrowing cast, so the byte wrap
     * applies to the sum.
     */
    public static byte shiftLeft3Offset(final byte b) {
        return (byte)(ImageLoader.randomInt(5) + (b << 3));
    }
    
    /**
     * Same as shiftLeft3: times 8, wrapping from 16 upwards.
     */
    public static byte shiftLeft3C(final byte b) {
        return (byte)(b << 3);
    }
    
    /**
     * Same as shiftLeft3: times 8, wrapping from 16 upwards.
     */
    public static byte shiftLeft3D(final byte b) {
        return (byte)(b << 3);
    }
    

    /**
     * Appends level + 2 shots to GameScene.shotList, from 2 at level 0 to 6 at level 4, all
     * heading at angle 270 and all sharing kind, power and speed. A level outside 0 to 4 adds no
     * shots.
     */
    public static void addWideShots(int x, final int y, final byte kind, final int power, final int unused, final int speed, byte level, final boolean ready) {
        if (bulletsDisabled) {
            level = 4;
        }
        // The base x moves right by 2 for bullet types above 2 and by 4 for the others. Example: x
        // = 100 with kind 1 becomes 104, so level 0 fires from 88 and 106.
        if (kind > 2) {
            x += 2;
        }
        else {
            x += 4;
        }
        switch (level) {
            case 0: {
                GameScene.shotList.addElement(new PlayerShot(x - 16, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 2, y, 270, kind, power, speed));
                break;
            }
            case 1: {
                GameScene.shotList.addElement(new PlayerShot(x - 20, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 8, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 4, y, 270, kind, power, speed));
                break;
            }
            case 2: {
                GameScene.shotList.addElement(new PlayerShot(x - 14, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 2, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 30, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 16, y, 270, kind, power, speed));
                break;
            }
            // Five shots in an arrowhead: the middle one starts furthest ahead at y - 10, the
            // outer pair trails at y + 10.
            case 3: {
                GameScene.shotList.addElement(new PlayerShot(x - 34, y + 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 20, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 6, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 22, y + 10, 270, kind, power, speed));
                break;
            }
            // Six shots in three pairs, each pair 16 px wider and 10 px further back than the pair
            // before it, the inner pair starting at y - 20.
            case 4: {
                GameScene.shotList.addElement(new PlayerShot(x - 14, y - 20, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 2, y - 20, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 30, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 18, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 46, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 32, y, 270, kind, power, speed));
                break;
            }
        }
    }
    
    /**
     * Follows the same level + 2 count rule as addWideShots, but every formation here is mirrored
     * around x, for example ±8 px at level 0 and ±30 px for the outer pair at level 4.
     */
    public static void addSpreadShots(int x, final int y, final byte kind, final int power, final int unused, final int speed, byte level, final Vector unusedList, final boolean ready) {
        if (bulletsDisabled) {
            level = 4;
        }
        // Only bullet types 0 to 2 are shifted 2 px to the right. Larger types fire from x
        // unchanged.
        if (kind <= 2) {
            x += 2;
        }
        // All shots head at angle 270; only their start positions differ between levels, and a
        // level outside 0 to 4 adds nothing.
        switch (level) {
            case 0: {
                GameScene.shotList.addElement(new PlayerShot(x - 8, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y, 270, kind, power, speed));
                break;
            }
            case 1: {
                GameScene.shotList.addElement(new PlayerShot(x - 10, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 10, y, 270, kind, power, speed));
                break;
            }
            case 2: {
                GameScene.shotList.addElement(new PlayerShot(x - 8, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 20, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y, 270, kind, power, speed));
                break;
            }
            case 3: {
                GameScene.shotList.addElement(new PlayerShot(x - 20, y + 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 10, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 10, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y + 10, 270, kind, power, speed));
                break;
            }
            case 4: {
                GameScene.shotList.addElement(new PlayerShot(x - 8, y - 20, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y - 20, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 20, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 30, y, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 30, y, 270, kind, power, speed));
                break;
            }
        }
    }
    
    /**
     * Here kind only picks one of three formations, while shotKind is the bullet type handed to
     * each PlayerShot. This method ignores bulletsDisabled and has no level, so it always fires
     * four shots for kinds 0 to 2.
     */
    public static void addRowShots(final int x, final int y, final byte kind, final int power, final int speed, final byte shotKind) {
        switch (kind) {
            case 0: {
                // All four shots start 12 px below y. Their angles are set slightly apart from
                // 270 for kind 0, closer for kind 1, and all at 270 for kind 2. An unknown kind adds
                // nothing.
                GameScene.shotList.addElement(new PlayerShot(x - 50, y + 12, 250, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 40, y + 12, 260, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 35, y + 12, 280, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 50, y + 12, 290, shotKind, power, speed));
                break;
            }
            case 1: {
                GameScene.shotList.addElement(new PlayerShot(x - 47, y + 12, 265, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 37, y + 12, 270, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 33, y + 12, 270, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 47, y + 12, 275, shotKind, power, speed));
                break;
            }
            case 2: {
                GameScene.shotList.addElement(new PlayerShot(x - 48, y + 12, 270, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 35, y + 12, 270, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 34, y + 12, 270, shotKind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 46, y + 12, 270, shotKind, power, speed));
                break;
            }
        }
    }
    
    /**
     * Same count rule as the other volleys (level + 2 shots, none for a level outside 0 to 4), but
     * here the angles fan out around 270. Shots left of x tilt below 270 and shots right of it
     * tilt above.
     */
    public static void addDiagonalShots(int x, final int y, final byte kind, final int power, final int speed, byte level, final boolean ready, final PlayerShip ship) {
        if (bulletsDisabled) {
            level = 4;
        }
        // Here the base x moves left, by 3 for bullet types above 2 and by 2 for the others.
        if (kind > 2) {
            x -= 3;
        }
        else {
            x -= 2;
        }
        switch (level) {
            case 0: {
                // Level 0 splits by only 2 degrees each way, so the two shots drift apart slowly.
                GameScene.shotList.addElement(new PlayerShot(x - 8, y, 268, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y, 272, kind, power, speed));
                break;
            }
            case 1: {
                GameScene.shotList.addElement(new PlayerShot(x - 10, y, 267, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 10, y, 273, kind, power, speed));
                break;
            }
            case 2: {
                GameScene.shotList.addElement(new PlayerShot(x - 8, y - 10, 268, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y - 10, 272, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 20, y, 264, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y, 276, kind, power, speed));
                break;
            }
            case 3: {
                GameScene.shotList.addElement(new PlayerShot(x - 30, y + 10, 262, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 18, y, 267, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x, y - 10, 270, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y, 273, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 30, y + 10, 278, kind, power, speed));
                break;
            }
            case 4: {
                // The widest fan: six angles from 260 to 280 in 4-degree steps, the outermost
                // shots starting furthest back at y + 10.
                GameScene.shotList.addElement(new PlayerShot(x - 30, y + 10, 260, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 20, y, 264, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x - 8, y - 10, 268, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 8, y - 10, 272, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 20, y, 276, kind, power, speed));
                GameScene.shotList.addElement(new PlayerShot(x + 30, y + 10, 280, kind, power, speed));
                break;
            }
        }
    }
    

    // Evaluates an integer expression strictly left to right; 'w' and 'h' stand for the screen width and height.
    public static int evaluateExpression(final String s) {
        // total starts at 0 and the pending operator at '+', so the first operand is simply added.
        // Each operator is applied only when the operand after it is complete, which gives strict
        // left-to-right order: "2+3*4" is 20.
        int total = 0;
        int i = 0;
        char operator = '+';
        final StringBuffer sb = new StringBuffer();
        // Example with screenWidth 240 and "w/2-10": the buffer takes "240" and '/' adds it to
        // total. Then '-' divides by 2, giving 120, and the final "10" is subtracted, giving 110.
        while (i < s.length()) {
            final char ch = s.charAt(i);
            // Spaces are skipped entirely, so "w / 2" and "w/2" give the same result.
            if (ch == ' ') {}
            else if (ch == 'w') {
                sb.append(GameAssets.screenWidth);
            }
            else if (ch == 'h') {
                sb.append(GameAssets.screenHeight);
            }
            else if (ch == '*' || ch == '-' || ch == '+' || ch == '/' || ch == '<' || ch == '>') {
                // A '+' or '-' met while no operand is being read starts a signed number instead
                // of acting as an operator: "-5+3" gives -2, and "w*-2" multiplies by -2.
                if (sb.length() == 0 && (ch == '-' || ch == '+')) {
                    sb.append(ch);
                    ++i;
                    continue;
                }
                // Any other operator with an empty buffer, as in "w>>1" or "3**2", makes
                // Integer.parseInt("") throw NumberFormatException. Letters other than w and h are
                // appended as text and fail here too.
                final int value = Integer.parseInt(sb.toString());
                sb.setLength(0);
                switch (operator) {
                    case '+': {
                        total += value;
                        break;
                    }
                    case '-': {
                        total -= value;
                        break;
                    }
                    case '*': {
                        total *= value;
                        break;
                    }
                    case '/': {
                        // A zero divisor throws ArithmeticException, and nothing here catches it.
                        total /= value;
                        break;
                    }
                    case '<': {
                        // '<' and '>' are one-character shifts: "w>1" halves the width, and '>'
                        // keeps the sign, like >>.
                        total <<= value;
                        break;
                    }
                    case '>': {
                        total >>= value;
                        break;
                    }
                }
                operator = ch;
            }
            else {
                sb.append(ch);
            }
            ++i;
        }
        // The last operand is applied after the loop. An empty string, or one that ends in an
        // operator, leaves the buffer empty, and parseInt then throws.
        final int value = Integer.parseInt(sb.toString());
        switch (operator) {
            case '+': {
                total += value;
                break;
            }
            case '-': {
                total -= value;
                break;
            }
            case '*': {
                total *= value;
                break;
            }
            case '/': {
                total /= value;
                break;
            }
            case '<': {
                total <<= value;
                break;
            }
            case '>': {
                total >>= value;
                break;
            }
        }
        return total;
    }
    
    static {
        // Runs on first use of the class; these three images are loaded eagerly, while most others
        // start null and are filled in by loadStage or loadExplosionImages.
        GameAssets.optionsImage = ImageLoader.loadImage("/options.png");
        GameAssets.ljImage = ImageLoader.loadImage("/lj.png");
        GameAssets.bottomImage = ImageLoader.loadImage("/bottom.png");
        // Must follow the bottom.png load, since it reads that image's height to set the final
        // field.
        bottomImageHeight = GameAssets.bottomImage.getHeight();
        GameAssets.titleImage = null;
        GameAssets.frameImage = null;
        GameAssets.pauseImage = null;
        GameAssets.hudImage = null;
        GameAssets.menuImage = null;
        GameAssets.gameOverImage = null;
        GameAssets.layer1Image = null;
        GameAssets.layer1SideImage = null;
        GameAssets.layer2Image = null;
        GameAssets.layer2SideImage = null;
        GameAssets.savedLevels = new byte[3];
        GameAssets.levelScores = new byte[8];
        RecordStore openRecordStore = null;
        try {
            // The order store is seeded with five records only when it is empty. Each record is a
            // fixed name, then the index, a semicolon and a score of 0.
            openRecordStore = RecordStore.openRecordStore("phoenixDancesOrder", true);
            if (0 == openRecordStore.getNumRecords()) {
                for (int i = 0; i < 5; ++i) {
                    final byte[] bytes = new StringBuffer().append("英雄").append(i).append(";").append(0).toString().getBytes("UTF-8");
                    openRecordStore.addRecord(bytes, 0, bytes.length);
                }
            }
            openRecordStore.closeRecordStore();
            openRecordStore = null;
            openRecordStore = RecordStore.openRecordStore("phoenixDances", true);
            // A new store is filled with eight "0" records; otherwise records 1 to 8 are parsed
            // into levelScores. Record IDs in a new store start at 1, which is why index k reads
            // ID k + 1.
            if (0 == openRecordStore.getNumRecords()) {
                final byte[] zero = "0".getBytes("UTF-8");
                for (int j = 0; j < GameAssets.levelScores.length; ++j) {
                    openRecordStore.addRecord(zero, 0, zero.length);
                }
            }
            else {
                for (int k = 0; k < GameAssets.levelScores.length; ++k) {
                    // Byte.parseByte throws on text outside -128 to 127, and the shared catch
                    // below then skips the "twfx" store as well.
                    GameAssets.levelScores[k] = Byte.parseByte(new String(openRecordStore.getRecord(k + 1), "UTF-8"));
                }
            }
            openRecordStore.closeRecordStore();
            openRecordStore = null;
            // Three records mirror savedLevels. On first run each gets "0"; after that, records 1
            // to 3 are parsed back.
            openRecordStore = RecordStore.openRecordStore("twfx", true);
            if (0 == openRecordStore.getNumRecords()) {
                final byte[] zero = "0".getBytes("UTF-8");
                openRecordStore.addRecord(zero, 0, zero.length);
                GameAssets.savedLevels[0] = 0;
                openRecordStore.addRecord(zero, 0, zero.length);
                GameAssets.savedLevels[1] = 0;
                openRecordStore.addRecord(zero, 0, zero.length);
                GameAssets.savedLevels[2] = 0;
            }
            else {
                GameAssets.savedLevels[0] = Byte.parseByte(new String(openRecordStore.getRecord(1), "UTF-8"));
                GameAssets.savedLevels[1] = Byte.parseByte(new String(openRecordStore.getRecord(2), "UTF-8"));
                GameAssets.savedLevels[2] = Byte.parseByte(new String(openRecordStore.getRecord(3), "UTF-8"));
            }
            openRecordStore.closeRecordStore();
            openRecordStore = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // a store left open by the failure is closed
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        GameAssets.propertyImage = null;
        GameAssets.explodeImages = null;
        GameAssets.enemyShootImage = ImageLoader.loadImage("/enemyShoot1.png");
        GameAssets.smallExplodeImage = null;
        GameAssets.bigExplodeImage = null;
        GameAssets.orbImage = null;
        GameAssets.specialImage = null;
        GameAssets.laserImage = null;
        GameAssets.gaugeImage = null;
        GameAssets.snImage = null;
        GameAssets.goalNumberImage = null;
        GameAssets.missileImage = null;
        // Set after the stores are read, so none of these values depends on the saved records.
        GameAssets.tileWidth = 38;
        GameAssets.tileHeight = 34;
        GameAssets.unusedFlag = 0;
        GameAssets.screenWidth = 0;
        GameAssets.screenHeight = 0;
        GameAssets.blockSize = 20;
        // Integer division by blockSize 20, taken while screenHeight is 0, so rowCount is 0 and
        // rowFlags starts as an empty array.
        GameAssets.rowCount = (byte)(GameAssets.screenHeight / GameAssets.blockSize);
        GameAssets.rowFlags = new byte[GameAssets.rowCount];
        GameAssets.currentRow = 0;
        GameAssets.gameRunning = false;
    }
}

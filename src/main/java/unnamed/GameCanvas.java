/*
 * Full-screen canvas that runs the game loop and passes input to the current Screen. The
 * constructor fixes the screen size in GameAssets, installs the menu screen, starts the loop
 * thread and loads shared images. The loop waits until the canvas is shown. Then each tick stamps
 * GameAssets.timerValue, updates the current screen and forces a repaint that draws that screen
 * over a black fill. Key and touch events set bits in the static masks that screens read, and
 * setScreen clears those masks and switches the music track.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
   /**
    * Bit masks of mapped keys. pressedKeys collects presses until a screen or setScreen clears it,
    * and heldKeys keeps a bit until its key is released.
    */
   public static int pressedKeys = 0;
   public static int releasedKeys = 0;
   public static int heldKeys = 0;
   public int pressedBuffer = 0;
   public int releasedBuffer = 0;
   public static boolean musicRunning = false;
   private static Screen currentScreen;
   public static Player music = null;
   private boolean running = true;
   public static boolean quitRequested = false;
   public static String message = "";
   public static Font font;
   public static int fontHeight;
   public static int panelHeight;

   public GameCanvas() {
      this.setFullScreenMode(true);
      // getWidth and getHeight are overridden below, so these are always 240 and 320 whatever the
      // device screen is.
      GameAssets.screenWidth = this.getWidth();
      GameAssets.screenHeight = this.getHeight();
      GameAssets.rowCount = (byte)(GameAssets.screenHeight / GameAssets.blockSize);
      GameAssets.rowFlags = new byte[GameAssets.rowCount];
      setScreen(new MenuScreen());
      (new Thread(this)).start();
      if (GameAssets.titleImage == null) {
         GameAssets.titleImage = ImageLoader.loadImage("/p0.png");
      }

      if (GameAssets.frameImage == null) {
         GameAssets.frameImage = ImageLoader.loadImage("/p1.png");
      }

      if (GameAssets.pauseImage == null) {
         GameAssets.pauseImage = ImageLoader.loadImage("/p2.png");
      }

      if (GameAssets.gameOverImage == null) {
         GameAssets.gameOverImage = ImageLoader.loadImage("/plan-fire.png");
      }

      if (GameAssets.hudImage == null) {
         GameAssets.hudImage = ImageLoader.loadImage("/p2_fly1.png");
      }

      if (GameAssets.menuImage == null) {
         GameAssets.menuImage = ImageLoader.loadImage("/p2_fly2.png");
      }

   }

   public int getWidth() {
      return 240;
   }

   public int getHeight() {
      return 320;
   }

   public void run() {
      try {
         // Polls every 100 ms so that no update runs before the canvas is visible.
         while(!this.isShown()) {
            Thread.sleep(100L);
         }

         while(this.running) {
            long startTime = System.currentTimeMillis();
            // Objects that time themselves against GameAssets.timerValue all see one value for the
            // whole tick.
            GameAssets.timerValue = startTime;
            if (currentScreen != null) {
               currentScreen.update();
            }

            this.repaint();
            // serviceRepaints blocks until paint has run, so drawing is included in the frame's
            // measured time.
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - startTime;
            // Frames are paced to 40 ms: a tick that took 15 ms sleeps 25 ms, and one that took 40
            // ms or more does not sleep.
            if (elapsed < 40L) {
               Thread.sleep(40L - elapsed);
            }
         }

         // Reached only after stop clears running. An exception, including an interrupted sleep,
         // instead ends the thread with only a printed message.
         GameMIDlet.instance.notifyDestroyed();
      } catch (Exception e) {
         System.out.println("Error " + e);
      }

   }

   public void stop() {
      this.running = false;
   }

   public void keyPressed(int keyCode) {
      int key = ImageLoader.mapKeyCode(keyCode, this);
      // A press sets its bit in both the pressed and held masks. The static releasedKeys is not
      // set by key events.
      this.pressedBuffer |= key;
      pressedKeys |= key;
      heldKeys |= key;
   }

   public void keyReleased(int keyCode) {
      int key = ImageLoader.mapKeyCode(keyCode, this);
      this.releasedBuffer |= key;
      heldKeys &= ~key;
   }

   public void paint(Graphics g) {
      g.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
      if (currentScreen != null) {
         currentScreen.draw(g);
      }

   }

   public static void drawMessagePanel(Graphics g) {
      // The 60-pixel panel is centred vertically: (320 - 60) / 2 puts its top at 130.
      int top = (GameAssets.screenHeight - panelHeight) / 2;
      g.setClip(0, top, GameAssets.screenWidth, panelHeight);
      g.setColor(0);
      g.fillRect(0, top, GameAssets.screenWidth, panelHeight);
      ImageLoader.drawText(g, message, GameAssets.screenWidth, 0, top + 10, 226242);
      // Anchor 40 is BOTTOM|RIGHT, so the label sits in the panel's lower right corner.
      g.drawString("返回", GameAssets.screenWidth - 2, top + panelHeight - 2, 40);
      // Restores the full-screen clip so that later drawing is not confined to the panel.
      g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
   }

   public static boolean isSelectPressed() {
      return (pressedKeys & 65536) != 0;
   }

   public static void setScreen(Screen screen) {
      // Clearing input first keeps the key that caused the switch from acting on the new screen.
      pressedKeys = 0;
      releasedKeys = 0;
      heldKeys = 0;
      currentScreen = null;
      currentScreen = screen;
      if (screen != null) {
         // The menu uses track 0 and the game scene uses track 1. With music off, only the track
         // number is recorded, and other screens leave the music as it is.
         if (screen instanceof MenuScreen) {
            if (musicRunning) {
               if (MusicMenu.currentTrack != 0) {
                  MusicMenu.currentTrack = 0;
               }

               MusicMenu.playMusic(MusicMenu.currentTrack, -1);
            } else {
               MusicMenu.currentTrack = 0;
            }
         } else if (screen instanceof GameScene) {
            if (musicRunning) {
               if (MusicMenu.currentTrack != 1) {
                  MusicMenu.currentTrack = 1;
               }

               MusicMenu.playMusic(MusicMenu.currentTrack, -1);
            } else {
               MusicMenu.currentTrack = 1;
            }
         }
      }

   }

   public void hideNotify() {
      // Drops all key state when the canvas is hidden. During play it also opens the in-game menu.
      pressedKeys = 0;
      releasedKeys = 0;
      heldKeys = 0;
      if (currentScreen instanceof GameScene) {
         ((GameScene)currentScreen).openUiMenu();
      }

   }

   public void pointerPressed(int x, int y) {
      int limit;
      // touches on a 3x3 grid map to the number keys, the bottom strip to the soft keys
      if ((limit = GameAssets.screenHeight - 40) < y) {
         if (x > 0 && x < 40) {
            this.keyPressed(21);
         } else if (x < GameAssets.screenWidth && x > GameAssets.screenWidth - 40) {
            this.keyPressed(22);
         }
      } else if (x < GameAssets.screenWidth / 3) {
         if (y < limit / 3) {
            this.keyPressed(KEY_NUM1);
         } else if (y > limit * 2 / 3) {
            this.keyPressed(KEY_NUM7);
         } else {
            this.keyPressed(KEY_NUM4);
         }
      } else if (x > GameAssets.screenWidth / 3 && x < GameAssets.screenWidth / 3 * 2) {
         if (y < limit / 3) {
            this.keyPressed(KEY_NUM2);
         } else if (y > limit * 2 / 3) {
            this.keyPressed(KEY_NUM8);
         } else {
            this.keyPressed(KEY_NUM5);
         }
      } else if (x > GameAssets.screenWidth / 3 * 2) {
         if (y < limit / 3) {
            this.keyPressed(KEY_NUM3);
         } else if (y > limit * 2 / 3) {
            this.keyPressed(KEY_NUM9);
         } else {
            this.keyPressed(KEY_NUM6);
         }
      }

   }

   public void pointerReleased(int x, int y) {
      // Lifting the finger clears every key mask at once instead of going through keyReleased.
      pressedKeys = 0;
      releasedKeys = 0;
      heldKeys = 0;
   }

   static {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      fontHeight = font.getHeight();
      panelHeight = 60;
   }
}

/*
 * Screen for picking a level within one stage type, among the levels saved for it.
 * GameAssets.savedLevels gives the highest selectable index, and the selection wraps between 0 and
 * that value inclusive. Each choice maps through GameScene.stageLayout to a two-digit code, drawn
 * as two digits from a strip image. Confirming opens StorySlide for the chosen level, and another
 * key returns to ChooseScreen. Images load lazily in draw and are released before each screen
 * switch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageSelect implements Screen {
   private int stageType;
   private int maxOption = 0;
   private Image arrowsImage;
   private Image stageNumberImage;
   private int selection = 0;
   private Image titleImage;
   private int row;
   private int column;
   private int centerX;
   private long lastBlinkTime;
   private int blinkState;

   private void loadImages() {
      if (this.arrowsImage == null) {
         this.arrowsImage = ImageLoader.loadImage("/arrows.png");
      }

      if (this.stageNumberImage == null) {
         this.stageNumberImage = ImageLoader.loadImage("/stageNumber.png");
      }

      if (this.titleImage == null) {
         this.titleImage = ImageLoader.loadImage("/UIstarts.png");
      }

   }

   private void releaseImages() {
      this.arrowsImage = null;
      this.titleImage = null;
      this.stageNumberImage = null;
   }

   public StageSelect(int stageType) {
      this.stageType = stageType;
      this.maxOption = GameAssets.savedLevels[stageType];
      // Codes hold one-based digits. Code 23 gives row 1 and column 2, drawn from source x 14 and
      // 28 of the 14-pixel digit cells.
      this.row = GameScene.stageLayout[this.stageType][this.selection] / 10 - 1;
      this.column = GameScene.stageLayout[this.stageType][this.selection] % 10 - 1;
      this.centerX = GameAssets.screenWidth >> 1;
   }

   public void draw(Graphics g) {
      this.loadImages();
      // Every 250 ms blinkState toggles between 0 and 2, which moves both arrows 2 pixels toward
      // the centre and back.
      if (GameAssets.timerValue - this.lastBlinkTime - 250L > 0L) {
         this.lastBlinkTime = GameAssets.timerValue;
         if (this.blinkState == 0) {
            this.blinkState = 2;
         } else {
            this.blinkState = 0;
         }
      }

      if (MenuScreen.titleImage != null) {
         g.drawImage(MenuScreen.titleImage, 0, 0, 20);
      }

      // Subtraction binds before the shift, so the bar is centred at (screenWidth - width) / 2, 2
      // pixels above the bottom edge.
      int x = GameAssets.screenWidth - this.titleImage.getWidth() >> 1;
      int y = GameAssets.screenHeight - this.titleImage.getHeight() - 2;
      g.drawImage(this.titleImage, x, y, 20);
      g.drawRegion(this.arrowsImage, 0, 0, this.arrowsImage.getWidth() / 2, this.arrowsImage.getHeight(), 0, x - 15 + this.blinkState, y + 5, 20);
      g.drawRegion(this.arrowsImage, this.arrowsImage.getWidth() / 2, 0, this.arrowsImage.getWidth() / 2, this.arrowsImage.getHeight(), 0, x - this.blinkState + 145, y + 5, 20);
      g.drawRegion(this.stageNumberImage, this.row * 14, 0, 14, 16, 0, this.centerX - 30, y + 6, 20);
      // A 20-pixel-wide cell from source x 70 is drawn between the two digits.
      g.drawRegion(this.stageNumberImage, 70, 0, 20, 16, 0, this.centerX - 30 + 5 + 14, y + 6, 20);
      g.drawRegion(this.stageNumberImage, this.column * 14, 0, 14, 16, 0, this.centerX - 30 + 13 + 14 + 20, y + 6, 20);
   }

   public void update() {
      // When the saved value is 0, the only choice is level 0, so the screen goes straight to it.
      if (this.maxOption == 0) {
         // setScreen(null) clears input and drops this screen before the images are released and
         // the next screen is built.
         GameCanvas.setScreen(null);
         this.releaseImages();
         GameCanvas.setScreen(new StorySlide(this.stageType, 0));
      } else {
         if ((GameCanvas.pressedKeys & 4112) != 0) {
            --this.selection;
            if (this.selection < 0) {
               // Wraps to the last selectable index. With maxOption 2, stepping backward from 0
               // goes 2, 1, 0.
               this.selection = this.maxOption;
            }

            this.row = GameScene.stageLayout[this.stageType][this.selection] / 10 - 1;
            this.column = GameScene.stageLayout[this.stageType][this.selection] % 10 - 1;
         } else if ((GameCanvas.pressedKeys & 8256) != 0) {
            ++this.selection;
            if (this.selection > this.maxOption) {
               this.selection = 0;
            }

            this.row = GameScene.stageLayout[this.stageType][this.selection] / 10 - 1;
            this.column = GameScene.stageLayout[this.stageType][this.selection] % 10 - 1;
         } else if ((GameCanvas.pressedKeys & 16384) != 0 || (GameCanvas.pressedKeys & 0x8000) != 0) {
            GameCanvas.setScreen(null);
            this.releaseImages();
            GameCanvas.setScreen(new StorySlide(this.stageType, this.selection));
         } else if ((GameCanvas.pressedKeys & 65536) != 0) {
            GameCanvas.setScreen(null);
            this.releaseImages();
            GameCanvas.setScreen(new ChooseScreen());
         }

         // Cleared on every update so that one press moves the selection only one step.
         GameCanvas.pressedKeys = 0;
      }
   }
}

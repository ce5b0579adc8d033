/*
 * Enemy that enters from one side, stops on the screen's centre line, fires one volley and leaves.
 * The inherited state field drives it: 0 approaches, 1 waits pauseDelay ms and then fires, and 2
 * exits. Once off screen it removes itself from GameScene.effectList at GameScene.currentIndex.
 * The two-frame sprite sheet is shared by all instances and loaded on first use. It shows frame 0
 * while moving and frame 1 from arrival until 200 ms after firing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gunner extends Enemy {
   public static Image image = null;
   public static int frameWidth = 0;
   public static int frameHeight = 0;
   private byte direction = 0;
   /**
    * Passed as the speed argument of every Bullet this enemy fires.
    */
   private byte bulletType;
   private byte moveSpeed;
   private long lastActionTime;
   private byte frame = 0;
   private int pauseDelay = 200;
   private boolean shooting;

   public static void loadImage() {
      if (image == null) {
         image = ImageLoader.loadImage("/gunner.png");
         // The sheet has two cells side by side, so each frame is half the image width.
         frameWidth = image.getWidth() >> 1;
         frameHeight = image.getHeight();
      }

   }

   public Gunner(int x, int y, int side, int level) {
      this.x = (short)x;
      this.y = (short)y;
      // Side 1 moves down and back up, side 2 moves right, and any other side moves left.
      this.direction = (byte)side;
      // Both side groups use the same table. Level 1 gives move speed 3 and bullet speed 3, level
      // 2 gives 3 and 4, and levels 3 and 4 give 10 and 5. Any other side or level leaves both at
      // 0.
      switch(side) {
      case 1:
         switch(level) {
         case 1:
            this.moveSpeed = 3;
            this.bulletType = 3;
            break;
         case 2:
            this.moveSpeed = 3;
            this.bulletType = 4;
            break;
         case 3:
            this.moveSpeed = 10;
            this.bulletType = 4;
            // falls through to the level 4 values
         case 4:
            this.moveSpeed = 10;
            this.bulletType = 5;
            break;
         default:
            break;
         }
         break;
      case 2:
      case 3:
         switch(level) {
         case 1:
            this.moveSpeed = 3;
            this.bulletType = 3;
            break;
         case 2:
            this.moveSpeed = 3;
            this.bulletType = 4;
            break;
         case 3:
            this.moveSpeed = 10;
            this.bulletType = 4;
            // falls through to the level 4 values
         case 4:
            this.moveSpeed = 10;
            this.bulletType = 5;
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Health grows by 20 every three stages: stageIndex 0-2 gives 80, and 3-5 gives 100.
      this.setHealth(80 + GameScene.stageIndex / 3 * 20);
      loadImage();
   }

   public void draw(Graphics g) {
      // Anchor 3 centres the frame on x/y, matching getBounds and getCenterX/Y.
      g.drawRegion(image, frameWidth * this.frame, 0, frameWidth, frameHeight, 0, this.x, this.y, 3);
   }

   public void update() {
      // Switches back to the moving frame 200 ms after a volley.
      if (this.shooting && GameAssets.timerValue - this.lastActionTime - this.pauseDelay > 0L) {
         this.shooting = false;
         this.frame = 0;
      }

      if (this.direction == 1) {
         this.moveVertical();
      } else {
         this.moveHorizontal();
      }

   }

   public int[] getBounds() {
      int[] bounds = new int[]{this.x - (frameWidth >> 1), this.y - (frameHeight >> 1), frameWidth, frameHeight};
      return bounds;
   }

   public int getCenterX() {
      return this.x;
   }

   public int getCenterY() {
      return this.y;
   }

   private void moveHorizontal() {
      switch(this.state) {
      case 0:
         if (this.direction == 2) {
            this.x = (short)(this.x + this.moveSpeed);
         } else {
            this.x = (short)(this.x - this.moveSpeed);
         }

         // Snaps to the centre once within one step. With speed 3 and centre 120, x 118 is 2 away
         // and snaps to 120.
         if (Math.abs((GameAssets.screenWidth >> 1) - this.x) < this.moveSpeed) {
            this.x = (short)(GameAssets.screenWidth >> 1);
            ++this.state;
            this.lastActionTime = GameAssets.timerValue;
            this.frame = 1;
         }
         break;
      case 1:
         if (GameAssets.timerValue - this.lastActionTime - this.pauseDelay > 0L) {
            // Five shots go straight down (90 degrees). The later shots start 10, 20, 30 and 40
            // units along the path, so they leave as one column.
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType, 10));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType, 20));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType, 30));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType, 40));
            this.shooting = true;
            ++this.state;
            this.lastActionTime = GameAssets.timerValue;
         }
         break;
      case 2:
         if (this.direction == 2) {
            this.x = (short)(this.x + this.moveSpeed);
            // Removed once the whole frame is past the right edge.
            if (this.x > GameAssets.screenWidth + (frameWidth >> 1)) {
               GameScene.effectList.removeElementAt(GameScene.currentIndex);
            }
         } else {
            this.x = (short)(this.x - this.moveSpeed);
            // Unary minus binds before the shift, so the limit is -frameWidth / 2 rounded down.
            // The enemy is removed once its centre passes that limit.
            if (this.x < -frameWidth >> 1) {
               GameScene.effectList.removeElementAt(GameScene.currentIndex);
            }
         }
      }

   }

   private void moveVertical() {
      switch(this.state) {
      case 0:
         this.y = (short)(this.y + this.moveSpeed);
         if (Math.abs((GameAssets.screenHeight >> 1) - this.y) < this.moveSpeed) {
            this.y = (short)(GameAssets.screenHeight >> 1);
            ++this.state;
            this.lastActionTime = GameAssets.timerValue;
            this.frame = 1;
         }
         break;
      case 1:
         if (GameAssets.timerValue - this.lastActionTime - this.pauseDelay > 0L) {
            // Three shots fanned 15 degrees to either side of straight down.
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 90, this.bulletType));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 105, this.bulletType));
            GameScene.bulletList.addElement(new Bullet(this.x, this.y, 75, this.bulletType));
            this.shooting = true;
            ++this.state;
            this.lastActionTime = GameAssets.timerValue;
         }
         break;
      case 2:
         // Leaves by climbing back up at the same speed. It is removed once its centre is more
         // than half a frame above the top.
         this.y = (short)(this.y - this.moveSpeed);
         if (this.y < -frameHeight >> 1) {
            GameScene.effectList.removeElementAt(GameScene.currentIndex);
         }
      }

   }
}

/*
 * Enemy that waits, moves toward the top edge, waits again and then drops through the screen while
 * firing rotating four-way volleys. For phaseDelay ms after spawning it only follows horizontal
 * scrolling. Phase 0 moves it along the vertical part of its aim line until y falls below
 * fallSpeed. Phase 1 restarts the timer for a second wait, and phase 2 falls fallSpeed pixels per
 * update and fires every shootDelay ms. It gives a hitbox only in phase 2, and it removes itself
 * from GameScene.effectList at GameScene.currentIndex when dead or below the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingEnemy extends Enemy {
   private int fallSpeed = 3;
   private int dirY;
   private int startX;
   private int startY;
   private int travel = 0;
   private int scrollX;
   private byte phase = 0;
   private long enterTime;
   private long shootTime;
   private int phaseDelay = 500;
   private int shootDelay = 160;
   private int width = 32;
   private int height = 32;
   private Image image;
   private Scroller scroller;
   public long lastFrameTime = 0L;
   public byte frame = 0;
   private int angle = 0;

   public FallingEnemy(Scroller scroller, Image image, int startX, int startY, int targetX, int targetY) {
      this.scroller = scroller;
      // The scroll offset at spawn time is stored so that x can follow later scrolling as
      // startX + (current scroll - spawn scroll).
      this.scrollX = scroller.getScrollX();
      this.image = image;
      this.startX = this.x = (short)startX;
      this.startY = this.y = (short)startY;
      this.targetX = (short)targetX;
      // Keeps the target on screen for a 32-pixel-wide enemy. The direction below still uses the
      // unclamped constructor arguments.
      if (targetX > GameAssets.screenWidth - this.width) {
         this.targetX = (short)(GameAssets.screenWidth - this.width);
      }

      if (targetX < 0) {
         this.targetX = 0;
      }

      this.targetY = (short)targetY;
      this.enterTime = GameAssets.timerValue;
      int dx = targetX - this.x;
      int dy = targetY - this.y;
      // Only the vertical component is kept, because x follows the scroll instead. If start and
      // target coincide, dirY stays 0.
      if (dx != 0 || dx != dy) {
         // vertical component of the unit direction, fixed point with 14 fraction bits
         this.dirY = (dy << 14) / TrigTable.sqrt(dx * dx + dy * dy);
      }
   }

   public void draw(Graphics g) {
    
      // Advances one of four cells every 300 ms.
      if (GameAssets.timerValue - this.lastFrameTime - 300L > 0L) {
         this.lastFrameTime = GameAssets.timerValue;
         ++this.frame;
         if (this.frame > 3) {
            this.frame = 0;
         }
      }
      
      // Cells are 34 pixels wide (width + 2), so cell 2 starts at source x 68.
      g.drawRegion(this.image, this.frame * (this.width + 2), 0, this.width + 2, this.height + 2, 0, this.x, this.y, 20);
   }

   public void update() {
      if (this.dead) {
         GameScene.effectList.removeElementAt(GameScene.currentIndex);
      } else if (GameAssets.timerValue - this.enterTime - this.phaseDelay < 0L) {
         this.x = (short)(this.startX + this.scroller.getScrollX() - this.scrollX);
      } else {
         // Phase 1 is only a wait. Once its delay passes, the first update switches straight to
         // phase 2.
         if (this.phase == 1) {
            this.phase = 2;
         }

         if (this.phase == 0) {
            this.travel += this.fallSpeed;
            this.x = (short)(this.startX + this.scroller.getScrollX() - this.scrollX);
            // dirY has 14 fraction bits. With travel = 30 and dirY = -16384 (straight up), y =
            // startY - 30.
            this.y = (short)(this.startY + (this.travel * this.dirY >> 14));
            // Coming within fallSpeed of the top ends phase 0 and restarts the enter timer for the
            // phase 1 wait.
            if (this.y < this.fallSpeed) {
               this.enterTime = GameAssets.timerValue;
               this.phase = 1;
            }
         } else if (this.phase == 2) {
            this.y += this.fallSpeed;
            // shootTime starts at 0, so the first volley fires on the first phase 2 update. Shots
            // start at the sprite's centre (32 / 2 = 16).
            if (GameAssets.timerValue - this.shootTime - this.shootDelay > 0L) {
               this.shootTime = GameAssets.timerValue;
               GameScene.bulletList.addElement(new Bullet(this.x + 16, this.y + 16, this.angle, 8));
               GameScene.bulletList.addElement(new Bullet(this.x + 16, this.y + 16, this.angle + 90, 8));
               GameScene.bulletList.addElement(new Bullet(this.x + 16, this.y + 16, this.angle + 180, 8));
               GameScene.bulletList.addElement(new Bullet(this.x + 16, this.y + 16, this.angle + 270, 8));
               // The pattern turns 15 degrees per volley: 0, 90, 180, 270, then 15, 105, 195, 285.
               this.angle += 15;
            }

            if (this.y > GameAssets.screenHeight) {
               this.dead = true;
               GameScene.effectList.removeElementAt(GameScene.currentIndex);
            }
         }

      }
   }

   /**
    * Any hit kills it, whatever the damage value.
    */
   public void damage(int damage) {
      this.dead = true;
   }

   public boolean isDead() {
      return this.dead;
   }

   public int[] getBounds() {
      int[] bounds;
      // Before phase 2 the bounds are an empty rectangle at the origin.
      if (this.phase != 2) {
         bounds = new int[]{0, 0, 0, 0};
         return bounds;
      } else {
         bounds = new int[]{this.x, this.y, this.width, this.height};
         return bounds;
      }
   }

   public int getCenterX() {
      return this.x + (this.width >> 1);
   }

   public int getCenterY() {
      return this.y + (this.height >> 1);
   }
}

/*
 * Enemy shot that moves in one of three ways, chosen by mode and by constructor. Mode 0 follows an
 * angle from its start point, mode 1 flies along a fixed unit direction toward a target, and any
 * other mode adds a fixed step per update. update removes the bullet from its list at
 * GameScene.currentIndex, so it must run while that index points at this bullet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Sprite {
   private short startX;
   private short startY;
   private short travel = 0;
   private short angle;
   private byte speed;
   private byte dx;
   private byte dy;
   /**
    * Size is read from GameAssets.enemyShootImage at construction, so that image must be loaded
    * before any bullet is made.
    */
   private byte width = (byte)GameAssets.enemyShootImage.getWidth();
   private byte height = (byte)GameAssets.enemyShootImage.getHeight();
   private int dirX;
   private int dirY;
   private byte mode = 0;

   public Bullet(int x, int y, int angle, int speed) {
      super(GameScene.bulletList);
      this.power = 10;
      // Stages 0-2 use power 5. Later stages use power 10.
      if (GameScene.stageIndex < 3) {
         this.power = 5;
      }

      this.posX = (short)x;
      this.startX = this.posX;
      this.posY = (short)y;
      this.startY = this.posY;
      this.angle = (short)angle;
      this.speed = (byte)speed;
   }

   public Bullet(int x, int y, int angle, int speed, int travel) {
      this(x, y, angle, speed);
      // Gives the bullet a head start along its path. Gunner passes 0 to 40 in steps of 10 to fire
      // a column of bullets in one volley.
      this.travel = (short)travel;
   }

   public Bullet(int x, int y, int targetX, int targetY, int speed, byte mode) {
      super(GameScene.bulletList);
      this.power = 10;
      if (GameScene.stageIndex < 3) {
         this.power = 5;
      }

      this.mode = mode;
      this.posX = (short)x;
      this.startX = this.posX;
      this.posY = (short)y;
      this.startY = this.posY;
      this.speed = (byte)speed;
      // Aims at a point 12 pixels right of and 15 below the given target coordinates.
      int distX = targetX + 12 - this.posX;
      int distY = targetY + 15 - this.posY;
      // When both distances are zero, the direction stays 0 and a mode 1 bullet never leaves its
      // start.
      if (distX != 0 || distX != distY) {
         int length;
         // A zero length is forced to 1 so the divisions below cannot divide by zero.
         if ((length = TrigTable.sqrt(distX * distX + distY * distY)) == 0) {
            length = 1;
         }

         // unit direction toward the target, fixed point with 14 fraction bits
         this.dirX = (distX << 14) / length;
         this.dirY = (distY << 14) / length;
      }
   }

   public Bullet(int x, int y, int stepX, int stepY, byte mode) {
      super(GameScene.bulletList);
      this.power = 10;
      if (GameScene.stageIndex < 3) {
         this.power = 5;
      }

      this.mode = mode;
      this.posX = (short)x;
      this.posY = (short)y;
      // Steps are stored as bytes, so they must lie in -128..127 pixels per update.
      this.dx = (byte)stepX;
      this.dy = (byte)stepY;
   }

   public void draw(Graphics g) {
      g.drawImage(GameAssets.enemyShootImage, this.posX, this.posY, 20);
   }

   public void update() {
      if (this.mode == 0) {
         this.travel += this.speed;
         // Position is recomputed from the start point on each update. With speed 8, travel
         // reaches 80 after 10 updates.
         this.posX = (short)(this.startX + (this.travel * TrigTable.cos(this.angle) >> 14));
         this.posY = (short)(this.startY + (this.travel * TrigTable.sin(this.angle) >> 14));
      } else if (this.mode == 1) {
         this.travel += this.speed;
         this.posX = (short)(this.startX + (this.travel * this.dirX >> 14));
         this.posY = (short)(this.startY + (this.travel * this.dirY >> 14));
      } else {
         this.posX += this.dx;
         this.posY += this.dy;
      }

      // The horizontal margin is 100 pixels on both sides. Vertically, the bullet goes once it is
      // 20 pixels above the top or past the bottom edge.
      if (!this.active || this.posX < -100 || this.posX > GameAssets.screenWidth + 100 || this.posY < -20 || this.posY > GameAssets.screenHeight) {
         this.list.removeElementAt(GameScene.currentIndex);
      }

   }

   public boolean intersects(int x, int y, int w, int h) {
      return x + w >= this.posX && x <= this.posX + this.width && y + h >= this.posY && y <= this.posY + this.height;
   }
}

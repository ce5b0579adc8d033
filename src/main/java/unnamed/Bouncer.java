/*
 * Moves an animated sprite in straight lines from a random x on the top edge, reflecting it off
 * the play area's edges until maxBounces reflections are used, after which it travels out and
 * flags itself offscreen. update computes the position from the current start point, angle and
 * age. draw advances the animation on GameScene.frameCounter and draws one cell of
 * GameAssets.propertyImage, and intersects tests a rectangle against that cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Bouncer {
   /**
    * Has as many entries as frameCount, so an index taken from getFrame stays in range.
    */
   public static String[] labels = new String[]{"威力加大", "炸弹增加", "回复生命", "召唤僚机", "变得无敌"};
   private byte frame = 0;
   private int posX;
   private int posY;
   private int frameWidth;
   private int frameHeight;
   private int startX;
   private int startY;
   private byte bounces;
   private byte maxBounces = 10;
   private int angle = 60;
   private int age = 0;
   private int lastFrameTime;
   private boolean offscreen = false;
   public static int frameCount = 5;

   public Bouncer(byte type) {
      this.lastFrameTime = GameScene.frameCounter;
      this.frame = type;
      // The type passed in picks the starting cell, which then cycles through all frameCount
      // cells. startY keeps its default of 0, the top edge.
      this.posX = this.startX = 10 + ImageLoader.random(GameAssets.screenWidth - 10);
      if (GameAssets.propertyImage != null) {
         this.frameWidth = GameAssets.propertyImage.getWidth() / frameCount;
         this.frameHeight = GameAssets.propertyImage.getHeight();
      }

   }

   public void update() {
      this.age += 4;
      // Position is recomputed from the segment's start instead of accumulated, so rounding does
      // not drift. age grows by 4 per update, and the shift drops the 14 fraction bits of the trig
      // value.
      this.posX = this.startX + (this.age * TrigTable.cos(this.angle) >> 14);
      this.posY = this.startY + (this.age * TrigTable.sin(this.angle) >> 14);
      if (this.bounces < this.maxBounces) {
         if (this.posX < 0) {
            // Each reflection restarts the segment at the wall, with age back at 4 and the angle
            // mirrored: 60 becomes 120 on a side wall, -60 at the top and 300 at the bottom.
            this.age = 4;
            this.startX = 0;
            this.startY = this.posY;
            this.angle = 180 - this.angle;
            ++this.bounces;
         } else if (this.posX > GameAssets.screenWidth - 25) {
            this.age = 4;
            this.startX = GameAssets.screenWidth - 25;
            this.startY = this.posY;
            this.angle = 180 - this.angle;
            ++this.bounces;
         } else if (this.posY < 0) {
            this.age = 4;
            this.startX = this.posX;
            this.startY = 0;
            this.angle = -this.angle;
            ++this.bounces;
         } else if (this.posY > GameAssets.screenHeight - 50) {
            this.age = 4;
            this.startX = this.posX;
            this.startY = GameAssets.screenHeight - 50;
            this.angle = 360 - this.angle;
            ++this.bounces;
         }
      }

      // Runs whether or not bounces remain. The 30 and 10 pixel margins let the sprite leave the
      // screen fully before it is flagged.
      if (this.posY < -30 || this.posY > GameAssets.screenHeight + 10 || this.posX < -30 || this.posX > GameAssets.screenWidth + 10) {
         this.offscreen = true;
      }

   }

   public void draw(Graphics g) {
      // Advances one cell once more than 50 ticks of GameScene.frameCounter have passed, and wraps
      // after the last cell.
      if (GameScene.frameCounter - this.lastFrameTime - 50 > 0) {
         this.lastFrameTime = GameScene.frameCounter;
         ++this.frame;
         if (this.frame > frameCount - 1) {
            this.frame = 0;
         }
      }

      if (GameAssets.propertyImage != null) {
         g.drawRegion(GameAssets.propertyImage, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, this.posX, this.posY, 20);
      }

   }

   public boolean intersects(int x, int y, int w, int h) {
      // Inclusive overlap test. Without propertyImage the cell size stays 0, so only the sprite's
      // corner point counts.
      return x + w >= this.posX && x <= this.posX + this.frameWidth && y + h >= this.posY && y <= this.posY + this.frameHeight;
   }

   public boolean isOffscreen() {
      return this.offscreen;
   }

   public void setOffscreen(boolean offscreen) {
      this.offscreen = offscreen;
   }

   public byte getFrame() {
      return this.frame;
   }
}

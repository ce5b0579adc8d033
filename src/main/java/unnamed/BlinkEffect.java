/*
 * Runs a boss actor that patrols across the top of the screen, fires a bullet fan on a timer and
 * stops at screen center to drop bombs. update fires a volley once spawnDelay has passed, then
 * either waits out the drop cooldown or calls patrol, which may call dropItems. damage moves phase
 * from 0 to 1 to 2 as health falls, which changes the bullet argument and the bomb count. Below
 * zero it spawns explosions and removes itself from GameScene.effectList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BlinkEffect extends Actor {
    private Image composeImage = ImageLoader.loadImage("/compose.png");
    private Image takeImage = ImageLoader.loadImage("/take.png");
    private long lastAnimTime;
    private long lastSpawnTime;
    private long lastDropTime;
    private int animDelay=250;
    private int spawnDelay=2000;
    private int dropCooldown=2000;
    private byte animFrame=0;
    private byte moveDir = 0;
    private byte phase=0;
    private byte burstIndex=0;
    private byte cycles=0;
    private boolean dropping =false;
    private int highThreshold;   // 70%
    private int lowThreshold;  // 30%
    public GameScene world;

    public BlinkEffect(GameScene stage) {
        world = stage;
        maxHealth = 8000;
        health = 8000;
        // With maxHealth 8000 these come to 5600 and 2400, and damage compares health against them
        // strictly.
        highThreshold = maxHealth * 7 / 10;
        lowThreshold = maxHealth* 3 / 10;
        level = 1;
        height = 114;
        width = 149;
        // In this class height (114) is the horizontal span and width (149) the vertical one, as
        // drawBody and getBounds show. The start x is (114>>2)−(114>>1) = 28−57 = −29, which is
        // also the left limit where patrol turns around.
        x = (short)((height>>2)-(height>>1));//x初始略出左边界
        y = 10;// 入场
        offsetY = 110;
    }

    public void damage(int hit) {
        health -= hit;
        // Phase only rises as health falls. Health 5000 gives phase 1 and health 2000 gives phase
        // 2, while a value equal to a threshold leaves phase unchanged.
        if(health < highThreshold && health > lowThreshold) {
            phase=(byte) 1;}
        else if (health> 0 && health< lowThreshold) {
            phase=(byte) 2;
        } else if (health< 0 && !dropped) {
            // dropped stops later hits below zero from spawning the explosions again. Five
            // explosions sit around (x+height, y+width), 35 px apart on each axis, and each is
            // added both to the Vector for setHitboxes and to GameScene.actorList.
            dropped = true;
            Vector collided = new Vector();
            Explosion explosion = new Explosion(x + height - 35, y + width, 12);
            collided.addElement(explosion);
            GameScene.actorList.addElement(explosion);
            explosion = new Explosion(x + height + 35, y + width, 10);
            collided.addElement(explosion);
            GameScene.actorList.addElement(explosion);
            explosion = new Explosion(x + height, y + width);
            collided.addElement(explosion);
            GameScene.actorList.addElement(explosion);
            explosion = new Explosion(x + height, y + width - 35, 11);
            collided.addElement(explosion);
            GameScene.actorList.addElement(explosion);
            explosion = new Explosion(x + height, y + width + 35, 12);
            collided.addElement(explosion);
            GameScene.actorList.addElement(explosion);
            world.setHitboxes(collided,true);
            GameScene.effectList.removeElement(this);
        }
    }

    public int[] getBounds(){
        int[] bounds = new int[4];
        bounds[0] =x;
        bounds[1] =y;
        bounds[2] =height;
        // The box is 114 px wide but covers only the top 70 px of the 149-px drawn height.
        bounds[3] =70;//身体判定高度
        return bounds;}

    private void drawPanelWide(Graphics graphics) {
        graphics.drawRegion(composeImage, 114, 0, 218, 79, Sprite.TRANS_NONE,
                x-53, y , Graphics.TOP|Graphics.LEFT);
    }

    private void drawPanelNarrow(Graphics graphics) {
        graphics.drawRegion(composeImage, 114, 79, 214, 87, Sprite.TRANS_NONE,
                x-50, y, Graphics.TOP|Graphics.LEFT);
    }

    private void drawIconTop(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 0, 15, 23, Sprite.TRANS_NONE,
                x+49, y-12, Graphics.TOP|Graphics.LEFT);
    }

    private void drawIconBottom(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 23, 15, 23, Sprite.TRANS_NONE,
                x+49, y-12, Graphics.TOP|Graphics.LEFT);
    }

    private void drawButtonA(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 90, 23, 24, Sprite.TRANS_NONE,
                x+31, y+65, Graphics.TOP|Graphics.LEFT);
    }

    private void drawButtonB(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 114, 23, 24, Sprite.TRANS_NONE,
                x+31, y+65, Graphics.TOP|Graphics.LEFT);
    }

    private void drawSmallA(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 46, 23, 22, Sprite.TRANS_NONE,
                x+60, y+66, Graphics.TOP|Graphics.LEFT);
    }

    private void drawSmallB(Graphics graphics) {
        graphics.drawRegion(composeImage, 332, 68, 23, 22, Sprite.TRANS_NONE,
                x+60, y+66, Graphics.TOP|Graphics.LEFT);
    }

    private void drawBody(Graphics graphics) {
        graphics.drawRegion(composeImage, 0, 0, height, width, Sprite.TRANS_NONE,
                x, y, Graphics.TOP|Graphics.LEFT);
    }

    public void draw(Graphics graphics) {
        // animFrame advances at most once per call, once animDelay has passed, and its parity
        // picks one of the two sprite sets. The parity still alternates when the byte wraps from
        // 127 to −128.
        if((GameAssets.timerValue - lastAnimTime - animDelay)>0){
            animFrame++;
            lastAnimTime = GameAssets.timerValue;}
            if(animFrame % 2 == 0) {
                drawIconTop(graphics);
                drawPanelWide(graphics);
                drawBody(graphics);
                drawButtonA(graphics);
                drawSmallA(graphics);
            }
            else{
                drawPanelNarrow(graphics);
                drawIconBottom(graphics);
                drawBody(graphics);
                drawButtonB(graphics);
                drawSmallB(graphics);}
    }

    public void update() {
        if (GameAssets.timerValue - lastSpawnTime - spawnDelay >0) {
            // burstIndex is incremented in the condition, so the body sees 1 to 6 and fires 24
            // bullets. The third argument runs 115, 95, …, 15 from the left edge and 65, 85, …,
            // 165 from the right edge. burstIndex is reset afterwards for the next volley.
            while(burstIndex++<6) {
                GameScene.bulletList.addElement(new Bullet(x , y +10,  135-burstIndex*20,phase+ GameAssets.shiftLeft3(level)));
                GameScene.bulletList.addElement(new Bullet(x +height, y +10,  45+burstIndex*20, phase + GameAssets.shiftLeft3(level)));
                GameScene.bulletList.addElement(new Bullet(x , y +10,  145-burstIndex*20,phase+ GameAssets.shiftLeft3(level),40));
                GameScene.bulletList.addElement(new Bullet(x +height, y +10,  55+burstIndex*20, phase + GameAssets.shiftLeft3(level),40));
            }
            burstIndex=0;
            lastSpawnTime = GameAssets.timerValue;
        }
        // While dropping, the boss stays still for dropCooldown, and patrol resumes on the first
        // update after that.
        if (dropping) {
            if((GameAssets.timerValue - lastDropTime - dropCooldown)>0) {
                dropping = false;
            }
        }
        else {
            patrol();
        }
    }

    private void dropItems() {
        // Phase 0 drops two bombs at the side edges, and phase 1 adds two more 33 px inside them,
        // making four. Phase 2 drops none.
        if (phase !=2) {
            GameScene.bulletList.addElement(new Bomb(this,
                    takeImage, x, y+ 30, x- 12,
                    0,  8, (byte)( phase +level)));
            GameScene.bulletList.addElement(new Bomb(this,
                    takeImage, x+ height,
                    y+ 30, x+ height+ 12, 0,
                    8, (byte)( phase +level)));
        }
        if (phase == 1) {
            GameScene.bulletList.addElement(new Bomb(this,
                    takeImage, x+ 33, y+ 30,
                    x+ 21, 0,  8, (byte)( phase +level)));
            GameScene.bulletList.addElement(new Bomb(this,
                    takeImage, x+ height-33,y+ 30,
                    x+ height- 21,0, 8, (byte)( phase +level)));
        }
    }

    private void patrol() {
        switch(moveDir) {
            case 0:
                x++;
                if (x > GameAssets.screenWidth -(height>>2)- (height>>1)) {
                    moveDir =1;}
                break;
            case 1:
                x--;
                if (x<(height>>2) -(height>>1)) {
                    moveDir=0;}
                break;
        }
        // Subtraction binds before the shift, so this tests x == (screenWidth−114)>>1, the x that
        // centers the body, which is 63 on a 240-px screen. x moves 1 px at a time, so every third
        // pass through that point drops items.
        if (x== GameAssets.screenWidth-height >>1) {
            if(++cycles%3==0) {
                dropItems();
                lastDropTime= GameAssets.timerValue;
                dropping =true;
            }
        }
    }
    public int getCenterX() {return x+(height >>1);}
    public int getCenterY() {return y+(width >>1);}
}

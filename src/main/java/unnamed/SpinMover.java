/*
 * An enemy with four movement patterns. Pattern 1 falls straight down, 2 and 3 swoop down a
 * diagonal line and climb back along its mirror image, and 4 flies straight toward the bottom
 * center of the screen. The constructor sets speed and payload from pattern and skin, plus a
 * fixed-point direction for pattern 4, and update dispatches to the matching motion method. Each
 * motion fires Bullets at set heights and removes the enemy from GameScene.effectList once it
 * leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpinMover extends Enemy {
    public static Image batImage=null;
    public static int batWidth=0;
    public static int batHeight=0;
    private byte frame=0;
    private byte type;
    private byte variant;
    private byte speed;
    private byte payload;
    private long lastFlapTime;
    private short startX;
    private short startY;
    private short travelled;
    private int velX;
    private int velY;
    public int maxDrop=80;
    public static void loadBatImage() {
        if(batImage==null) {
            batImage=ImageLoader.loadImage("/bat.png");
            batWidth=batImage.getWidth();
            batHeight=batImage.getHeight();
        }
    }

    public SpinMover(int spawnX, int spawnY, int pattern, int skin) {
        x=(short) spawnX;
        y=(short) spawnY;
        type=(byte) pattern;
        variant=(byte) skin;
        switch(pattern){
            case 1:
                // Skins outside 1 to 4 leave speed and payload at 0.
                switch(skin) {
                    case 1:
                        speed=3;
                        payload=3;
                        break;

                    case 2:
                        speed=4;
                        payload=3;
                        break;

                    case 3:
                        speed=3;
                        payload=2;
                        break;

                    case 4:
                        speed=3;
                        payload=3;
                        break;
                }
                break;

            case 2:
            case 3:
                switch(skin) {
                    case 1:
                        speed=3;
                        payload=3;
                        break;

                    case 2:
                        speed=3;
                        payload=3;
                        break;

                    case 3:
                        speed=3;
                        payload=2;
                        break;

                    case 4:
                        speed=3;
                        payload=3;
                        break;
                }

                break;

            case 4:
                speed=15;
                payload=18;
                startX=(short) x;
                startY=(short) y;
                // The direction points from the spawn to the bottom center. velX and velY are that
                // vector scaled to length 2^14, fixed point with 14 fraction bits. For a spawn
                // straight above the target, dx = 0 and dy = l, which gives velX 0 and velY 16384.
                // Both guards keep l above zero for the division.
                int dx=(GameAssets.screenWidth>>1)-x;
                int dy=GameAssets.screenHeight-y;
                if(dx==0&&dx==dy){
                    dx=1;
                    dy=1;
                }
                int l=TrigTable.sqrt(dx*dx+dy*dy);
                if(l==0){
                    l=1;
                }
                velX=(dx<<14)/l;
                velY=(dy<<14)/l;
                break;
        }
            // Health rises by 10 for every three stages, using integer division, so stageIndex 7
            // gives 30 + 2·10 = 50.
            setHealth(30+ GameScene.stageIndex/3*10);
            loadBatImage();
    }

    public void draw(Graphics graphics) {
        graphics.drawRegion(batImage,0,0,batWidth,batHeight, Sprite.TRANS_NONE,x,y, Graphics.VCENTER |Graphics.HCENTER);
    }

    public void update() {
        if (GameAssets.timerValue -lastFlapTime- 150>0) {
            lastFlapTime= GameAssets.timerValue+ImageLoader.randomInt(50);
            frame=(byte)(++frame%2);
        }
        updateMotion();
    }
    /**
     * draw centers the image on (x, y), so the box is shifted left and up by half the image size.
     */
    public int[] getBounds() {
        int[] bounds=new int[4];
        bounds[0]=x-(batWidth>>1);
        bounds[1]=y-(batHeight >>1);
        bounds[2]=batWidth;
        bounds[3]=batHeight;
        return bounds;
    }
    private void updateMotion() {
        switch(type) {
            case 1:
                updateDrop();
                break;

            case 2:
            case 3:
                updateSwoop();
                break;

            case 4:
                updateHoming();
                break;
        }
    }

    private void updateDrop() {
        switch(state) {
            case 0:
                y+=speed;
                // The shot fires only on the frame where y first passes a quarter of the screen
                // height, because state moves to 1 in the same step. Variants 1 and 2 fire one
                // bullet using dirX and dirY, and higher variants fire three, with third arguments
                // 90, 105 and 75.
                if(y>GameAssets.screenHeight>>2) {
                    state++;
                    if(variant<3) {
                        GameScene.bulletList.addElement(new Bullet(
                                (int)x,(int)y, dirX, dirY,payload,
                                (byte)1));}
                    else if(variant>2) {
                        GameScene.bulletList.addElement(new Bullet(
                                (int)x, (int)y,90,payload));
                        GameScene.bulletList.addElement(new Bullet(
                                (int)x, (int)y, 105,payload));
                        GameScene.bulletList.addElement(new Bullet(
                                (int)x, (int)y,75, payload));
                    }
                }
                break;

            case 1:
                y+=speed;
                if(y>GameAssets.screenHeight+batHeight ) {
                    // Removal goes by index, so this removes this enemy only while
                    // GameScene.currentIndex points at it.
                    GameScene.effectList.removeElementAt(
                            GameScene.currentIndex);
                }
                break;
        }
    }

    private void updateSwoop() {
        switch(state) {
            case 0:
                // The descent moves 4·speed above the quarter line, 2·speed between the quarter
                // and half lines, and speed below half. The climb in state 2 runs the same steps
                // in reverse.
                y+=speed<<2;
                if(y>GameAssets.screenHeight>>2) {
                    state++;
                    GameScene.bulletList.addElement(new Bullet(
                            (int)x,(int)y, dirX, dirY,payload,
                            (byte)1));
                }
                break;

            case 1:
                if(y>GameAssets.screenHeight>>2 &&y<GameAssets.screenHeight>>1 ){
                    y+=speed<<1;}
                else if(y>=GameAssets.screenHeight >>1){ y+=speed;}
                if(y>(GameAssets.screenHeight>> 2)* 3) {
                    state++;
                    if(variant>2) {
                        GameScene.bulletList.addElement(new Bullet(
                                x, y, dirX, dirY, payload,
                                (byte)1));}
                }
                break;

            case 2:
                if(y<=GameAssets.screenHeight>>2){
                    y-=speed<<2;
                    if(y<-batHeight){
                        GameScene.effectList.removeElementAt(
                                GameScene.currentIndex);
                        return;}
                }
                else if(y>GameAssets.screenHeight>>2&&y<GameAssets.screenHeight>>1 ){
                    y-=speed<<1;
                }
                else if(y>=GameAssets.screenHeight >>1){ y-=speed;}
                // 反向
                x=(short)((y* GameAssets.screenWidth <<1) / 3/ GameAssets.screenHeight);
                break;
        }
        // x is recomputed from y on every frame, so the spawn x is overwritten on the first
        // update. The formula x = 2·y·screenWidth/(3·screenHeight) runs from 0 at the top to two
        // thirds of the width at the bottom; on a 240×320 screen, y = 160 gives x = 80. Type 3
        // mirrors this line, and state 2 mirrors it again, so the way back lies on the opposite
        // side.
        x=(short)((y* GameAssets.screenWidth <<1) / 3/ GameAssets.screenHeight);
        if(type==3) { x=(short)( GameAssets.screenWidth-x);
        }
        if( state >1) { x=(short)( GameAssets.screenWidth-x);}
    }
    private void updateHoming() {
        travelled+=speed;
        // travelled grows by speed each frame. Multiplying by the 2^14-scaled velocity and
        // shifting right by 14 moves the enemy speed pixels along the line.
        x=(short) (startX+(travelled*velX>>14));
        y=(short) (startY+(travelled*velY>>14));
        if(y>= GameAssets.screenHeight -batHeight && state==0){
            // Only variants above 1 fire, and only they set state to 1, so the shot fires once per
            // enemy.
            if(variant>1) {
                state=1;
                GameScene.bulletList.addElement(new Bullet(
                        x, y, dirX, dirY, payload,
                        (byte)1));}
        }
        if(y> GameAssets.screenHeight+batHeight) {
            GameScene.effectList.removeElementAt(
                    GameScene.currentIndex);
        }
    }
    public int getX() {return x;}
    public int getY() {return y;}
}

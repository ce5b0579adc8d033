/*
 * Shows the end-of-stage result screen. A 10×11 board of 16-px tiles appears in shuffled order,
 * then four stat rows slide in from the left, then the total score and a letter rating appear.
 * update advances this animation, and draw renders whatever the current phase and counts allow.
 * Every update first runs checkTransition: the first key press jumps to the finished state, and a
 * later press leaves for name entry, nextScene or a StorySlide. reset fills the stats with zeros
 * until setStats supplies real ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//结算界面
public class ResultScene implements Screen{
    /**
     * The board is 160 px wide (10 columns × 16) and 176 px tall (11 rows × 16), so rightEdge and
     * bottomEdge bound exactly the tiles drawBoard places. These values are fixed from the
     * GameAssets screen sizes when the class is initialized.
     */
    public static final int leftEdge  = (GameAssets.screenWidth-160)>>1;
    public static final int topEdge  = (GameAssets.screenHeight-160)>>1;
    public static final int rightEdge  = leftEdge +160;
    public static final int bottomEdge  = topEdge+176;
    /**
     * counts holds the current x of each stat row's right-aligned label, which grows from 0 to
     * half the screen width. reset sets it to five zeros.
     */
    public int[] counts=null;
    /**
     * The board's columns, rows and cell count. cellOrder is the shuffled cell order, and
     * cellsDrawn is how many of its entries are drawn.
     */
    private int columns,rows,cellCount;
    private int[] cellOrder=null;
    /**
     * fc, the corner tile, and fb, the edge tile, are static, so every instance shares the same
     * two loaded images.
     */
    public static Image fc= ImageLoader.loadImage("/fc.png");
    public static Image fb=ImageLoader.loadImage("/fb.png");
    /**
     * phase is 0 while the board fills and 1 while the rows slide in. tick is a frame counter that
     * sets the step size and restarts per phase or row. rowsArrived turns true once all four rows
     * have arrived.
     */
    private int phase=0;
    private int cellsDrawn=0;
    private int tick=1;
    private boolean rowsArrived=false;
    public boolean returnToMenu=false;
    private int lifeLeft=0;
    private int specialUsed=0;
    private int invincibleUsed=0;
    private int enemyDestroyed=0;
    private int shotScore=0;
    public StringBuffer lifeText=null;
    public StringBuffer specialText=null;
    public StringBuffer invincibleText=null;
    public StringBuffer enemyText=null;
    public StringBuffer score=null;
    public StringBuffer rating=null;

    public void setStats(int life,int special,int inv,int enemy) {
        lifeLeft=life;
        specialUsed=special;
        invincibleUsed=inv;
        enemyDestroyed=enemy;
        // Each input becomes points: life × 10 (clamped at 0), 100 per special, 100 per
        // invincibility and 10 per enemy. For example, life 80, 2 specials, 1 invincibility and 50
        // enemies give 800 + 200 + 100 + 500 = 1600. ratingFor rates that C, because 1600 is not
        // above 1600. Every call rebuilds the texts as new StringBuffers.
        lifeLeft=lifeLeft*1000/100;
        if(lifeLeft<0) lifeLeft=0;
        specialUsed*=100;
        invincibleUsed*=100;
        enemyDestroyed*=10;
        shotScore=lifeLeft+specialUsed+invincibleUsed+enemyDestroyed;
        lifeText=new StringBuffer();
        lifeText.append(lifeLeft);
        specialText=new StringBuffer();
        specialText.append(specialUsed);
        invincibleText=new StringBuffer();
        invincibleText.append(invincibleUsed);
        enemyText=new StringBuffer();
        enemyText.append(enemyDestroyed);
        score=new StringBuffer();
        score.append(shotScore);
        rating=ratingFor(shotScore);}
    private byte stageType;
    private int stageIndex;
    private PlayerShip ship;
    private GameScene nextScene =null;
    private boolean allDone =false;

    public ResultScene() {reset();}



    public ResultScene(byte stageType, int stageIndex, PlayerShip ship, boolean returnToMenu) {
        // The stage values and ship are stored only after this() has run reset.
        this();
        this.stageType = stageType;
        this.stageIndex = stageIndex;
        this.ship = ship;
        this.returnToMenu = returnToMenu;
    }

    /**
     * reset puts every animation field back to its start, so one instance can replay the screen.
     * It also builds a new cellOrder, so the board appears in a fresh order each time.
     */
    public void reset() {
        columns=10;
        rows=11;
        cellCount=columns*rows;
        cellOrder=null;
        cellOrder=new int[cellCount];
        cellsDrawn=0;
        phase=0;
        tick=1;
        rowsArrived=false;
        allDone =false;
        counts=new int[]{0,0,0,0,0};
        shotScore=0;
        // Filling before shuffling keeps cellOrder a permutation of 0..cellCount-1, so every cell is
        // drawn exactly once by the time cellsDrawn reaches cellCount.
        sequentialSequence(cellOrder);
        shuffleSequence(cellOrder);
        // Called with zeros so that the row texts, score and rating exist before real stats are set.
        setStats(0,0,0,0);
    }
    /**
     * Makes result.length swaps between index pairs from ImageLoader.randomIndex.
     */
    private void shuffleSequence(int[] result) {
        if (result == null) return;
        for (int i = 0; i < result.length; i++) {
            int r1 = ImageLoader.randomIndex(result.length);
            int r2 = ImageLoader.randomIndex(result.length);
            // The swap uses addition and subtraction instead of a temporary. If r1 equalled r2,
            // that arithmetic would set the element to 0. In a permutation, equal values occur
            // only at the same index, so this check skips exactly that case.
            if (result[r1] != result[r2]) {
                result[r1] += result[r2];
                result[r2] = result[r1] - result[r2];
                result[r1] -= result[r2];}}
    }
    private void sequentialSequence(int[] result) {
        if (result == null) return;
        for (int i = 0; i < result.length; i++)
            result[i] = i;
    }

    /**
     * A row's value text appears only once its label position counts[g] reaches half the screen
     * width, that is, once the row has fully arrived.
     */
    public boolean reachesHalfWidth(int j){
        return j>= (GameAssets.screenWidth>>1);
    }
    public void draw(Graphics graphics) {
        graphics.setColor(0);
        // The whole screen is cleared to black on every draw, so nothing from the previous frame
        // is left under the board.
        graphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        graphics.setColor(0x0373C2);
        graphics.drawString("确定键跳过...",0,2,Graphics.TOP|Graphics.LEFT);
        if (allDone) {  // 闭幕
            drawBoard(graphics);
            drawStats(graphics);
        } else {
            // In phase 0 only the board shows. Stats appear from phase 1 on, or once a skip sets
            // allDone.
            if(phase==0){
                drawBoard(graphics);
            }
            else if(phase==1){
                drawBoard(graphics);
                drawStats(graphics);
            }
        }
    }

    public final void drawStats(Graphics graphics) {//结算界面绘制数据
        // Each label is right-aligned at x = counts[g], so it slides in from the left edge as
        // counts grows, and a row whose count is 0 is not drawn. Rows are stacked one font height
        // plus 2 px apart, starting at topEdge + 4 + fontHeight.
        for(int g= 0; g<counts.length; g++) {
            if (counts[g] > 0) {
                switch (g) {
                    case 0:
                        MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, "当前生命", counts[0], topEdge + 4 + GameCanvas.fontHeight, Graphics.TOP | Graphics.RIGHT);
                        if (reachesHalfWidth(counts[0])) {
                            MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, lifeText.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 4 + GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);}
                        break;

                    case 1:
                        MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, "使用必杀", counts[1], topEdge + 6 + (GameCanvas.fontHeight << 1), Graphics.TOP | Graphics.RIGHT);
                        if (reachesHalfWidth(counts[1])){
                            MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, specialText.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 6 + (GameCanvas.fontHeight << 1), Graphics.TOP | Graphics.LEFT);}

                        break;

                    case 2:
                        MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, "无敌个数", counts[2], topEdge + 8 + (GameCanvas.fontHeight * 3), Graphics.TOP | Graphics.RIGHT);
                        if (reachesHalfWidth(counts[2])){
                            MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, invincibleText.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 8 + (GameCanvas.fontHeight * 3), Graphics.TOP | Graphics.LEFT);}
                        break;
                    case 3:
                        MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, "敌机击破", counts[3], topEdge + 10 + (GameCanvas.fontHeight << 2), Graphics.TOP | Graphics.RIGHT);
                        if (reachesHalfWidth(counts[3])){
                            MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, enemyText.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 10 + (GameCanvas.fontHeight << 2), Graphics.TOP | Graphics.LEFT);}
                        break;
                    default:
                        break;
                }

            }
        }
        // The divider, total score and rating appear only once all four rows have arrived or a
        // skip has set rowsArrived. They take the two lines below the stat rows.
        if (rowsArrived) {
                graphics.setColor(0xffffff);
                graphics.drawLine(leftEdge +20, topEdge + 8 + (GameCanvas.fontHeight * 5), rightEdge-20, topEdge + 8 + (GameCanvas.fontHeight * 5));
                MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF,  "技术统计", GameAssets.screenWidth >> 1, topEdge + 10 + (GameCanvas.fontHeight * 5), Graphics.TOP | Graphics.RIGHT);
                MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, score.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 10 + (GameCanvas.fontHeight * 5), Graphics.TOP | Graphics.LEFT);

                MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, "关卡评价", GameAssets.screenWidth >> 1, topEdge + 12 + (GameCanvas.fontHeight * 6), Graphics.TOP | Graphics.RIGHT);
                MenuScreen.drawOutlined(graphics, 0x0373C2, 0x3FFFFF, rating.toString(), (GameAssets.screenWidth >> 1) + 20, topEdge + 12 + (GameCanvas.fontHeight * 6), Graphics.TOP | Graphics.LEFT);

        }

    }

    public final void drawBoard(Graphics graphics) {// 按打乱的顺序逐格绘制面板
        graphics.setClip(leftEdge, topEdge, 160, 176);

        // Cell c sits at column c % columns and row c / columns. For example, c = 37 is column 7,
        // row 3, drawn at leftEdge+112, topEdge+48. Corners use fc and other border cells use fb,
        // each rotated to face outward, while interior cells are filled gray. Right and bottom
        // cells are anchored to rightEdge and bottomEdge, which puts them at column 9 and row 10.
        for(int i = 0; i < cellsDrawn; i++) {
            if (cellOrder[i] == 0) {
                graphics.drawRegion(fc, 0, 0, 16, 16, Sprite.TRANS_NONE, leftEdge, topEdge,
                        Graphics.TOP | Graphics.LEFT);
            } else if (cellOrder[i] == columns-1) {
                graphics.drawRegion(fc, 0, 0, 16, 16, Sprite.TRANS_MIRROR, rightEdge, topEdge,
                        Graphics.TOP | Graphics.RIGHT);
            } else if (cellOrder[i] == cellCount - columns) {
                graphics.drawRegion(fc, 0, 0, 16, 16, Sprite.TRANS_ROT270, leftEdge, bottomEdge,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else if (cellOrder[i] == cellCount-1) {
                graphics.drawRegion(fc, 0, 0, 16, 16, Sprite.TRANS_ROT180, rightEdge, bottomEdge,
                        Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                if (cellOrder[i] % columns == 0) {
                    graphics.drawRegion(fb, 0, 0, 16, 16, Sprite.TRANS_ROT270, leftEdge, topEdge +cellOrder[i]/columns*16,
                            Graphics.TOP | Graphics.LEFT);
                } else if (cellOrder[i]%columns == columns-1) {
                    graphics.drawRegion(fb, 0, 0, 16, 16, Sprite.TRANS_ROT90, rightEdge, topEdge + cellOrder[i] /columns*16,
                            Graphics.TOP | Graphics.RIGHT);
                } else if ( cellOrder[i] /columns == 0) {
                    graphics.drawRegion(fb, 0, 0, 16, 16, Sprite.TRANS_NONE, leftEdge + cellOrder[i]%columns*16, topEdge,
                            Graphics.TOP | Graphics.LEFT);
                } else if ( cellOrder[i] /columns == rows-1) {
                    graphics.drawRegion(fb, 0, 0, 16, 16, Sprite.TRANS_ROT180, leftEdge +cellOrder[i]%columns*16, bottomEdge,
                            Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    graphics.setColor(0x4A4A53);
                    graphics.fillRect(leftEdge+cellOrder[i]%columns*16, topEdge+cellOrder[i]/columns*16, 16, 16);
                }
            }
        }
        // The clip goes back to the full screen, so drawStats, which draws after this, is not
        // confined to the board.
        graphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
    }

    public void update() {
        // When checkTransition has handled a key press, the rest of this step is skipped, so the
        // skip or screen change takes effect before any more animation.
        if(checkTransition()) return;
        switch(phase) {
            case 0:
                // tick rises by 1 per frame and cellsDrawn by 2·tick, so cellsDrawn runs 4, 10, 18, …,
                // tick(tick+1)−2 and passes cellCount = 110 at tick = 11. Clamping cellsDrawn keeps
                // drawBoard from reading past cellOrder.
                tick++;
                cellsDrawn+=tick*2;
                if(cellsDrawn>=cellCount) {
                    cellsDrawn=cellCount;
                    phase=1;
                    tick=0;
                }
                break;
            case 1:
                if(rowsArrived){
                    return;
                }
                else{
                    tick++;
                    // Rows slide in one at a time, each by 2·tick px per frame, clamped to half width.
                    // tick restarts at 0 for the next row, and the break stops after one row per
                    // frame.
                    if(counts[0]<(GameAssets.screenWidth>>1)){
                        counts[0]+=2*tick;
                        if(counts[0]>= (GameAssets.screenWidth>>1)){
                            counts[0]= (GameAssets.screenWidth>>1);
                            tick=0;}
                        break;
                    }
                    else if(counts[1]<(GameAssets.screenWidth>>1)){
                        counts[1]+=2*tick;
                        if(counts[1]>= (GameAssets.screenWidth>>1)){
                            counts[1]=(GameAssets.screenWidth>>1);
                            tick=0;}
                        break;
                    }
                    else if(counts[2]<(GameAssets.screenWidth>>1)){
                        counts[2]+=2*tick;
                        if(counts[2]>= (GameAssets.screenWidth>>1)){
                            counts[2]= (GameAssets.screenWidth>>1);
                            tick=0;}
                        break;
                    }
                    else if(counts[3]<(GameAssets.screenWidth>>1)){
                        counts[3]+=2*tick;
                        if(counts[3]>= (GameAssets.screenWidth>>1)){
                            counts[3]= (GameAssets.screenWidth>>1);
                            tick=0;}
                        break;
                    }
                    else {
                        // Once all four rows are clamped, rowsArrived ends phase 1, and later
                        // updates return at once.
                        rowsArrived=true;
                        tick=0;
                    }
                }
                break;
        }
    }
    /**
     * The thresholds are strict. A score must exceed 3800 for SS, 3200 for S, 2400 for A, 1600 for
     * B and 800 for C, and everything else, including 0, gets D.
     */
    public StringBuffer ratingFor(int iscore){
        StringBuffer s0=new StringBuffer();
        if(iscore>3800){
        s0.append("SS");}
        else if(iscore>3200){
            s0.append("S");}
        else if(iscore>2400){
            s0.append("A");}
        else if(iscore>1600){
            s0.append("B");}
        else if(iscore>800){
            s0.append("C");}
        else {
            s0.append("D");}
        return s0;
    }

    // 按下按键时，结束分幕或闭幕
    public boolean checkTransition() {
        boolean changed = false;
        // 已经结束分幕，切换
        if (allDone) {
            // 如果按下按键，切画面
            if ((GameCanvas.pressedKeys & 0x4020) != 0) {
                // This path reads ship.getScore(), so ship must be set through the
                // four-argument constructor; the no-arg one leaves it null. Every path calls
                // setScreen(null) before setting the next screen.
                if(returnToMenu){
                    GameCanvas.setScreen(null);
                    GameCanvas.setScreen(new NameEntryForm(false,ship.getScore()));
                }
                else {
                    // When nextScene is null, play continues with a StorySlide built from the
                    // stored stage type, stage index and ship.
                    if (nextScene !=null) {
                        //有下一重场景
                        GameCanvas.setScreen(null);
                        GameCanvas.setScreen(nextScene);} else {
                        GameCanvas.setScreen(null);
                        GameCanvas.setScreen(new StorySlide(
                            stageType,stageIndex,ship));
                    }}
                changed = true;}}
        else {
            if ((GameCanvas.pressedKeys & 0x4020) != 0) {
                // 按下确定键，加速
                allDone =true;
                // The skip sets every animation field to its final value: the whole board drawn,
                // all four rows at half width and rowsArrived true. draw therefore shows the
                // finished screen from then on.
                cellsDrawn=cellCount;
                rowsArrived=true;
                tick=0;
                counts[3]=(GameAssets.screenWidth>>1);
                counts[2]=(GameAssets.screenWidth>>1);
                counts[1]=(GameAssets.screenWidth>>1);
                counts[0]=(GameAssets.screenWidth>>1);
                changed = true;
            }
        }
        // 清除按键信息
        GameCanvas.pressedKeys = 0;
        return changed;
    }
}

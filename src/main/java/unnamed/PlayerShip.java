/*
 * Runs the player's ship for one of three kinds (0–2). It holds the ship's position, pose,
 * per-kind Skill stats, shield and trust timers, the two-armed rise effect and the score digits.
 * Each tick, update() either moves the ship up during entry or moves it from held keys, then
 * rebuilds the score digits if they are stale, then fires shots. draw() renders the rise arms, the
 * ship (blinking while flashing) and the trust and shield overlays, and drawHud() paints the life
 * gauge, charge bar, counters and score. Animation and cooldowns read GameAssets.timerValue, while
 * shield, trust, rise and charge windows count GameScene.frameCounter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerShip implements Screen {

    /**
     * Each row is {x offset, width} of a region in attackSheet, used by drawPose for kind 2 facing
     * front; frameIndex 0–2 pick their own row and frameIndex 3 reuses row 2.
     */
    public static final byte[][] ANIM_RANGES = {{0, 35}, {36, 37}, {72, 37}};
    
    private Image sprite;
    private Image frameImage;
    private Image adding;
    private Image shield;
    private Image blood;
    private Image animFrames;
    private Image attackSheet;
    private Image trailSheet;
    private Image star;
    private Image trust;
    private Image numbers;
    public int bombsUsed = 0;
    public int kills = 0;
    // 종류별 스프라이트 폭 (화면 오른쪽 경계 계산용)
    public byte[] spriteWidths = {42, 41, 33};
    private int x;
    private int y;
    private int frameWidth;
    /**
     * Cycles 0–1 in animate(boolean) and 0–3 in drawPose, which share lastFrameTime as their
     * clock.
     */
    private int frameIndex;
    private byte kind = 1;
    /**
     * Pose 0 faces right, 2 faces front and 4 faces left; drawPose maps these to sprite-sheet
     * columns 2, 1 and 0.
     */
    private byte pose = 2;
    private long lastFrameTime;
    private long lastShotTime;
    /**
     * Start of the current blink; flashing stops once timerValue is more than 1000 past it.
     */
    private long startTime;
    private Skill[] skills;
    private boolean entering;
    private boolean flashing;
    private boolean flashToggle;
    private long lastUseTime;
    /**
     * Pixel width of the life gauge that is shown; drawHud clips the blood image to it.
     */
    private int bloodWidth;
    private int charges;
    private int shieldFrame;
    /**
     * Shield and trust timings are in frames: the shield lasts 200 frames and the trust lasts 20.
     */
    private int shieldInterval;
    private int shieldDuration;
    private int trustFrame;
    private int trustInterval;
    private int trustDuration;
    private int trustTick;
    private int shieldTick;
    private int shieldStart;
    private int trustStart;
    /**
     * Length, in frames, of the charged window that chargeSkill opens via recordHit.
     */
    private int hitCooldown;
    private int lastHitTime;
    private int hitElapsed;
    private boolean shieldOn;
    private boolean trustOn;
    GameScene game;
    private long score;
    private boolean charged;
    private boolean rising;
    private boolean digitsDirty;
    private final int leftOffset;
    private final int topOffset;
    private final int riseWidth;
    private final int riseHeight;
    private int riseStartTick;
    private int riseElapsed;
    private int armLeftX;
    private int armLeftY;
    private int armRightX;
    private int armRightY;
    private byte[] digits;

    public PlayerShip(GameScene gameScene, byte playerType) {
        score = 0;
        entering = false;
        flashing = false;
        lastShotTime = 0;
        bloodWidth = 0;
        charges = 3;
        shieldInterval = 1;
        shieldDuration = 200;
        trustInterval = 5;
        trustDuration = 20;
        hitCooldown = 200;
        // Puts the last hit a full cooldown in the past, so at frame 0 the check in fireShots
        // gives 0 - (-200) - 200 = 0, which is not below zero, and no charged window is open.
        lastHitTime = -hitCooldown;
        leftOffset = 50;
        topOffset = 20;
        riseWidth = 400;
        riseHeight = 380;
        riseStartTick = 0;
        riseElapsed = 0;
        digits = new byte[]{0};
        digitsDirty = true;

        game = gameScene;
        kind = playerType;

        // Skill 객체
        skills = new Skill[3];
        // The array is indexed by kind, and every later skills[kind] call reads the active kind's
        // stats.
        skills[0] = new Skill(11, 90, (byte) 4);
        skills[1] = new Skill(9, 80, (byte) 6);
        skills[2] = new Skill(7, 60, (byte) 8);

        // Frame images
        frameImage = ImageLoader.loadImage("/frame.png");
        blood = ImageLoader.loadImage("/blood.png");
        shield  = ImageLoader.loadImage("/shield.png");
        adding  = ImageLoader.loadImage("/adding.png");
        star = ImageLoader.loadImage("/star.png");
        trust = ImageLoader.loadImage("/trust.png");
        numbers = ImageLoader.loadImage("/showNumber.png");

        // The gauge starts full width, because no damage has been taken yet.
        bloodWidth = blood.getWidth();
        // reset needs kind to be 0–2, so that loadImages picks a non-null sprite before frameWidth
        // is read from it.
        reset();
    }
    
    /**
     * This constructor leaves game and the HUD images null and never calls reset. takeDamage,
     * drawHud and reset need those images to be set before they are used.
     */
    public PlayerShip(byte playerType) {
        score = 0;
        entering = false;
        flashing = false;
        lastShotTime = 0;
        bloodWidth = 0;
        charges = 3;
        shieldInterval = 1;
        shieldDuration = 200;
        trustInterval = 5;
        trustDuration = 20;
        hitCooldown = 200;
        lastHitTime = -hitCooldown;
        leftOffset = 50;
        topOffset = 20;
        riseWidth = 400;
        riseHeight = 380;
        riseStartTick = 0;
        riseElapsed = 0;
        digits = new byte[]{0};
        digitsDirty = true;

        kind = playerType;

        // Skill 객체
        skills = new Skill[3];
        skills[0] = new Skill(11, 90, (byte) 4);
        skills[1] = new Skill(9, 80, (byte) 6);
        skills[2] = new Skill(7, 60, (byte) 8);
    }
    /**
     * After this, reset or setKind must run before drawing, since loadImages restores the ship
     * sheets and shared shot images and reloads shield and adding only when they are null.
     */
    public void releaseImages() {
    	sprite = null;
        
    	animFrames = null;
        attackSheet = null;
        trailSheet = null;
        
    	GameAssets.laserImage = null;
    	GameAssets.gaugeImage = null;
    	GameAssets.missileImage = null;
    	GameAssets.orbImage=null;
    	GameAssets.specialImage = null;
    	
    	shield = null;
        adding = null;        
    }
    /**
     * Picks the ship sheet for kind from GameAssets and shares one flame sheet. It reloads any HUD
     * overlay that is null, then replaces the shared GameAssets shot images so only the current
     * kind's set is loaded: orb and special images for kind 0, the laser for kind 1, and gauge and
     * missile images for any other kind.
     */
    private void loadImages()
    {
        // Release the old
        sprite = null;

        // Set the new
        switch (kind)
        {
            case 0:
                sprite = GameAssets.titleImage;
                break;

            case 1:
                sprite = GameAssets.frameImage;
                break;

            case 2:
                sprite = GameAssets.pauseImage;
                attackSheet = null;
                trailSheet = null;
                attackSheet = GameAssets.hudImage;
                trailSheet = GameAssets.menuImage;
                break;

            default:
                break;
        }
        
        animFrames = null;
        animFrames = GameAssets.gameOverImage;

        if (shield == null)
        {
            shield = ImageLoader.loadImage("/shield.png");
        }
        if (adding == null)
        {
        	adding = ImageLoader.loadImage("/adding.png");
        }
        if(star == null) {
        	star = ImageLoader.loadImage("/star.png");
        }
        if(trust == null) {
        	trust = ImageLoader.loadImage("/trust.png");
        }
        if(numbers == null) {
        	numbers = ImageLoader.loadImage("/showNumber.png");
        }
        // Shot images
        if (kind == 0)
        {
        	GameAssets.laserImage = null;
        	GameAssets.gaugeImage = null;
        	GameAssets.missileImage = null;
        	GameAssets.orbImage = null;
        	GameAssets.orbImage = ImageLoader.loadImage("/ball0.png");
        	GameAssets.specialImage = null;
        	GameAssets.specialImage = ImageLoader.loadImage("/ball0-light.png");
        	
        }
        else if (kind == 1)
        {
        	GameAssets.laserImage = null;
        	GameAssets.laserImage = ImageLoader.loadImage("/thunder.png");
        	GameAssets.gaugeImage = null;
        	GameAssets.missileImage = null;
        	GameAssets.orbImage = null;
        }
        else
        {
        	GameAssets.laserImage = null;
        	GameAssets.gaugeImage = null;
        	GameAssets.missileImage = null;
        	GameAssets.gaugeImage = ImageLoader.loadImage("/soundExplode.png");
        	GameAssets.missileImage = ImageLoader.loadImage("/shape.png");
        	GameAssets.orbImage = null;
        }
    }
    
    public int getBombsUsed() {
    	return bombsUsed;
    }
    public void setBombsUsed(int bombsUsed) {
    	this.bombsUsed = bombsUsed;
    }
    public int getKills() {
    	return kills;
    }
    public void setKills(int kills) {
    	this.kills = kills;
    }
    /**
     * loadImages has to come first, because frameWidth is one third of the new sprite's width.
     */
    public void reset()
    {
    	loadImages();
    	shieldStart = -1;
    	trustStart = -1;
      	lastHitTime = -hitCooldown;
      	entering = true;
      	flashing = true;
      	// Setting startTime 2000 ahead keeps the entry blink going until timerValue passes
      	// startTime by more than 1000.
      	startTime = System.currentTimeMillis() + 2000L;
      	shieldOn = false;
      	trustOn = false;
      	rising = false;
      	pose = 2;
      	frameWidth = sprite.getWidth()/3;
      	// When this level flag equals 2, the current kind raises its volley level by 4 before all
      	// charges are zeroed.
      	if(GameAssets.levelScores[6]==2)
      		skills[kind].raiseShotSize((byte)4);
        skills[0].setCharge(0);
        skills[1].setCharge(0);
        skills[2].setCharge(0);
      	// Subtraction binds tighter than >>, so this is (screenWidth - frameWidth) / 2; e.g. a
      	// width of 240 and frameWidth 42 give x = 99. With y at screenHeight the ship starts just
      	// below the screen.
      	x = GameAssets.screenWidth - frameWidth >> 1;
        y = GameAssets.screenHeight;
    }
    
    /**
     * Each call moves the ship up 5 and x one pixel toward the centred position, forces the front
     * pose and toggles frameIndex between 0 and 1 when more than 250 timer units have passed.
     */
    public void animate()
    {
        y -= 5;
        if(x > GameAssets.screenWidth - frameWidth >> 1)
        {
        	x--;
        }
        else if(x<GameAssets.screenWidth - frameWidth >> 1){
        	x++;
        }
        pose = 2;
        if (GameAssets.timerValue - lastFrameTime - 250 > 0)
        {
            lastFrameTime = GameAssets.timerValue;
            frameIndex = ++frameIndex % 2;
        }
    }
    
    /**
     * Draw order is rise arms, then ship, then trust, then shield, so the shield overlay ends up
     * on top.
     */
    public void draw(Graphics g)
    {
    	if(rising) {
    		// riseElapsed is only refreshed here, so fireShots and drawRise both use the value
    		// from the latest draw.
    		riseElapsed = GameScene.frameCounter - riseStartTick;
    		if(riseElapsed - riseWidth > 0) {
    			rising = false;
    		}
    		else {
    			//손 이미지 그리기
    			drawRise();
    			g.setColor(0xFFFF00);
    			g.drawImage(GameAssets.ljImage, armLeftX, armLeftY-10, Graphics.TOP|Graphics.LEFT);
    			// The right arm is drawn 22 pixels left of its tracked x.
    			g.drawImage(GameAssets.ljImage, armRightX-22, armRightY-10, Graphics.TOP|Graphics.LEFT);
    		}
    		
    	}
    	long time = GameAssets.timerValue;
        if (flashing)
        {
            if (time - startTime > 1000)
            {
                flashing = false;
            }
            // While flashing, the ship is drawn only on every other call, which makes it blink;
            // the call that ends the flash still follows the toggle.
            if (flashToggle)
            {
                drawPose(0, x, y, g, sprite);
            }
            flashToggle = !flashToggle;
        }
        else
        {
            drawPose(0, x, y, g, sprite);
        }
        if(trustOn) {
        	// The trust effect lasts trustDuration frames from trustStart. Its frame advances once
        	// more than trustInterval frames have passed (every 6 frames) and cycles through 0–4.
        	if(GameScene.frameCounter - trustStart - trustDuration > 0) {
        		trustOn = false;
        	}
        	else {
        		if(GameScene.frameCounter - trustTick - trustInterval > 0) {
        			trustTick = GameScene.frameCounter;
        			trustFrame++;
        			if(trustFrame > 4) {
        				trustFrame = 0;
        			}
        		}
        		drawTrust(g);
        	}
        }
        if(shieldOn) {
        	// The shield lasts shieldDuration frames from shieldStart. Its frame advances once the
        	// gap exceeds shieldInterval (every 2 frames) and cycles through 0–2.
        	if(GameScene.frameCounter - shieldStart - shieldDuration > 0) {
        		shieldOn = false;
        	}
        	else {
        		if(GameScene.frameCounter - shieldTick - shieldInterval > 0) {
        			shieldTick = GameScene.frameCounter;
        			shieldFrame++;
        			if(shieldFrame > 2) {
        				shieldFrame = 0;
        			}
        		}
        		drawShield(g);
        	}
        }
        
    }
    /**
     * Up to riseHeight frames, each arm moves half its remaining gap toward its target: centerX -
     * leftOffset for the left arm and centerX + leftOffset for the right, with the left arm's
     * vertical step applied to both. For example, a right arm at 240 with centerX 120 aims for
     * 170, so the gap is -70 and it moves to 205.
     */
    private void drawRise() {
    	int centerX = getCenterX();
    	int centerY = getCenterY();
    	// After riseHeight frames the arms leave at 8 pixels per call, going down and outward. If
    	// they have not cleared the screen by riseWidth, draw() ends the rise anyway.
    	if(riseElapsed > riseHeight) {
    		// 양손을 화면 밖으로 내보냄
    		armLeftX -= 8;
    		armLeftY += 8;
    		armRightX += 8;
    		armRightY += 8;
    		if(armLeftX < 22 && armRightX > GameAssets.screenWidth) {
    			rising = false;
    		}
    		return;
    	}
    	//왼손 이동
    	int leftDisX=0;
    	if(Math.abs(armLeftX - centerX - leftOffset) > 8) {
    		leftDisX = centerX - leftOffset - armLeftX;
    		armLeftX += leftDisX/2;
    		
    	}
    	int leftDisY=0;
    	if(Math.abs(armLeftY - centerY) > 1) {
    		leftDisY = centerY - armLeftY;
    		
    		armLeftY += leftDisY/2;
    		armRightY += leftDisY/2;
    	}
    	int leftDisD=0;
    	if(Math.abs(armRightX - centerX - leftOffset ) > 8) {
    		leftDisD = centerX + leftOffset - armRightX;
    		
    		armRightX += leftDisD/2;
    	}
    }
    /**
     * The life gauge is clipped to bloodWidth so it shrinks as life drops, and the clip is
     * restored to the full screen before anything else is drawn.
     */
    public void drawHud(Graphics g)
    {
        // 프레임
        g.drawImage(frameImage, 0, 2, Graphics.TOP|Graphics.LEFT);
        // BLOOD GAUGE
        g.setClip(6, 5, bloodWidth, blood.getHeight());
        g.drawImage(blood, 6, 5, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
	    GameScene.drawBackground(g);
        // While charged, the bar shows the part of the window that remains, e.g. hitElapsed 50 of
        // 200 gives 75%. The two colour pairs alternate on the parity of hitElapsed.
        if (charged)
        {
        	// 번갈아 색을 바꿔 깜빡이게 그림
        	if(hitElapsed %2 == 0) {
        		drawColoredBar(g,66,303,108,8,100 - (hitElapsed * 100) / (hitCooldown),0xff0000,0x4ff1);
        	}
        	else {
        		drawColoredBar(g,66,303,108,8,100 - (hitElapsed * 100) / (hitCooldown),0xff4601,0xfffa00);
        	}
        	
        }
        else {
        	// The gauge is scaled by 300 / max, so the bar is full when the gauge reaches one
        	// third of its max, the same threshold chargeSkill uses; e.g. gauge 15 of 90 gives
        	// 50%.
        	drawBar(g,66,303,108,8,skills[kind].getGauge()*100*3/skills[kind].getMaxGauge());
        }
        
        // 별 아이콘과 개수
        g.drawImage(star, 44, 16, Graphics.LEFT|Graphics.TOP);
        // The numbers sheet uses 7-pixel cells: cell 0 is drawn as a prefix, and the count's glyph
        // sits one cell later, at 7 + 7 * count.
        g.drawRegion(numbers, 0, 0, 7, 7, 0, 44+16, 22 , Graphics.LEFT|Graphics.TOP);
        g.drawRegion(numbers, 7+7*(skills[kind].getShields()), 0, 7, 7, 0, 44+24, 22 , Graphics.LEFT|Graphics.TOP);
        // trust 아이콘과 개수
        g.drawImage(trust, 4, 16, Graphics.LEFT|Graphics.TOP);
        g.drawRegion(numbers, 0, 0, 7, 7, 0, 20, 22 , Graphics.LEFT|Graphics.TOP);
        g.drawRegion(numbers, 7+7*(skills[kind].getSpecials()), 0, 7, 7, 0, 28, 22 , Graphics.LEFT|Graphics.TOP);
        
        // 점수
        for (int i = 0; i < digits.length; i++) {
    		g.drawRegion(GameAssets.goalNumberImage, (digits[i]*7), 0, 7, 10, 0, GameAssets.screenWidth -(digits.length-i) *7, 5, Graphics.LEFT | Graphics.TOP );
        }
    }
    
    /**
     * Draws the current 46×46 shield cell centred horizontally on the hitbox with its top at the
     * hitbox top. frameIndex is passed as the drawRegion transform, so the overlay changes
     * orientation as frameIndex cycles.
     */
    private void drawShield(Graphics graphics) {
    	int[] hitbox = getHitbox();
    	graphics.drawRegion(shield, shieldFrame*46, 0, 46, 46, frameIndex, hitbox[0]+(hitbox[2]-46)/2 , hitbox[1], Graphics.LEFT | Graphics.TOP);

    }
    
    /**
     * The 37×50 trust cell is centred on the ship (half of 37 rounded to 19) and sits 10 pixels
     * above it.
     */
    private void drawTrust(Graphics graphics) {

    	graphics.drawRegion(adding, trustFrame*37, 0, 37, 50, frameIndex, x+(frameWidth>>1)-19, y-10, Graphics.LEFT|Graphics.TOP);
    	
    }

    /**
     * Returns a new {x, y, width, height} array: 40% of one pose cell's width, centred, and 80% of
     * the sprite's height from y down. For example, a 126-pixel-wide sheet gives a 42-pixel cell,
     * width 16 and offset 13.
     */
    public int[] getHitbox() {
    	int[] hitbox = new int[4];
    	int width = sprite.getWidth() / 3;
    	hitbox[1] = y;
    	hitbox[2] = width * 4 / 10;
    	hitbox[0] = x + (width - hitbox[2]) / 2;
    	hitbox[3] = sprite.getHeight() * 8 / 10;
    	return hitbox;
    }

    /**
     * Damage entry. It is ignored during an active shield, during entry and during post-hit
     * flashing. A held shield turns the hit into a shield activation instead of damage.
     */
    public void takeDamage(int val)
    {
    	if(shieldOn)
    		return;
    	if(entering)
    		return;
    	if(flashing)
    		return;
    	// A held shield is spent to raise the shield, and no damage is applied.
    	if(!shieldOn)
    	if (tryShield())
    	{
    		return;
    	}
        if (!flashing)
        {
            // Starting the blink here makes the next hits return early until the flash ends.
            startTime = GameAssets.timerValue;
            flashing = true;
        }
        skills[kind].loseLife(val);
        // Gauge width follows the life ratio; e.g. a 100-pixel gauge at life 45 of 90 gives 50. It
        // is clamped to zero when life goes negative.
        bloodWidth = blood.getWidth() * skills[kind].getValue() / skills[kind].getMaxValue();
        if(bloodWidth < 0) {
        	bloodWidth = 0;
        }
        // When life is gone after the hit, an area explosion is spawned below the ship
        // and registered as a hitbox.
        if(skills[kind].isLifeGone()) {
        	Vector vector = new Vector();
	    	Explosion aoe = new Explosion(x+60, y+sprite.getHeight());
	        
	    	vector.addElement(aoe);
	        game.setHitboxes(vector, true);
	        GameScene.actorList.addElement(aoe);
	        if(!isDead()) {
        	GameCanvas.pressedKeys = 32768;
        	move();
	        }
        }
		
    }

    /**
     * Item codes: 0 raises the volley level, 1 adds a special, 2 adds 30 life, 3 starts or extends
     * the rise, 4 adds a shield.
     */
    public void pickUpItem(byte item)
    {
        // Item codes outside 0–4 are ignored.
        switch (item)
        {
            case 0:

                skills[kind].powerUp();
                break;

            case 1:

                skills[kind].addSpecial();
                break;
                
            case 2:
            	skills[kind].setValue(skills[kind].getValue()+30);
            	// The gauge width is recomputed so the HUD matches the new life.
            	bloodWidth = blood.getWidth() * skills[kind].getValue() / skills[kind].getMaxValue();
            	break;
            case 3:
            	startRise();
            	break;
            case 4:
            	addShield();
            	break;
        }
    }

    public boolean isDead() {
    	return skills[kind].isLifeGone();
    }
    /**
     * The order is fixed: animation, entry or movement, digit rebuild, then firing, so shots spawn
     * from this tick's position.
     */
    public void update()
    {
        animate(false);
        if (entering)
        {
            // While entering, the ship climbs 3 per tick and move() is skipped. Entry ends once
            // the ship is more than 60 pixels above the bottom, and takeDamage ignores hits until
            // then.
            y -= 3;
            if (y < GameAssets.screenHeight - 60)
            {
                entering = false;
            }
        }
        else
        {
            move();
        }
        if(digitsDirty) {
	        // The digits are rebuilt only after addScore marks them dirty; each char minus '0' is
	        // its digit, so 1203 becomes {1, 2, 0, 3}.
	        char[] scoreChars  = String.valueOf(score).toCharArray();
	        digits = new byte[scoreChars.length];
	        for(int i=0;i<scoreChars.length;i++) {
	    		digits[i] = (byte) (scoreChars[i] - 48);
	        }
	        digitsDirty = false;
        }
        fireShots();
    }

    /**
     * Inside the charged window the shot type is kind + 3 (3–5), and charged is cleared only after
     * the window closes. For example, with lastHitTime 1000, frame 1150 gives 1150 - 1000 - 200 <
     * 0, so hitElapsed is 150 and the type is raised; at frame 1200 the result is 0, which ends
     * the window.
     */
    public void fireShots() {
    	byte type = kind;
    	
        if(GameScene.frameCounter - lastHitTime - hitCooldown <0) {
        	hitElapsed  = GameScene.frameCounter-lastHitTime;
        	type += 3;
        }
        else {
        	if(charged) {
	        	charged = false;
	        	hitElapsed = 0;
	        }
        }
        
        long time = GameAssets.timerValue;
        // Shots spawn only when the skill reports it is ready. The ready flag is true at most once
        // per more than 2000 timer units and is passed to the spawner, and row shots are added
        // while the rise is between frames 21 and 379.
        if (skills[kind].isShotReady()) {
	        boolean ready = false;
	        if(kind == 0) {
	        	if (time - lastUseTime - 2000 > 0)
	            {
	                lastUseTime = time;
	                ready = true;
	            }
	            GameAssets.addWideShots(-3 + x + (frameWidth >> 1), y, type, skills[kind].getShotPower(), 16, 12, skills[kind].getShotSize(),ready);
	        	if(rising && riseElapsed > 20 && riseElapsed < riseHeight) {
	        		GameAssets.addRowShots(getCenterX(),y,kind,skills[kind].getShotPower(),16,(byte) 99);
	        	}
	        }
	        else if(kind == 1) {
	        	if (time - lastUseTime - 2000 > 0)
	            {
	                lastUseTime = time;
	                ready = true;
	            }
	            GameAssets.addSpreadShots(-7 + x + (frameWidth >> 1), y, type, skills[kind].getShotPower(), 16, 12, skills[kind].getShotSize(),GameScene.effectList, ready); 
	        	if(rising && riseElapsed > 20 && riseElapsed < riseHeight) {
	        		GameAssets.addRowShots(getCenterX(),y,kind,skills[kind].getShotPower(),16,(byte) 99);
	        	}
	        }
	        else if(kind == 2) {
	        	if (time - lastUseTime - 2000 > 0)
	            {
	                lastUseTime = time;
	                ready = true;
	            }
	            GameAssets.addDiagonalShots(-1 + x + (frameWidth >> 1), y, type, skills[kind].getShotPower(), 12, skills[kind].getShotSize(), ready, this); 
	        	if(rising && riseElapsed > 20 && riseElapsed < riseHeight) {
	        		GameAssets.addRowShots(getCenterX(),y,kind,skills[kind].getShotPower(),12,(byte) 99);
	        	}
	        }
        }
    }

    /**
     * Toggles frameIndex between 0 and 1 when forced or when more than 250 timer units have
     * passed; pose changes force it so the new pose shows at once.
     */
    private void animate(boolean forced)
    {
        long time = GameAssets.timerValue;
        if (forced || time - lastFrameTime - 250 > 0)
        {
            lastFrameTime = time;
            frameIndex = ++frameIndex % 2;
        }
    }

    public void move()
    {
    	int keys = GameCanvas.heldKeys;
    	
    	// 0x2040: 오른쪽, 0x1010: 왼쪽, 0x404: 위, 0x900: 아래
        if ((keys & 0x2040) != 0 && (keys & 0x404) != 0)
        {
            if (pose != 0)
            {
                animate(true);
                pose = 0;
            }
            x += skills[kind].getStep();
            y -= skills[kind].getStep();
        }
        else if ((keys & 0x2040) != 0 && (keys & 0x900) != 0)
        {
            if (pose != 0)
            {
                animate(true);
                pose = 0;
            }
            x += skills[kind].getStep();
            y += skills[kind].getStep();
        }
        else if ((keys & 0x1010) != 0 && (keys & 0x404) != 0)
        {
            if (pose != 4)
            {
                animate(true);
                pose = 4;
            }
            
            x -= skills[kind].getStep();
            y -= skills[kind].getStep();
        }
        else if ((keys & 0x1010) != 0 && (keys & 0x900) != 0)
        {
            if (pose != 4)
            {
                animate(true);
                pose = 4;
            }
            
            x -= skills[kind].getStep();
            y += skills[kind].getStep();
        }
        else if ((keys & 0x2040) != 0)
        {
            if (pose != 0)
            {
                animate(true);
                pose = 0;
            }
            x += skills[kind].getStep();
        }
        else if ((keys & 0x1010) != 0)
        {
            if (pose != 4)
            {
                animate(true);
                pose = 4;
            }
            x -= skills[kind].getStep();
        }
        else
        {
            if (pose != 2)
            {
                pose = 2;
                animate(true);
            }

            if ((keys & 0x404) != 0)
            {
                y -= skills[kind].getStep();
            }
            else if ((keys & 0x900) != 0)
            {
                y += skills[kind].getStep();
            }
        }
        
        // The ship is clamped to x in [0, screenWidth - spriteWidths[kind]] and y in [0,
        // screenHeight - bottomImageHeight - sprite height].
        if (y < 0)
        {
            y = 0;
        }
        if (y + sprite.getHeight() > GameAssets.screenHeight - GameAssets.bottomImageHeight)
        {
            y = GameAssets.screenHeight - GameAssets.bottomImageHeight - sprite.getHeight();
        }
        if (x < 0)
        {
            x = 0;
        }
        if (x - GameAssets.screenWidth + spriteWidths[kind]  > 0)
        {
            x = GameAssets.screenWidth - spriteWidths[kind] ;
        }
        // pressedKeys is cleared after each move, so one-shot presses are consumed.
        GameCanvas.pressedKeys = 0;
    }

    public boolean isEntering()
    {
        return entering;
    }

    public void setEntering(boolean state)
    {
        entering = state;
    }

    public void setTutorialStep(byte step)
    {
    	
    }

    /**
     * Returns -1 when no special is held or less than 5000 timer units have passed since the last
     * use; e.g. a last use at 10000 and now 14000 gives -1000 < 0. Otherwise it returns kind, and
     * the special and a charge are spent only when levelScores[7] is 0.
     */
    public byte useSpecial() {
        if (!skills[kind].hasSpecial())
        {
        	return -1;
        }
        if(GameAssets.timerValue - lastShotTime - 5000 <0) {
        	return -1;
        }
        if(GameAssets.levelScores[7] == 0) {
	        skills[kind].spendSpecial();
	        charges--;
        }
        lastShotTime = GameAssets.timerValue;
        	
        return kind;
    }

    public byte getKind()
    {
        return kind;
    }

    public Image getSprite()
    {
        return sprite;
    }

    /**
     * Images are reloaded so sprite matches the new kind; frameWidth is recomputed only by reset.
     */
    public void setKind(byte kind)
    {
        this.kind = kind;
        animate(true);
        loadImages();
    }

    public int getLife()
    {
        return skills[kind].getValue();
    }

    /**
     * frameIndex advances through 0–3 every 100+ timer units. Flames are drawn before the ship so
     * the hull covers them, and their offsets depend on kind and pose.
     */
    public void drawPose(int poseValue, int x, int y, Graphics g, Image spriteImage)
    {
    	if (GameAssets.timerValue - lastFrameTime - 100 > 0)
    	{
    		lastFrameTime = GameAssets.timerValue;
    		frameIndex = ++frameIndex % 4;
    	}
    	// 불꽃 애니메이션은 2프레임만 사용
    	int flameFrame = frameIndex;
    	if (flameFrame > 1)
    	{
    		flameFrame -= 2;
    	}
    	switch (kind)
    	{
    		case 0:
    			switch (pose)
    			{
    				case 0:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 17, y + 40, Graphics.LEFT | Graphics.TOP);
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 25, y + 40, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 2:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 15, y + 38, Graphics.LEFT | Graphics.TOP);
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 22, y + 38, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 4:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 12, y + 40, Graphics.LEFT | Graphics.TOP);
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 19, y + 40, Graphics.LEFT | Graphics.TOP);
    					break;
    				default:
    					break;
    			}
    			break;
    		case 1:
    			switch (pose)
    			{
    				case 0:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 20, y + 36, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 2:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 18, y + 36, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 4:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 16, y + 36, Graphics.LEFT | Graphics.TOP);
    					break;
    				default:
    					break;
    			}
    			break;
    		case 2:
    			switch (pose)
    			{
    				case 0:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 9, y + 24, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 2:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 7, y + 26, Graphics.LEFT | Graphics.TOP);
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 19, y + 26, Graphics.LEFT | Graphics.TOP);
    					break;
    				case 4:
    					g.drawRegion(animFrames, 5 * flameFrame, 0, 5, 11, 0, x + 18, y + 24, Graphics.LEFT | Graphics.TOP);
    					break;
    				default:
    					break;
    			}
    			break;
    		default:
    			break;
    	}
    	// 스프라이트 시트는 가로 3칸 (4: 왼쪽, 2: 정면, 0: 오른쪽)
    	int poseWidth = spriteImage.getWidth() / 3;
    	switch (pose)
    	{
    		case 0:
    			g.drawRegion(spriteImage, 2 * poseWidth, 0, poseWidth, spriteImage.getHeight(), 0, x, y, Graphics.LEFT | Graphics.TOP);
    			break;
    		case 2:
    			g.drawRegion(spriteImage, 1 * poseWidth, 0, poseWidth, spriteImage.getHeight(), 0, x, y, Graphics.LEFT | Graphics.TOP);
    			break;
    		case 4:
    			g.drawRegion(spriteImage, 0 * poseWidth, 0, poseWidth, spriteImage.getHeight(), 0, x, y, Graphics.LEFT | Graphics.TOP);
    			break;
    		default:
    			break;
    	}
    	// Kind 2 gets an extra overlay: facing front it uses the ANIM_RANGES regions of
    	// attackSheet, and other poses use 30-pixel trailSheet cells where frameIndex 3 reuses
    	// cell 1 (x 30); e.g. frameIndex 2 reads x 60.
    	if (kind == 2)
    	{
    		if (pose == 2)
    		{
    			if (frameIndex == 3)
    			{
    				g.drawRegion(attackSheet, ANIM_RANGES[2][0], 0, ANIM_RANGES[2][1], 38, 0, x - 2, y - 2, Graphics.LEFT | Graphics.TOP);
    			}
    			else
    			{
    				g.drawRegion(attackSheet, ANIM_RANGES[frameIndex][0], 0, ANIM_RANGES[frameIndex][1], 38, 0, x - 2, y - 2, Graphics.LEFT | Graphics.TOP);
    			}
    		}
    		else if (pose == 0)
    		{
    			if (frameIndex == 3)
    			{
    				g.drawRegion(trailSheet, 30, 0, 30, 38, 0, x + 3, y + 1, Graphics.LEFT | Graphics.TOP);
    			}
    			else
    			{
    				g.drawRegion(trailSheet, frameIndex * 30, 0, 30, 38, 0, x + 3, y + 1, Graphics.LEFT | Graphics.TOP);
    			}
    		}
    		else if (frameIndex == 3)
    		{
    			g.drawRegion(trailSheet, 30, 0, 30, 38, 0, x, y, Graphics.LEFT | Graphics.TOP);
    		}
    		else
    		{
    			g.drawRegion(trailSheet, frameIndex * 30, 0, 30, 38, 0, x, y, Graphics.LEFT | Graphics.TOP);
    		}
    	}
    }
    /**
     * Paints a black background and then a gradient filled to width * percentage / 100; e.g. 108
     * at 50% fills 54.
     */
    public void drawBar(Graphics g, int x, int y, int width, int height, int percentage) {
    	g.setColor(0x000000);
    	g.fillRect(x, y, width, height);
    	ImageLoader.drawGauge(g, 0xff4601, 0xfffa00, x, y, width*percentage/100, height);
    }
    public void drawColoredBar(Graphics g, int x, int y, int width, int height, int percentage, int start, int end) {
    	g.setColor(0x000000);
    	g.fillRect(x, y, width, height);
    	ImageLoader.drawGauge(g, start, end, x, y, width*percentage/100, height);
    }
    public int getCenterX() {
    	return x + (frameWidth >> 1);
    }
    public int getCenterY() {
        return y + 20;
    }

    /**
     * If a rise is already running, the start moves to 20 frames ago, so riseElapsed restarts at
     * 20, arms that are retreating come back in, and the rise runs another 380 frames. Otherwise
     * the arms start off-screen at the ship's centre height.
     */
    public final void startRise() {
    	if(rising) {
        	riseStartTick = GameScene.frameCounter;
        	riseStartTick -= 20;
        }
        else {
        	riseStartTick = GameScene.frameCounter;
        	riseElapsed = 0;
            rising = true;
        	armRightY = armLeftY = getCenterY();
        	// 왼손 -10에서부터. 오른손 스크린넓이에서 부터
        	armLeftX  = -10;
        	armRightX = GameAssets.screenWidth;
        }
    }
    public final void addShield() {
    	skills[kind].setShields(skills[kind].getShields()+1);
    }
    
    /**
     * Uses one held shield to raise the shield. It returns true when the
     * shield was started, so the caller skips damage.
     */
    public final boolean tryShield()
    {
        if (!skills[kind].hasShield())
        {
            return false;
        }
        // The shield lasts shieldDuration frames from shieldStart, and one held shield is
        // consumed.
        if (!shieldOn)
        {
            if(skills[kind].hasShield()) {
            	shieldOn = true;
                shieldFrame = 0;
                shieldTick = GameScene.frameCounter;
                shieldStart = GameScene.frameCounter;
                skills[kind].setShields(skills[kind].getShields()-1);
            }
            return true;
        }
        return false;
    }
    
    public int getShieldCount() {
    	return skills[kind].getShields();
    }
    public int getX() {
    	return x;
    }

    public void setX(int val) {
    	x = val;
    }
    
    public int getY() {
    	return y;
    }
    public void setY(int val) {
    	y = val;
    }
    /**
     * Marks the digits stale so the next update() rebuilds them from the new score.
     */
    public void addScore(byte val) {
        digitsDirty = true;
        score +=val;
    }
    public long getScore() {
    	return score;
    }
    /**
     * The gauge ticks only while not charged. When it reaches a third of its max (e.g. 30 of 90),
     * charged is set, the gauge is emptied and the charged window opens.
     */
    public void chargeSkill() {
    	
    	if(!charged) {
	        skills[kind].tick();
	        if(skills[kind].getGauge() >= skills[kind].getMaxGauge()/3) {
	        	charged = true;
	        	skills[kind].setGauge(0);
	        	recordHit();
			}
    	}
    }
    /**
     * The hit time is restamped only after the previous window has fully passed, so an open window
     * is not extended.
     */
    private void recordHit() {
		if(GameScene.frameCounter - lastHitTime - hitCooldown > 0) {
			lastHitTime = GameScene.frameCounter;
		}
	}
    
}

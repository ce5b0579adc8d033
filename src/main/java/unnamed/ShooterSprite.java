/*
 * Drives a boss enemy through three phases, adding its bullets to GameScene.bulletList on timers
 * read from GameAssets.timerValue. update dispatches on state to a patrol routine, or in state 1
 * to a cycle of sweep, split attack and chase back, and draw follows the same state and flags.
 * damage lowers health and calls advanceState when health crosses 70% and 30% of the maximum, and
 * the last step replaces this actor in GameScene.effectList with three Minions and a Ring.
 * Throughout, height is used as the horizontal extent and width as the vertical one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss actor with three phases in state: 0 patrols, 1 patrols then splits into three copies, 2
 * hands off to three Minion actors on an orbit Ring. Phase changes come from health thresholds in
 * damage.
 */
public class ShooterSprite
extends Actor {
    private byte state = 0;
    private byte moveStep = 2;
    private byte frame = 0;
    private Image image = ImageLoader.loadImage("/pixy.png");
    /**
     * Timestamps for the frame toggle, twin shot, attack start, ring volley and flicker window,
     * each compared with the matching interval below.
     */
    private long lastFrameTime;
    private long lastBulletTime;
    private long lastAttackTime;
    private long lastVolleyTime;
    private long lastHitTime;
    private int frameDelay = 250;
    private int bulletInterval = 2000;
    private int attackInterval = 5000;
    private int volleyInterval = 2000;
    private int hitInterval = 1000;
    /**
     * The patrol runs over a round trip of twice patrolPeriod ticks, and patrolAngle is derived
     * from patrolTick on every step.
     */
    private int patrolOriginX;
    private int patrolOriginY;
    private int patrolTick;
    private int patrolPeriod;
    private int patrolAngle;
    /**
     * Set to 70% and 30% of maxHealth; damage compares health with them to advance state.
     */
    private int hiHealthThreshold;
    private int loHealthThreshold;
    /**
     * attacking marks the split, when the copies are drawn and bounds are empty; chasing marks the
     * walk back to lastTarget that follows it.
     */
    private boolean attacking = false;
    private boolean chasing = false;
    /**
     * True only when built with a Transition, which then receives the orbit Ring instead of the
     * game.
     */
    private boolean hasStageOwner = false;
    /**
     * Centres of the three copies: top middle, left end and right end of the patrol.
     */
    private short[][] spawnPoints = new short[][]{{0, 0}, {0, 0}, {0, 0}};
    /**
     * Position recorded on the tick the split starts; the chase walks back here.
     */
    private short[] lastTarget = new short[]{0, 0};
    private GameScene game;
    private Transition stage;

    public ShooterSprite(GameScene game) {
        // Health rises every third stage: tiers 0 and 1 get 3000 and 5000, and later tiers get
        // 6000.
        int stageTier = GameScene.stageIndex / 3;
        if (stageTier == 0) {
            this.maxHealth = 3000;
            this.health = 3000;
        } else if (stageTier == 1) {
            this.maxHealth = 5000;
            this.health = 5000;
        } else {
            this.maxHealth = 6000;
            this.health = 6000;
        }
        this.game = game;
        // For 5000 health the thresholds are 3500 and 1500.
        this.hiHealthThreshold = this.maxHealth * 7 / 10;
        this.loHealthThreshold = this.maxHealth * 3 / 10;
        this.height = 95;
        this.width = 109;
        this.lastFrameTime = GameAssets.timerValue;
        this.power = 3;
        this.speed = 25;
        // initPositions reads height and width, so both must be set before it runs.
        this.initPositions();
    }

    public ShooterSprite(GameScene game, Transition stage) {
        this(game);
        this.stage = stage;
        this.hasStageOwner = true;
    }

    private void initPositions() {
        // With a screenWidth of 240 the origin is (23, 74), patrolPeriod is 240 - 47 = 193, and
        // the spawn centres are (120, 54), (23, 94) and (216, 94).
        this.patrolOriginX = this.height >> 2;
        this.patrolOriginY = 20 + (this.width >> 1);
        this.patrolPeriod = GameAssets.screenWidth - (this.height >> 1);
        this.spawnPoints[0][0] = (short)(GameAssets.screenWidth >> 1);
        this.spawnPoints[0][1] = (short)(this.width >> 1);
        this.spawnPoints[1][0] = (short)this.patrolOriginX;
        this.spawnPoints[1][1] = (short)(this.patrolOriginY + 20);
        this.spawnPoints[2][0] = (short)(this.patrolOriginX + this.patrolPeriod);
        this.spawnPoints[2][1] = this.spawnPoints[1][1];
        // Starting at half the period places the boss mid-sweep; tick 96 of 193 gives about 180
        // degrees, matching patrolAngle.
        this.patrolTick = this.patrolPeriod >> 1;
        this.patrolAngle = 180;
    }

    private void drawIdle(Graphics g) {
        // The counter toggles only after more than frameDelay has passed since the last toggle.
        if (GameAssets.timerValue - this.lastFrameTime - this.frameDelay > 0L) {
            this.lastFrameTime = GameAssets.timerValue;
            this.frame = (byte)(++this.frame % 2);
        }
        // Anchor 20 is TOP|LEFT; the source region is height wide and width tall from the image's
        // corner.
        g.drawRegion(this.image, 0, 0, this.height, this.width, 0, this.x, this.y, 20);
    }

    private void drawFrame(Graphics g, int dx, int dy) {
        if (GameAssets.timerValue - this.lastFrameTime - this.frameDelay > 0L) {
            this.lastFrameTime = GameAssets.timerValue;
            this.frame = (byte)(++this.frame % 2);
        }
        // Unlike drawIdle, draws the whole image with its top-left at (dx, dy).
        g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 0, dx, dy, 20);
    }

    public void draw(Graphics g) {
        if (this.state == 0) {
            this.drawIdle(g);
        } else if (this.state == 1) {
            // In state 1 the copies replace the single sprite only while attacking; otherwise the
            // boss is drawn as in state 0.
            if (this.attacking) {
                // flicker the copies at random while the hit window lasts
                if (GameAssets.timerValue - this.lastHitTime - this.hitInterval < 0L) {
                    // Each copy has its own one-in-two chance per frame during the first
                    // hitInterval after the split starts.
                    if (ImageLoader.randomInt(2) == 0) {
                        this.drawFrame(g, this.spawnPoints[0][0] - (this.height >> 1), this.spawnPoints[0][1] - (this.width >> 1));
                    }
                    if (ImageLoader.randomInt(2) == 0) {
                        this.drawFrame(g, this.spawnPoints[1][0] - (this.height >> 1), this.spawnPoints[1][1] - (this.width >> 1));
                    }
                    if (ImageLoader.randomInt(2) == 0) {
                        this.drawFrame(g, this.spawnPoints[2][0] - (this.height >> 1), this.spawnPoints[2][1] - (this.width >> 1));
                    }
                } else {
                    // Copies are centred on spawnPoints by subtracting half of each extent; state
                    // 2 below draws all three steadily.
                    this.drawFrame(g, this.spawnPoints[0][0] - (this.height >> 1), this.spawnPoints[0][1] - (this.width >> 1));
                    this.drawFrame(g, this.spawnPoints[1][0] - (this.height >> 1), this.spawnPoints[1][1] - (this.width >> 1));
                    this.drawFrame(g, this.spawnPoints[2][0] - (this.height >> 1), this.spawnPoints[2][1] - (this.width >> 1));
                }
            } else {
                this.drawIdle(g);
            }
        } else {
            this.drawFrame(g, this.spawnPoints[0][0] - (this.height >> 1), this.spawnPoints[0][1] - (this.width >> 1));
            this.drawFrame(g, this.spawnPoints[1][0] - (this.height >> 1), this.spawnPoints[1][1] - (this.width >> 1));
            this.drawFrame(g, this.spawnPoints[2][0] - (this.height >> 1), this.spawnPoints[2][1] - (this.width >> 1));
        }
    }

    /**
     * Adds nine bullets in a diamond around (x, y): the rows at y-10, +10, +30, +50 and +70 hold
     * 1, 2, 3, 2 and 1 bullets, and the third argument runs from -2 to 2 symmetrically about the
     * centre column.
     */
    private void spawnBulletRing(int x, int y) {
        GameScene.bulletList.addElement(new Bullet(x, y - 10, 0, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x - 5, y + 10, -1, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x + 5, y + 10, 1, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x - 10, y + 30, -2, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x, y + 30, 0, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x + 10, y + 30, 2, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x - 5, y + 50, -1, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x + 5, y + 50, 1, 4, (byte)2));
        GameScene.bulletList.addElement(new Bullet(x, y + 70, 0, 4, (byte)2));
    }

    public void update() {
        // A visible flag set means the actor is skipped entirely; damage and getBounds honour
        // the same flag.
        if (this.visible) {
            return;
        }
        // State 2 has no branch; its motion belongs to the Minions and Ring that advanceState
        // creates.
        if (this.state == 0) {
            this.updateIdle();
        } else if (this.state == 1) {
            this.updateAttack();
        }
    }

    /**
     * Runs the state 1 cycle. It sweeps and shoots until updateSweep sets attacking, then fires
     * ring volleys from all three copies every volleyInterval. Once attackInterval has passed, the
     * boss jumps to a random copy and chases back to lastTarget.
     */
    private void updateAttack() {
        if (this.chasing) {
            this.updateChase();
        } else if (!this.attacking) {
            if (GameAssets.timerValue - this.lastBulletTime - this.bulletInterval > 0L) {
                GameScene.bulletList.addElement(new Bullet(this.x + 5, this.y + 40, this.dirX, this.dirY, 4 + GameAssets.powerBonus(this.power), (byte)1));
                GameScene.bulletList.addElement(new Bullet(this.x + 76, this.y + 40, this.dirX, this.dirY, 4 + GameAssets.powerBonus(this.power), (byte)1));
                this.lastBulletTime = GameAssets.timerValue;
            }
            this.updateSweep();
        } else if (GameAssets.timerValue - this.lastAttackTime - this.attackInterval > 0L) {
            this.chasing = true;
            this.attacking = false;
            // The random index selects which copy's centre the boss reappears at.
            int spawnIdx = ImageLoader.randomInt(3);
            this.x = this.spawnPoints[spawnIdx][0];
            this.y = this.spawnPoints[spawnIdx][1];
        } else if (GameAssets.timerValue - this.lastVolleyTime - this.volleyInterval > 0L) {
            // Each ring starts 20 pixels above a copy's centre.
            this.spawnBulletRing(this.spawnPoints[0][0], this.spawnPoints[0][1] - 20);
            this.spawnBulletRing(this.spawnPoints[1][0], this.spawnPoints[1][1] - 20);
            this.spawnBulletRing(this.spawnPoints[2][0], this.spawnPoints[2][1] - 20);
            this.lastVolleyTime = GameAssets.timerValue;
        }
    }

    private void updateSweep() {
        // With a patrolPeriod of 193 the fan of three bullets fires whenever patrolTick is a
        // multiple of 48.
        if (this.patrolTick % (this.patrolPeriod >> 2) == 0) {
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 90, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 105, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 75, 4 + GameAssets.speedBonus(this.power)));
            // The split triggers only on a fan tick within 2 of half the period, for example tick
            // 96 of period 193, so it happens once per round trip.
            if (Math.abs(this.patrolTick - (this.patrolPeriod >> 1)) < 3) {
                this.lastAttackTime = GameAssets.timerValue;
                this.lastVolleyTime = GameAssets.timerValue;
                this.lastHitTime = GameAssets.timerValue;
                this.attacking = true;
            }
        }
        // patrolTick climbs from 1 to just past twice the period and then wraps, covering one
        // left-right-left pass.
        if (this.patrolTick > this.patrolPeriod << 1) {
            this.patrolTick = 1;
            this.patrolAngle = 0;
        } else {
            ++this.patrolTick;
        }
        // The angle covers 0 to 720 degrees per round trip, so the boss bobs through two sine
        // cycles while offsetX rises to patrolPeriod and folds back; with a screenHeight of 320
        // the bob spans about 32 pixels each way.
        this.patrolAngle = this.patrolTick * 360 / this.patrolPeriod;
        int offsetX = this.patrolTick;
        if (offsetX > this.patrolPeriod) {
            offsetX = (this.patrolPeriod << 1) - this.patrolTick;
        }
        this.x = (short)(this.patrolOriginX + offsetX - (this.height >> 1));
        // sine table is fixed-point, scaled by 2^14
        this.y = (short)(this.patrolOriginY + (GameAssets.screenHeight * TrigTable.sin(this.patrolAngle) >> 14) / 10 - (this.width >> 1));
        // Once attacking is set, updateAttack no longer calls this method, so lastTarget keeps the
        // position from the triggering tick.
        if (this.attacking) {
            this.lastTarget[0] = this.x;
            this.lastTarget[1] = this.y;
        }
    }

    /**
     * Walks back toward lastTarget moveStep pixels at a time along the longer axis and scales the
     * shorter axis by integer division; distX 40 and distY 10 give a step of (2, 0).
     */
    private void updateChase() {
        // patrolTick is not advanced here, so fan fire depends on the value the sweep left behind.
        if (this.patrolTick % (this.patrolPeriod >> 2) == 0) {
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 90, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 105, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 75, 4 + GameAssets.speedBonus(this.power)));
        }
        int distX = Math.abs(this.x - this.lastTarget[0]);
        int distY = Math.abs(this.y - this.lastTarget[1]);
        // When the boss is within 2 pixels on both axes the chase ends, and the next call resumes
        // sweeping.
        if (distX < this.moveStep && distY < this.moveStep) {
            this.chasing = false;
            return;
        }
        int deltaX = 0;
        int deltaY = 0;
        if (distX > distY) {
            deltaX = this.moveStep;
            deltaY = this.moveStep * distY / distX;
        } else {
            // distY is nonzero here, because when both distances are zero the method has already
            // returned above.
            deltaY = this.moveStep;
            deltaX = this.moveStep * distX / distY;
        }
        // The step sizes come from absolute distances, so their signs are restored from the
        // direction to the target.
        if (this.lastTarget[0] - this.x < 0) {
            deltaX = -deltaX;
        }
        if (this.lastTarget[1] - this.y < 0) {
            deltaY = -deltaY;
        }
        this.x += deltaX;
        this.y += deltaY;
    }

    private void updateIdle() {
        // Twin shots fire every bulletInterval from two points 71 pixels apart, aimed by the
        // actor's dirX and dirY.
        if (GameAssets.timerValue - this.lastBulletTime - this.bulletInterval > 0L) {
            GameScene.bulletList.addElement(new Bullet(this.x + 5, this.y + 40, this.dirX, this.dirY, 4 + GameAssets.powerBonus(this.power), (byte)1));
            GameScene.bulletList.addElement(new Bullet(this.x + 76, this.y + 40, this.dirX, this.dirY, 4 + GameAssets.powerBonus(this.power), (byte)1));
            this.lastBulletTime = GameAssets.timerValue;
        }
        this.updatePatrol();
    }

    /**
     * Uses the same fan fire and triangular sweep as updateSweep, without the split trigger or
     * target recording.
     */
    private void updatePatrol() {
        if (this.patrolTick % (this.patrolPeriod >> 2) == 0) {
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 90, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 105, 4 + GameAssets.speedBonus(this.power)));
            GameScene.bulletList.addElement(new Bullet(this.x + (this.height >> 1), this.y + 10, 75, 4 + GameAssets.speedBonus(this.power)));
        }
        if (this.patrolTick > this.patrolPeriod << 1) {
            this.patrolTick = 1;
            this.patrolAngle = 0;
        } else {
            ++this.patrolTick;
        }
        this.patrolAngle = this.patrolTick * 360 / this.patrolPeriod;
        int offsetX = this.patrolTick;
        if (offsetX > this.patrolPeriod) {
            offsetX = (this.patrolPeriod << 1) - this.patrolTick;
        }
        this.x = (short)(this.patrolOriginX + offsetX - (this.height >> 1));
        this.y = (short)(this.patrolOriginY + (GameAssets.screenHeight * TrigTable.sin(this.patrolAngle) >> 14) / 10 - (this.width >> 1));
    }

    public int[] getBounds() {
        // A zero-size box is returned while the copies are shown or the visible flag is set.
        if (this.attacking || this.visible) {
            return new int[]{0, 0, 0, 0};
        }
        // Otherwise the box trims 15 pixels from the left and 5 from both top and bottom of the
        // whole image.
        return new int[]{this.x + 15, this.y + 5, this.image.getWidth() - 15, this.image.getHeight() - 10};
    }

    public void advanceState() {
        // Wraps at 3, but damage only calls this from states 0 and 1, so 2 is the last
        // reached.
        this.state = (byte)(++this.state % 3);
        if (this.state == 2) {
            Minion leftMinion = new Minion(this.game, this.image, this.loHealthThreshold, 0);
            Minion midMinion = new Minion(this.game, this.image, this.loHealthThreshold, 700);
            Minion rightMinion = new Minion(this.game, this.image, this.loHealthThreshold, 1400);
            Ring orbitRing = new Ring(leftMinion, midMinion, rightMinion, this.patrolPeriod >> 2, GameAssets.screenWidth >> 1, this.width >> 1);
            // A Transition given to the constructor receives the Ring as its current item;
            // otherwise the game's effect is set to it.
            if (this.hasStageOwner) {
                this.stage.setCurrent(orbitRing);
            } else {
                this.game.setEffect(orbitRing);
            }
            // This actor leaves effectList in the same step that the three Minions and the Ring
            // join it.
            GameScene.effectList.removeElement(this);
            GameScene.effectList.addElement(leftMinion);
            GameScene.effectList.addElement(midMinion);
            GameScene.effectList.addElement(rightMinion);
            GameScene.effectList.addElement(orbitRing);
        }
    }

    public void damage(int dmg) {
        if (this.visible) {
            return;
        }
        this.health -= dmg;
        // With maxHealth 3000 the thresholds are 2100 and 900. A hit leaving 2000 moves state 0 to
        // 1, and a later hit leaving 800 in state 1 moves to 2.
        if (this.health < this.hiHealthThreshold && this.health > this.loHealthThreshold) {
            if (this.state == 0) {
                this.advanceState();
            }
        } else if (this.health > 0 && this.health < this.loHealthThreshold && this.state == 1) {
            this.advanceState();
            // Five explosions go into actorList and, as one batch, to setHitboxes: one at the
            // centre and four 35 pixels left, right, above and below it.
            Vector actorBatch = new Vector();
            Explosion explosion1 = new Explosion(this.x + (this.height >> 1) - 35, this.y + (this.width >> 1), 12);
            actorBatch.addElement(explosion1);
            GameScene.actorList.addElement(explosion1);
            Explosion explosion2 = new Explosion(this.x + (this.height >> 1) + 35, this.y + (this.width >> 1), 10);
            actorBatch.addElement(explosion2);
            GameScene.actorList.addElement(explosion2);
            Explosion explosion3 = new Explosion(this.x + (this.height >> 1), this.y + (this.width >> 1));
            actorBatch.addElement(explosion3);
            GameScene.actorList.addElement(explosion3);
            Explosion explosion4 = new Explosion(this.x + (this.height >> 1), this.y + (this.width >> 1) - 35, 11);
            actorBatch.addElement(explosion4);
            GameScene.actorList.addElement(explosion4);
            Explosion explosion5 = new Explosion(this.x + (this.height >> 1), this.y + (this.width >> 1) + 35, 12);
            actorBatch.addElement(explosion5);
            GameScene.actorList.addElement(explosion5);
            this.game.setHitboxes(actorBatch, true);
        }
    }

    public int getCenterX() {
        return this.x + (this.height >> 1);
    }

    public int getCenterY() {
        return this.y + (this.width >> 1);
    }
}

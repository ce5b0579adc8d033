/*
 * Drives each boss stage of the real game through the Game helpers: a stage is loaded with the
 * canvas loop idle, the test steps frames itself and reads private scene fields by reflection.
 * Damage is dealt straight to the boss objects, and the test then watches the static
 * GameScene.effectList and bulletList for what the scene does next. The scene field is shared by
 * the helpers, so boss or Game.stage must run before special or cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Every boss stage, from its intro to the wipe that its boss's death starts.
 */
public class BossTest {
    /**
     * The stage under test; special and cleared read it, and each boss call replaces it.
     */
    private GameScene scene;

    /** Loads the stage and plays its intro and opening reveal. */
    private Actor boss(int character, int stageIndex) throws Exception {
        scene = Game.stage(character, stageIndex);
        // Steps one frame at a time while either the intro script or the reveal flag is set, so
        // the activeEffect returned is the boss once it can act.
        while ((Boolean) Game.field(scene, "inPhaseScript") || (Boolean) Game.field(scene, "transitionIn")) {
            Game.frames(scene, 1);
        }
        return (Actor) Game.field(scene, "activeEffect");
    }

    /**
     * Returns the first effectList entry of the given class, or null when there is none.
     */
    private Object find(Class type) {
        for (int i = 0; i < GameScene.effectList.size(); i++) {
            if (type.isInstance(GameScene.effectList.elementAt(i))) {
                return GameScene.effectList.elementAt(i);
            }
        }
        return null;
    }

    /** Plays on until the boss's death has wiped the stage away. */
    private Screen cleared() throws Exception {
        // Game.stage set the canvas screen to null, so any non-null screen means the scene has
        // handed over to whatever follows the stage.
        Game.playUntil(scene, () -> Game.screen() != null);
        assertTrue((Boolean) Game.field(scene, "finishedWave"));
        return Game.screen();
    }

    /** Fires the special once the ship has entered and plays until its strikes are over. */
    private void special() throws Exception {
        // A key set before the ship has entered is not relied on, so the test waits first.
        while (Game.ship(scene).isEntering()) {
            Game.frames(scene, 1);
        }
        // 0x20 is the FIRE bit that ImageLoader.mapKeyCode gives; writing pressedKeys directly
        // works here because the canvas loop is not stepping this scene.
        GameCanvas.pressedKeys = 0x20;
        // The special is over once no strike hitboxes remain and no action is pending.
        Game.playUntil(scene, () -> Game.field(scene, "hitboxes") == null && !(Boolean) Game.field(scene, "actionPending"));
    }

    @Test
    public void specialsLeaveTheTransitionAndTheRingToTheirOwnEnd() throws Exception {
        scene = Game.stage(0, 10);
        Transition intro = (Transition) find(Transition.class);
        ChaseEffect chase = (ChaseEffect) find(ChaseEffect.class);
        // ChaseEffect.update returns early while visible is true, so the test waits until it is
        // out.
        while (chase.visible) {
            Game.frames(scene, 1);
        }
        special();
        chase.damage(100000);
        Game.frames(scene, 2);
        assertTrue(find(Flare.class) != null);
        assertTrue(GameScene.effectList.contains(intro));
        // the Minion phase goes on while a copy lives
        ShooterSprite shooter = (ShooterSprite) boss(0, 5);
        // Two hits of 31% and 40% leave 29%; with a maximum of 1000 that is 310 then 400, leaving
        // 290, below 300, which makes the shooter hand over to the Ring.
        shooter.damage(shooter.getMaxHealth() * 31 / 100);
        shooter.damage(shooter.getMaxHealth() * 40 / 100);
        Ring ring = (Ring) Game.field(scene, "activeEffect");
        special();
        // The special must not have destroyed the first copy.
        assertFalse(ring.balls[0].isDead());
        assertFalse((Boolean) Game.field(scene, "finishedWave"));
    }

    @Test
    public void chaseFollowsTheShipAndEndsTheSegment() throws Exception {
        Actor chase = boss(1, 2);
        assertTrue(chase instanceof ChaseEffect);
        assertTrue(GameScene.effectList.contains(chase));
        // ChaseEffect steps 2 px toward its target's x each frame, so with the ship at 0 its x
        // must fall within five frames.
        Game.ship(scene).setX(0);
        int x = chase.getX();
        Game.frames(scene, 5);
        assertTrue(chase.getX() < x);
        Game.playUntil(scene, () -> GameScene.bulletList.size() > 0);
        chase.damage(chase.getHealth() + 1);
        // after stage index 2 the segment's results come first, then the next story page
        assertTrue(cleared() instanceof ResultScene);
        // Clearing stage index 2 with character 1 stores 3 as that character's saved level.
        assertEquals(3, GameAssets.savedLevels[1]);
        // Two FIRE presses step past the results to the story page.
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        Game.waitFor(() -> Game.screen() instanceof StorySlide);
        assertEquals(3, ((StorySlide) Game.screen()).stageIndex);
    }

    @Test
    public void flareSweepsAndFiresFans() throws Exception {
        Actor flare = boss(0, 2);
        assertTrue(flare instanceof Flare);
        int x = flare.getX();
        Game.frames(scene, 5);
        assertNotEquals(x, flare.getX());
        // One Flare fan is six bullets, at angles 40, 60, 80, 100, 120 and 140, so six in the list
        // means a fan has fired.
        Game.playUntil(scene, () -> GameScene.bulletList.size() >= 6);
        flare.damage(flare.getHealth() + 1);
        assertTrue(cleared() instanceof ResultScene);
    }

    @Test
    public void shooterSplitsThenHandsOverToMinionsOnARing() throws Exception {
        ShooterSprite shooter = (ShooterSprite) boss(2, 2);
        shooter.damage(shooter.getMaxHealth() * 31 / 100);
        assertEquals((byte) 1, Game.field(shooter, "state"));
        shooter.damage(shooter.getMaxHealth() * 40 / 100);
        assertFalse(GameScene.effectList.contains(shooter));
        Ring ring = (Ring) Game.field(scene, "activeEffect");
        Game.frames(scene, 1);
        Minion[] minions = ring.balls;
        for (int i = 0; i < 3; i++) {
            assertTrue(GameScene.effectList.contains(minions[i]));
            // Each copy starts with three tenths of the shooter's maximum health.
            assertEquals(shooter.getMaxHealth() * 3 / 10, minions[i].getMaxHealth());
        }
        // the first copy fires once its shot interval has passed
        Game.playUntil(scene, () -> GameScene.bulletList.size() > 0);
        minions[0].damage(10000);
        minions[1].damage(10000);
        Game.frames(scene, 1);
        // The Ring lives on while one copy still stands.
        assertFalse(ring.isDead());
        minions[2].damage(10000);
        assertTrue(cleared() instanceof ResultScene);
    }

    @Test
    public void transitionChainThenOrbsSpiralIntoTheBlinkBoss() throws Exception {
        scene = Game.stage(1, 10);
        ChaseEffect chase = (ChaseEffect) find(ChaseEffect.class);
        // held back while it slides in
        chase.damage(100000);
        // Damage dealt while the boss slides in does not count, as this assertion checks.
        assertFalse(chase.isDead());
        while (chase.visible) {
            Game.frames(scene, 1);
        }
        chase.damage(100000);
        Game.frames(scene, 2);
        Flare flare = (Flare) find(Flare.class);
        while (flare.visible) {
            Game.frames(scene, 1);
        }
        flare.damage(100000);
        Game.frames(scene, 2);
        ShooterSprite shooter = (ShooterSprite) find(ShooterSprite.class);
        while (shooter.visible) {
            Game.frames(scene, 1);
        }
        shooter.damage(shooter.getMaxHealth() * 31 / 100);
        shooter.damage(shooter.getMaxHealth() * 40 / 100);
        for (int i = 0; i < GameScene.effectList.size(); i++) {
            if (GameScene.effectList.elementAt(i) instanceof Minion) {
                ((Minion) GameScene.effectList.elementAt(i)).damage(100000);
            }
        }
        // the orbs fall (conditions 5 and 6) and spiral in (condition 7) to make the blink boss
        while (!(Game.field(scene, "activeEffect") instanceof BlinkEffect)) {
            Game.frames(scene, 1);
        }
        BlinkEffect blink = (BlinkEffect) Game.field(scene, "activeEffect");
        assertEquals((byte) 2, Game.field(scene, "orbitRadius"));
        while ((Boolean) Game.field(scene, "inPhaseScript")) {
            Game.frames(scene, 1);
        }
        assertTrue(GameScene.effectList.contains(blink));
        int x = blink.getX();
        Game.frames(scene, 1);
        // The blink boss moves 1 px per frame.
        assertEquals(x + 1, blink.getX());
        // every third pass over the centre drops bombs, which burst into rings of bullets
        GameScene.bulletList.removeAllElements();
        // (240 - 114 >> 1) - 1 is 62, one pixel left of centring the 114 px body on a 240 px
        // screen, so the next 1 px step puts it at 63, the centre; cycles at 2 makes that pass the
        // third.
        blink.setX((240 - 114 >> 1) - 1);
        java.lang.reflect.Field cycles = BlinkEffect.class.getDeclaredField("cycles");
        cycles.setAccessible(true);
        cycles.setByte(blink, (byte) 2);
        Game.frames(scene, 1);
        assertTrue(GameScene.bulletList.elementAt(0) instanceof Bomb);
        Bomb bomb = (Bomb) GameScene.bulletList.elementAt(0);
        // The bomb leaves the list when it bursts.
        Game.playUntil(scene, () -> !GameScene.bulletList.contains(bomb));
        blink.damage(blink.getHealth() + 1);
        assertTrue(cleared() instanceof ResultScene);
    }

    @Test
    public void lastBossReleasesFallingEnemiesAndTheEndingFollows() throws Exception {
        Scroller scroller = (Scroller) boss(1, 11);
        assertTrue(GameScene.effectList.contains(scroller));
        Game.frames(scene, 5);
        // Scroller moves 1 px per frame to the right at the start, so five frames add 5 to
        // scrollX.
        assertEquals(5, scroller.getScrollX());
        Game.playUntil(scene, () -> find(FallingEnemy.class) != null);
        FallingEnemy falling = (FallingEnemy) find(FallingEnemy.class);
        int y = falling.getY();
        // A released enemy starts under the body and climbs toward y 0, so its y must fall.
        Game.playUntil(scene, () -> falling.getY() < y);
        scroller.damage(scroller.getHealth() + 1);
        // After the last boss the story screen comes instead of the results, and the saved level
        // is 11.
        assertTrue(cleared() instanceof StoryScreen);
        assertEquals(11, GameAssets.savedLevels[1]);
        // The right soft key leaves the story for name entry, which shows the clearing message.
        Game.press(-22);
        Game.waitFor(() -> Game.screen() instanceof NameEntryForm);
        assertEquals("您取得了通关伟业!", ((NameEntryForm) Game.screen()).message);
    }
}

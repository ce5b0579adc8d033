/*
 * Plays character 1's first stage frame by frame, loading it fresh before each test. enter() steps
 * frames until the ship has arrived. Some tests move frameCounter forward to jump straight to a
 * point in the spawn script or to the stage's end. Results are read from the shared static lists
 * and fields on GameScene and GameAssets, and from the ship itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * A normal stage: the ship, the spawn script, hits both ways, pickups and the stage's end.
 */
public class StagePlayTest {
    private GameScene scene;
    private PlayerShip ship;

    @Before
    public void load() throws Exception {
        scene = Game.stage(1, 0);
        ship = Game.ship(scene);
    }

    private void enter() {
        // Steps frames until the ship's entry has finished, so tests start from a ship that has
        // arrived.
        while (ship.isEntering()) {
            Game.frames(scene, 1);
        }
    }

    /**
     * isInstance also matches subclasses, so any object of that type counts.
     */
    private boolean has(Vector list, Class type) {
        for (int i = 0; i < list.size(); i++) {
            if (type.isInstance(list.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shipEntersMovesWhileAKeyIsHeldAndFiresByItself() {
        int scroll = GameAssets.scrollOffset;
        enter();
        // The background scrolls during the entry frames, and the ship fires without any key being
        // pressed.
        assertTrue(GameAssets.scrollOffset > scroll);
        assertTrue(has(GameScene.shotList, PlayerShot.class));
        int x = ship.getX();
        // 0x40 is the RIGHT bit and the ship moves 6 px a frame while it is held, so 3 frames add
        // 18.
        GameCanvas.heldKeys = 0x40;
        Game.frames(scene, 3);
        assertEquals(x + 3 * 6, ship.getX());
        // a press that is no longer held does not keep the ship drifting
        GameCanvas.heldKeys = 0;
        // A press that is not also held moves nothing, so x stays where it was.
        GameCanvas.pressedKeys = 0x40;
        Game.frames(scene, 3);
        assertEquals(x + 3 * 6, ship.getX());
    }

    @Test
    public void spawnScriptBringsEveryEnemyTypeWhereItsExpressionsSay() {
        // Setting the counter just before a spawn step lets a single frame run that step.
        GameScene.frameCounter = 24;
        Game.frames(scene, 1);
        SpinMover first = (SpinMover) GameScene.effectList.elementAt(0);
        // "1;000w/3,-H": a third of the screen width
        assertEquals(80, first.getX());
        // By frame 1800, every listed enemy type has been spawned.
        GameScene.frameCounter = 72 * 25;
        Game.frames(scene, 1);
        Class[] types = {SpinMover.class, Gunner.class, Assassin.class, Bomber.class, Behemoth.class};
        for (int i = 0; i < types.length; i++) {
            assertTrue(types[i].getName(), has(GameScene.effectList, types[i]));
        }
        for (int i = 0; i < GameScene.effectList.size(); i++) {
            Object enemy = GameScene.effectList.elementAt(i);
            if (enemy instanceof Behemoth) {
                // "w-W>1": centred by its own width
                assertEquals((240 - Behemoth.imageWidth) / 2, ((Behemoth) enemy).getX());
            } else if (enemy instanceof Gunner && ((Gunner) enemy).getY() == 60) {
                // "-W,60": entering from the left, one step taken
                assertEquals(-Gunner.frameWidth + 3, ((Gunner) enemy).getX());
            }
        }
    }

    @Test
    public void shotsDestroyEnemiesForScoreKillsAndCharge() {
        enter();
        // The bat is placed 60 px above the ship's centre, in the path of its automatic shots; the
        // loop allows up to 100 frames for it to die.
        SpinMover bat = new SpinMover(ship.getCenterX(), ship.getY() - 60, 9, 1);
        GameScene.effectList.addElement(bat);
        for (int i = 0; i < 100 && !bat.isDead(); i++) {
            Game.frames(scene, 1);
        }
        assertTrue(bat.isDead());
        assertEquals(1, ship.getKills());
        // With one kill, the score equals that bat's value, and a floating number is queued in
        // pendingEntities.
        assertEquals(bat.getScoreValue(), ship.getScore());
        assertTrue(has(GameScene.pendingEntities, FloatingNumber.class));
        assertTrue(((Skill[]) Game.field(ship, "skills"))[1].getGauge() > 0);
    }

    @Test
    public void enemyBulletsLowerLifeUnlessAShieldIsHeld() throws Exception {
        enter();
        int life = ship.getLife();
        int[] box = ship.getHitbox();
        // tick steps a frame and returns false, so the wait advances the stage only while the ship
        // is blinking.
        Game.waitFor(() -> !(Boolean) Game.field(ship, "flashing") || tick());
        GameScene.bulletList.addElement(new Bullet(box[0], box[1], 0, 0, (byte) 2));
        Game.frames(scene, 1);
        // A type-2 bullet takes 5 life.
        assertEquals(life - 5, ship.getLife());
        // the next bullet meets a shield star
        ship.pickUpItem((byte) 4);
        Game.waitFor(() -> !(Boolean) Game.field(ship, "flashing") || tick());
        GameScene.bulletList.addElement(new Bullet(box[0], box[1], 0, 0, (byte) 2));
        Game.frames(scene, 1);
        // The shield takes the second bullet, so life is unchanged and the shield count is back to
        // 0.
        assertEquals(life - 5, ship.getLife());
        assertEquals(0, ship.getShieldCount());
    }

    private boolean tick() {
        Game.frames(scene, 1);
        return false;
    }

    @Test
    public void pickupTakesEffectWithItsBanner() {
        enter();
        // Frame 311 brings in the marker pickup.
        GameScene.frameCounter = 311;
        Game.frames(scene, 1);
        Bouncer pickup = (Bouncer) Game.field(scene, "marker");
        int startSpecials = ((Skill[]) Game.field(ship, "skills"))[1].getSpecials();
        // marker phase 0 starts on frame 0, the power up; once it is clear of the right edge,
        // where the ship's clamp would hold the ship off it, move it onto the ship
        for (int i = 0; i < 100 && (Integer) Game.field(pickup, "posX") > 200; i++) {
            Game.frames(scene, 1);
        }
        // Placing the ship 10 px left of and 2 px below the pickup makes them overlap on the next
        // frame.
        ship.setX(((Integer) Game.field(pickup, "posX")) - 10);
        ship.setY(((Integer) Game.field(pickup, "posY")) + 2);
        Game.frames(scene, 1);
        assertTrue((Boolean) Game.field(scene, "showBanner"));
        // Slot 0 is the power up, so the shot size rises to 1 while the specials stay the same.
        assertEquals((byte) 0, Game.field(scene, "markerSlot"));
        assertEquals(1, ((Skill[]) Game.field(ship, "skills"))[1].getShotSize());
        assertEquals(startSpecials, ((Skill[]) Game.field(ship, "skills"))[1].getSpecials());
    }

    @Test
    public void stageEndsAfterItsFramesAndTheNextFollows() throws Exception {
        // the opening reveal runs out first
        while ((Boolean) Game.field(scene, "transitionIn")) {
            Game.frames(scene, 1);
        }
        // Frame 2500 ends the stage; the screen stays null while the stage plays out, for at most
        // 400 more frames.
        GameScene.frameCounter = 2500;
        Game.frames(scene, 1);
        assertTrue((Boolean) Game.field(scene, "finishedWave"));
        assertEquals(null, Game.screen());
        for (int i = 0; i < 400 && Game.screen() == null; i++) {
            Game.frames(scene, 1);
        }
        // The next stage is index 1, and that progress is saved for character 1.
        assertEquals(1, GameScene.stageIndex);
        assertEquals(1, GameAssets.savedLevels[1]);
        // layout code 12 has no story page: the next stage loads at once
        Game.waitFor(() -> Game.screen() instanceof GameScene);
        // The stage that follows is a new scene, not this one reused.
        assertFalse(Game.screen() == scene);
    }
}

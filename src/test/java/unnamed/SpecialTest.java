/*
 * Runs each character's special on its first stage and checks the same results for all three. The
 * helper adds a Gunner with 1000 health and an enemy bullet, holds the FIRE bit for one frame,
 * then plays until the special has finished. Afterwards the bullet must be gone, the Gunner must
 * have taken one 200-point strike, one bomb must be counted and 2 specials must remain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The special of each character clears the enemy bullets and strikes every enemy once.
 */
public class SpecialTest {

    private void special(int character) throws Exception {
        GameScene scene = Game.stage(character, 0);
        PlayerShip ship = Game.ship(scene);
        // The special is only triggered once the ship has finished entering.
        Game.playUntil(scene, () -> !ship.isEntering());
        Gunner target = new Gunner(40, 100, 0, 0);
        target.setHealth(1000);
        GameScene.effectList.addElement(target);
        Bullet bullet = new Bullet(10, 10, 0, 0, (byte) 2);
        GameScene.bulletList.addElement(bullet);
        // 0x20 is the FIRE bit seen in HelpersTest; during play it sets actionIndex to the
        // character's number.
        GameCanvas.pressedKeys = 0x20;
        Game.frames(scene, 1);
        assertEquals((byte) character, Game.field(scene, "actionIndex"));
        // The special has finished once the scene has no hitboxes left and no action pending.
        Game.playUntil(scene, () -> Game.field(scene, "hitboxes") == null && !(Boolean) Game.field(scene, "actionPending"));
        assertFalse(GameScene.bulletList.contains(bullet));
        // 1000 - 200 = 800, so the Gunner was struck exactly once.
        assertEquals(800, target.getHealth());
        assertEquals(1, target.getStatus());
        assertEquals(1, ship.getBombsUsed());
        assertEquals(2, ((Skill[]) Game.field(ship, "skills"))[character].getSpecials());
    }

    @Test
    public void ballWheel() throws Exception {
        special(0);
    }

    @Test
    public void laserRoulette() throws Exception {
        special(1);
        // a beam strikes around its centre, 23 px right of its left edge
        Laser laser = new Laser(100, 0);
        // A laser at x 100 has its centre at 123, so a box at 130 meets it while a box spanning 80
        // to 90 does not.
        laser.frameIndex = 1;
        assertTrue(laser.intersects(130, 0, 4, 4));
        assertFalse(laser.intersects(80, 0, 10, 4));
    }

    @Test
    public void gaugeMissiles() throws Exception {
        special(2);
    }
}

/*
 * Checks gameplay rules on objects built directly, without a running stage. GameAssets.timerValue
 * acts as the clock and is moved by hand to pass each 5000 ms wait. The tests cover the enemy
 * health limit, the five pickups, shields against blinking, the special's count, wait and free-use
 * flag, the charge gauge, and the score thresholds that pick a rating.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on: damage and death, pickups, shields, specials and the result rating.
 */
public class RulesTest {

    // The canvas loop stays at the logo, so only these tests move the game clock.
    @BeforeClass
    public static void start() {
        Game.start();
    }

    private static Skill skill(PlayerShip ship) {
        // skills is indexed by ship kind, so this returns the skill the ship actually uses.
        return ((Skill[]) Game.field(ship, "skills"))[ship.getKind()];
    }

    /** A ship of kind 1 that has entered and no longer blinks. */
    private static PlayerShip ship() {
        PlayerShip ship = new PlayerShip(null, (byte) 1);
        ship.setEntering(false);
        // One draw with the clock 5000 ms ahead leaves the ship not blinking; without it, the
        // damage checks would see hits ignored.
        GameAssets.timerValue = System.currentTimeMillis() + 5000;
        ship.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        return ship;
    }

    @Test
    public void enemiesDieOnlyBelowZeroHealth() {
        // Damage equal to full health leaves the enemy alive, so death comes only once health
        // drops below zero.
        Gunner gunner = new Gunner(0, 0, 1, 1);
        gunner.damage(gunner.getMaxHealth());
        assertFalse(gunner.isDead());
        gunner.damage(1);
        assertTrue(gunner.isDead());
        // a falling enemy dies from any hit
        FallingEnemy falling = new FallingEnemy(new Scroller(null), null, 0, 100, 0, 0);
        falling.damage(1);
        assertTrue(falling.isDead());
        // a boss held back while entering takes no damage
        ChaseEffect boss = new ChaseEffect(null);
        boss.setVisible(true);
        boss.damage(5000);
        assertFalse(boss.isDead());
    }

    @Test
    public void pickupsGiveTheirFiveEffects() {
        PlayerShip ship = ship();
        Skill skill = skill(ship);
        // Six power pickups still leave the shot size at 4, so it stops there.
        for (int i = 0; i < 6; i++) {
            ship.pickUpItem((byte) 0);
        }
        assertEquals(4, skill.getShotSize());
        ship.pickUpItem((byte) 1);
        assertEquals(4, skill.getSpecials());
        // Life starts at 80 and drops to 30; each repair adds 30 and stops at 80, so 30 becomes 60
        // and then 80.
        ship.takeDamage(50);
        ship.pickUpItem((byte) 2);
        assertEquals(60, ship.getLife());
        ship.pickUpItem((byte) 2);
        assertEquals(80, ship.getLife());
        ship.pickUpItem((byte) 3);
        // Item 3 sets the rising flag, and item 4 adds a shield.
        assertTrue((Boolean) Game.field(ship, "rising"));
        ship.pickUpItem((byte) 4);
        assertEquals(1, ship.getShieldCount());
    }

    @Test
    public void shieldTakesTheHitAndBlinkingIgnoresHits() {
        PlayerShip ship = ship();
        ship.pickUpItem((byte) 4);
        // The shield takes the whole hit, so life stays at 80.
        ship.takeDamage(10);
        assertEquals(80, ship.getLife());
        assertEquals(0, ship.getShieldCount());
        ship = ship();
        // The first hit starts the blinking, so the second is ignored: 80 - 10 = 70.
        ship.takeDamage(10);
        ship.takeDamage(10);
        assertEquals(70, ship.getLife());
        assertFalse(ship.isDead());
    }

    @Test
    public void specialsNeedOneLeftAndFiveSecondsBetween() {
        PlayerShip ship = ship();
        // With flag 7 cleared, each special costs one.
        GameAssets.levelScores[7] = 0;
        // The ship starts with 3 specials. A use returns 1, a use within 5000 ms returns -1, and
        // once none are left it returns -1 again.
        assertEquals(1, ship.useSpecial());
        assertEquals(-1, ship.useSpecial());
        GameAssets.timerValue += 5000;
        assertEquals(1, ship.useSpecial());
        GameAssets.timerValue += 5000;
        assertEquals(1, ship.useSpecial());
        GameAssets.timerValue += 5000;
        assertEquals(-1, ship.useSpecial());
        // with flag 7 set a special costs nothing
        skill(ship).addSpecial();
        GameAssets.levelScores[7] = 2;
        GameAssets.timerValue += 5000;
        assertEquals(1, ship.useSpecial());
        assertEquals(1, skill(ship).getSpecials());
        GameAssets.levelScores[7] = 0;
    }

    @Test
    public void hitsChargeTheGaugeIntoTheChargedShotWindow() {
        PlayerShip ship = ship();
        // 29 charges leave the ship uncharged; the 30th sets charged and empties the gauge back to
        // 0.
        for (int i = 0; i < 29; i++) {
            ship.chargeSkill();
        }
        assertFalse((Boolean) Game.field(ship, "charged"));
        ship.chargeSkill();
        assertTrue((Boolean) Game.field(ship, "charged"));
        assertEquals(0, skill(ship).getGauge());
    }

    @Test
    public void resultRowsAddUpToTheRating() {
        ResultScene result = new ResultScene();
        // These figures give a score of 3000, which falls in the A band.
        result.setStats(100, 3, 2, 150);
        assertEquals("3000", result.score.toString());
        assertEquals("A", result.rating.toString());
        // Negative life is shown as 0.
        result.setStats(-20, 0, 0, 0);
        assertEquals("0", result.lifeText.toString());
        // The bands are bounded like this: above 3800 is SS, 3800 itself is S, 800 or below is D,
        // and 801 is C.
        assertEquals("SS", result.ratingFor(3801).toString());
        assertEquals("S", result.ratingFor(3800).toString());
        assertEquals("D", result.ratingFor(800).toString());
        assertEquals("C", result.ratingFor(801).toString());
    }
}

/*
 * Plays a stage until the ship is lost, then follows the screens that come after it. lastLife sets
 * character 0's first stage to one life step and waits until the ship can be hit. The first test
 * kills the ship with a bullet, presses through the result board and enters a name. It then checks
 * the score table, which is read back through a HighScoreScreen. The other tests reach the same
 * end through a drop target, and check that a loss in a following stage marks that stage, not the
 * one left behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Losing all life: the burst and wipe, the result board, then the name for the score table.
 */
public class GameOverTest {

    /**
     * Each call builds a new screen, so the rows include every entry made since the last call; a
     * row holds rank, name and score in that order.
     */
    private String[][] table() {
        return (String[][]) Game.field(new HighScoreScreen(null), "records");
    }

    /** Character 0's first stage with the ship on its last 5 life, in and no longer blinking. */
    private GameScene lastLife() throws InterruptedException {
        GameScene scene = Game.stage(0, 0);
        PlayerShip ship = Game.ship(scene);
        ((Skill[]) Game.field(ship, "skills"))[0].setValue(5);
        // Both waits matter: a ship that is still blinking ignores hits, as RulesTest shows, and
        // the bullet would then do nothing.
        Game.playUntil(scene, () -> !(Boolean) Game.field(scene, "transitionIn") && !(Boolean) Game.field(ship, "flashing"));
        return scene;
    }

    @Test
    public void lostShipLeadsThroughResultsToTheScoreTable() throws Exception {
        GameScene scene = lastLife();
        PlayerShip ship = Game.ship(scene);
        int[] box = ship.getHitbox();
        // A bullet with zero speed, placed on the top-left corner of the hitbox, meets the ship on
        // the very next frame.
        GameScene.bulletList.addElement(new Bullet(box[0], box[1], 0, 0, (byte) 2));
        Game.frames(scene, 1);
        assertTrue(ship.isDead());
        assertTrue((Boolean) Game.field(scene, "failed"));
        Game.playUntil(scene, () -> Game.screen() instanceof ResultScene);
        ResultScene result = (ResultScene) Game.screen();
        // The first FIRE leaves the result board in place, as the next assert checks; only the
        // second press moves on to name entry.
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        assertTrue(Game.screen() == result);
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        Game.waitFor(() -> Game.screen() instanceof NameEntryForm);
        NameEntryForm form = (NameEntryForm) Game.screen();
        // form is assigned again further down, so the lambda needs this unchanging copy.
        NameEntryForm shown = form;
        // The name form is shown on the display instead of being drawn on the canvas, so typing
        // waits until it is current.
        Game.waitFor(() -> GameMIDlet.display.getCurrent() == shown.form);
        form.nameField.setString("Zed");
        form.commandAction(form.okCommand, form.form);
        assertTrue(Game.screen() instanceof MenuScreen);
        // The lost game's score ranks last here, so the name lands in row 4, the fifth and final
        // row.
        assertEquals("Zed", table()[4][1]);
        // the same name again asks before the old record is overwritten
        form = new NameEntryForm(false, 9);
        form.nameField.setString("Zed");
        form.commandAction(form.okCommand, form.form);
        Game.waitFor(() -> GameMIDlet.display.getCurrent() instanceof Alert);
        // After the overwrite, the record for Zed holds score 9 and stands in the first row.
        form.commandAction(form.overwriteCommand, form.confirmAlert);
        assertEquals("Zed", table()[0][1]);
        assertEquals("9", table()[0][2]);
        // cancel leaves the table alone
        form = new NameEntryForm(false, 50);
        form.nameField.setString("Max");
        form.commandAction(form.cancelCommand, form.form);
        assertTrue(Game.screen() instanceof MenuScreen);
        assertFalse("Max".equals(table()[0][1]));
    }

    @Test
    public void lastLifeLostToADropTargetAlsoEndsInTheResults() throws Exception {
        GameScene scene = lastLife();
        // This target always collides and deals 5 damage, so the first collision check ends the
        // ship; every other method does nothing.
        GameScene.dropList.addElement(new Target() {
            public void update() {}
            public void draw(Graphics g) {}
            public boolean canCollide() { return true; }
            public boolean intersects(int x, int y, int w, int h) { return true; }
            public void setDestroyed(boolean destroyed) {}
            public int getDamage() { return 5; }
            public boolean isDestroyed() { return false; }
            public int[] getHitbox() { return new int[] {0, 0, 0, 0}; }
        });
        // The same failed flag and result board must follow when damage comes from dropList
        // instead of bulletList.
        Game.playUntil(scene, () -> (Boolean) Game.field(scene, "failed"));
        Game.playUntil(scene, () -> Game.screen() instanceof ResultScene);
    }

    @Test
    public void shipLostInTheNextStageShakesThatStage() throws Exception {
        GameScene first = Game.stage(1, 0);
        while ((Boolean) Game.field(first, "transitionIn")) {
            Game.frames(first, 1);
        }
        // Frame 2500 ends the stage, the same step StagePlayTest uses to reach finishedWave.
        GameScene.frameCounter = 2500;
        // layout code 12 has no story page: the canvas loop runs the next stage at once
        Game.waitFor(() -> {
            // Until a screen is set, the finished stage is stepped by hand; a screen appears once
            // the next stage has been started.
            Game.frames(first, 1);
            return Game.screen() != null;
        });
        Game.waitFor(() -> Game.screen() instanceof GameScene && !(Boolean) Game.field(Game.screen(), "loading"));
        GameScene scene = (GameScene) Game.screen();
        PlayerShip ship = Game.ship(scene);
        // From here the canvas loop runs the new scene, so the test only watches its fields
        // instead of stepping frames.
        Game.waitFor(() -> !(Boolean) Game.field(scene, "transitionIn") && !ship.isEntering() && !(Boolean) Game.field(ship, "flashing"));
        ((Skill[]) Game.field(ship, "skills"))[1].setValue(5);
        int[] box = ship.getHitbox();
        GameScene.bulletList.addElement(new Bullet(box[0], box[1], 0, 0, (byte) 2));
        Game.waitFor(() -> (Boolean) Game.field(scene, "shakeRequested"));
        assertTrue(ship.isDead());
        // The shake request must land on the scene that owns the ship, and not on the earlier
        // stage that is still referenced here.
        assertFalse((Boolean) Game.field(first, "shakeRequested"));
        // Leaves no screen current, so this stage does not carry over into later tests.
        GameCanvas.setScreen(null);
    }
}

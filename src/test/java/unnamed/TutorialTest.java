package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * 开始游戏 opens the tutorial; it runs to its end, and can be skipped only once completed.
 */
public class TutorialTest {

    private GameScene openTutorial() throws Exception {
        Game.toMenu();
        // levelScores[0] at 0 marks the tutorial as not completed, which the skip test depends on.
        GameAssets.levelScores[0] = 0;
        // A newly built menu is shown so that FIRE acts on it from its starting state.
        GameCanvas.setScreen(new MenuScreen());
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        GameScene tutorial = (GameScene) Game.screen();
        // The tutorial's script fields are read only after loading ends.
        Game.waitFor(() -> !(Boolean) Game.field(tutorial, "loading"));
        return tutorial;
    }

    private void waitCondition(GameScene tutorial, int condition) throws InterruptedException {
        Game.waitFor(() -> (Byte) Game.field(tutorial, "scriptCondition") == condition);
    }

    @Test
    public void tutorialRunsToTheCharacterChoice() throws Exception {
        GameScene tutorial = openTutorial();
        Actor boss = (Actor) Game.field(tutorial, "activeEffect");
        assertTrue(GameScene.effectList.contains(boss));
        // the ship and the boss come in, then each health mark moves the fight on
        waitCondition(tutorial, 8);
        assertEquals(20, boss.getY());
        Game.waitFor(() -> !(Boolean) Game.field(tutorial, "transitionIn"));
        int[] marks = {9, 10, 13, 12};
        int[] health = {79, 69, 39, 19};
        for (int i = 0; i < marks.length; i++) {
            // Health is set just below each mark: 79, 69, 39 and 19 percent of the maximum.
            boss.health = boss.getMaxHealth() * health[i] / 100;
            // Condition 12 is not waited for; reaching the character choice below stands for it.
            if (marks[i] != 12) {
                waitCondition(tutorial, marks[i]);
            }
        }
        // condition 12 blew the boss up; the wipe ends the tutorial
        Game.waitFor(() -> Game.screen() instanceof ChooseScreen);
        // Finishing the tutorial records it as completed in levelScores[0].
        assertEquals(1, GameAssets.levelScores[0]);
    }

    @Test
    public void skipIsRefusedUntilTheTutorialWasCompleted() throws Exception {
        GameScene tutorial = openTutorial();
        // The skip key is refused while levelScores[0] is 0, so the tutorial stays on screen.
        Game.press(-22);
        assertTrue(Game.screen() == tutorial);
        GameAssets.levelScores[0] = 1;
        Game.press(-22);
        Game.waitFor(() -> Game.screen() instanceof ChooseScreen);
    }
}

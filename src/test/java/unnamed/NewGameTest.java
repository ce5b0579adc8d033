package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * 开始游戏 up to the first stage: character choice, stage select and the story page.
 */
public class NewGameTest {

    @Test
    public void chosenCharacterGoesThroughTheStoryIntoItsFirstStage() throws Exception {
        Game.toMenu();
        // A new menu starts at its first item, whatever a test before left selected.
        GameCanvas.setScreen(new MenuScreen());
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        // the tutorial opens first; once completed the right soft key skips it
        GameScene tutorial = (GameScene) Game.screen();
        // Marking the tutorial as done lets the right soft key skip it.
        GameAssets.levelScores[0] = 1;
        Game.waitFor(() -> !(Boolean) Game.field(tutorial, "loading"));
        Game.press(-22);
        Game.waitFor(() -> Game.screen() instanceof ChooseScreen);
        Screen choose = Game.screen();
        // The choose screen runs past its first frames before its portrait is taken.
        Game.waitFor(() -> GameScene.frameCounter > 20);
        Object portrait = Game.field(choose, "portrait");
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        assertEquals((byte) 1, Game.field(choose, "selected"));
        // Moving the selection puts a different portrait object in place.
        assertNotSame(portrait, Game.field(choose, "portrait"));
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        // nothing saved for this character: the stage select goes straight to the story
        Game.waitFor(() -> Game.screen() instanceof StorySlide);
        assertTrue(((StorySlide) Game.screen()).currentSprite != null);
        Game.press(-22);
        Game.waitFor(() -> Game.screen() instanceof GameScene);
        GameScene scene = (GameScene) Game.screen();
        // Character 1's first stage is code 11.
        assertEquals(11, scene.getStageCode());
        Game.waitFor(() -> !(Boolean) Game.field(scene, "loading"));
        assertTrue(GameAssets.mainBackground != null);
    }

    @Test
    public void stageSelectOffersTheSavedStagesOfThatCharacter() throws Exception {
        Game.toMenu();
        // Saving index 3 for character 2 makes the stages up to it selectable.
        GameAssets.saveScore(2, (byte) 3);
        StageSelect select = new StageSelect(2);
        GameCanvas.setScreen(select);
        // character 2 starts on code 31: row 2, column 0 of the label glyphs
        assertEquals(2, Game.field(select, "row"));
        assertEquals(0, Game.field(select, "column"));
        Game.press(Canvas.KEY_NUM4);
        // wrapped to the last stage reached, index 3: code 11
        assertEquals(3, Game.field(select, "selection"));
        assertEquals(0, Game.field(select, "row"));
        Game.press(Canvas.KEY_NUM5);
        Game.waitFor(() -> Game.screen() instanceof StorySlide);
        Game.press(-22);
        Game.waitFor(() -> Game.screen() instanceof GameScene);
        // stageIndex is static and holds the chosen stage.
        assertEquals(3, GameScene.stageIndex);
        assertEquals(11, ((GameScene) Game.screen()).getStageCode());
    }
}

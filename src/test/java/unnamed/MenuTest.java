/*
 * Opens each main-menu item as a player would, from a new MenuScreen set on the canvas before
 * every test. An item is reached by pressing right the matching number of times and then FIRE.
 * back() uses the right soft key and waits for this same menu object to return. High scores are
 * seeded straight into the record store as "name;score" text. Help and about pages are checked
 * through their line and page fields. Music and touch input are checked through the fields they
 * change.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import game.GameMIDlet;

/**
 * The main menu's items, opened through the real screens as a player would.
 */
public class MenuTest {
    /**
     * back() compares against this exact instance, so any screen it returns to must bring back
     * this object and not a new menu.
     */
    private MenuScreen menu;

    @Before
    public void toMenu() throws Exception {
        Game.toMenu();
        menu = new MenuScreen();
        GameCanvas.setScreen(menu);
    }

    /** Moves right to the item and opens it with the select key. */
    private void open(int item) throws InterruptedException {
        // Items count from 0: 1 is the high scores, 2 help, 3 music and 4 about.
        for (int i = 0; i < item; i++) {
            Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        }
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
    }

    private void back() throws InterruptedException {
        // -22 is the right soft key, which each screen here treats as back.
        Game.press(-22);
        Game.waitFor(() -> Game.screen() == menu);
    }

    @Test
    public void highScoresListTheBestFiveHighestFirst() throws Exception {
        // Records are UTF-8 "name;score" strings, added to whatever the store already holds.
        RecordStore store = RecordStore.openRecordStore("phoenixDancesOrder", true);
        byte[] a = "Ann;50".getBytes("UTF-8");
        byte[] b = "Bob;70".getBytes("UTF-8");
        store.addRecord(a, 0, a.length);
        store.addRecord(b, 0, b.length);
        store.closeRecordStore();
        open(1);
        Screen scores = Game.screen();
        assertTrue(scores instanceof HighScoreScreen);
        String[][] rows = (String[][]) Game.field(scores, "records");
        // Rows are sorted by score, highest first, and each row starts with its rank as text.
        assertArrayEquals(new String[] {"1", "Bob", "70"}, rows[0]);
        assertArrayEquals(new String[] {"2", "Ann", "50"}, rows[1]);
        // A row with no record shows a score of "0".
        assertEquals("0", rows[4][2]);
        back();
    }

    @Test
    public void helpPagesTurnWithinTheText() throws Exception {
        open(2);
        Screen help = Game.screen();
        assertTrue(help instanceof HelpScreen);
        // The pause gives the screen time to split its text into lines before the fields are read.
        Thread.sleep(100);
        int lines = ((String[]) Game.field(help, "lines")).length;
        byte firstEnd = (Byte) Game.field(help, "endLine");
        // The first page ends before the last line, so there is a second page to turn to.
        assertTrue(firstEnd > 0 && firstEnd < lines);
        // Key 6 turns the page: scrollLine takes the old endLine, and endLine becomes the line
        // count, stored as a byte.
        Game.press(Canvas.KEY_NUM6);
        assertEquals(firstEnd, Game.field(help, "scrollLine"));
        assertEquals((byte) lines, Game.field(help, "endLine"));
        // the last page turns no further, and the first page no further back
        Game.press(Canvas.KEY_NUM6);
        assertEquals(firstEnd, Game.field(help, "scrollLine"));
        Game.press(Canvas.KEY_NUM4);
        assertEquals((byte) 0, Game.field(help, "scrollLine"));
        Game.press(Canvas.KEY_NUM4);
        assertEquals((byte) 0, Game.field(help, "scrollLine"));
        back();
    }

    @Test
    public void aboutShowsTheContactPage() throws Exception {
        open(4);
        Screen about = Game.screen();
        assertTrue((Boolean) Game.field(about, "showContact"));
        Thread.sleep(100);
        // On the contact page the whole text fits at once, so endLine equals the number of lines.
        assertEquals((byte) ((String[]) Game.field(about, "lines")).length, Game.field(about, "endLine"));
        back();
    }

    @Test
    public void musicSettingHoldsIntoTheStage() throws Exception {
        open(3);
        assertTrue(Game.screen() instanceof MusicMenu);
        // Leaving the music menu with the left soft key turns music on, with track 0 playing on
        // the menu.
        Game.press(-21);
        Game.waitFor(() -> Game.screen() == menu);
        assertTrue(GameCanvas.musicRunning);
        assertEquals(0, MusicMenu.currentTrack);
        // Showing a stage switches the track to 1 while music is on.
        GameCanvas.setScreen(new GameScene(0, 0, null));
        assertEquals(1, MusicMenu.currentTrack);
        GameCanvas.setScreen(menu);
        // The menu still has the music item selected, so FIRE opens it again; leaving with the
        // right soft key turns music off.
        Game.press(GameMIDlet.gameCanvas.getKeyCode(Canvas.FIRE));
        back();
        assertFalse(GameCanvas.musicRunning);
    }

    @Test
    public void touchActsAsSoftAndNumberKeys() throws Exception {
        // the middle right cell is key 6: the next item
        Game.tap(200, 140);
        assertEquals(1, Game.field(menu, "selectedIndex"));
        // bottom left corner is the left soft key: open it
        Game.tap(10, 300);
        assertTrue(Game.screen() instanceof HighScoreScreen);
        // bottom right corner is the right soft key: back
        Game.tap(230, 300);
        Game.waitFor(() -> Game.screen() == menu);
    }
}

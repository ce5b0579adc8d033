package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The score table from an emptied store: names join it until it holds five, then a score takes
 * the fifth place only when it is not lower. A class of its own, since it empties the store.
 */
public class ScoreTableTest {

    private String[][] table() {
        return (String[][]) Game.field(new HighScoreScreen(null), "records");
    }

    private void enter(String name, long score) {
        NameEntryForm form = new NameEntryForm(false, score);
        form.nameField.setString(name);
        form.commandAction(form.okCommand, form.form);
    }

    @Test
    public void namesJoinUntilFiveThenOnlyABetterScoreTakesTheFifth() throws Exception {
        Game.toMenu();
        RecordStore store = RecordStore.openRecordStore("phoenixDancesOrder", true);
        // Every record is deleted, so the table starts empty whatever other tests saved.
        RecordEnumeration all = store.enumerateRecords(null, null, false);
        while (all.hasNextElement()) {
            store.deleteRecord(all.nextRecordId());
        }
        store.closeRecordStore();
        // an empty table and a short one are drawn
        Graphics g = Image.createImage(240, 320).getGraphics();
        new HighScoreScreen(null).draw(g);
        enter("Ann", 30);
        assertArrayEquals(new String[] {"1", "Ann", "30"}, table()[0]);
        // Unfilled rows are null, not blank.
        assertNull(table()[1][0]);
        new HighScoreScreen(null).draw(g);
        enter("Bob", 50);
        enter("Cy", 10);
        enter("Di", 40);
        enter("Ed", 20);
        // With five names, Low's 5 is below the fifth place's 10 and is dropped. Fay's 60 then
        // pushes out Cy, the lowest.
        enter("Low", 5);
        enter("Fay", 60);
        String names = "";
        for (int i = 0; i < 5; i++) {
            names += table()[i][1] + " ";
        }
        assertEquals("Fay Bob Di Ann Ed ", names);
    }
}

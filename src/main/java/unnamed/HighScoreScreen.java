/*
 * High-score table. The constructor reads records of the form name;score from the RecordStore
 * phoenixDancesOrder, sorted by this class's compare, and keeps at most five rows of rank, name
 * and score strings. draw lays them out in three columns under a header, or shows a placeholder
 * caption when there are none. update returns to the given screen on key bit 0x10000.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen implements RecordComparator,Screen
{
	private String[][] records = null;
	private Screen backScreen;
	private Image background = ImageLoader.load("/back.png");
	public HighScoreScreen(Screen screen) {
		backScreen = screen;
		records = new String[5][3];
		try {
			RecordStore recordstore = RecordStore.openRecordStore("phoenixDancesOrder", true);
			int index = 0;
			// The local records shadows the field, so rows go to this.records. Any failure,
			// including a score that parseLong rejects, is swallowed and keeps the rows read so
			// far.
			RecordEnumeration records = recordstore.enumerateRecords(null, this, false);
			while (records.hasNextElement()) {
				int recordid = records.nextRecordId();
				String record = new String(recordstore.getRecord(recordid), "UTF-8");
				// Splits at the last ';', so a name may itself contain ';'.
				int semic = record.lastIndexOf(';');
				String name = record.substring(0, semic);
				String score = record.substring(semic + 1);
				this.records[index][0] = "" + (index + 1);
				this.records[index][1] = name;
				this.records[index][2] = score;
				// Stops after the fifth row, matching the five-row array.
				if (++index > 4) {
					break;
				}
				
			}
			recordstore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public void draw(Graphics g) {
		int width = GameAssets.screenWidth;
		int height = GameAssets.screenHeight;
		g.setColor(0x55acde);
		Font font = g.getFont();
		int captionHeight = font.getHeight();
		String caption = "\u82f1\u96c4";
		int captionWidth = font.stringWidth(caption);
		g.drawString(caption, (width - captionWidth) >> 1, (height >> 1)
				-                4 * captionHeight / 4 * 3, 0);
		caption = "\u6392\u540d";
		g.drawString(caption, (width >> 1) - (captionWidth << 1), (height >> 1)
				-                4 * captionHeight / 4 * 3, 0);
		caption = "\u6210\u7ee9";
		g.drawString(caption, (width >> 1) + captionWidth, (height >> 1)
				-                4 * captionHeight / 4 * 3, 0);
		int rankWidth = captionWidth;
		if (records != null && records[0][0] != null) {
			int recordcount = records.length;
			// Stops at the first empty row. Row i sits at centre + (i - 2) * h, so five rows span
			// -2h to +2h.
			for (int i = 0; i < recordcount && records[i][0] != null; i++) {
				int sw = font.stringWidth(records[i][0]);
				// Rank is centred under the left header caption and score under the right one,
				// both using the middle caption's width.
				g.drawString(records[i][0],
						(width >> 1) - (rankWidth << 1) + (rankWidth >> 1) - (sw >> 1),
						(height >> 1) + (i - 2) * captionHeight, 0);
				sw = font.stringWidth(records[i][1]);
				g.drawString(records[i][1], (width - sw) >> 1, (height >> 1)
						+ (i - 2) * captionHeight, 0);
				sw = font.stringWidth(records[i][2]);
				g.drawString(records[i][2],
						(width >> 1) + rankWidth + (rankWidth >> 1) - (sw >> 1),
						(height >> 1) + (i - 2) * captionHeight, 0);
			}
		} else {
			caption = "\u5c1a   \u65e0   \u8bb0   \u5f55";
			g.drawString(caption, (width
					- font.stringWidth(caption)) >> 1, (height >> 1) - 2 * captionHeight, 0);
		}
		g.drawImage(background, GameAssets.screenWidth - 17, GameAssets.screenHeight - 17, 20);
	}

	public void update() {
		if ((GameCanvas.pressedKeys & 0x10000) != 0) {
			records = null;
			background = null;
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(backScreen);
			return;
		}


	}

	/**
	 * Orders by the number after the last ';', largest first: returning 1 when d1 < d2 makes data1
	 * follow data2. Decodes with the platform default charset, not the constructor's UTF-8.
	 */
	public int compare(byte data1[], byte data2[]) {
		long d1,d2;
		int result;
		String record1 = new String(data1);
		String record2 = new String(data2);
		int semic = record1.lastIndexOf(';');
		record1 = record1.substring(semic+1, record1.length());
		semic = record2.lastIndexOf(';');
		record2 = record2.substring(semic+1, record2.length());
		d1 = Long.parseLong(record1.trim());
		d2 = Long.parseLong(record2.trim());
		if (d1 < d2) {
			result = 1;
		} else if (d1 > d2) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}
}

/*
 * Full-screen quit prompt drawn in white on black: the question lines are centred as a block, the
 * yes label sits bottom-left and the no label bottom-right, and update either swaps back to the
 * stored parent or stops the canvas.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Asks whether to quit. Bit 0x10000 returns to the parent screen and bit 0x8000 stops the canvas
 * loop, which then ends the MIDlet.
 * Layout assumes a 240x320 display.
 */
public class ExitConfirmScreen implements Screen
{

	private String yesLabel;
	private String noLabel;
	private Screen parent;
	private String[] questionLines;

	public ExitConfirmScreen(Screen parent) {
		yesLabel = "\u662f";
		noLabel = "\u5426";
		questionLines = new String[]{
			"\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f"
		};
		this.parent = parent;
	}

	public void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		Font font = g.getFont();
		g.setColor(0xffffff);
		int lineHeight = g.getFont().getHeight() + 3;
		// Centres the block vertically: one line with a 16 px font gives lineHeight 19 and startY
		// (320 - 19) / 2 = 150.
		int startY = (320 - lineHeight * questionLines.length) / 2;
		drawLines(g, questionLines, startY, lineHeight);
		g.setColor(0xffffff);
		g.drawString(yesLabel, 0, 320 - font.getHeight(), 0);
		// Right-aligned by subtracting its measured width from 240.
		g.drawString(noLabel, 240 - font.stringWidth(noLabel), 320 - font.getHeight(), 0);
	}

	public void update() {
		if ((GameCanvas.pressedKeys & 0x10000) != 0) {
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(parent);
		}
		// Tested independently of the first check, so both actions can run in one update.
		if ((GameCanvas.pressedKeys & 0x8000) != 0) {
			GameMIDlet.gameCanvas.stop();
		}
	}

	private void drawLines(Graphics g, String[] strings, int startY, int lineHeight) {
		Font font = g.getFont();
		for (int i = 0; i < strings.length; i++) {
			g.drawString(strings[i], (240 - font.stringWidth(strings[i])) / 2, startY + i * lineHeight, 0);
		}

	}
}

/*
 * The start menu shows one item at a time on a banner, between two arrows that pulse in and out.
 * update moves the selection with wraparound and, on a confirm key, switches GameCanvas to the
 * screen for that item. drawOutlined is a shared helper that draws text with a one-pixel outline.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {
	/**
	 * Order must match the case numbers in activateSelected.
	 */
	public static String[] menuItems = { "开始游戏", "排行榜", "游戏帮助", "游戏设置", "关于", "更多游戏", "退出游戏" };
	public static String[] pauseMenuItems = { "游戏帮助", "游戏设置", "关于", "返回游戏", "返回主菜单" };
	private int itemCount = 0;
	public static Image titleImage = ImageLoader.load("/start.png");
	private Image bannerImage;
	private Image arrowImage;
	private int selectedIndex = 0;
	private int arrowOffset = 0;
	private long lastBlinkTime;
	private byte state = 0;

	public MenuScreen() {
		bannerImage = ImageLoader.load("/UIstarts.png");
		arrowImage = ImageLoader.load("/arrows.png");
		itemCount = menuItems.length;
		state = 0;
	}

	public void draw(Graphics graphics) {
		if (state == 0) {
			// Every 250 timer units arrowOffset toggles between 0 and 2, moving both arrows 2
			// pixels toward the text and back.
			if (GameAssets.timerValue - lastBlinkTime - 250L > 0L) {
				lastBlinkTime = GameAssets.timerValue;
				if (arrowOffset == 0)
					arrowOffset = 2;
				else
					arrowOffset = 0;
			}
			graphics.drawImage(titleImage, 0, 0, 20);
			int x = GameAssets.screenWidth - bannerImage.getWidth() >> 1;
			int y = GameAssets.screenHeight - bannerImage.getHeight() - 2;
			graphics.drawImage(bannerImage, x, y, 20);
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x - 15 + arrowOffset, y + 5, 20);
			graphics.drawRegion(arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x - arrowOffset + 145, y + 5, 20);
			// Centres the text vertically in the banner; anchor 17 centres it horizontally on the
			// screen.
			int textY = y + (bannerImage.getHeight() - GameCanvas.fontHeight) / 2;
			drawOutlined(graphics, 226242, 4194303, menuItems[selectedIndex], GameAssets.screenWidth >> 1, textY, 17);
		}
	}

	public void update() {
		GameMIDlet.screenManager = null;
		if (state == 0) {
			// Up from the first item wraps to the last, and down from the last wraps to the first.
			if ((GameCanvas.pressedKeys & 0x1010) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = itemCount - 1;
			} else if ((GameCanvas.pressedKeys & 0x2040) != 0) {
				selectedIndex++;
				if (selectedIndex >= itemCount)
					selectedIndex = 0;
			} else if ((GameCanvas.pressedKeys & 0x4020) != 0 || (GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x8000) != 0)
				activateSelected();
		}
		GameCanvas.pressedKeys = 0;
	}

	private void activateSelected() {
		// Cases 0 to 3 clear the current screen before setting the next one. Every screen opened
		// here other than the game gets this menu as its parent, and item 5 ends the MIDlet.
		switch (selectedIndex) {
		case 0:
			GameCanvas.setScreen(null);
			arrowImage = null;
			GameCanvas.setScreen(new GameScene());
			break;
		case 1:
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new HighScoreScreen(this));
			break;
		case 2:
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new HelpScreen(this, false));
			break;
		case 3:
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new MusicMenu(this));
			break;
		case 4:
			GameCanvas.setScreen(new HelpScreen(this, true));
			break;
		case 5:
			openUrl("http://wap.moregames.example");
			break;
		case 6:
			GameCanvas.setScreen(new ExitConfirmScreen(this));
		}
	}

	// Hands the URL to the platform, then quits the MIDlet either way
	private void openUrl(String s) {
		try {
			GameMIDlet.instance.platformRequest(s);
		} catch (Exception e) {
		}
		GameMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Draws s in outlineColor shifted one pixel left, right, down and up, then in fillColor on
	 * top. The more-games label is filled red instead, and a null string draws nothing.
	 */
	public static void drawOutlined(Graphics graphics, int outlineColor, int fillColor, String s, int x, int y, int anchor) {
		if (s == null)
			return;
		graphics.setColor(outlineColor);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		if (s.equals("更多游戏"))
			graphics.setColor(0xff0000);
		else
			graphics.setColor(fillColor);
		graphics.drawString(s, x, y, anchor);
	}
}

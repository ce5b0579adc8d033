/*
 * Plays a start-up sequence on a fixed 240x320 full-screen canvas, then hands the display back to
 * the screen it was given. The constructor loads the images and the music player, makes the canvas
 * current and starts a thread. That thread's run method steps through three phases: a splash held
 * for two seconds, a sound prompt polled until keyPressed answers it, and a frame-table animation
 * drawn by drawSequence. The phase flags splash, askSound and showing are shared by that thread,
 * keyPressed and paint, and each is cleared once to move on. When run ends, the previous screen is
 * restored, images and player are released, and the sound choice is copied to
 * GameCanvas.musicRunning.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * 启动动画界面，功能包括：开机Logo、是否打开游戏音效提示及Logo动画
 * 动画结束后返回前一个界面并释放资源
 */
public class LogoCanvas extends Canvas implements Runnable {
	/**
	 * Taken from the overridden getWidth and getHeight, so always 240 by 320 whatever the real
	 * screen size.
	 */
	private int width; // 界面宽(X)
	private int height; // 界面高(Y)

	private MIDlet midlet;
	/**
	 * Made current again when run finishes; if it is null the canvas stays on screen and
	 * releaseResources is never called.
	 */
	private Displayable returnScreen; // 接收并返回前一个界面

	public boolean soundOn = false; // 是否开启游戏声音
	public boolean showing = true; // 是否播放Logo动画
	public boolean splash = true; // 是否显示开机Logo
	// 若开机Logo显示中，则停留两秒，两种动画显示后，转到下一个界面:
	public boolean askSound = true; // 是否显示询问是否开音效界面
	private Image logoImage; // 开机Logo图片
	private Image soundAskImage; // 是否开音效图片
	private volatile Thread thread;

	/**
	 * Zero means no frame has been timed yet, so run only records the time on the first pass.
	 */
	public long lastFrameTime = 0; // 上一帧动画图片绘制的时间计数，用于动画播放节奏的调整
	public static int frameDelayMs = 40; // 每帧动画延时时间

	private Image logo51Image = null;
	private Image logo52Image = null;
	public Player music;
	private Image background = null;
	private Image[] digitImages; // 动画图片 /logo0.png ~ /logo5.png
	public static int frameIndex = 0; // 当前帧的索引基值(数组下标)

	// 三列图片的横坐标
	public int[] columnX = { 67, 120, 172 };
	public int[] yOffsets = { 16, 14, 5, 1, -3, -2, 2 }; // 图片垂直偏移量数组
	public int[] arcOffsets = { 16, 12, 2, -8, -12 };
	/**
	 * drawSequence compares the offsets in frames against rowOffsets at draw time, while frames
	 * copied these values when built; field initializers run in order, so these arrays must stay
	 * declared above frames and must not change later.
	 */
	public int[] rowOffsets = { 18, 15, -2, 0 };
	public int startY = 72;

	/*
	 * 动画帧数据：每帧依次为三列的(图片索引, 垂直偏移)，第7项为该帧持续时间(毫秒)。
	 * 图片索引为-1时该列不绘制；为3、4时分别画在第1列、第3列的位置；
	 * 为5时根据垂直偏移绘制logo51、logo5或logo52图片。
	 */
	public int[][] frames = { { 2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 1000 },
		{ 2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], frameDelayMs },
		{ 2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], frameDelayMs }, { 2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], frameDelayMs, 2 }, { -1, rowOffsets[0], -1, rowOffsets[0], -1, rowOffsets[0], frameDelayMs },
		{ -1, rowOffsets[0], 5, rowOffsets[0], -1, rowOffsets[0], frameDelayMs },
		{ -1, rowOffsets[0], 5, rowOffsets[1], -1, rowOffsets[0], frameDelayMs }, { -1, rowOffsets[0], 5, rowOffsets[2], -1, rowOffsets[0], frameDelayMs }, { -1, rowOffsets[0], 5, rowOffsets[3], -1, rowOffsets[0], frameDelayMs }, { -1, rowOffsets[0], 5, rowOffsets[0], -1, rowOffsets[0], frameDelayMs }, { -1, rowOffsets[0], 5, rowOffsets[1], 5, rowOffsets[0], frameDelayMs, 1 },
		{ -1, rowOffsets[0], 5, rowOffsets[2], 5, rowOffsets[1], frameDelayMs }, { 5, rowOffsets[0], 5, rowOffsets[3], 5, rowOffsets[2], frameDelayMs }, { 5, rowOffsets[1], 5, rowOffsets[0], 5, rowOffsets[3], frameDelayMs },
		{ 5, rowOffsets[2], 5, rowOffsets[1], 5, rowOffsets[0], frameDelayMs }, { 5, rowOffsets[3], 5, rowOffsets[2], 5, rowOffsets[1], frameDelayMs }, { 5, rowOffsets[0], 5, rowOffsets[3], 5, rowOffsets[2], frameDelayMs }, { 5, rowOffsets[1], 5, rowOffsets[0], 5, rowOffsets[3], frameDelayMs },
		{ 5, rowOffsets[2], 2, yOffsets[0], 5, rowOffsets[0], frameDelayMs },
		{ 5, rowOffsets[3], 2, yOffsets[1], 5, rowOffsets[1], frameDelayMs }, { 5, rowOffsets[0], 2, yOffsets[2], 5, rowOffsets[2], frameDelayMs }, { 5, rowOffsets[1], 2, yOffsets[3], 5, rowOffsets[3], frameDelayMs },
		{ 5, rowOffsets[2], 2, yOffsets[4], 5, rowOffsets[0], frameDelayMs }, { 5, rowOffsets[3], 2, yOffsets[5], 5, rowOffsets[1], frameDelayMs }, { 3, yOffsets[0], 2, yOffsets[6], 5, rowOffsets[2], frameDelayMs },
		{ 3, yOffsets[1], 2, yOffsets[6], 5, rowOffsets[3], frameDelayMs },
				{ 3, yOffsets[2], 2, yOffsets[6], 5, rowOffsets[0], frameDelayMs },
				{ 3, yOffsets[3], 2, yOffsets[6], 5, rowOffsets[1], frameDelayMs },
				{ 3, yOffsets[4], 2, yOffsets[6], 5, rowOffsets[2], frameDelayMs },
				{ 3, yOffsets[5], 2, yOffsets[6], 5, rowOffsets[3], frameDelayMs },
		{ 4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], frameDelayMs },
				{ 4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], frameDelayMs },
				{ 4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], frameDelayMs },
				{ 4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000 } };

	public LogoCanvas(MIDlet gameMIDlet, Displayable returnScreen) {
		setFullScreenMode(true);
		this.midlet = gameMIDlet;
		this.returnScreen = returnScreen;

		width = getWidth();
		height = getHeight();

		loadImages();
		initSound();
		Display.getDisplay(midlet).setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Only answers while the sound prompt is up, after the splash. Clearing askSound ends the 200
	 * ms polling loop in run, which then starts the animation; any other key leaves the prompt up.
	 */
	public void keyPressed(int keyCode) {
		int k = mapKey(keyCode);
		if (askSound && !splash) {
			switch (k) {
			case 21:
			case Canvas.FIRE:
				soundOn = true;
				showing = true;
				askSound = false;
				break;
			case 22:
				soundOn = false;
				showing = true;
				askSound = false;
				break;
			default:
				break;
			}
		}
	}

	private int mapKey(int keyCode) // 数字键及#、*键返回原键值，键值21/22取绝对值，其余转为游戏动作
	{
		// For example keyCode -22 gives 22 and the '5' key (53) stays 53; digits, '#' and '*'
		// never equal 21 or 22, so they cannot trigger the sound choice.
		int result = keyCode >= '0' && keyCode <= '9'
				|| keyCode == Canvas.KEY_POUND
				|| keyCode == Canvas.KEY_STAR ? keyCode
				: Math.abs(keyCode) == 21
						|| Math.abs(keyCode) == 22 ? Math.abs(keyCode)
						: super.getGameAction(keyCode);
		return result;
	}

	public int getWidth() {
		return 240;
	}

	public int getHeight() {
		return 320;
	}

	/**
	 * Each branch clears to black first, so nothing from the previous phase shows through; the
	 * phases run splash, sound prompt, animation, then blank.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		if (splash) {
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			g.drawImage(logoImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		} else if (askSound) {
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			g.drawImage(logoImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
			g.drawImage(soundAskImage, (width - soundAskImage.getWidth()) / 2,
					height, Graphics.LEFT | Graphics.BOTTOM);
		}
		else if (showing) {
			g.setColor(0x000000);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			drawSequence(g);
		} else {
			g.setColor(0x000000);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		}
	}

	/**
	 * Only drops the reference; it does not interrupt anything, and run is already finishing when
	 * this is called.
	 */
	private synchronized void stopThread() {
		if (thread != null)
			thread = null;
	}

	public void run() {
		try {
			// splash starts true, so this runs once per canvas; serviceRepaints forces the logo
			// onto the screen before the two-second wait.
			if (splash) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000);
				splash = false;
			}

			while (askSound) {
				repaint();
				serviceRepaints();
				Thread.sleep(200);
			}
			while (showing) {
				// The sound choice is known by the first frame, so here the music either starts or
				// the player is closed.
				if (frameIndex == 0) {
					updateSound();
				}

				repaint();
				serviceRepaints();
				// Column 6 is the row's hold time: 1000 ms for the first and last rows,
				// frameDelayMs for the others.
				Thread.sleep(frames[frameIndex][6]);
				frameIndex++;
				// 保证相邻两帧之间至少间隔frameDelayMs毫秒
				if (lastFrameTime == 0)
					lastFrameTime = System.currentTimeMillis();
				else {
					// Measures from the end of the previous frame's wait; only a gap under
					// frameDelayMs (40 ms) is topped up, e.g. a 30 ms gap sleeps 10 ms more.
					long currentTime = System.currentTimeMillis();
					long deltaTime = currentTime - lastFrameTime;
					if (deltaTime < frameDelayMs) {
						// 如果时间差小于帧延时，延时一段时间后再绘制动画下帧画面
						Thread.sleep(frameDelayMs - deltaTime);
					}
					lastFrameTime = System.currentTimeMillis();
				}

				// Checked after the increment, so the last row is drawn and held for its full time
				// before the loop ends.
				if (frameIndex >= frames.length) // 动画播放结束
				{
					showing = false;
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs after normal completion and after a swallowed exception, so a failure
			// mid-animation still hands the display back when returnScreen is set.
			stopThread();
			if (returnScreen != null) {
				Display.getDisplay(midlet).setCurrent(returnScreen);
				releaseResources();
			}
		}
		// Reached whenever run returns normally or an Exception was caught, passing the player's
		// on or off choice to the game.
		GameCanvas.musicRunning = soundOn;
	}

	/**
	 * A failure ends the remaining loads, so every image after the failing one stays null.
	 */
	private void loadImages() {
		try {
			logoImage = Image.createImage("/gameLogo.png");
			soundAskImage = Image.createImage("/soundAsk.png");
			background = Image.createImage("/logobg.png");
			digitImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				digitImages[i] = Image
						.createImage("/logo" + String.valueOf(i) + ".png");
			}
			logo51Image = Image.createImage("/logo51.png");
			logo52Image = Image.createImage("/logo52.png");
		} catch (java.lang.Exception ex) {
			System.out.println("there is a error when init");
		}
	}

	/**
	 * The player is realized but not started; updateSound decides later whether it plays, and
	 * music may stay null on failure, which both updateSound and releaseResources check.
	 */
	public void initSound() {
		try {
			music = Manager.createPlayer(
					LogoCanvas.class.getResourceAsStream("/sound1.mp3"),
					"audio/mpeg");
			music.realize();
			VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(60);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSound() {
		try {
			if (soundOn) {
				if (music != null)
					music.start();
			} else {
				if (music != null)
					music.close();
				music = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseResources() {
		logoImage = null;
		soundAskImage = null;
		background = null;
		digitImages = null;
		logo51Image = null;
		logo52Image = null;
		if (music != null)
			music.close();
		music = null;
	}

	public void drawSequence(Graphics g) { // 绘制Logo动画的当前帧
		int i;
		int startX, tmpY;
		g.drawImage(background, 0, 0, 0);
		// With h at 56, ordinary images are centred at y = offset + 156; frame 0 puts logo2 at
		// (67, 158) in column 0, since yOffsets[6] is 2.
		int h = 0;
		h += 56;
		for (i = 0; i < 3; i++) // 逐列绘制
		{
			if (frames[frameIndex][i * 2] != -1) // 索引为-1时该列不绘制
			{
				startX = columnX[i];
				if (frames[frameIndex][i * 2] == 3) // 索引3画在第1列位置
				{
					startX = columnX[0]; // 取得其X坐标
				} else if (frames[frameIndex][i * 2] == 4) // 索引4画在第3列位置
				{
					startX = columnX[2]; // 取得第3列的X坐标
				}
				// For index 5 the offset picks the image: 18 draws logo51 top-aligned at y 129, 15
				// draws logo5 centred at y 156, -2 draws logo52 at y 128, and 0 draws nothing in
				// that column.
				if (frames[frameIndex][i * 2] == 5) { // 索引5根据垂直偏移选择要绘制的图片
					int[] xOffset = { 0, -1, -1 }; // 水平偏移量
					if (frames[frameIndex][i * 2 + 1] == rowOffsets[0])
					{
						g.drawImage(logo51Image, startX + xOffset[i], h + 73,
								Graphics.TOP | Graphics.HCENTER);
					} else if (frames[frameIndex][i * 2 + 1] == rowOffsets[1]) {
						g.drawImage(digitImages[frames[frameIndex][i * 2]],
								startX, h + 100,
								Graphics.VCENTER | Graphics.HCENTER);
					} else if (frames[frameIndex][i * 2 + 1] == rowOffsets[2]) {
						g.drawImage(logo52Image, startX + xOffset[i], h + 72,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					tmpY = frames[frameIndex][i * 2 + 1] + 100; // 计算绘制时的y坐标
					g.drawImage(digitImages[frames[frameIndex][i * 2]], startX,
							tmpY + h, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
	}

}

/*
 * Asks the player whether to turn music on and also holds the static music controls for the game.
 * One key sets musicRunning and starts the current track looping, the other clears it and stops
 * the player. Either choice sets exiting, and the next draw renders the prompt once more and then
 * calls leave, which switches to the next screen. playMusic and stopMusic share the single player
 * in GameCanvas.music.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public class MusicMenu implements Screen {

	private Screen nextScreen = null;

	private boolean exiting = false;

	private boolean paused = false;

	private String musicPrompt = "是否开启音乐?";

	private String musicNote = "为了保证游戏的流畅";

	private String musicAdvice = "建议您关闭音乐";

	private Image backIcon = ImageLoader.loadImage("/back.png");

	private Image okIcon = ImageLoader.loadImage("/ok.png");

	public static int currentTrack=-1;

	/**
	 * Stops, deallocates and closes the shared player, then clears it so playMusic builds a fresh
	 * one; exceptions are only printed.
	 */
	public static void stopMusic() {
		if (GameCanvas.music == null)
			return;
		try {
			GameCanvas.music.stop();
			GameCanvas.music.deallocate();
			GameCanvas.music.close();
			GameCanvas.music = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void restartMusic() {
		playMusic(currentTrack,-1);
	}

	/**
	 * Does nothing but stop music while musicRunning is false. Otherwise it replaces any current
	 * player with one for "/midi" + track + ".mid", prefetches it, applies loopCount (-1 loops
	 * without end) and volume 50, then starts it.
	 */
	public static void playMusic(int track, int loopCount) {
		InputStream is = null;
		try {
			if (!GameCanvas.musicRunning) {
				stopMusic();
				return;
			}
			if (GameCanvas.music != null) {
				stopMusic();
			}
			is = MusicMenu.class.getResourceAsStream(
					"/midi" + track + ".mid");
			// A missing resource ends the call quietly; with currentTrack still -1 the name is
			// /midi-1.mid.
			if (is == null) {
				return;
			}
			GameCanvas.music = Manager.createPlayer(is, "audio/midi");
			GameCanvas.music.prefetch();
			GameCanvas.music.setLoopCount(loopCount);
			VolumeControl vc = (VolumeControl) GameCanvas.music.getControl(
					"VolumeControl");
			vc.setLevel(50);
			GameCanvas.music.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public MusicMenu(Screen nextScene) {
		this.nextScreen = nextScene;
	}

	public MusicMenu() {
	}

	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		if (paused) {
			Font f = g.getFont();
			String s = "暂停,按返回继续游戏";
			g.setColor(0x55ACDE);
			g.drawString(s, GameAssets.screenWidth - f.stringWidth(s) >> 1,
					GameAssets.screenHeight >> 1, Graphics.LEFT | Graphics.TOP);
			g.drawString("返回", 0, GameAssets.screenHeight - f.getHeight(), Graphics.LEFT | Graphics.TOP);
			return;
		} else {
			int y = GameAssets.screenHeight >> 1;
			int x = GameAssets.screenWidth >> 1;
			Font f = g.getFont();
			int h = f.getHeight();
			int tmp = f.stringWidth(musicPrompt) >> 1;
			g.setColor(0x55ACDE);
			g.drawString(musicPrompt, x - tmp, y - h, 0);
			tmp = f.stringWidth(musicNote) >> 1;
			g.drawString(musicNote, x - tmp, y, 0);
			tmp = f.stringWidth(musicAdvice) >> 1;
			g.drawString(musicAdvice, x - tmp, y + h, 0);
			g.drawImage(backIcon, GameAssets.screenWidth - 17,
					GameAssets.screenHeight - 17, Graphics.LEFT | Graphics.TOP);
			g.drawImage(okIcon, 0, GameAssets.screenHeight - 17, Graphics.LEFT
					| Graphics.TOP);
		}
		// Runs after the frame is drawn, so the prompt stays visible for the draw that follows the
		// key press.
		if (exiting) {
			leave();
		}
	}

	/**
	 * Drops its images and strings so they can be collected, then shows nextScreen, or a new
	 * MenuScreen when none was given. A NameEntryForm is set as the screen before showForm is
	 * called on it.
	 */
	private void leave() {
		okIcon = null;
		backIcon = null;
		musicPrompt = null;
		musicNote = null;
		musicAdvice = null;
		if (nextScreen == null) {
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new MenuScreen());
		} else {
			GameCanvas.setScreen(null);
			if(nextScreen instanceof NameEntryForm) {
				NameEntryForm form = (NameEntryForm) nextScreen;
				GameCanvas.setScreen(nextScreen);
				form.showForm();
			} else GameCanvas.setScreen(nextScreen);
		}
	}

	public void update() {
		if (paused) {
			if ((GameCanvas.pressedKeys & 0x8000) != 0) {
				if(GameCanvas.musicRunning) restartMusic();
				leave();
			}
			GameCanvas.pressedKeys = 0;
			return;
		}
		if (!exiting) {
			// Only the first choice counts: once exiting is set, later key presses are ignored
			// until leave runs.
			if ((GameCanvas.pressedKeys & 0x8000) != 0) {
				GameCanvas.musicRunning = true;
				playMusic(currentTrack,-1);
				exiting = true;
			} else if ((GameCanvas.pressedKeys & 0x10000) != 0) {
				if (GameCanvas.musicRunning) {
					GameCanvas.musicRunning = false;
					stopMusic();
				}
				exiting = true;
			}
		}
	}
}

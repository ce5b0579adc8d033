/*
 * Selection screen with three choices. update reads key bits to cycle the selected index, wrapping
 * between 0 and 2, rebuilding the Portrait and setting the PlayerShip kind each time, or to
 * confirm. draw renders the layered background, a scrolling strip, three icons and an animated
 * selector over the chosen icon, and advances GameScene.frameCounter, which drives both the
 * animation and the input delay. Confirming only sets finished; the next draw releases the images
 * and switches to StageSelect with the selected index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChooseScreen implements Screen{
	private byte selected;
	private boolean finished = false;
	private PlayerShip ship = new PlayerShip((byte) 0);
	private Portrait portrait;
	private byte frame = 0;
	public int x,y,width,height,scrollOffset;
	private Image choose1Image,choose2Image,choose3Image,choose4Image,talkFrameImage;
	private Image[] upImages;
	private Image chooseImage;

	public void animate() {
		// Advances the selector frame on every fourth frameCounter value, cycling 0, 1, 2.
		if (GameScene.frameCounter % 4 == 0) {
			frame += 1;
			if (frame >= 3)
				frame = 0;
		}
	}

	public ChooseScreen() {
		GameScene.frameCounter = 0;
		portrait = new Portrait(0);
		loadImages();
		resetLayout();
	}

	public void resetLayout() {
		// Reads choose3Image, so loadImages must run first, as the constructor does.
		x = (GameAssets.screenWidth - choose3Image.getWidth()) >> 1;
		y = 6;
		width = choose3Image.getWidth();
		height = choose3Image.getHeight();
		scrollOffset = 0;
	}

	public void scroll() {
		// Moves two pixels per update and wraps to 0 at the strip's height.
		scrollOffset += 2;
		if (scrollOffset >= height)
			scrollOffset = 0;
	}

	public void drawClipped(Graphics g) {
		int kx = g.getClipX();
		int ky = g.getClipY();
		int kw = g.getClipWidth();
		int kh = g.getClipHeight();
		g.setClip(x, y, width, height);
		// Draws the strip in two slices to wrap it: with height 100 and offset 30, rows 0 to 69 go
		// at y 38 and rows 70 to 99 go at y 8.
		g.drawRegion(choose3Image, 0, 0,
				width, height - scrollOffset, 0, x, 6 + 2 + scrollOffset, 20);
		g.drawRegion(choose3Image, 0, height - scrollOffset,
				width, scrollOffset, 0, x, 6 + 2, 20);
		// Restores the caller's clip so later drawing isn't confined to the strip.
		g.setClip(kx, ky, kw, kh);
	}

	public void draw(Graphics g) {
		if (finished) {
			GameCanvas.setScreen(null);
			portrait = null;
			choose1Image = null;
			choose2Image = null;
			choose3Image = null;
			choose4Image = null;
			talkFrameImage = null;
			chooseImage = null;
			upImages = null;
			GameCanvas.setScreen(new StageSelect(selected));
			return;
		}
		drawBackground(g);
		drawUpButtons(g);
		drawSelector(g);
		if (portrait != null) {
			portrait.draw(g, GameAssets.screenWidth / 2 - 20, GameAssets.screenHeight / 2 - 30);
		}
		GameScene.frameCounter ++;
	}

	public void update() {
		animate();
		scroll();
		if (portrait != null)
			portrait.update();
		byte inputDelay = 20;
		// Input is cleared and ignored until frameCounter reaches 20; frameCounter is advanced by
		// draw, not by update.
		if (GameScene.frameCounter < inputDelay) {
			GameCanvas.pressedKeys = 0;
			return;
		}
		if ((GameCanvas.pressedKeys & 0x1010) != 0) {
			selected--;
			// selected is a byte, so 0 minus 1 gives -1, which wraps to 2.
			if (selected < 0) {
				selected = 2;
			}
			portrait=null;
			portrait = new Portrait(selected);
			ship.setKind(selected);
		} else if ((GameCanvas.pressedKeys & 0x2040) != 0) {
			selected++;
			if (selected > 2) {
				selected = 0;
			}
			portrait=null;
			portrait = new Portrait(selected);
			ship.setKind(selected);
		} else if ((GameCanvas.pressedKeys & 0x4020) != 0|| (GameCanvas.pressedKeys & 0x8000) != 0) {
			finished = true;
			GameScene.frameCounter = 0;
		}
		// Keys are cleared after each update so one press moves the selection only once.
		GameCanvas.pressedKeys = 0;

	}

	private void loadImages() {
		if (choose1Image == null) {
			choose1Image = ImageLoader.load("/choose1.png");
		}
		if (choose2Image == null) {
			choose2Image = ImageLoader.load("/choose2.png");
		}
		if (choose3Image == null) {
			choose3Image = ImageLoader.load("/choose3.png");
		}
		if (choose4Image == null) {
			choose4Image = ImageLoader.load("/choose4.png");
		}
		if (talkFrameImage == null) {
			talkFrameImage = ImageLoader.load("/talkFrame.png");
		}
		if (upImages == null) {
			upImages = new Image[3];
			upImages[0] = ImageLoader.load("/up0.png");
			upImages[1] = ImageLoader.load("/up1.png");
			upImages[2] = ImageLoader.load("/up2.png");
		}
		if (chooseImage == null) {
			chooseImage = ImageLoader.load("/choose.png");
		}
	}

	public void drawBackground(Graphics g) {
		int offset = 0;
		g.drawImage(choose4Image, 6, 6, 20);
		drawClipped(g);
		// Anchor 20 is TOP | LEFT and 17 is TOP | HCENTER; images are painted back to front, with
		// choose1Image last.
		g.drawImage(choose2Image, GameAssets.screenWidth >> 1, 6 + talkFrameImage.getHeight() + offset, 17);
		g.drawImage(talkFrameImage, 0, 0, 20);
		g.drawImage(choose1Image, GameAssets.screenWidth >> 1, talkFrameImage.getHeight() + offset , Graphics.HCENTER | Graphics.VCENTER);
	}

	public void drawUpButtons(Graphics g) {
		g.drawImage(upImages[0], 8 + 10, 250, 20);
		g.drawImage(upImages[1], 8 + 10 + 74, 250, 20);
		g.drawImage(upImages[2], 8 + 10 + 148, 250, 20);
	}

	public void drawSelector(Graphics g) {
		// Draws cell frame * 76 of the 76-wide sheet at 8 + selected * 74. That places it 10 px
		// left of and 8 px above the matching up icon, and the icons sit 74 apart.
		g.drawRegion(chooseImage, frame * 76, 0, 76, 76, 0, 8 + selected * 74, 242,20);
	}
}

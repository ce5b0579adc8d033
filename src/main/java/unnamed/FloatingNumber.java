/*
 * Shows an integer as 8x11 digit glyphs that rise and then sink back. Each update moves it up by
 * lifeLeft, which drops by 2 whenever more than one frame has passed since the last drop (7, 5, 3,
 * 1, then -1). At -1 it is removed from the pending list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FloatingNumber implements Screen {
	
	private short x,y;
	
	private byte lifeLeft=7;
	
	private byte digits[]=null;
	
	private int lastTick;
	
	public FloatingNumber(int x,int y,int num,int startTick) {
		this.x=(short)x;
		this.y=(short)y;
		this.lastTick=startTick;
		// Each character becomes a glyph index, so num is expected to be non-negative.
		char c[]=String.valueOf(num).toCharArray();
		digits=new byte[c.length];
		for(int i=0;i<c.length;i++) {
			digits[i]=(byte)(c[i]-'0');
		}
	}

	public void draw(Graphics g) {
		for(int i=0;i<digits.length;i++) {
			g.drawRegion(GameAssets.snImage, 8*digits[i], 0, 8, 11,0, x+i*8, y, Graphics.TOP|Graphics.LEFT);
		}
	}

	public void update() {
		if(GameScene.frameCounter-lastTick>1) {
			lastTick=GameScene.frameCounter;
			lifeLeft-=2;
			if(lifeLeft<0) GameScene.pendingEntities.removeElementAt(GameScene.currentIndex);
		}
		y-=lifeLeft;
	}

}

/*
 * Shows a story page before a stage, then swaps to a GameScene for the same stage and ship. A page
 * is built only when the stage layout code ends in digit 1. Otherwise currentSprite stays null and
 * the first draw or update goes straight to the game. While a page shows, the scene starts when
 * scrolling reports it is done or when the skip key bit is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StorySlide implements Screen {

	public String[] pages = {
			"公元二零三六年，人类发现的有史以来危险等级最高的行星“死寂”撞击在世界屋脊喜马拉雅山脉，造成了四分之三世界人口的消亡。正当人们重拾信心，打算重建家园时，却遭到了不明生物的袭击，这种常规武器攻击无效的生物不断扩张，就在人们万念俱灰之时，三架搭载通过“死寂”上的能量晶体研发出最高端引擎的特机，投入了战斗，成为了世界的救世主。",
			"“死寂”在撞击地球时被分裂成了许多块，而以每一块碎片为中心的地区都遭受到不同程度的攻击，现在，你需要到其他陨石碎片区域调查情况，并负责歼灭那里的异星生物。",
			"面对源源不断的异星生物，正面抗争已经不是最好的办法，只有利用新引擎的特性，发动一场迅雷不及掩耳的闪电战，才是取胜的关键。",
			"你成功的避开了异星生物的主力部队，获得了异星人主脑的方位，接下来你将面临一番生死斗，地球的生死存亡，全部掌握在你的手中。",
			"你成功的歼灭了所有阻挡你的异星生物，进入了异星体的内部，但是现在已经没有任何退路了，如果不战胜前方的BOSS， 你将再也回不到地球，所以，最后一战放手一搏吧！" };

	private PlayerShip ship = null;
	
	public ScrollText currentSprite = null;

	public int stageType = 0, stageIndex = 0;

	public final void loadPage(int code,int pageIndex) {
		if(code%10==1) {
			// Page index 2 loads "/003.png" together with the third text.
			Image i = ImageLoader.loadImage("/00" + (pageIndex + 1) + ".png");
			currentSprite = new ScrollText(pages[pageIndex], i);
		}
	}

	public StorySlide() {
		super();
	}
	
	public StorySlide(int stageType,int stageIndex) {
		this();
		this.stageType=stageType;
		this.stageIndex=stageIndex;
		int index;
		index=mapIndex(stageIndex);
		loadPage(GameScene.stageLayout[stageType][stageIndex], index);
	}

	// every three levels share one story page; level 11 shows the last page
	public int mapIndex(int level) {
		// Level 7 gives 7/3 = 2 and level 9 gives 3. Level 10 and any level outside 0 to 9 other
		// than 11 fall back to page 0.
		int ret=0;
		if(level>=0 && level<=9)
		{
			ret=level/3;
		}
		else if(level==11)
		{
			ret=4;
		}
		return ret;
	}
	
	public StorySlide(int stageType,int stageIndex,PlayerShip ship){
		this(stageType,stageIndex);
		this.stageType=stageType;
		this.stageIndex=stageIndex;
		if(ship!=null) this.ship=ship;
		int index;
		index=mapIndex(stageIndex);
		loadPage(GameScene.stageLayout[stageType][stageIndex], index);
	}

	public void draw(Graphics g) {
		if(currentSprite!=null) currentSprite.paint(g);
		else {
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new GameScene(stageType,stageIndex,ship));
		}
	}

	public void update() {
		if(currentSprite!=null) {
			if(currentSprite.scroll(0,0))
			{
				GameCanvas.setScreen(null);
				GameCanvas.setScreen(new GameScene(stageType,stageIndex,ship));
			}
		}
		else 
		{
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new GameScene(stageType,stageIndex,ship));
		}
		
		// Skipping drops the page text and sprite before starting the game scene.
		if((GameCanvas.pressedKeys&0x10000)!=0x00000000) {
			pages=null;
			currentSprite=null;
			GameCanvas.setScreen(null);
			GameCanvas.setScreen(new GameScene(stageType,stageIndex,ship));
		}
		// Key state is cleared every update, so a press acts for one update only.
		GameCanvas.pressedKeys=0x00000000;
	}

}

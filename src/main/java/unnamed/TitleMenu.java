/*
 * Draws the title menu at (116, 108) with a cursor row for each item, and animates five header
 * images in a cycle driven by timer 0. handleKey moves the selection with wrap-around and passes
 * the chosen index to the game's processAction. It reacts and draws only while visible, which show
 * sets after loading the images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 标题主菜单, 共 7 个菜单项。
 * 顶部 5 张图片按定时事件轮流显示。
 */
public final class TitleMenu extends Sprite {
	public AppScreen game = null;
	public Image background = null;
	public Image highlightImage = null;
	public TiledImage cursor = null;
	public Image[] digitImages = new Image[5];
	/**
	 * Left x of each header image; all five are drawn at y 0.
	 */
	public int[] digitX = new int[]{0, 35, 76, 113, 138};
	public int[] digitVisible = new int[]{1, 1, 1, 1, 1};
	public int step = 0;
	public boolean rankPending = false;
	public boolean hasScores = false;

	public ScoreStore scores = null;
	//主菜单当前选项数量
	public int itemCount = 7;

	//当前选中项
	public int selected = 0;

	public TitleMenu(AppScreen game) {
		this.game = game;
		this.background = ImageCache.get("/res/tBAA/titlemenu2.png");
		this.highlightImage = ImageCache.get("/res/tBAA/titlemenu1.png");
		// The highlight sheet is used as 7 rows of one column, one row per item.
		this.cursor = new TiledImage(this.highlightImage, 1, 7);
		
		this.scores = new ScoreStore("yzmx", 8);
		
		// hasScores is set when the store's first row holds a name, and the store is dropped at
		// once.
		if(this.scores.scoreTable[0][0] != null) {
			this.hasScores = true;
		}
		
		this.scores = null;
		this.visible = false;
		this.posX = 116;
		this.posY = 108;
	}

	public final void onEvent(int id, int argument) {
		if (id == 0) {
			// Each 150 ms tick of timer 0 takes one step of a 10-step cycle lasting 1.5 s. Images
			// appear left to right over steps 0 to 4, all five stay for steps 4 and 5, then they
			// vanish left to right over steps 6 to 9.
			switch(this.step) {
			case 0:
				this.digitVisible = new int[]{1, 0, 0, 0, 0};
				break;
			case 1:
				this.digitVisible = new int[]{1, 1, 0, 0, 0};
				break;
			case 2:
				this.digitVisible = new int[]{1, 1, 1, 0, 0};
				break;
			case 3:
				this.digitVisible = new int[]{1, 1, 1, 1, 0};
				break;
			case 4:
				this.digitVisible = new int[]{1, 1, 1, 1, 1};
				break;
			case 5:
				this.digitVisible = new int[]{1, 1, 1, 1, 1};
				break;
			case 6:
				this.digitVisible = new int[]{0, 1, 1, 1, 1};
				break;
			case 7:
				this.digitVisible = new int[]{0, 0, 1, 1, 1};
				break;
			case 8:
				this.digitVisible = new int[]{0, 0, 0, 1, 1};
				break;
			case 9:
				this.digitVisible = new int[]{0, 0, 0, 0, 1};
			}

			++this.step;
			if(this.step == 10) {
				this.step = 0;
			}

		}
	}

	/**
	 * Missing header images are loaded as d0 to d4. A failed load leaves null, which paint skips.
	 * Each call starts timer 0 at 150 ms.
	 */
	public final void show() {
		for(int i = 0; i < 5; i++) {
			if(this.digitImages[i] == null) {
				try {
					this.digitImages[i] = Image.createImage(new StringBuffer("/res/tBAA/d").append(i).append(".png").toString());
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}

		this.visible = true;
		this.game.addTimed(this, 0, 150);
	}

	public final void hide() {
		this.visible = false;
	}
	
	public final void handleKey(int keyCode) {
	      if(this.visible) {
	         int keys;
	         // While bit 8192 is held, moving is skipped and the key counts as a choice, like 256
	         // and 8388608.
	         if(((keys = this.game.keyState) & 8192) == 0) {
	            if((keys & 2) != 0 || (keys & 1048576) != 0) {
	               // Moving past either end wraps around: up from 0 goes to 6, and down from 6
	               // goes to 0.
	               this.selected = this.selected > 0?this.selected - 1:this.itemCount - 1;
	               return;
	            }

	            if((keys & 64) != 0 || (keys & 67108864) != 0) {
	               this.selected = (this.selected + 1) % this.itemCount;
	               return;
	            }
	         }

	         if((keys & 256) != 0 || (keys & 8388608) != 0 || (keys & 8192) != 0) {
	            this.game.processAction(this.selected);
	            return;
	         }
	      }

	}

	//绘制菜单背景、轮流显示的图片和选中光标
	public final void paint(Graphics g, int layer) {
		if(this.visible && layer == 4) {
			g.drawImage(this.background, this.posX, this.posY, 0);

			for(int i = 0; i < 5; i++) {
				if(this.digitImages[i] != null && this.digitVisible[i] != 0) {
					g.drawImage(this.digitImages[i], this.digitX[i], 0, 0);
				}
			}

			// The cursor for item n sits 14 × n pixels below posY, so item 3 is at y 150.
			this.cursor.drawTile(g, this.selected, this.posX, this.posY + 14 * this.selected);
		}
	}
}

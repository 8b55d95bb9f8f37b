/*
 * An abstract full-screen canvas that moves the app between numbered screen states (1 loading, 2
 * title with its overlay boxes, 3 game, 4 idle, 5 start screen shown again) and routes painting
 * and keys by that state. The constructor enters state 1 at once. The create methods must run
 * before state 2, because showTitle, forwardKey and paintLayer dereference every sub-screen. One
 * looping MIDI Player serves all states, and musicPlaying keeps the wanted play state so that
 * hiding, showing and the timer can restore it.
 */
package unnamed;

import game.DXMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 主游戏界面类。包含多个子屏幕的引用(开始界面、标题菜单、帮助、设置、排行榜、选项)。
 * 处理 MIDI 音乐播放、游戏状态切换、按键事件路由、界面绘制。
 */
public abstract class AppScreen extends SpriteCanvas {
	/**
	 * Lets only the first start or continue choice go to state 5. Later choices call startGame and
	 * enter state 3.
	 */
	public boolean firstRun = true;
	/**
	 * These are static and set by each constructor. paintLayer uses them for the clip and for
	 * centring the title image.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public DXMIDlet dxMidlet = null;
	public LoadingScreen startScreen;
	public TitleMenu titleMenu;
	public HelpScreen helpScreen;
	public AboutBox aboutBox;
	public RankingBox rankScreen;
	public MusicScreen musicScreen;
	public Player player = null;
	public boolean musicPlaying = false;
	public int screenState = 0;
	public Image titleImage = null;
	/**
	 * While true, resumeMusic leaves the player alone.
	 */
	public boolean nameEntryShown = false;
	public NameEntryScreen nameEntry = null;
	public boolean nameEntryCreated = false;

	/**
	 * setState(1) creates the start screen at once. titleMenu, musicScreen and the other
	 * sub-screens stay null until their create methods run.
	 */
	public AppScreen(DXMIDlet midlet) {
		super(midlet);
		
		this.dxMidlet = midlet;
		// Runs before the size is read, so startScreen exists before any paint in state 1.
		this.setState(1);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		this.addToLayer(null, 0);
		this.addToLayer(null, 4);
		// Slot 0 is the event type onEvent answers with a repaint and a music resume. In the
		// canvas's own tests, the third argument is the firing interval in milliseconds.
		this.addTimed(null, 0, 50);
	}

	/**
	 * 加载标题图片
	 */
	public final void loadTitleImage() {
		this.titleImage = ImageCache.get("/res/tBAA/title.png");
	}

	/**
	 * 创建主菜单和选项界面
	 */
	public final void createMenus() {
		this.titleMenu = new TitleMenu(this);
		this.musicScreen = new MusicScreen(this);
	}

	/**
	 * 创建帮助界面
	 */
	public final void createHelp() {
		this.helpScreen = new HelpScreen(this);
	}
	
	/**
	 * 创建关于界面
	 */
	public final void createAboutBox() {
		this.aboutBox = new AboutBox(this);
	}
	
	/**
	 * 创建排行榜界面
	 */
	public final void createRank() {
	      this.rankScreen = new RankingBox(this);
	    }
	
	 /**
	  * 加载背景音乐并设为循环播放
	  */
	 public final void loadMusic() {
	      try {
	         InputStream is = this.getClass().getResourceAsStream("/res/tBAA/bgwave.mid");
	         this.player = Manager.createPlayer(is, "audio/midi");
	         // A loop count of -1 makes the MIDI repeat without end.
	         this.player.setLoopCount(-1);
	         this.player.prefetch();
	         this.player.realize();
	         is.close();
	         return;
	      } catch (Exception exc) {
	         exc.printStackTrace();
	      }
	 }
	 
	public abstract void loadResources();

	private void showStartScreen() {
		this.screenState = 1;
		this.startScreen = new LoadingScreen(this);
	}

	/**
	 * 显示菜单
	 */
	public final void showTitle() {
		// Throws NullPointerException if createMenus has not run yet.
		this.screenState = 2;
		//显示主菜单
		this.titleMenu.show();
	}
	/**
	 * 进入游戏
	 */
	public final void enterGame() {
		this.screenState = 3;
	}
	public final void enterIdle() {
		this.screenState = 4;
	}
	public final void enterStartScreen() {
		this.screenState = 5;
	}
	
	public final void setState(int state) {
		switch(state) {
		case 1:
			this.showStartScreen();
			return;
		case 2:
			this.showTitle();
		//显示主菜单
			return;
		case 3:
			this.enterGame();
			return;
		case 4:
			this.enterIdle();
			return;
		case 5:
			this.enterStartScreen();
		default:
		}
	}
	
	/**
	 * 事件回调。刷新时通过 repaint() 触发重绘并恢复音乐。
	 */
	public final void onEvent(int type, int param) {
		// Types 1 to 3 are ignored on purpose. Any other type that is not 0, negative ones
		// included, goes to the subclass.
		switch(type) {
		case 0:
			this.repaint();
			this.resumeMusic();
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			return;
		default:
			this.handleTimer(type);
		}
	}
	
	/**
	 * 处理游戏内事件
	 */
	public abstract void handleTimer(int event);

	/**
	 * 按键转发：将按键先传给 TitleMenu 和 MusicScreen 处理。
	 */
	public final void forwardKey(int keyType) {
		// In state 2 both screens see every key, whichever of them is showing.
		this.titleMenu.handleKey(keyType);
		this.musicScreen.update(keyType);
	}

	public abstract void processKey(int keyType);

	public void keyPressed(int keyType) {
		super.keyPressed(keyType);
		// In any state other than 2 or 3, keys reach only the superclass.
		switch(this.screenState) {
		case 2:
			this.forwardKey(keyType);
			return;
		case 3:
			this.processKey(keyType);
		}
	}

	/**
	 * 处理菜单项选中动作
	 */
	public final void processAction(int actionCode) {
	      // Codes 0 and 1 both leave the title. The first such choice shows state 5, and the next
	      // one starts the game in state 3.
	      switch(actionCode) {
	      case 0:
	         this.titleMenu.hide();
	         if(this.firstRun) {
	            this.firstRun = false;
	            this.setState(5);
	         } else {
	            this.startGame();
	            this.setState(3);
	         }

	         return;
	      case 1:
	         // Only when scores exist does code 1 mark a rank as pending and build a name entry
	         // before leaving.
	         if(this.titleMenu.hasScores) {
	            this.titleMenu.rankPending = true;
	            this.nameEntry = new NameEntryScreen();
	            this.nameEntryCreated = true;
	         }

	         this.titleMenu.hide();
	         if(this.firstRun) {
	            this.firstRun = false;
	            this.setState(5);
	         } else {
	            this.startGame();
	            this.setState(3);
	         }

	         return;
	      case 2:
	         this.titleMenu.hide();
	         this.helpScreen.showHelp();
	         return;
	      case 3:
	         this.titleMenu.hide();
	         this.musicScreen.start();
	         return;
	      case 4:
	         this.titleMenu.hide();
	         this.aboutBox.show();
	         return;
	      case 5:
	         this.titleMenu.hide();
	         this.rankScreen.show();
	         return;
	      case 6:
	         // Code 6 ends the MIDlet and then falls into the empty default.
	         this.dxMidlet.destroyApp(true);
	         this.dxMidlet.notifyDestroyed();
	      default:
	      }
	}

	/**
	 * 根据当前状态绘制相应界面
	 */
	public final void paintLayer(Graphics g, int visibleArea) {
	      // The clip is reset to the whole screen on each paint, so a clip left by a sub-screen
	      // cannot cut off the next frame.
	      g.setClip(0, 0, screenWidth, screenHeight);
	      switch(this.screenState) {
	      case 1:
	         this.startScreen.paint(g, visibleArea);
	         return;
	      case 2:
	         // The title image is centred on screen.
	         g.drawImage(this.titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	         this.titleMenu.paint(g, visibleArea);
	         // These draw in this order over the title image, so later boxes paint on top of
	         // earlier ones.
	         this.helpScreen.paint(g, visibleArea);
	         this.aboutBox.paint(g, visibleArea);
	         this.rankScreen.paint(g, visibleArea);
	         this.musicScreen.paint(g, visibleArea);
	         return;
	      case 3:
	         this.paintScreen(g, visibleArea);
	         return;
	      case 4:
	    	  // In the idle state nothing is drawn.
	    	  break;
	      case 5:
	         this.startScreen.paint(g, visibleArea);
	      default:
	      }
	}
	
	/**
	 * 切换音乐播放状态
	 */
	public final void setMusicPlaying(boolean playing) {
		// The wish is stored even with no player, so later show or timer calls apply it. Media
		// errors are swallowed.
		this.musicPlaying = playing;
		if(this.player == null) {
			return;
		}
		if(playing) {
			try {
				this.player.start();
			} catch (MediaException exc) {
			}
		} else {
			try {
				this.player.stop();
			} catch (MediaException exc) {
			}
		}

	}

	public abstract void paintScreen(Graphics g, int visibleArea);
	
	public abstract void startGame();
	
	public void hideNotify() {
		super.hideNotify();
		if(this.player == null) {
			return;
		}
		
		try {
			// musicPlaying is left as it was, so showNotify can restart the music.
			this.player.stop();
		} catch (MediaException exc) {
			exc.printStackTrace();
		}
	}

	public void showNotify() {
		super.showNotify();
		if(this.player == null) {
			return;
		}
		
		// In the loading state the music is not started.
		if(this.screenState > 1) {
			this.setMusicPlaying(this.musicPlaying);
		}

		// Thaws the slot 0 event added in the constructor with the same null sprite.
		this.freezeEvent(null, 0, false);
	}
	
	private void resumeMusic() {
		// The player is restarted only when it is not already playing, the title has been reached
		// and no name entry is shown.
		if(this.player != null && this.player.getState() != Player.STARTED && this.screenState >= 2 && !this.nameEntryShown) {
			this.setMusicPlaying(this.musicPlaying);
		}
	}
}

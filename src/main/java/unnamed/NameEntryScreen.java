/*
 * Shows a form with a name field of up to three characters and OK and cancel commands. On OK it
 * either writes the current score under a new name, or, when the title menu asked for a ranking
 * name, looks that name up in the score store and resumes from its saved level. show must run
 * first: it builds the text field, registers the commands and takes the Display, all of which
 * commandAction uses. hideForm undoes the registration, and every accepted or cancelled path ends
 * by making the host screen current again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;

/**
 * 名字输入界面。显示文本输入框, 包含确定和取消两个命令。
 * 确定后将名字和成绩写入排行榜, 或按排行榜中的名字读取进度继续游戏。
 */
public final class NameEntryScreen implements CommandListener {
	
	/**
	 * Taken in show from the host's midlet, and null until then.
	 */
	private Display display = null;
	/**
	 * Host game screen whose level, timers and flags the OK branch changes. The no-argument
	 * constructor leaves it null, and startGame sets it before the form is used.
	 */
	public GameScreen host = null;
	
	public Form form = null;
	public TextField nameField = null;
	public ScoreStore scores = null;
	public Image brickImage = null;
	public Command okCommand = new Command("确定", Command.OK, 1);
	public Command cancelCommand = new Command("取消", Command.BACK, 1);
	
	public NameEntryScreen(GameScreen host) {
		this.host = host;
		this.form = new Form(" ");
	}
	
	public NameEntryScreen() {
		this.form = new Form(" ");
	}

	/**
	 * Every refusal puts up a 1 s warning alert and then returns to the form, so the user can try
	 * again.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if(command == this.okCommand) {
	         if(this.nameField.getString() == null || this.nameField.getString().equals("")) {
	        	 Alert alert;
	            (alert = new Alert("错误", "错误", null, AlertType.WARNING)).setTimeout(1000);
	            alert.setString("您的输入不能为空,请重新输入！");
	            this.display.setCurrent(alert, this.form);
	            return;
	         }

	         String name = this.nameField.getString();
	         // Both the ASCII comma and the full-width comma are refused.
	         if(name.indexOf(',') != -1 || name.indexOf('，') != -1) {
	            Alert alert;
	            (alert = new Alert("错误", "错误", null, AlertType.WARNING)).setTimeout(1000);
	            alert.setString("对不起，您输入的信息中含有非法字符，请重新输入！");
	            this.display.setCurrent(alert, this.form);
	            return;
	         }

	         if(this.host.titleMenu.rankPending) {
	            this.scores = new ScoreStore("yzmx", 8);

	            // The first matching row wins.
	            for(int index = 0; index < this.scores.capacity; ++index) {
	               if(name.equals(this.scores.scoreTable[index][0])) {
	                  // A saved level of "33" is one past TOTAL_LEVELS, which is what a save after
	                  // clearing stage 32 stores, so such a record cannot continue.
	                  if(this.scores.scoreTable[index][2].equals("33")) {
	                	  Alert alert;
	                     (alert = new Alert("提示", "提示", null, AlertType.WARNING)).setTimeout(1000);
	                     alert.setString("你已经通关，只能返回主菜单重新开始游戏！");
	                     this.display.setCurrent(alert, this.form);
	                     return;
	                  }

	                  this.host.titleMenu.rankPending = false;
	                  this.host.playerName = name;
	                  this.host.nameEntered = true;
	                  this.host.level.resetState();
	                  // The saved level is already one past the cleared stage, so saving after
	                  // stage 4 stores 5 and play resumes on stage 5.
	                  this.host.level.stage = Integer.parseInt(this.scores.scoreTable[index][2]);
	                  this.host.level.loadLevel(this.host.level.stage);
	                  // Set after loadLevel, so the saved score is the value left in place.
	                  this.host.level.extraScore = Integer.parseInt(this.scores.scoreTable[index][1]);
	                  // baseTimer must follow loadLevel, and scheduleTimers needs the new value.
	                  // Play then starts directly, without the help intro.
	                  this.host.baseTimer = this.host.level.redBallCount + this.host.level.whiteBallCount + this.host.level.explosiveCount + this.host.level.crawlerCount + this.host.level.walkerCount + 12;
	                  this.host.timeLeft = 40;
	                  this.host.scheduleTimers();
	                  this.host.state = 1;
	                  this.hideForm();
	                  this.display.setCurrent(this.host);
	                  this.host.setState(3);
	                  return;
	               }
	            }

	            Alert alert;
	            (alert = new Alert("错误", "错误", null, AlertType.WARNING)).setTimeout(1000);
	            alert.setString("排行榜中没有您的记录，请重新输入！");
	            this.display.setCurrent(alert, this.form);
	            return;
	         }

	            // A new name must not already appear in the store.
	            this.scores = new ScoreStore("yzmx", 8);
	            if(this.scores.hasName(name)) {
	               Alert alert;
	               (alert = new Alert("错误", "错误", null, AlertType.WARNING)).setTimeout(1000);
	               alert.setString("您输入的大名与当前排行榜中的用户名重复，请重新输入！");
	               this.display.setCurrent(alert, this.form);
	               return;
	            }

	            // The total is score + extraScore. The level argument is one past the current
	            // level, e.g. 5 while on level 4.
	            this.scores.submitScore("yzmx", name, this.host.level.score + this.host.level.extraScore, this.host.level.stage + 1);
	            this.host.playerName = name;
	            this.hideForm();
	            this.host.nameEntered = true;
	            if(!this.host.titleMenu.hasScores) {
	               this.host.titleMenu.hasScores = true;
	            }

	            // Unfreezes every timer and goes back to the pause panel. Because lastState is 2,
	            // paintScreen then redraws the result once.
	            this.host.freezeAll(null, false);
	            this.host.state = 2;
	         
	      } else {
	         // Only the form's own two commands are handled; any other is ignored.
	         if(command != this.cancelCommand) {
	            return;
	         }

	         this.hideForm();
	         // Cancelling a ranking lookup returns the host to title state 2. Otherwise the pause
	         // panel comes back with its options selected.
	         if(this.host.titleMenu.rankPending) {
	            this.host.titleMenu.rankPending = false;
	            this.host.setState(2);
	         } else {
	            this.host.state = 2;
	            this.host.pauseMenu.show();
	            this.host.pauseMenu.selectOptions();
	         }
	      }

	      this.display.setCurrent(this.host);
	}
	
	private void hideForm() {
		this.form.removeCommand(this.cancelCommand);
		this.form.removeCommand(this.okCommand);
		this.form.setCommandListener(null);
		// When music was playing and screenState is above 1, the host's music setting is applied
		// again.
		if(this.host.screenState > 1 && this.host.musicPlaying) {
	         this.host.setMusicPlaying(this.host.musicPlaying);

	         try {
	            this.brickImage = Image.createImage("/res/bricks.png");
	            new TiledImage(this.brickImage, 6, 1);
	         } catch (IOException ioExc) {
	            ioExc.printStackTrace();
	         }

	         this.brickImage = null;
	      }

	      this.host.nameEntryShown = false;
	}
	
	public final void show() {
		this.form.addCommand(this.cancelCommand);
		this.form.addCommand(this.okCommand);
		this.form.setCommandListener(this);
		this.host.nameEntryShown = true;
		// The host's player is stopped while the form is up, and a MediaException is only printed.
		if(this.host.player != null) {
			try {
				this.host.player.stop();
			} catch (MediaException exc) {
				exc.printStackTrace();
			}
		}
		
		if(this.host.titleMenu.rankPending) {
			// A new field is created on every call and holds at most three characters of any kind.
			// The prompt differs between a ranking lookup and a new record.
			this.nameField = new TextField("请输入你在排行榜中的大名！（注：不能输入逗号且最多不超过三个字符）", "", 3, TextField.ANY);
		} else {
			this.nameField = new TextField("请留下你的大名！（注：不能输入逗号且最多不超过三个字符）", "", 3, TextField.ANY);
		}
		
		this.form.append(this.nameField);
		this.display = Display.getDisplay(this.host.midlet);
		this.display.setCurrent(this.form);
	}
}

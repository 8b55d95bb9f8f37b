/*
 * MIDlet entry point that builds one game screen on the first start and makes it the current
 * display; later starts reuse that same screen.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppScreen;
import unnamed.GameScreen;

public class DXMIDlet extends MIDlet
{
	public Display display = null;
	public AppScreen gameWorld = null;

	public DXMIDlet()
	{
	}

	public void startApp() throws MIDletStateChangeException
	{
		// 创建唯一游戏世界对象
		if (this.gameWorld == null)
		{
			this.gameWorld = new GameScreen(this);
		}
		// The Display is fetched again on every start because pauseApp drops the reference.
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.gameWorld);
	}

	public void pauseApp()
	{
		this.display = null;
	}

	public void destroyApp(boolean unconditional)
	{
	}
}

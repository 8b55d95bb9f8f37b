/*
 * Runs two loading sequences from paint calls at depth 4, using frame to count painted frames.
 * State 1 shows a splash and then a loading picture while menus, music and screens are created in
 * steps, then switches to state 2. State 5 shows a text message, loads resources and starts the
 * game, then switches to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//初始化图像资源时的过渡画面
public final class LoadingScreen extends Sprite
{
	public AppScreen world;
	public int frame;
	public Image splashImage, loadingImage; //过渡图像
	
	public LoadingScreen(AppScreen w)
	{
		world = w;
		splashImage = ImageCache.get("/res/tBAA/ydmw.png");
		loadingImage = ImageCache.get("/res/tBAA/bbx.png");
	}
	
	private void releaseImages()
	{
		ImageCache.evict("/res/tBAA/ydmw.png");
		ImageCache.evict("/res/tBAA/bbx.png");
		splashImage = loadingImage = null;
	}
	
	final public void paint(Graphics g, int depth)
	{
		if (world.screenState == 1)
		{
			if (depth == 4) //游戏载入阶段
			{
				frame++;
				if (frame <= 12)
				{
					g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					// From frame 5 on, this runs on any frame where titleMenu is still null.
					if (frame >= 5 && world.titleMenu == null)
					{
						world.createMenus();
						world.createAboutBox();
						world.loadMusic();
					}
				}
				else
				{
					g.setColor(0x00FFFFFF);
					g.fillRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
					g.drawImage(loadingImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					if (frame >= 18 && world.helpScreen == null)
					{
						world.loadTitleImage();
						world.createRank();
						world.createHelp();
					}
				}
				// At frame 29 both images are evicted from the cache and the counter is reset, so
				// a later pass starts again from frame 1.
				if (frame >= 29)
				{
					this.releaseImages();
					world.setState(2);
					frame = 0;
				}
			}
		}
		else if (world.screenState == 5)
		{
			if (depth == 4)
			{
				frame++;
				g.setColor(0x00000000);
				g.fillRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
				g.setColor(0x00ACD373);
				g.drawString("载入中...", AppScreen.screenWidth / 2 - 25, AppScreen.screenHeight - 100, Graphics.LEFT | Graphics.TOP);
				// The load runs on frame 3, after the message has already been painted on frames 1
				// and 2; frame 5 then switches to state 3.
				if (frame == 3)
				{
					world.loadResources();
					world.startGame();
				}
				if (frame >= 5)
				{
					world.setState(3);
					frame = 0;
				}
			}
		}
	}

}

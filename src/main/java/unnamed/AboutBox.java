/*
 * Scrollable about panel centered over the whole screen. It starts hidden and show() makes it
 * visible; each paint at depth 4 both draws it and reads the canvas key bits to scroll or close
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//关于菜单
public final class AboutBox extends ScrollText
{
	public static String aboutText = "名称：豆豆大冒险\n" +
									  "版本号：V1.0\n" +
									  "发行商：\n" +
									  "示例发行方\n" +
									  "客服电话：\n" +
									  "000-00000000\n" +
									  "客服邮箱：\n" +
									  "service@publisher.example\n" +
									  "网址：\n" +
									  "http://www.publisher.example";
	public AppScreen world;
	
	public AboutBox(AppScreen world)
	{
		// Sized slightly smaller than the screen and centered on it through the center anchor and
		// the screen-center position.
		super(aboutText, null, AppScreen.screenWidth - 7, AppScreen.screenHeight - 4);
		this.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		this.setPosition(AppScreen.screenWidth / 2, AppScreen.screenHeight / 2);
		this.world = world;
		
		visible = false;
	}

	final public void show()
	{
		//将“关于”界面显示出来
		visible = true;
	}
	
	private void hide()
	{
		//将“关于”界面隐藏
		visible = false;
	}

	final public void paint(Graphics g, int depth)
	{
		if (!visible)
		{
			return;
		}
		if (depth != 4)
		{
			return;
		}
		
		// Resets the clip to the full screen, then fills an outer background and a panel inset by
		// 2 px before the text is drawn over them.
		g.setClip(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.setColor(0x00B7D7DF);
		g.drawRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.fillRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.setColor(0x002F635F);
		g.drawRect(2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5);
		g.fillRect(2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5);
		g.setColor(0x00FFFFFF);
		super.paint(g, depth);
		// Bit 0x2 is the UP game action and 0x40 is DOWN. While held, they scroll 2 px per frame;
		// down stops once the visible window reaches the end of the text.
		if ((world.keyState & 0x2) != 0) //上
		{
			if (scrollY > 0)
			{
				super.scroll(-2);
			}
		}
		else if ((world.keyState & 0x40) != 0) //下
		{
			if (scrollY + AppScreen.screenHeight < totalHeight)
			{
				super.scroll(2);
			}
		}
		else if ((world.keyState & 0x4000) != 0) //软键2
		{
			hide();
			// In state 2, closing this box returns to the title menu.
			if (world.screenState == 2)
			{
				world.titleMenu.show();
			}
		}
	}

}

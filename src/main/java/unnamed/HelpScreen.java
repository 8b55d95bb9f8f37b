/*
 * Shows a full-screen scrolling help page built on ScrollText from the static helpText. Drawing
 * happens only in paint order 4 while visible: two filled frames, then the text. Each such paint
 * also polls the canvas keyState to scroll 3 pixels up or down or to close the page. Closing while
 * the canvas screenState is 2 shows the title menu again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends ScrollText
{
    
    public static String helpText = "游戏描述：\n"
		+"机敏的憨豆在你的控制之下，面临三十二关的重重考验。每一关都是智慧的较量。只有冲破一个又一个的智力陷阱，方能取得最终的胜利。对于你来说，这绝对是一次不同寻常的智力冒险。\n"
		+"游戏规则：\n"
		+"游戏地图主要由石头、砖块、土块、空地、钥匙、铁门、红球、白球、炸药和出口组成。玩家需要在游戏给定的时间内，控制憨豆把地图中所有的红色球推入出口且保证红球数量不变，然后再把憨豆移动到出口处即可闯关。\n"
		+"中间过程中可能会遇到蜘蛛或蜜蜂，玩家要通过智慧消灭它们或及时躲避。\n"
		+"本游戏规则简单，有些规则玩家在游戏过程中会一目了然，还有一些隐含规则却需要玩家用心去思考，这也是对玩家智力的一种考验。\n"
		+"操作说明：\n"
		+"键2或上：上移\n"
		+"键8或下：下移\n"
		+"键4或左：左移\n"
		+"键6或右：右移\n"
		+"键5或确定：确定 \n"
		+"左软键：确定或弹出菜单\n"
		+"右软键：返回或取消输入\n"
		+"游戏提示：\n"
		+"本游戏设置了独特的排行功能，玩家只有在过关后才可以保存记录。"
		+"想要继续上次游戏，则必须输入自己所在排行榜中的大名，"
		+"被系统确认后便可以从上次玩家闯关成功关数的下一关开始游戏，直到"
		+"闯过本游戏的所有关口。";

    public  AppScreen gameCanvas;

    public HelpScreen (AppScreen gameCanvas)
    {
        // The text area is 7 pixels narrower and 4 pixels shorter than the screen, and it is
        // centred through the anchor and position set next.
        super(helpText, null, AppScreen.screenWidth - 7, AppScreen.screenHeight - 4);
        
        setAnchor( Graphics.HCENTER | Graphics.VCENTER );
        setPosition(AppScreen.screenWidth / 2, AppScreen.screenHeight / 2);
        this.gameCanvas = gameCanvas;
        
        // The page stays hidden until showHelp is called.
        visible = false;
    }
    
    public final void showHelp()
    {
        // Each opening starts again from the top of the text.
        scrollY = 0;
        visible = true;
    }
    
    private void hideHelp()
    {
        visible = false;
    }
    
    public final void paint(Graphics g, int order)
    {
        if ( !visible )
        {
            return;
        }
		
        // Drawing only on pass 4 keeps the page to a single layer of the multi-pass paint.
        if ( order != 4 )
        {
            return;
        }
        g.setClip( 0, 0, AppScreen.screenWidth, AppScreen.screenHeight );
        // A light full-screen fill sits under a dark rectangle inset by 2 pixels, and white is set
        // last for the text drawn by super.paint.
        g.setColor( 0xB7D7DF );
        g.drawRect( 0, 0, AppScreen.screenWidth, AppScreen.screenHeight );
        g.fillRect( 0, 0, AppScreen.screenWidth, AppScreen.screenHeight );
        g.setColor( 0x2F635F );
        g.drawRect( 2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5 );
        g.fillRect( 2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5 );
        g.setColor( 0xFFFFFF );

        
        super.paint( g, order );
        super.paint( g, order );
	
        // 上移
        if (((gameCanvas.keyState & 0x2 ) != 0) || (gameCanvas.keyState & 0x100000 ) != 0)
        {
            // Scrolls up only while scrollY is above 0, 3 pixels per paint.
            if (scrollY > 0)
            {
                super.scroll( -3 );
            }
        }
        // 下移
        else if ((((gameCanvas.keyState & 0x40 ) != 0) || (gameCanvas.keyState & 0x4000000 ) != 0))
        {
            // Scrolls down only while the visible bottom is above the text end; with screen height
            // 208 and totalHeight 500, scrolling continues while scrollY is below 295.
            if ( scrollY + AppScreen.screenHeight - 3 < totalHeight )
            {
                super.scroll(3);
            }
        }
        else {
            // 返回
            if (( gameCanvas.keyState & 0x4000) != 0 )
            {
                hideHelp();
                // The title menu is shown again only when the canvas is in screenState 2.
                if  (gameCanvas.screenState == 2)
                {
                    gameCanvas.titleMenu.show();
                }
            }
        }
    }

}

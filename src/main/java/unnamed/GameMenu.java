/*
 * Shows a centred panel menu over the game with two modes: mode 0 is a five-entry main list and
 * mode 1 is a two-entry music on/off choice. handleKey reads the owning display's keyState and
 * ignores its keyCode argument. It moves the highlighted index with wrap-around, and on confirm
 * activateItem acts on the display by index, through handleEvent, freezeAll and state changes.
 * paint draws the panel, then the list image, then a cursor tile shifted down by the index. While
 * the menu is hidden, paint and handleKey both do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends Sprite
{
    /**
     * Owning screen: handleKey reads its keyState, and the back and confirm paths write its state,
     * lastState and needRepaint.
     */
    public GameScreen   display;
    /**
     * Highlighted main entry, kept in 0..mainCount-1; it also picks the cursor tile and its row
     * offset in paint.
     */
    public int          mainIndex  = 0;
    public int          mainCount  = 5;             //条目数 
    public Image        startImage;
    public TiledImage   mainCursor;
    public Image        title1Image;
    
    public Image        musicImage;
    public Image        music4Image;
    public TiledImage   musicCursor;
    /**
     * 0 means music on and 1 means off, as applyMusicChoice and activateItem read it.
     */
    public int          musicIndex = 0;
    
    public Image     brickImage = null;
    
    public  Image   panelImage;
    /**
     * Any value other than 0 or 1 draws only the panel and ignores keys.
     */
    public  int     mode = 0;          //音乐 或 开始菜单
    
    public GameMenu (GameScreen display)
    {
        this.display = display;
		
        startImage = ImageCache
                .get("/res/tBAA/title2.png");
        title1Image = ImageCache
        
                .get("/res/tBAA/title1.png");				
        musicImage  = ImageCache.get("/res/tBAA/music3.png");		
        music4Image = ImageCache.get("/res/tBAA/music4.png");
				
        panelImage  = ImageCache.get("/res/tBAA/set90.png");
        
        
        
        mainCursor  = new TiledImage(title1Image, 1, 5);
        musicCursor = new TiledImage(music4Image, 1, 2);
    
        // posX and posY are inherited from Sprite, and every draw offset below is relative to
        // them; for example, a 176-pixel screen and a 150-pixel panel give posX 13.
        posX = ( AppScreen.screenWidth - panelImage.getWidth() ) / 2;
        posY = ( AppScreen.screenHeight - panelImage.getHeight() ) / 2;
    }
    
    public final void show()
    {
        // Resets only the main cursor; mode is left as it was.
        mainIndex = 0;
        visible = true;
    }
    
    private void hideMenu()
    {
        visible = false;
    }
    
    public final void paint(Graphics g, int order)
    {
        if (!visible)
        {
            return;
        }
                       
        g.drawImage(panelImage, posX, posY, 0);
        
        if ( mode == 0 )
        {
            g.drawImage(startImage, posX + 17, posY + 14, 0);		
            // Rows are 16 pixels apart, so mainIndex 3 draws the cursor at posY + 62.
            mainCursor.drawTile(g, mainIndex, posX + 17, posY + 14 + mainIndex * 16);
        }
        else if ( mode == 1 )
        {
            g.drawImage(musicImage, posX + 16, posY + 35, 0);
            // Music rows are 21 pixels apart, so index 1 draws the cursor at posY + 56.
            musicCursor.drawTile(g, musicIndex, posX + 16, posY + 35 + musicIndex * 21);
        }										
    }
    
    public final void handleKey(int keyCode)
    {
        if (!visible)
        {
            return;
        }

        // Only the first matching branch runs per call, so when several bits are set the earlier
        // test wins.
        int keyPressed = display.keyState;

        if (mode == 0)
        {
            if ((keyPressed & 0x2 ) != 0 || (keyPressed & 0x100000 ) != 0)                                     //上移
            {
                // Wraps from the top entry to the last: 0 becomes 4 with mainCount 5.
                mainIndex = (mainIndex > 0) ? mainIndex - 1 : mainCount - 1;
            }
            else if ((keyPressed & 0x40 ) != 0 || (keyPressed & 0x4000000 ) != 0)                              //下移
            {
                // Wraps from the last entry to the top: 4 becomes 0.
                mainIndex = (mainIndex + 1) % mainCount;
            }
            else if ((keyPressed & 0x100 ) != 0 || (keyPressed & 0x800000) != 0 || (keyPressed & 0x2000 ) != 0) //确定
            {
                activateItem();
            }
            else if ((keyPressed & 0x4000 ) != 0)                                                              //返回
            {
                hideMenu();
                // Unfreezes, forces a redraw and returns the display to the state it saved in
                // lastState.
                display.freezeAll(null, false);
                display.needRepaint = true;
                display.state = display.lastState;
            }
        }
        else if (mode == 1)
        {
            if ((keyPressed & 0x2 ) != 0 || (keyPressed & 0x100000 ) != 0)
            {
                // With two entries, both up and down toggle between 0 and 1.
                musicIndex = (musicIndex > 0) ? musicIndex - 1 : 2 - 1;
            }
            else if ((keyPressed & 0x40 ) != 0 || (keyPressed & 0x4000000 ) != 0)
            {
                musicIndex = (musicIndex + 1) % 2;
            }
            else if ((keyPressed & 0x100 ) != 0 || (keyPressed & 0x800000) != 0 || (keyPressed & 0x2000 ) != 0)
            {
                applyMusicChoice();
            }
            else if ((keyPressed & 0x4000 ) != 0)
            {
                // Backing out keeps the current music setting and returns to the main list.
                mode = 0;
            }						
        }	
    }

    /**
     * Places the cursor on entry 2 without making the menu visible.
     */
    public final void selectOptions()
    {
        mainIndex = 2;
    }
    
    /**
     * Entries 0, 1 and 4 hide the menu, entry 2 leaves it visible, and entry 3 switches to the
     * music choice without notifying the display.
     */
    private void activateItem()
    {
        if (mainIndex == 0)
        {
            hideMenu();
            display.handleEvent(mainIndex);
            display.freezeAll(null, false);
            display.state = display.lastState;
        }		
        else if (mainIndex == 1)
        {
            hideMenu();
            display.handleEvent(mainIndex);
            display.state = 1;
        }		
        else if (mainIndex == 2)
        {   
            // Here the state is set before handleEvent runs, while entry 1 sets it afterwards.
            display.state = 2;
            display.handleEvent(mainIndex);
        }				
        else if (mainIndex == 3)
        {
            // The cursor starts on the choice that matches the current musicPlaying setting.
            musicIndex = display.musicPlaying ? 0 : 1;
            mode = 1;
        }
        else if (mainIndex == 4)
        {
            hideMenu();
            display.handleEvent(mainIndex);	
            // Uses setState rather than writing the state field directly as the other entries do.
            display.setState(2);
        }
    }
    
    private void applyMusicChoice() { 
        // Going back to mode 0 first means either choice returns to the main list.
        mode = 0;
        if ( musicIndex == 0 )
        {
            display.setMusicPlaying(true);
            
            // An IOException is only printed; the music setting has already been applied above.
            try
               {
                   brickImage = javax.microedition.lcdui.Image.createImage("/res/bricks.png");
                   new TiledImage(brickImage, 6, 1);
               }
	        catch (IOException e)
            {
		        e.printStackTrace( );
	        }
            brickImage   = null;
        }
        else if ( musicIndex == 1 )
        {
            display.setMusicPlaying(false);
        }
    }
}

/*
 * Leaderboard panel drawn over the full screen. show() opens a ScoreStore and a reusable
 * StringBuffer, and paint at depth 4 draws a header and one row per table entry. Soft key 2 closes
 * the panel, releasing both and returning to the title menu when the screen state is 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//排行榜
public final class RankingBox extends ScrollText
{
	public AppScreen world;
	/**
	 * Non-null only between show() and hide(). paint reaches it only while visible, and those same
	 * two methods set visible.
	 */
	public ScoreStore scores = null;
	public StringBuffer buffer = null; //用于显示分数的缓冲区
	
	public RankingBox(AppScreen world)
	{
		super("", null, AppScreen.screenWidth - 4, AppScreen.screenHeight - 4);
		this.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		this.setPosition(AppScreen.screenWidth / 2, AppScreen.screenHeight / 2);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		this.world = world;
		visible = false;
	}

	final public void show()
	{
		buffer = new StringBuffer();
		visible = true;
		scores = new ScoreStore("yzmx", 8);
	}
	
	private void hide()
	{
		//关闭排行榜
		scores = null;
		buffer = null;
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
		
		g.setClip(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.setColor(0x00B7D7DF);
		g.drawRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.fillRect(0, 0, AppScreen.screenWidth, AppScreen.screenHeight);
		g.setColor(0x002F635F);
		g.drawRect(2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5);
		g.fillRect(2, 2, AppScreen.screenWidth - 5, AppScreen.screenHeight - 5);
		g.setColor(0x00FFFFFF);
		super.paint(g, depth);
		g.drawString("益智大排行", 50, 5, 0);
		g.drawString("名次", 10, 25, 0);
		g.drawString("姓名", 65, 25, 0);
		g.drawString("成绩", 130, 25, 0);
		// Rows are 20 px apart starting at y 45, so row i is at 45 + 20 * i; for example the
		// eighth row (i = 7) sits at y 185. A null name shows the anonymous label and a null score
		// shows 0.
		for (int i = 0; i < scores.capacity; i++)
		{
			g.drawString(rankName(i), 10, 45 + 20 * i, 0);
			if (scores.scoreTable[i][0] == null)
			{
				g.drawString("匿名", 65, 45 + 20 * i, 0);
			}
			else
			{
				g.drawString(scores.scoreTable[i][0], 65, 45 + 20 * i, 0);
			}
			if (scores.scoreTable[i][1] == null)
			{
				g.drawString("0", 130, 45 + 20 * i, 0);
			}
			else
			{
				// The buffer is appended, drawn and emptied within each row, so no text carries
				// over into the next row.
				buffer.append(scores.scoreTable[i][1]);
				g.drawString(buffer.toString(), 130, 45 + 20 * i, 0);
				buffer.delete(0, buffer.length());
			}
		}
		if ((world.keyState & 0x4000) != 0) //软键2
		{
			this.hide();
			if (world.screenState == 2)
			{
				world.titleMenu.show();
			}
		}
	}
	
	/**
	 * Maps ranks 0 to 9 to ordinal labels; any other value returns null.
	 */
	private static String rankName(int rank)
	{
		switch (rank)
		{
			case 0: return "第一名";
			case 1: return "第二名";
			case 2: return "第三名";
			case 3: return "第四名";
			case 4: return "第五名";
			case 5: return "第六名";
			case 6: return "第七名";
			case 7: return "第八名";
			case 8: return "第九名";
			case 9: return "第十名";
		}
		return null;
	}

}

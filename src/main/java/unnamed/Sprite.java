package unnamed;

import javax.microedition.lcdui.Graphics;

//精灵类：用于显示一幅图片或一段文字及其事件处理
public class Sprite
{
	public int[][] slots; //精灵事件数组，[i][0]：状态标志，0为空闲，0x80000000为有效，+0x20000000：触发后移除
							// +0x40000000：暂停（低28位保存暂停时已经过的时间）
							// [i][1]：上次触发的时间
							// [i][2]：触发间隔
	public int activeCount = 0; //有效slots的个数
	public boolean visible = true; //Sprite是否可见
	public int posX, posY, //显示的位置坐标
			   width, height, //显示区域的尺寸
			   offsetX, offsetY; //根据width、height和anchor调整的坐标偏移量
	public int anchor = Graphics.LEFT | Graphics.TOP; //显示位置的锚点

	public Sprite()
	{
		// Four event slots by default; addTimed and addOneShot grow the array when needed.
		this(4);
	}
	
	public Sprite(int size)
	{
		slots = new int[size][3];
	}

	//精灵事件处理
	public void onEvent(int slotIndex, int time)
	{
	}

	//精灵绘制，在指定层中绘制
	public void paint(Graphics g, int depth)
	{
	}

	//设置精灵的锚点，anchorPoint参见Graphics类，默认值：Graphics.LEFT | Graphics.TOP
	final public void setAnchor(int anchorPoint)
	{
		// Offsets use the current width and height, so call this again after either changes.
		anchor = anchorPoint;
		offsetX = offsetY = 0;
		if ((anchor & Graphics.HCENTER) != 0) //水平居中
		{
			offsetX = -(width >> 1);
		}
		else if ((anchor & Graphics.RIGHT) != 0) //位于绘制对象的右边
		{
			offsetX = -width;
		}
		
		if ((anchor & Graphics.VCENTER) != 0) //垂直居中
		{
			offsetY = -(height >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) != 0) //位于绘制对象的下边
		{
			offsetY = -height;
		}
	}
	
	//扩展slots
	final public void growSlots()
	{
		// Doubles the capacity. Existing rows are kept as the same arrays, so slot indices and
		// pending events stay valid.
		int[][] newSlots = new int[slots.length * 2][3];
		System.arraycopy(slots, 0, newSlots, 0, slots.length);
		slots = newSlots;
	}

}

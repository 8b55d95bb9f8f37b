/*
 * Full-screen canvas that runs timed sprite events and layered drawing. A background thread calls
 * updateSprites while not paused; each call checks the event slots of every registered sprite
 * against elapsed time, calls onEvent for those due, and unregisters sprites left with no active
 * slot. The slot-editing methods share one lock with updateSprites and paint. The key handlers
 * keep a bit set of held keys in keyState.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

//管理精灵的框架画布
public class SpriteCanvas extends FullCanvas implements Runnable
{
	/**
	 * Holds sprites with at least one active slot. Freed indices go onto the freeSlots stack and
	 * are reused before spriteCount grows.
	 */
	public Sprite[] sprites = new Sprite[64];
	private int spriteCount = 0; //已使用的精灵位置数
	private int[] freeSlots = new int[64]; //已释放的精灵位置
	private int freeTop = -1; //已释放的精灵位置的栈顶指针
	public Sprite[][] slotsByDepth = new Sprite[16][]; //按深度分类的精灵指针
	public int[] depthCounts = new int[16]; //每个深度上包含的精灵数个数
	public int maxDepth = -1; //最大深度
	/**
	 * Elapsed time at the end of the last update; newly armed slots take it as their last trigger
	 * time.
	 */
	public int frameTime = 0; //当前帧经过的时间，由画布刷新精灵的线程更新
	private long startTime = 0; //画布启动的时间
	private long pauseTime = 0; //画布最后一次暂停的时间
	public Sprite defaultLayer = null; //默认层用来显示不属于某层（精灵0）的精灵
	public boolean paused = true; //线程是否暂停
	public int keyState = 0; //键盘状态
	public MIDlet midlet = null;
	public int lastKey = -1;
	
	public SpriteCanvas(MIDlet mid)
	{
		midlet = mid;
		// A null sprite argument to the slot and layer methods stands for this object, which
		// forwards its events and painting to the canvas's own onEvent and paintLayer.
		defaultLayer = new Sprite(8)
		{
			public final void paint(Graphics g, int depth)
			{
				paintLayer(g, depth);
			}
	
			public final void onEvent(int slotIndex, int time)
			{
				SpriteCanvas.this.onEvent(slotIndex, time);
			}
		};
		//更新精灵的线程启动
		(new Thread(this)).start();
	}

	synchronized public void paint(Graphics g)
	{
		// Depths are drawn in increasing order, so higher depths end up on top. A sprite placed at
		// several depths is painted once per depth.
		for (int i = 0; i <= maxDepth; i++)
		{
			if (depthCounts[i] > 0)
			{
				for (int j = depthCounts[i]; --j >= 0; )
				{
					if (slotsByDepth[i][j] != null && slotsByDepth[i][j].visible)
					{
						slotsByDepth[i][j].paint(g, i);
					}
				}
			}
		}
	}

	public void hideNotify()
	{
		// Clears keys so none stays held across hide or show. pause() sets paused, which stops
		// updates.
		keyState = 0;
		this.pause();
	}

	public void showNotify()
	{
		keyState = 0;
		// resume() clears paused, which starts updates.
		this.resume();
	}

	public void run()
	{
		for (;;)
		{
			if (!paused)
			{
				this.updateSprites();
			}
			Thread.yield();
		}
	}

	//更新精灵
	final synchronized public void updateSprites()
	{
		// Elapsed time leaves out paused periods because resume moves startTime forward.
		int time = (int)(System.currentTimeMillis() - startTime); //计算当前经过的时间
		for (int i = spriteCount; --i >= 0; )
		{
			if (sprites[i] == null)
			{
				continue;
			}
			Sprite sprite1;
			// A slot is skipped when idle, frozen or not yet due; with interval 500 and last
			// trigger 1000, it fires once time reaches 1500.
			for (int j = (sprite1 = sprites[i]).slots.length; --j >= 0; )
			{
				//检查是否需要更新精灵
				if (sprite1.slots[j][0] == 0 || (sprite1.slots[j][0] & 0x40000000) != 0 || time - sprite1.slots[j][1] < sprite1.slots[j][2])
				{
					continue;
				}
				// A one-shot slot is cleared before its final onEvent. A repeating slot records
				// the trigger time, and its next interval is measured from it.
				if ((sprite1.slots[j][0] & 0x20000000) != 0) //动画或限时精灵的显示时间已到
				{
					sprite1.slots[j][0] = 0;
					if ((--sprite1.activeCount) <= 0) //精灵中所有需要显示的slot都已经关闭
					{
						for (int k = spriteCount; --k >= 0; )
						{
							if (sprites[k] == sprite1) //将精灵记为droppable
							{
								sprites[k] = null;
								freeSlots[++freeTop] = k;
								break;
							}
						}
					}
				}
				else
				{
					sprite1.slots[j][1] = time;
				}
				sprite1.onEvent(j, time);
			}
			
		}
		
		frameTime = (int)(System.currentTimeMillis() - startTime);
	}

	public void keyPressed(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) //0~9
		{
			// Digits map to bits 18 to 27 (KEY_NUM0 is 48), soft keys to bits 13 and 14, # and *
			// to 16 and 17, and game actions 1 to 12 to their own bit numbers, so UP is 0x2 and
			// DOWN is 0x40.
			keyState |= (1 << (keyCode - 30));
		}
		else if (keyCode == Canvas.KEY_POUND) //#
		{
			keyState |= (1 << 16);
		}
		else if (keyCode == Canvas.KEY_STAR) //*
		{
			keyState |= (1 << 17);
		}
		else if (keyCode == -6) //软键1
		{
			keyState |= (1 << 13);
		}
		else if (keyCode == -7) //软键2
		{
			keyState |= (1 << 14);
		}
		else
		{
			int gameKey = this.getGameAction(keyCode);
			if (gameKey >= 1 && gameKey <= 12)
			{
				keyState |= (1 << gameKey);
			}
		}
	}

	public void keyReleased(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) //0~9
		{
			keyState &= ~(1 << (keyCode - 30));
		}
		else if (keyCode == Canvas.KEY_POUND) //#
		{
			keyState &= ~(1 << 16);
		}
		else if (keyCode == Canvas.KEY_STAR) //*
		{
			keyState &= ~(1 << 17);
		}
		else if (keyCode == -6) //软键1
		{
			keyState &= ~(1 << 13);
		}
		else if (keyCode == -7) //软键2
		{
			keyState &= ~(1 << 14);
		}
		else
		{
			int gameKey = this.getGameAction(keyCode);
			if (gameKey >= 1 && gameKey <= 12)
			{
				keyState &= ~(1 << gameKey);
			}
		}
		lastKey = -1;
	}
	
	//暂停精灵线程
	final public void pause()
	{
		if (!paused)
		{
			paused = true;
			pauseTime = System.currentTimeMillis();
		}
	}

	//继续精灵线程
	final public void resume()
	{
		if (paused)
		{
			paused = false;
			// On the first resume both times are 0, so startTime becomes the current time; after
			// that, a pause lasting 3000 ms shifts startTime by 3000.
			startTime += System.currentTimeMillis() - pauseTime;
		}
	}

	//增加一个周期触发的精灵事件
	final synchronized public void addTimed(Sprite sprite, int slot, int timing)
	{
		Sprite s = (sprite == null ? defaultLayer : sprite);
		// A sprite with no active slots is not registered yet, so it is added here, into a freed
		// index when one exists.
		if (s.activeCount == 0)
		{
			if (freeTop >= 0)
			{
				sprites[freeSlots[freeTop--]] = s;
			}
			else
			{
				sprites[spriteCount++] = s;
			}
		}
		while (slot >= s.slots.length) //检查slot是否超限
		{
			s.growSlots();
		}
		// Only a slot that was idle raises activeCount, so re-arming an active slot doesn't count
		// it twice; re-arming also clears any frozen state.
		if (s.slots[slot][0] == 0)
		{
			s.activeCount++;
		}
		s.slots[slot][0] = 0x80000000; //触发后重新计时
		s.slots[slot][1] = frameTime;
		s.slots[slot][2] = timing;
	}

	//增加一个触发一次后移除的精灵事件
	final synchronized public void addOneShot(Sprite sprite, int slot, int interval)
	{
		Sprite s = (sprite == null ? defaultLayer : sprite);
		if (s.activeCount == 0)
		{
			if (freeTop >= 0)
			{
				sprites[freeSlots[freeTop--]] = s;
			}
			else
			{
				sprites[spriteCount++] = s;
			}
		}
		while (slot >= s.slots.length) //检查slot是否超限
		{
			s.growSlots();
		}
		if (s.slots[slot][0] == 0)
		{
			s.activeCount++;
		}
		s.slots[slot][0] = 0xA0000000; //0x20000000为“触发后移除”
		s.slots[slot][1] = frameTime;
		s.slots[slot][2] = interval;
	}

	//删除精灵的一个事件
	final synchronized public void removeEvent(Sprite sprite, int slot)
	{
		Sprite s = (sprite == null ? defaultLayer : sprite);
		if (s.slots.length <= slot || s.slots[slot][0] == 0)
		{
			return;
		}
		s.slots[slot][0] = 0;
		// When the last slot goes, the sprite's entry is nulled and its index pushed for reuse,
		// the same way updateSprites handles one-shots.
		if ((--s.activeCount) <= 0)
		{
			for (int i = spriteCount; --i >= 0; )
			{
				if (sprites[i] == s) //将精灵记为droppable
				{
					sprites[i] = null;
					freeSlots[++freeTop] = i;
					break;
				}
			}
		}
	}

	//冻结或恢复精灵的一个事件
	final synchronized public void freezeEvent(Sprite sprite, int slot, boolean freeze)
	{
		Sprite s = (sprite == null ? defaultLayer : sprite);
		if (s.slots.length <= slot || s.slots[slot][0] == 0)
		{
			return;
		}
		// A slot that is frozen already keeps the time it stored.
		if (freeze && (s.slots[slot][0] & 0x40000000) == 0)
		{
			// The freeze flag is OR-ed with the time since the last trigger, which is held in the
			// low 28 bits.
			s.slots[slot][0] |= (0x40000000 + (frameTime - s.slots[slot][1]));
		}
		else if (!freeze)
		{
			if ((s.slots[slot][0] & 0x40000000) != 0)
			{
				// Thawing sets the last trigger to frameTime minus the stored time, which keeps
				// the remaining wait. A slot frozen 300 ms after a trigger and thawed at 9000
				// counts from 8700. The mask keeps the active and one-shot bits.
				s.slots[slot][1] = frameTime - (s.slots[slot][0] & 0x0FFFffff);
				s.slots[slot][0] &= 0xB0000000;
			}
		}
	}

	//冻结或恢复精灵的所有事件
	final synchronized public void freezeAll(Sprite sprite, boolean freeze)
	{
		Sprite s = (sprite == null ? defaultLayer : sprite);
		int i;
		if (freeze)
		{
			for (i = s.slots.length; --i >= 0; )
			{
				if (s.slots[i][0] != 0 && (s.slots[i][0] & 0x40000000) == 0)
				{
					s.slots[i][0] |= (0x40000000 + (frameTime - s.slots[i][1]));
				}
			}
		}
		else
		{
			for (i = s.slots.length; --i >= 0; )
			{
				if ((s.slots[i][0] & 0x40000000) != 0)
				{
					s.slots[i][1] = frameTime - (s.slots[i][0] & 0x0FFFffff);
					s.slots[i][0] &= 0xB0000000;
				}
			}
		}
	}

	//为一个精灵指定所在的深度
	final public void addToLayer(Sprite sprite, int depth)
	{
		if (depth > maxDepth)
		{
			maxDepth = depth;
		}
		// The first use of a depth allocates a 16-entry array; a sprite already present at that
		// depth is not added again.
		if (depthCounts[depth] == 0 && slotsByDepth[depth] == null)
		{
			slotsByDepth[depth] = new Sprite[16];
			slotsByDepth[depth][(depthCounts[depth])++] = (sprite == null ? defaultLayer : sprite);
			return;
		}
		//添加时不检查slot是否超限
		Sprite s = (sprite == null ? defaultLayer : sprite);
		int i;
		for (i = depthCounts[depth]; --i >= 0; )
		{
			if (s == slotsByDepth[depth][i])
			{
				break;
			}
		}
		if (i < 0)
		{
			slotsByDepth[depth][(depthCounts[depth])++] = (sprite == null ? defaultLayer : sprite);
		}
	}

	//在指定层中绘制，一般为默认层
	public void paintLayer(Graphics g, int depth)
	{
	}

	//精灵事件处理，处理默认层精灵的动画或显示时间事件
	public void onEvent(int slotIndex, int time)
	{
	}

}

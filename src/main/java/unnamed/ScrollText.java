/*
 * Word-wrapped, vertically scrollable text box. Wrapping is computed lazily on the first paint
 * after a width change. layout splits the text at newlines, and wrapLine breaks each piece into
 * lines that fit, recording each line's start, length, pixel width and alignment offset. paint
 * then draws only the lines inside the scrolled window, clipped to the box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//支持换行滚动的文本
public class ScrollText extends Sprite
{
	/**
	 * Static, so each layout call overwrites the limit for every instance.
	 */
	private static int maxCharsPerLine = 32; //可显示的最大字符数
	public Font font; //文本字体
	public String text; //显示文本
	public int totalHeight = 0; //窗口内容的实际总高度
	public int scrollY = 0; //内容显示区的滚动距离
	public int lineHeight; //行高
	/**
	 * Each row holds the start index, character count, pixel width and x offset from alignment;
	 * the array doubles when it is full.
	 */
	public short[][] lines = new short[5][4]; //文本行
	public int lineCount = 0; //行数
	public int align = 0; //对齐方式：0为左对齐，1为居中，2为右对齐
	public boolean needsLayout = true; //窗口尺寸是否发生变化

	public ScrollText(String text, Font font, int width, int height)
	{
		super();
		this.text = text;
		this.font = (font == null ? Font.getDefaultFont() : font);
		this.setWidth(width);
		this.setHeight(height);
	}

	//设置显示区的宽度
	final public void setWidth(int nWidth)
	{
		width = nWidth;
		needsLayout = true;
		this.setAnchor(anchor);
	}

	//设置显示区的高度
	final public void setHeight(int nHeight)
	{
		// A non-positive height falls back to the content height, and any height change resets the
		// scroll to the top.
		height = (nHeight > 0 ? nHeight : totalHeight);
		scrollY = 0;
		this.setAnchor(anchor);
	}

	//滚动指定高度，可以为负值
	final public void scroll(int offset)
	{
		scrollY += offset;
		if (scrollY > totalHeight)
		{
			scrollY = totalHeight;
		}
	}

	//设置对齐方式
	final public void setAlign(int alignIndex)
	{
		align = alignIndex;
		for (int i = lineCount; --i >= 0; )
		{
			// For a 100 px box and a 60 px line, centered gives an offset of 20 and right-aligned
			// gives 40.
			lines[i][3] = (short)(alignIndex == 1 ? (width - lines[i][2]) / 2 :
								  (alignIndex == 2 ? width - lines[i][2] : 0));
		}
	}

	//设置显示的坐标
	final public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}
	
	//重新计算文本的分行
	final public void layout()
	{
		// One more than the number of 'A' glyphs that fit in the width; wrapLine caps each line at
		// this many characters.
		maxCharsPerLine = width / font.charWidth('A') + 1;
		lineCount = 0;
		char[] textChars;
		int start, end, length;
		start = 0;
		end = text.indexOf('\n');
		length = (textChars = text.toCharArray()).length;
		while (end != -1)
		{
			wrapLine(textChars, start, end);
			start = end + 1;
			end = text.indexOf('\n', start);
		}
		if (start < length)
		{
			wrapLine(textChars, start, length);
		}
		totalHeight = lineHeight * lineCount;
		this.setAlign(align);
		// Re-applying the height resets scrollY, so every relayout returns to the top.
		this.setHeight(height);
	}

	//文本换行处理
	private void wrapLine(char[] textChars, int start, int end)
	{
		int width = this.width;
		int lineEnd;
		for (int i = start; i < end; i = lineEnd)
		{
			int fit = i; //已知可以放下的位置
			int limit = (end > i + (width >> 1) ? i + (width >> 1) : end);
			int high;
			lineEnd = high = (limit - i > maxCharsPerLine ? i + maxCharsPerLine : limit);
			//二分查找一行能容纳的字符位置
			while (fit < lineEnd && lineEnd <= high)
			{
				int charW;
				// fit keeps the furthest end known to be narrower than the box. An exact fit ends
				// the search, and a too-wide end lowers the upper bound.
				if ((charW = font.charsWidth(textChars, i, lineEnd - i)) < width)
				{
					fit = lineEnd;
					lineEnd = (lineEnd + high) >> 1;
				}
				else if (charW <= width)
				{
					break;
				}
				else
				{
					high = lineEnd;
					lineEnd = (fit + high) >> 1;
				}
			}
			// A box narrower than one character still takes one character per line.
			if (lineEnd == i)
			{
				lineEnd++;
			}
			int offset = 0;
			if (lineEnd < end)
			{
				// A break inside a word looks back for a space within the last third of the line;
				// for a 12-character line minPos is 8, so only spaces at 9 to 11 count. Offset -1
				// keeps the chosen space out of the drawn length.
				if (textChars[lineEnd] != ' ')
				{
					//向前寻找空格断行，最多回退本行的三分之一
					int minPos = lineEnd - ((lineEnd - i) / 3);
					for (int j = lineEnd; --j > minPos; )
					{
						if (textChars[j] == ' ')
						{
							lineEnd = j + 1;
							offset = -1;
							break;
						}
					}
				}
				else
				{
					lineEnd++;
					offset = -1;
				}
			}
			if (lineCount == lines.length)
			{
				short[][] newLines = new short[lineCount * 2][4];
				System.arraycopy(lines, 0, newLines, 0, lineCount);
				lines = newLines;
			}
			lines[lineCount][0] = (short)i;
			lines[lineCount][1] = (short)(lineEnd - i + offset);
			lines[lineCount][2] = (short)font.charsWidth(textChars, i, lines[lineCount][1]);
			lineCount++;
		}
	}

	//绘制当前滚动位置的文本
	public void paint(Graphics g, int depth)
	{
		int x = g.getClipX(),
			y = g.getClipY(),
			w = g.getClipWidth(),
			h = g.getClipHeight();
		Font of = g.getFont();
		if (needsLayout)
		{
			// lineHeight is set before layout because layout multiplies it into totalHeight.
			lineHeight = font.getHeight();
			this.layout();
			needsLayout = false;
		}
		g.clipRect(posX + offsetX, posY + offsetY, width, height);
		int startLine, endLine;
		startLine = scrollY / lineHeight;
		endLine = (scrollY + height + lineHeight - 1) / lineHeight;
		if (endLine > lineCount)
		{
			endLine = lineCount;
		}
		g.setColor(0x00FFFFFF);
		g.setFont(font);
		int lineY;
		lineY = offsetY + posY - scrollY + startLine * lineHeight;
		char[] chars = text.toCharArray();
		for (int i = startLine; i < endLine; i++, lineY += lineHeight)
		{
			g.drawChars(chars, lines[i][0], lines[i][1], posX + offsetX + lines[i][3], lineY, Graphics.LEFT | Graphics.TOP);
		}
		g.setFont(of);
		g.setClip(x, y, w, h);
	}

}

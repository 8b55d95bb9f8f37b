/*
 * Checks ScrollText's line breaking and scroll limit. painted builds a box of the given width,
 * paints it once onto a 176 by 220 offscreen image and returns it. The tests read its lines only
 * after that paint. line cuts a line out of the text using lines[i], which holds the start, the
 * length and the drawn width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollTextTest
{
	@BeforeClass
	public static void phone()
	{
		Phone.start();
	}

	private static ScrollText painted(String text, int width)
	{
		ScrollText box = new ScrollText(text, null, width, 20);
		box.paint(Image.createImage(176, 220).getGraphics(), 4);
		return box;
	}

	private static String line(ScrollText box, int i)
	{
		return box.text.substring(box.lines[i][0], box.lines[i][0] + box.lines[i][1]);
	}

	@Test
	public void linesBreakAfterASpaceAndAtEachNewline()
	{
		Font font = Font.getDefaultFont();
		// The box is one pixel wider than "aaaa bbbb c", so "cccc" cannot join the first line,
		// which breaks after its last space; the newline starts a third line.
		ScrollText box = painted("aaaa bbbb cccc\ndd", font.stringWidth("aaaa bbbb c") + 1);
		assertEquals(3, box.lineCount);
		assertEquals("aaaa bbbb", line(box, 0));
		assertEquals("cccc", line(box, 1));
		assertEquals("dd", line(box, 2));
		assertEquals(3 * font.getHeight(), box.totalHeight);
		for (int i = 0; i < box.lineCount; i++)
		{
			assertTrue(box.lines[i][2] <= box.width);
		}
	}

	/**
	 * The timeout ends the test should the breaking loop never advance.
	 */
	@Test(timeout = 60000)
	public void aBoxNarrowerThanACharacterTakesOneCharacterALine()
	{
		// At one pixel wide each character gets its own line, giving three lines for "ab c".
		ScrollText box = painted("ab c", 1);
		assertEquals(3, box.lineCount);
		assertEquals("a", line(box, 0));
		assertEquals("b", line(box, 1));
	}

	@Test
	public void scrollingStopsAtTheTextsHeight()
	{
		ScrollText box = painted("one\ntwo\nthree", 100);
		// Scrolling adds to scrollY but stops at totalHeight.
		box.scroll(5);
		assertEquals(5, box.scrollY);
		box.scroll(1000);
		assertEquals(box.totalHeight, box.scrollY);
	}
}

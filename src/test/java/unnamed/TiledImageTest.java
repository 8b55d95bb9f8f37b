/*
 * Cuts blank images into grids of equal tiles, numbered row by row, once Phone.start has set up
 * the platform.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TiledImageTest
{
	@BeforeClass
	public static void phone()
	{
		Phone.start();
	}

	@Test
	public void aSheetIsCutRowByRowIntoEqualTiles()
	{
		// 88/4 and 44/2 give 22 pixels; tile 3 starts at x 66, tile 4 on the second row.
		TiledImage tiles = new TiledImage(Image.createImage(88, 44), 4, 2);
		assertEquals(8, tiles.tileCount);
		assertEquals(22, tiles.tileWidth);
		assertEquals(66, tiles.tileSrcX[3]);
		assertEquals(22, tiles.tileSrcY[4]);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aSheetThatDoesNotDivideIsRefused()
	{
		// 100 does not split into 3 whole columns.
		new TiledImage(Image.createImage(100, 22), 3, 1);
	}
}

/*
 * Tile sheet that slices images into equal-sized tiles and draws any one of them by index.
 * loadTiles divides an image into a grid, and addRegion validates it, stores the image and appends
 * each tile's source position in row-major order. All regions must share the tile size set by the
 * first. drawTile clips to one tile and draws the source shifted so only that tile shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//分块图像
public final class TiledImage
{
	public Image[] images = new Image[2];
	/**
	 * True when the region is a single tile; through loadTiles the region is the whole image, so
	 * such a tile is drawn as the whole image.
	 */
	public boolean[] fullSize = new boolean[2]; //真为单整幅图的图像，假为广义图像
	public int imageCount; //真正用到的图像数
	public int tileWidth; //单块图像宽度
	public int tileHeight; //单块图像高度
	public int[] tileSrcX; //每块图像在源图像上的x坐标
	public int[] tileSrcY; //每块图像在源图像上的y坐标
	public int[] tileImage; //每块图像所在的源图像索引
	public int tileCount = 0; //块图像数量
	public int anchor = Graphics.LEFT | Graphics.TOP; //图片显示的锚点
	public int offsetX = 0, offsetY = 0; //根据图像宽度、高度和显示锚点调整的坐标偏移量

	public TiledImage()
	{
	}

	public TiledImage(Image img, int column, int row)
	{
		this.loadTiles(img, column, row);
	}

	//加载一个均匀分块的图像
	private void loadTiles(Image image, int column, int row)
	{
		int imgW = image.getWidth(),
			imgH = image.getHeight(),
			tileW = imgW / column,
			tileH = imgH / row;
		// Integer division drops any remainder, and addRegion then rejects it: a 100 px wide image
		// in 3 columns gives 33 px tiles, 100 % 33 is 1, and an IllegalArgumentException is
		// thrown.
		this.addRegion(image, 0, 0, imgW, imgH, tileW, tileH);
	}

	//加载子图像集合
	private void addRegion(Image image, int startX, int startY, int width, int height, int charWidth, int charHeight)
	{
		int imgW = image.getWidth(),
			imgH = image.getHeight(),
			col, row;
		// Rejects regions outside the image, sizes that are not whole multiples of the tile size,
		// and tile sizes that differ from those already set.
		if (startX < 0 || startY < 0 || width <= 0 || height <= 0 || startX + width > imgW || startY + height > imgH ||
			charWidth <= 0 || charHeight <= 0 || width % charWidth != 0 || height % charHeight != 0 ||
			(tileWidth > 0 && charWidth != tileWidth) || (tileHeight > 0 && charHeight != tileHeight))
		{
			throw new IllegalArgumentException();
		}
		if (imageCount >= images.length)
		{
			int newCount = images.length * 2;
			Image[] newImages = new Image[newCount];
			System.arraycopy(images, 0, newImages, 0, images.length);
			boolean[] newFullSize = new boolean[newCount];
			System.arraycopy(fullSize, 0, newFullSize, 0, fullSize.length);
			images = newImages;
			fullSize = newFullSize;
		}
		images[imageCount] = image;
		fullSize[imageCount++] = (width == charWidth && height == charHeight);
		tileWidth = charWidth;
		tileHeight = charHeight;
		row = height / charHeight;
		col = width / charWidth;
		int newTileCount = tileCount + (col * row),
			arraySize;
		// Starts from the current length, or from the exact need when empty, and doubles until the
		// new total fits; arrays of length 6 holding 6 tiles, plus 4 more, grow to 12.
		for (arraySize = (tileSrcX == null ? newTileCount : tileSrcX.length); arraySize < newTileCount; arraySize *= 2)
		{
		}
		if (tileSrcX == null || arraySize > tileSrcX.length)
		{
			int[] newTileSrcX = new int[arraySize];
			if (tileSrcX != null)
			{
				System.arraycopy(tileSrcX, 0, newTileSrcX, 0, tileCount);
			}
			tileSrcX = newTileSrcX;
			int[] newTileSrcY = new int[arraySize];
			if (tileSrcY != null)
			{
				System.arraycopy(tileSrcY, 0, newTileSrcY, 0, tileCount);
			}
			tileSrcY = newTileSrcY;
			int[] newTileImage = new int[arraySize];
			if (tileImage != null)
			{
				System.arraycopy(tileImage, 0, newTileImage, 0, tileCount);
			}
			tileImage = newTileImage;
		}
		for (int y = 0; y < row; y++)
		{
			for (int x = 0; x < col; x++, tileCount++)
			{
				tileSrcX[tileCount] = startX + charWidth * x;
				tileSrcY[tileCount] = startY + charHeight * y;
				// imageCount was already incremented, so imageCount - 1 is the image just stored.
				tileImage[tileCount] = imageCount - 1;
			}
		}
		this.setAnchor(anchor);
	}

	//设置显示锚点
	private void setAnchor(int anchorPoint)
	{
		anchor = anchorPoint;
		offsetX = offsetY = 0;
		if ((anchor & Graphics.HCENTER) != 0)
		{
			offsetX = -(tileWidth >> 1);
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			offsetX = -tileWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			offsetY = -(tileHeight >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			offsetY = -tileHeight;
		}
	}

	//绘制指定图像
	final public void drawTile(Graphics g, int tile, int x, int y)
	{
		int imgIndex = tileImage[tile];
		if (fullSize[imgIndex])
		{
			g.drawImage(images[imgIndex], x, y, anchor);
			return;
		}
		// The previous clip is saved and restored, since clipRect only narrows it.
		int oldX = g.getClipX(),
			oldY = g.getClipY(),
			oldW = g.getClipWidth(),
			oldH = g.getClipHeight();
		// A 16 px tile at source (32, 16), drawn top-left at (100, 50), clips to (100, 50, 16, 16)
		// and draws the image at (68, 34).
		g.clipRect(x + offsetX, y + offsetY, tileWidth, tileHeight);
		g.drawImage(images[imgIndex], x + offsetX - tileSrcX[tile], y + offsetY - tileSrcY[tile], Graphics.LEFT | Graphics.TOP);
		g.setClip(oldX, oldY, oldW, oldH);
	}

}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads an image and keeps its pixels as an RGB array.
 * 
 */
public class ImageData
{
	public int[] pixels;
	public int width, pixelCount,height;
	public byte bpp=3;
	public ImageData(String fn) throws Exception
	{
		Image m;
		m = Image.createImage(fn);
		width  = m.getWidth();
		height = m.getHeight();
		pixelCount = width*height;
		// pixels is always null in a new object, so this reuse check never keeps an array.
		if (pixels != null )
			if ( pixels.length != width*height )
				pixels = null;
		if (pixels == null )
			pixels = new int[ width*height ];
		// Pixels are copied out so the decoded Image can be dropped and collected.
		Draw.getRgb( m, pixels, 0, width, 0, 0, width, height );
		m = null;
		System.gc();
		// Release rest of garbage collectable objects
	}
}

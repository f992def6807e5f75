package unnamed;

/**
 * The frame the 3D view is drawn into: a colour and a depth byte per pixel (127 is farthest) and
 * the rectangle that TileImage clips to: clipRight is the last column, clipBottom one past the
 * last row.
 */
public class RenderBuffer {
    public int width;
    public int height;
    public int[] pixels;
    public byte[] depths;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;

    public RenderBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixels and depths share the index row * width + column.
        this.pixels = new int[width * height];
        this.depths = new byte[width * height];
        this.clipRight = width - 1;
        this.clipBottom = height;
    }

    /**
     * Sets every pixel to colour and every depth to depth.
     */
    public void fill(int colour, byte depth) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colour;
            depths[i] = depth;
        }
    }

    /**
     * Puts rows firstRow to lastRow - 1 back to the farthest depth.
     */
    public void fill(int firstRow, int lastRow) {
        // Colours are left as they are.
        for (int i = firstRow * width; i < lastRow * width; i++) {
            depths[i] = 127;
        }
    }

    /**
     * Clears a rectangle to colour 0 at the farthest depth.
     */
    public void fill(int x, int y, int w, int h) {
        // No clipping: the rectangle must lie inside the buffer, or columns past width spill into
        // the next row.
        for (int row = y; row < y + h; row++) {
            for (int i = row * width + x; i < row * width + x + w; i++) {
                pixels[i] = 0;
                depths[i] = 127;
            }
        }
    }
}

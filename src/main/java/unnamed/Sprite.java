package unnamed;

import java.io.DataInputStream;

/**
 * A roadside billboard read from a .char file, drawn scaled by distance into the render buffer.
 */
public class Sprite {
    public TileImage image;
    public int size;

    /**
     * @param palette replaces the file's own palette when not null
     * @param size height scale in 1/256 units of height per image pixel
     */
    public Sprite(String path, int[] palette, int size) throws Exception {
        // Any read failure leaves the constructor by exception.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        image = new TileImage(in, true, -1);
        in.close();
        if (palette != null) {
            image.installPalette(palette.length, palette);
        }
        this.size = size;
    }

    /**
     * Draws the sprite with its bottom centre at (x, y), scale in 1/256 pixels per unit of height,
     * where the buffer is not nearer than depth, blended toward fogColour by fogWeight / 65536.
     */
    public void draw(RenderBuffer buffer, int part, int x, int y, int scale, int depth, int unusedA, int unusedB,
            int unusedC, int fogColour, int fogWeight) throws Exception {
        // Image width 32, size 256 and scale 128 give 32 * 256 >> 8 = 32, then 32 * 128 >> 8 = 16
        // pixels.
        int width = (image.width * size >> 8) * scale >> 8;
        int height = (image.height * size >> 8) * scale >> 8;
        // Sprites scaled below one pixel are not drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Shifted so that (x, y) is the bottom centre.
        image.drawScaledBlended(buffer, part, x - (width >> 1), y - height, width, height, depth, fogColour,
                fogWeight);
    }
}

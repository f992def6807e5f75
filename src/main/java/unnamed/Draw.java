/*
 * Thin static wrappers over the MIDP Image and Graphics pixel calls, plus a palette builder that
 * fills colours by straight-line interpolation between stops; the methods share no state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing calls of the game in one place.
 */
public final class Draw {

    public static void getRgb(Image image, int[] rgb, int offset, int scan, int x, int y, int width, int height) {
        image.getRGB(rgb, offset, scan, x, y, width, height);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform,
            int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Draws an int array of 0xAARRGGBB pixels; with alpha false the top byte is ignored and every
     * pixel is opaque.
     */
    public static void drawRegion(Graphics g, int[] rgb, int offset, int scan, int x, int y, int width, int height,
            boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, width, height, alpha);
    }

    /**
     * Builds n colours 0xRRGGBB from stops {r, g, b, index}, linear between consecutive stops.
     */
    public static int[] buildPalette(int[][] stops, int n) {
        int[] palette = new int[n];
        // Each pair of neighbouring stops fills indices from the first stop's index up to, but not
        // including, the next stop's; entries outside every span stay 0.
        for (int s = 0; s + 1 < stops.length; s++) {
            int[] from = stops[s];
            int[] to = stops[s + 1];
            // Two stops with the same index give a span of 0, but then the inner loop never runs,
            // so nothing divides by it.
            int span = to[3] - from[3];
            for (int i = from[3]; i < to[3] && i < n; i++) {
                int t = i - from[3];
                // Example: stops {0,0,0,0} and {255,0,0,4} give red 0, 63, 127 and 191 at indices
                // 0 to 3.
                int r = from[0] + (to[0] - from[0]) * t / span;
                int g = from[1] + (to[1] - from[1]) * t / span;
                int b = from[2] + (to[2] - from[2]) * t / span;
                palette[i] = r << 16 | g << 8 | b;
            }
        }
        return palette;
    }
}

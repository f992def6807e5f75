/*
 * Holds shared font and screen-layout constants; the static block makes the small font, with size
 * value 14, the default.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiStyle {
    /**
     * The screen row of the horizon for each vehicle, 128 each.
     */
    public static final int HORIZON_ROWS[] = {0x80, 0x80, 0x80};

    /**
     * Font.getFont takes face, style and size: system face and bold here, small (8) for this font
     * and medium (0) for baseFont.
     */
    public static Font smallFont = Font.getFont(0, 1, 8);
    public static int smallFontSize = 14;
    public static Font baseFont = Font.getFont(0, 1, 0);
    public static int baseFontHeight = baseFont.getHeight();
    public static Font defaultFont;
    public static int defaultFontSize;
    public static final int lapColumnsX[] = new int[]{16, 160};
    public static final int[] rowY = new int[]{45, 65, 105, 125, 145, 165};
    public static final int[] summaryRowY = new int[]{40, 60, 80, 105, 125, 145, 168};

    static {
        defaultFont = smallFont;
        defaultFontSize = smallFontSize;
    }
}

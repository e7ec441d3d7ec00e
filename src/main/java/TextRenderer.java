/*
 * Draws and measures text with one static Font chosen by setFont, which must be called before any
 * measure or draw since each of those reads the font field. setFont derives a line height two
 * pixels shorter than the font's and a baseline two pixels lower, and getDescent is their
 * difference. All draw methods funnel into drawCharsAt, which shifts y by yOffset, applies the
 * font and color, then calls Graphics.drawChars.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static Font font;
    private static int baseline;
    private static int lineHeight;
    private static int yOffset;
    private static char[] charBuffer;
    private static boolean initialized = false;

    static {
        charBuffer = new char[1];
        new Vector();
    }

    public static void setFont(Font f, int yBase) {
        // yOffset is reset to 0 here. With font height 16 and baseline 12, this gives lineHeight
        // 14, baseline 14 and descent 0.
        font = f;
        yOffset = 0;
        lineHeight = font.getHeight() - 2;
        baseline = font.getBaselinePosition() + 2;
    }

    public static int getLineHeight() {
        return lineHeight;
    }

    public static int getBaseline() {
        return baseline;
    }

    public static int getDescent() {
        return lineHeight - baseline;
    }

    public static int charWidth(char c) {
        return font.charWidth(c);
    }

    /**
     * Sums glyph widths over at most count chars but stops at the first zero char, so a, b, zero,
     * c measures only a and b.
     */
    public static int measureChars(char[] chars, int offset, int count) {
        int width = 0;
        int end;
        char c;
        end = offset + count;
        for (int i = offset; i < end; i++) {
            if ((c = chars[i]) == '\0') {
                break;
            }
            width += font.charWidth(c);
        }
        return width;
    }

    public static int measureChars(char[] chars) {
        return measureChars(chars, 0, chars.length);
    }

    public static void drawChar(Graphics g, Object color, char c, int x, int y, int anchor) {
        charBuffer[0] = c;
        // The anchor argument is ignored; 17 is HCENTER|TOP, so the glyph is centred on x. The
        // shared one-char buffer avoids allocating an array per call.
        drawCharsAt(g, color, charBuffer, 0, 1, x, y, 17);
    }

    public static void drawChars(Graphics g, Object color, char[] chars, int x, int y, int anchor) {
        drawCharsAt(g, color, chars, 0, GameMidlet.charArrayLength(chars), x, y, anchor);
    }

    public static void drawString(Graphics g, Object color, String str, int x, int y, int anchor) {
        // Also ignores anchor and uses 36, LEFT|BOTTOM, so y marks the bottom edge of the text.
        drawCharsAt(g, color, str.toCharArray(), 0, str.length(), x, y, 36);
    }

    public static void drawCharsAt(Graphics g, Object color, char[] chars, int offset, int length, int x, int y, int anchor) {
        y += yOffset;
        g.setFont(font);
        // color must be an Integer holding an RGB value, or this cast throws ClassCastException.
        g.setColor(((Integer) color).intValue());
        g.drawChars(chars, offset, length, x, y, anchor);
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image made from PNG bytes (GameMidlet patches the palette into the bytes before it builds
 * one). Sprite draws its pieces with it, GameMidlet its menu and HUD images.
 */
public final class Sprite2 {
    private final Image image;

    public Sprite2(byte[] data) {
        image = Image.createImage(data, 0, data.length);
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public final void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int anchor) {
        // Transform 0 is TRANS_NONE.
        g.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }
}

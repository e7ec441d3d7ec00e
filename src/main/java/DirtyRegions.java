/*
 * Tracks the rectangles of a 156-pixel-wide play area that must be redrawn, and the 6-pixel tiles
 * of a 26x26 grid beneath them. addRegion builds the rectangle list, merging heavily overlapping
 * rectangles. markTiles turns the list into per-tile flags. paintTiles redraws the flagged tiles
 * and their drop shadows, then clears the flags. flushRegions restores each rectangle on a target
 * Graphics and empties the list. reset starts a frame with a single full-area rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirtyRegions {
    private static int regionWidth;
    private static int regionHeight;
    private static int regionCount;
    /**
     * Flat list of up to 30 rectangles, four ints each (x, y, width, height), so rectangle i
     * starts at i << 2.
     */
    private static int[] regionRects = new int[120];
    /**
     * Never written here, so it stays all false; copying it over dirtyTiles clears every tile
     * flag.
     */
    private static boolean[] allDirty = new boolean[676];
    /**
     * One flag per grid cell, indexed row * 26 + column.
     */
    private static boolean[] dirtyTiles = new boolean[676];
    private static Image regionImage;
    public static Graphics regionGraphics;

    /**
     * The width is fixed at 156 pixels (26 tiles of 6) whatever the caller passes; only the height
     * is taken from the arguments.
     */
    public static void setSize(int width, int height) {
        regionWidth = 156;
        regionHeight = height;
        regionImage = Image.createImage(156, height);
        regionGraphics = regionImage.getGraphics();
    }

    /**
     * Clears the tile flags and leaves exactly one region covering the whole area.
     */
    public static void reset() {
        regionCount = 0;
        System.arraycopy(allDirty, 0, dirtyTiles, 0, dirtyTiles.length);
        addRegion(0, 0, regionWidth, regionHeight);
    }

    public static void addRegion(int x, int y, int width, int height) {
        if (regionWidth == 0 || regionHeight == 0) return;
        // When all 30 slots are full, the list restarts with a single full-area rectangle instead
        // of dropping the new one.
        if (regionCount == 30) {
            regionCount = 0;
            x = 0;
            y = 0;
            width = regionWidth;
            height = regionHeight;
        }

        int x2 = x + width;
        int y2 = y + height;
        int x1 = Math.max(0, x);
        int y1 = Math.max(0, y);
        int clampedX2 = Math.min(x2, regionWidth);
        int clampedY2 = Math.min(y2, regionHeight);
        width = clampedX2 - x1;
        height = clampedY2 - y1;
        // Nothing is stored for a rectangle that lies wholly outside the area or has zero size
        // once clamped.
        if (x1 >= clampedX2 || y1 >= clampedY2) return;

        int targetIndex = regionCount;

        for (int i = 0; i < regionCount; i++) {
            int otherX = regionRects[i << 2];
            int otherY = regionRects[(i << 2) + 1];
            int otherW = regionRects[(i << 2) + 2];
            int otherH = regionRects[(i << 2) + 3];
            int otherX2 = otherX + otherW;
            int otherY2 = otherY + otherH;
            int overlapW = Math.min(clampedX2, otherX2) - Math.max(x1, otherX);
            int overlapH = Math.min(clampedY2, otherY2) - Math.max(y1, otherY);

            if (overlapW > 0 && overlapH > 0) {
                // Merges when the summed overlap width and height reach a quarter of both
                // rectangles' summed sides. Example: a new 0,0,12,12 against a stored 6,0,12,12
                // overlaps 6+12=18, which is at least (48)/4=12, so the stored slot becomes
                // 0,0,18,12.
                int overlapArea = overlapW + overlapH;
                int threshold = (otherW + otherH + width + height) / 4;
                if (overlapArea >= threshold) {
                    targetIndex = i;
                    x1 = Math.min(x1, otherX);
                    y1 = Math.min(y1, otherY);
                    width = Math.max(clampedX2, otherX2) - x1;
                    height = Math.max(clampedY2, otherY2) - y1;
                    break;
                }
            }
        }

        regionRects[targetIndex << 2] = x1;
        regionRects[(targetIndex << 2) + 1] = y1;
        regionRects[(targetIndex << 2) + 2] = width;
        regionRects[(targetIndex << 2) + 3] = height;

        // The count grows only when no merge took place; a merged rectangle reuses the slot of the
        // one it absorbed.
        if (targetIndex == regionCount) {
            regionCount++;
        }
    }

    public static void markTiles() {
        for (int i = 0; i < regionCount; i++) {
            int rx = regionRects[i << 2];
            int ry = regionRects[(i << 2) + 1];
            // Last column covered, inclusive: a rectangle at x=5 with width 8 gives (5+8-1)/6=2,
            // so columns 0 to 2 are marked.
            int x1 = (rx + regionRects[(i << 2) + 2] - 1) / 6;
            // The bottom edge is clamped to row 26's start at 156 pixels so taller regions cannot
            // index past the grid.
            int y1 = (Math.min(ry + regionRects[(i << 2) + 3], 156) - 1) / 6;
            rx /= 6;
            ry /= 6;

            for (int y = ry; y <= y1; y++) {
                int index = y * 26 + rx;
                for (int x = rx; x <= x1; x++) {
                    dirtyTiles[index++] = true;
                }
            }
        }
    }

    public static void flushRegions(Graphics graphics) {
        int offset = 0;
        for (int i = 0; i < regionCount; i++) {
            // Mode 0 blanks each rectangle to black; any other mode copies the same rectangle from
            // the offscreen region image.
            if (RenderConfig.mode == 0) {
                graphics.setColor(0);
                graphics.fillRect(regionRects[offset], regionRects[offset + 1], regionRects[offset + 2], regionRects[offset + 3]);
            } else {
                graphics.drawRegion(regionImage, regionRects[offset], regionRects[offset + 1], regionRects[offset + 2], regionRects[offset + 3], 0, regionRects[offset], regionRects[offset + 1], 0);
            }
            offset += 4;
        }
        regionCount = 0;
    }

    private static boolean isSolid(int index) {
        byte tile = LevelData.cells[index];
        // A -2 cell is the right half of a two-cell tile, so the tile value comes from the cell to
        // its left.
        if (tile == -2) tile = LevelData.cells[index - 1];
        switch (tile) {
            case -1:
            case 24:
                return false;
            default:
                return true;
        }
    }

    public static void paintTiles(Graphics graphics) {
        int minY = 0;
        int maxY = 26;
        // Mode 1 hides rows above timer/40 and mode 2 treats rows from timer/40 down as beyond the
        // limit; with timer 200 that row is 5.
        switch (GameState.mode) {
            case 1:
                minY = Math.max(0, GameState.timer / 40);
                break;
            case 2:
                maxY = Math.min(26, GameState.timer / 40);
                break;
        }

        // Cells under the 30 bricks reported by GameState are unflagged, both halves, so they are
        // not painted over.
        for (int i = 0; i < 30; i++) {
            int brickIndex = GameState.getBrickIndex(i);
            if (brickIndex != -1 && brickIndex >= minY * 26) {
                dirtyTiles[brickIndex] = false;
                dirtyTiles[brickIndex + 1] = false;
            }
        }

        for (int index = 0; index < dirtyTiles.length; index++) {
            if (!dirtyTiles[index]) continue;

            int resolvedIndex = index;
            byte tile = LevelData.cells[resolvedIndex];
            int tileY = resolvedIndex / 26;
            // A right-half cell is redrawn from its left half; tileY is taken first but is the
            // same row.
            if (tile == -2) {
                resolvedIndex--;
                tile = LevelData.cells[resolvedIndex];
            }
            int tileX = resolvedIndex % 26;
            graphics.setColor(0);

            if (tileY < minY) continue;

            if (tile != -1) {
                // Mode 1, or rows beyond maxY, draw sprite 306 in place of the tile's own sprite.
                if (GameState.mode == 1 || tileY >= maxY) {
                    SpriteRenderer.draw(graphics, 306, tileX * 6, tileY * 6, 0);
                } else {
                    // Black shadow pieces fall right, below and diagonally below-right of a solid
                    // tile wherever the cell there is empty or the row sits on the maxY limit.
                    if (GameState.hintsEnabled && isSolid(resolvedIndex)) {
                        if (tileX < 24 && LevelData.cells[resolvedIndex + 2] == -1) {
                            graphics.fillRect((tileX + 2) * 6, tileY * 6 + 2, 2, 4);
                        }
                        if (tileY < 25 && (tileY == maxY - 1 || LevelData.cells[resolvedIndex + 26] == -1)) {
                            graphics.fillRect(tileX * 6 + 2, (tileY + 1) * 6, 4, 2);
                        }
                        if (tileX < 25 && tileY < 25 && (tileY == maxY - 1 || LevelData.cells[resolvedIndex + 26 + 1] == -1)) {
                            graphics.fillRect(tileX * 6 + 6, (tileY + 1) * 6, 6, 2);
                        }
                        if (tileX < 24 && tileY < 25 && (tileY == maxY - 1 || LevelData.cells[resolvedIndex + 26 + 2] == -1)) {
                            graphics.fillRect((tileX + 2) * 6, (tileY + 1) * 6, 2, 2);
                        }
                    }
                    SpriteRenderer.draw(graphics, tile + 136, tileX * 6, tileY * 6, 0);
                }
                // Skips the tile's second cell, since the loop's increment then lands two cells
                // past the left half.
                index = resolvedIndex + 1;
            } else if (GameState.hintsEnabled) {
                // An empty cell draws the parts of shadows cast onto it by solid neighbours to its
                // left, upper left and above.
                if (tileX > 0 && isSolid(resolvedIndex - 1)) {
                    graphics.fillRect(tileX * 6, tileY * 6 + 2, 2, 4);
                }
                if (tileX > 0 && tileY > 0 && isSolid(resolvedIndex - 26 - 1)) {
                    graphics.fillRect(tileX * 6, tileY * 6, 2, 2);
                }
                if (tileY > 0 && isSolid(resolvedIndex - 26)) {
                    graphics.fillRect(tileX * 6 + 2, tileY * 6, 4, 2);
                }
            }
        }

        System.arraycopy(allDirty, 0, dirtyTiles, 0, dirtyTiles.length);
    }

    public static void drawOverlay() {
        if (RenderConfig.mode > 0) {
            // Draws sprite 0 into the region image, shifted left by the scroll offset and up 24
            // pixels.
            SpriteRenderer.draw(regionGraphics, 0, -GameState.scrollOffset, -24, 0);
        }
    }
}

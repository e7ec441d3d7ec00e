/*
 * Plays one animation sequence from GameMidlet's tables and draws it. setAnimation loads the
 * sequence's tick table, picks a secondary sequence that advances alongside it, and computes a
 * bounding box over every frame of both. update moves frames on by elapsed ticks and, after the
 * last frame, loops, switches to nextAnimation or ends. draw renders the primary or secondary
 * frame at x,y and can mark that box dirty. A seqId of -1 marks the sprite inactive.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {
    int seqId;
    private int altSeqId;
    /**
     * After the last frame: equal to seqId loops the sequence, -1 ends it, any other id is
     * switched to and then loops.
     */
    int nextAnimation;
    int x;
    int y;
    /**
     * Bounding box of all parts, relative to x,y; set only by updateSequence.
     */
    int minX;
    int maxX;
    int minY;
    private int maxY;
    /**
     * Duration in ticks of each frame, indexed by frameIndex.
     */
    int[] frameTicks;
    private int[] altFrameTicks;
    int frameElapsed;
    private int altElapsed;
    int frameIndex;
    private int altFrameIndex;

    public Sprite() {
        reset();
    }

    public final boolean isActive() {
        return seqId != -1;
    }

    public final void reset() {
        nextAnimation = -1;
        seqId = -1;
    }

    // Ends the sprite: the current cycle plays to its end, then the sprite goes inactive.
    public final void stop() {
        nextAnimation = -1;
    }

    // Sprite データのグループ番号を返す
    private static int groupOf(int seqId) {
        // Sequence ids at or beyond the length of the colorIndex group are looked up in group 4.
        if (seqId >= GameMidlet.collisionMap[GameMidlet.colorIndex].length) {
            return 4;
        }
        return GameMidlet.colorIndex;
    }

    /**
     * Resets the frame state and reloads the tables for seqId, so it must run after every change
     * of seqId.
     */
    private void updateSequence() {
        if (seqId == -1) return;
        frameElapsed = 0;
        frameIndex = 0;
        frameTicks = GameMidlet.collisionMap[groupOf(this.seqId)][this.seqId];
        // An empty sequence deactivates the sprite, which lets setAnimation fall back to the
        // pending id.
        if (frameTicks.length == 0) {
            this.seqId = -1;
            return;
        }

        // 以下のシーケンスは副シーケンスを持たない
        switch (this.seqId) {
            case 1: case 257: case 299: case 300: case 301: case 302:
            case 303: case 304: case 305: case 306:
            case 264: case 265: case 266: case 267: case 268:
            case 269: case 270: case 309: case 310:
            case 313: case 314: case 173: case 174: case 175:
            case 169: case 170: case 347: case 171: case 172:
            case 127: case 178: case 167: case 168: case 135: case 121:
            case 132: case 126: case 133: case 134: case 176: case 177:
                altSeqId = -1;
                break;
            case 160:
                altSeqId = 65;
                break;
            // For example, sequence 10 gets secondary 11, sequence 280 gets 108, and sequence 150
            // gets none.
            default:
                if (this.seqId >= 136 && this.seqId < 167) {
                    altSeqId = -1;
                } else if (this.seqId >= 271 && this.seqId < 287) {
                    altSeqId = 108;
                } else {
                    altSeqId = this.seqId + 1;
                }
                break;
        }
        if (altSeqId != -1) {
            altElapsed = 0;
            altFrameIndex = 0;
            altFrameTicks = GameMidlet.collisionMap[groupOf(altSeqId)][altSeqId];
            // Only the secondary is dropped here; the primary sequence still plays.
            if (altFrameTicks.length == 0) altSeqId = -1;
        }
        if (seqId == -1) return;

        // 全フレームのパーツを走査して描画範囲を算出する
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;
        int count = altSeqId != -1 ? 2 : 1;
        for (int seqIdx = 0; seqIdx < count; seqIdx++) {
            int curSeqId = seqIdx == 0 ? this.seqId : altSeqId;
            int group = groupOf(curSeqId);
            int frameCount = GameMidlet.collisionMap[group][curSeqId].length;
            for (int frameIdx = 0; frameIdx < frameCount; frameIdx++) {
                short frameId = GameMidlet.mapLayerD[group][curSeqId][frameIdx];
                // Each part widens the box, with the right edge at drawX plus width: a part at -5
                // with width 10 gives minX -5 and maxX 5.
                for (int j = GameMidlet.frameSpriteIds[group][frameId].length - 1; j >= 0; j--) {
                    short tileIdx = GameMidlet.frameSpriteIds[group][frameId][j];
                    int drawX = GameMidlet.frameOffsetX[group][frameId][j];
                    int drawY = GameMidlet.frameOffsetY[group][frameId][j];
                    short width = GameMidlet.argTable[tileIdx];
                    short height = GameMidlet.extraTable[tileIdx];
                    minX = drawX < minX ? drawX : minX;
                    maxX = drawX + width < maxX ? maxX : drawX + width;
                    minY = drawY < minY ? drawY : minY;
                    maxY = drawY + height < maxY ? maxY : drawY + height;
                }
            }
        }
    }

    public final void setAnimation(int newSeqId, int newPendingSeqId) {
        seqId = newSeqId;
        nextAnimation = newPendingSeqId;
        updateSequence();
        // Falls back once to the pending id when the requested sequence has no frames.
        if (seqId == -1 && nextAnimation != -1) {
            seqId = nextAnimation;
            updateSequence();
        }
    }

    public static void drawFrame(Graphics g, int seqId, int drawX, int drawY, int frameIdx) {
        int group,
        partX, partY;
        short frameId, tileIdx, width, height;
        if (seqId == -1) return;
        group = groupOf(seqId);
        short[] frameIds = GameMidlet.mapLayerD[group][seqId];
        // An out-of-range frame index draws nothing.
        if (frameIdx < 0 || frameIdx >= frameIds.length) return;
        frameId = frameIds[frameIdx];
        // Parts are drawn from last to first, so part 0 lands on top.
        for (int j = GameMidlet.frameSpriteIds[group][frameId].length - 1; j >= 0; j--) {
            tileIdx = GameMidlet.frameSpriteIds[group][frameId][j];
            partX = drawX + GameMidlet.frameOffsetX[group][frameId][j];
            partY = drawY + GameMidlet.frameOffsetY[group][frameId][j];
            width = GameMidlet.argTable[tileIdx];
            height = GameMidlet.extraTable[tileIdx];
            if (tileIdx < 260) {
                // 260 未満はタイル画像、それ以外は単色矩形で描画する
                Sprite2 midletTile;
                if ((midletTile = GameMidlet.sprites[tileIdx]) != null) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    midletTile.drawRegion(g, 0, 0, midletTile.getWidth(), midletTile.getHeight(), partX, partY, 20);
                }
            } else {
                // The fill colour is looked up by the same tile index.
                g.setColor(GameMidlet.columnWidths[tileIdx]);
                g.fillRect(partX, partY, width, height);
            }
        }
    }

    public final int getHeight() {
        return maxY - minY;
    }

    /**
     * isAlt chooses the secondary sequence and its frame, but the position and dirty box are
     * shared.
     */
    public final void draw(Graphics g, boolean isAlt, boolean enableDirtyRect) {
        // A negative elapsed value hides the sprite until update brings it to zero or above.
        if (seqId == -1 || frameElapsed < 0) return;
        drawFrame(g, isAlt ? altSeqId : seqId, x, y, isAlt ? altFrameIndex : frameIndex);
        if (enableDirtyRect) {
            int localMinX = minX;
            int localMinY = minY;
            // Converts the box to screen space: at x 100 with minX -5 and maxX 5, the rectangle
            // starts at 95 and is 10 wide.
            GameMidlet.markDirty(x + localMinX, y + localMinY,
                maxX - localMinX,
                maxY - localMinY);
        }
    }

    /**
     * Whole frames are consumed in a loop, so one large delta can skip frames: ticks {3,3},
     * elapsed 2 and delta 5 give 7, then 4 on frame 1, then 1 with the cycle wrapped.
     */
    public final void update(int delta) {
        if (seqId == -1) return;
        int ticks;
        for (frameElapsed += delta;
             frameElapsed >= (ticks = frameTicks[frameIndex]); ) {
            frameElapsed -= ticks;
            if (frameIndex < frameTicks.length - 1) {
                frameIndex++;
            } else {
                if (nextAnimation != seqId) {
                    // setAnimation resets the elapsed time to 0, so leftover ticks are dropped. The
                    // break stops the loop from reading the old tick table.
                    setAnimation(nextAnimation, nextAnimation);
                    break;
                }
                frameIndex = 0;
            }
        }
        if (altSeqId != -1) {
            // The secondary sequence always loops on its own, whatever nextAnimation holds.
            for (altElapsed += delta; altElapsed >= altFrameTicks[altFrameIndex]; ) {
                altElapsed -= altFrameTicks[altFrameIndex];
                altFrameIndex = (altFrameIndex + 1) % altFrameTicks.length;
            }
        }
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * Plays a primary frame sequence and an optional secondary sequence together, and keeps one
 * bounding box that covers every frame of both so a single dirty rectangle is enough.
 */
public final class Sprite {
    int animation;
    private int altSeqId;
    int nextAnimation;
    int x;
    int y;
    int left;
    int right;
    int offsetY;
    private int maxY;
    int[] frameDurations;
    private int[] altFrameTicks;
    int frameTimer;
    private int altElapsed;
    int frame;
    private int altFrameIndex;

    public Sprite() {
        reset();
    }

    public final boolean isActive() {
        return animation != -1;
    }

    public final void reset() {
        nextAnimation = -1;
        animation = -1;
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

    private void updateSequence() {
        if (animation == -1) return;
        frameTimer = 0;
        frame = 0;
        // Each entry is one frame's duration in ticks, so the length is the frame count. An empty
        // sequence deactivates the renderer.
        frameDurations = GameMidlet.collisionMap[groupOf(this.animation)][this.animation];
        if (frameDurations.length == 0) {
            this.animation = -1;
            return;
        }

        // 以下のシーケンスは副シーケンスを持たない
        switch (this.animation) {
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
            default:
                if (this.animation >= 136 && this.animation < 167) {
                    altSeqId = -1;
                } else if (this.animation >= 271 && this.animation < 287) {
                    altSeqId = 108;
                } else {
                    altSeqId = this.animation + 1;
                }
                break;
        }
        if (altSeqId != -1) {
            altElapsed = 0;
            altFrameIndex = 0;
            altFrameTicks = GameMidlet.collisionMap[groupOf(altSeqId)][altSeqId];
            if (altFrameTicks.length == 0) altSeqId = -1;
        }
        if (animation == -1) return;

        // 全フレームのパーツを走査して描画範囲を算出する
        left = offsetY = Integer.MAX_VALUE;
        right = maxY = Integer.MIN_VALUE;
        int count = altSeqId != -1 ? 2 : 1;
        for (int seqIdx = 0; seqIdx < count; seqIdx++) {
            int curSeqId = seqIdx == 0 ? this.animation : altSeqId;
            int group = groupOf(curSeqId);
            int frameCount = GameMidlet.collisionMap[group][curSeqId].length;
            for (int frameIdx = 0; frameIdx < frameCount; frameIdx++) {
                short frameId = GameMidlet.mapLayerD[group][curSeqId][frameIdx];
                for (int j = GameMidlet.frameSpriteIds[group][frameId].length - 1; j >= 0; j--) {
                    short tileIdx = GameMidlet.frameSpriteIds[group][frameId][j];
                    int drawX = 0 + GameMidlet.frameOffsetX[group][frameId][j];
                    int drawY = 0 + GameMidlet.frameOffsetY[group][frameId][j];
                    short width = GameMidlet.argTable[tileIdx];
                    short height = GameMidlet.extraTable[tileIdx];
                    left = drawX < left ? drawX : left;
                    right = drawX + width < right ? right : drawX + width;
                    offsetY = drawY < offsetY ? drawY : offsetY;
                    maxY = drawY + height < maxY ? maxY : drawY + height;
                }
            }
        }
    }

    public final void setAnimation(int newSeqId, int newPendingSeqId) {
        animation = newSeqId;
        nextAnimation = newPendingSeqId;
        updateSequence();
        // If the requested sequence is missing or empty, the pending sequence is tried instead.
        if (animation == -1 && nextAnimation != -1) {
            animation = nextAnimation;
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
        if (frameIdx < 0 || frameIdx >= frameIds.length) return;
        frameId = frameIds[frameIdx];
        // Parts are drawn from last to first, so part 0 ends up on top.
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
                    // Anchor 20 is TOP|LEFT.
                    midletTile.drawRegion(g, 0, 0, midletTile.getWidth(), midletTile.getHeight(), partX, partY, 20);
                }
            } else {
                g.setColor(GameMidlet.columnWidths[tileIdx]);
                g.fillRect(partX, partY, width, height);
            }
        }
    }

    public final int getHeight() {
        return maxY - offsetY;
    }

    public final void draw(Graphics g, boolean isAlt, boolean enableDirtyRect) {
        // A negative elapsed value hides the sprite until update brings it to zero or above.
        if (animation == -1 || frameTimer < 0) return;
        drawFrame(g, isAlt ? altSeqId : animation, x, y, isAlt ? altFrameIndex : frame);
        if (enableDirtyRect) {
            int localMinX = left;
            int localMinY = offsetY;
            GameMidlet.markDirty(x + localMinX, y + localMinY,
                right - localMinX,
                maxY - localMinY);
        }
    }

    /**
     * A large delta can skip several frames in one call. The secondary sequence always loops and
     * never follows the pending sequence.
     */
    public final void update(int delta) {
        if (animation == -1) return;
        int ticks;
        for (frameTimer += delta;
             frameTimer >= (ticks = frameDurations[frame]); ) {
            frameTimer -= ticks;
            if (frame < frameDurations.length - 1) {
                frame++;
            } else {
                if (nextAnimation != animation) {
                    // setAnimation resets the elapsed time to 0, so leftover ticks are dropped. The
                    // break stops the loop from reading the old tick table.
                    setAnimation(nextAnimation, nextAnimation);
                    break;
                }
                frame = 0;
            }
        }
        if (altSeqId != -1) {
            for (altElapsed += delta; altElapsed >= altFrameTicks[altFrameIndex]; ) {
                altElapsed -= altFrameTicks[altFrameIndex];
                altFrameIndex = (altFrameIndex + 1) % altFrameTicks.length;
            }
        }
    }
}

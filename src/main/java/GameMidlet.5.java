import java.io.DataInput;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMidlet extends MIDlet implements Runnable {
    private static GameCanvas canvas;
    private static Displayable display;
    private static boolean paused;
    private static boolean started;
    private static boolean exitRequested;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean soundEnabled;
    private static int frameCount;
    private static int tickCount;
    private static boolean vibrationEnabled;
    private static int lastKey;
    private static int keyState;
    private static boolean savedGameExists;
    private static int savedLives;
    private static int savedLevel;
    private static int savedScore;
    private static boolean menuVisible;
    private static boolean gameOver;
    private static int pointerX;
    private static int pointerY;
    private static byte[][] resourceData;
    static short[] resourceOffsets;
    static Sprite2[] spriteSheets;
    static short[][][] frameTable;
    static int[][][] animations;
    private static int animationCount;
    private static int[] resourceIds;
    private static Object[] resourceCache;
    private static int cacheSize;
    private static int[] cacheKeys;
    private static boolean cacheDirty;
    private static int highScore;
    private static int[] highScores;
    private static int[] levelIds;
    public static int selection;
    private static int menuIndex;
    private static Sprite2 activeSheet;
    private static int timerStart;
    private static int timerElapsed;
    private static byte[] cellTypes;
    private static short[] cellData;
    private static int levelStyle;
    private static Random random;
    private static byte[] sineTable;
    private static int[] asinTable;
    private static Font font;
    private static int fontOffsetY;
    private static int difficulty;
    private static int gameMode;
    private static int level;
    private static int lives;
    private static boolean levelCompleted;
    private static int score;
    private static int bonusTime;
    private static int options;
    private static int elapsedTicks;
    private static int pauseTicks;
    private static int paddleWidth;
    private static int paddleSpan;
    private static boolean timedMode;
    private static boolean widePaddlePending;
    private static int bonusCount;
    private static int hitCount;
    private static int messageTime;
    private static int pendingMessageTime;
    private static int messageScroll;
    private static int messageWidth;
    private static int ballsLost;
    private static int lastHitTime;
    private static int messageId;
    private static int pendingMessageId;
    private static int levelTime;
    private static boolean bonusActive;
    private static int[] colorCounts;
    private static int ballSpeed;
    private static int pieceCount;
    private static int[] pieceVelX;
    private static int[] pieceVelY;
    private static int[] pieceAngles;
    private static int[] pieceTypes;
    private static int[] pieceSpeeds;
    private static int[] labelTimers;
    private static int[] labelOffsets;
    private static int[] labelValues;
    private static boolean hasSpecialBlock;
    private static int multiplier;
    private static int streak;
    private static int blocksLeft;
    private static int blocksTotal;
    private static int[] cellSpriteCells;
    private static int[] markerValues;
    private static Sprite paddle;
    private static Sprite paddleOverlay;
    private static Sprite paddleEffect;
    private static Sprite paddleOverlayEffect;
    private static Sprite[] pieceTrails;
    private static Sprite[] pieceSprites;
    private static Sprite[] cellSprites;
    private static Sprite[] markerSprites;
    private static Sprite[] labelSprites;

    private static boolean saveRecord(int n, int n2, byte[] arrby) {
        boolean bl = false;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(GameMidlet.recordStoreName((int)n), (boolean)false);
            recordStore.setRecord(1, arrby, 0, arrby.length);
            bl = true;
        }
        catch (InvalidRecordIDException invalidRecordIDException) {
            try {
                recordStore.addRecord(arrby, 0, arrby.length);
                bl = true;
            }
            catch (RecordStoreException recordStoreException) {
            }
        }
        catch (RecordStoreException recordStoreException) {
        }
        GameMidlet.closeStore((RecordStore)recordStore);
        return bl;
    }

    private static void closeStore(RecordStore recordStore) {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                return;
            }
            catch (RecordStoreException recordStoreException) {
                return;
            }
        }
    }

    private static int randomDelay(int n, int n2) {
        return Math.min(2000, 3000) + GameMidlet.randomInt((int)(1 + Math.abs(1000)));
    }

    private static int randomInt(int n) {
        return Math.abs(random.nextInt()) % n;
    }

    private static int binarySearch(int[] arrn, int n, int n2, int n3) {
        if (n3 < 0) {
            n3 = arrn.length - 1;
        }
        int n4 = 0;
        int n5 = n & 32767;
        while (n4 <= n3) {
            int n6 = n4 + n3 >> 1;
            int n7 = arrn[n6] & 32767;
            if (n7 == n5) {
                return n6;
            }
            if (n5 < n7) {
                n3 = n6 - 1;
                continue;
            }
            if (n5 <= n7) continue;
            n4 = n6 + 1;
        }
        return -1;
    }

    private static String readAppProperty(MIDlet mIDlet, String string) {
        String string2 = mIDlet.getAppProperty(string);
        if (string2 != null) {
            string2 = string2.trim();
        }
        return string2;
    }

    private static void pause(long l) {
        try {
            Thread.sleep(l);
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    private static void quickSort(int[] arrn, int n, int n2, int n3) {
        int n4 = n;
        int n5 = n2;
        if (n2 - n < 1) return;
        int n6 = arrn[n] & n3;
        while (n5 > n4) {
            while ((arrn[n4] & n3) <= n6 && n4 <= n2 && n5 > n4) {
                ++n4;
            }
            while ((arrn[n5] & n3) > n6 && n5 >= n && n5 >= n4) {
                --n5;
            }
            if (n5 > n4) {
                int n7 = arrn[n4];
                arrn[n4] = arrn[n5];
                arrn[n5] = n7;
            }
        }
        int n8 = arrn[n];
        arrn[n] = arrn[n5];
        arrn[n5] = n8;
        GameMidlet.quickSort(arrn, n, n5 - 1, n3);
        GameMidlet.quickSort(arrn, n5 + 1, n2, n3);
    }

    // Sine of an angle in degrees, scaled to 1024.
    private static int sinFixed(int n) {
        boolean bl = false;
        boolean bl2 = false;
        if (n < 0) {
            n = -n;
            bl2 = true;
        }
        while (n >= 360) {
            n -= 360;
        }
        if (n > 180) {
            n = 360 - n;
            bl = true;
        }
        if (n > 90 && n <= 180) {
            n = 180 - n;
        }
        int n2 = n * 90 / 90;
        int n3 = n2 < 90 ? (sineTable == null ? (sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1}) : sineTable)[n2] & 255 : 256;
        if (bl) {
            n3 = -n3;
        }
        if (bl2) {
            n3 = -n3;
        }
        return n3 << 2;
    }

    // Inverse cosine in degrees of a value scaled to 1024.
    private static int acosDegrees(int n) {
        boolean bl = false;
        int n2 = n < -1024 ? -1024 : (n > 1024 ? 1024 : n);
        int n3 = n2;
        if (n2 < 0) {
            n3 = -n3;
            bl = true;
        }
        int[] arrn = asinTable == null ? (asinTable = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90}) : asinTable;
        int n5 = n3 * (arrn.length - 1) >> 10;
        int n6 = arrn[n5];
        if (bl) {
            n6 = -n6;
        }
        return 90 - n6;
    }

    private static int sqrt(int n) {
        if (n < 0) {
            return 65535;
        }
        if (n == 0) {
            return 0;
        }
        int n2 = n << 2;
        int n3 = n2;
        while (true) {
            int n4 = (n3 + n2 / n3) / 2;
            if (n3 <= n4) {
                return n4 >>> 1;
            }
            n3 = n4;
        }
    }

    private static int[] readInts(DataInput dataInput, int n) throws IOException {
        int[] arrn = new int[n];
        int n2 = 0;
        while (n2 < n) {
            arrn[n2] = dataInput.readInt();
            ++n2;
        }
        return arrn;
    }

    private static Sprite2 newLevel(byte[] arrby) {
        return new Sprite2(arrby);
    }

    private static Sprite2 loadLevel(int n) {
        if ((n & 520093696) == 100663296) {
            int n2 = n & 32767;
            int n3 = GameMidlet.lookupIndex("\0\0", n2);
            int n4 = GameMidlet.lookupIndex("\0\0", n2 + 1);
            byte[] arrby = GameMidlet.loadResource((int)n3, (boolean)true);
            byte[] arrby2 = GameMidlet.loadResource((int)n4, (boolean)true);
            int n5 = arrby2.length;
            byte[] arrby3 = new byte[n5];
            // Patch the second block into the first, build, then restore the original bytes.
            System.arraycopy(arrby, 41, arrby3, 0, n5);
            System.arraycopy(arrby2, 0, arrby, 41, n5);
            Sprite2 sprite2 = GameMidlet.newLevel(arrby);
            System.arraycopy(arrby3, 0, arrby, 41, n5);
            return sprite2;
        }
        return GameMidlet.newLevel(GameMidlet.loadResource((int)n, (boolean)true));
    }

    private static int charsWidth(char[] arrc, int n, int n2) {
        int n3 = 0;
        int n4 = n + n2;
        int n5 = n;
        while (n5 < n4) {
            char c;
            if ((c = arrc[n5]) == '\u0000') break;
            n3 += font.charWidth(c);
            ++n5;
        }
        return n3;
    }

    private static void drawText(Graphics graphics, Object object, char[] arrc, int n, int n2, int n3) {
        GameMidlet.drawTextAt((Graphics)graphics, (Object)object, (char[])arrc, (int)0, (int)GameMidlet.charArrayLength(arrc), (int)n, (int)n2, (int)n3);
    }

    private static void drawTextAt(Graphics graphics, Object object, char[] arrc, int n, int n2, int n3, int n4, int n5) {
        int n6 = n4 + fontOffsetY;
        graphics.setFont(font);
        graphics.setColor((Integer)object);
        graphics.drawChars(arrc, n, n2, n3, n6, n5);
    }

    private static void applyState(boolean bl) {
        savedGameExists = bl;
        savedLives = lives;
        savedLevel = level;
        savedScore = score;
        GameMidlet.saveSettings();
    }

    private static void setPaddleWidth(int n) {
        int n2 = 66;
        int n3 = -1;
        if (n == 0) {
            n = gameMode != 4 && difficulty == 2 ? 20 : 24;
            if (widePaddlePending) {
                n = 28;
                widePaddlePending = false;
            }
            if (paddleWidth == 0) {
                n2 = 108;
            }
        } else if (n < paddleWidth) {
            n3 = 249;
        } else if (n > paddleWidth) {
            n3 = 250;
        }
        paddleWidth = n;
        GameMidlet.updateCursors((int)-1, (int)n2, (int)66, (int)n3);
        GameMidlet.setPaddlePosition((int)paddle.x);
    }

    private static boolean canPickUpBonus(int n) {
        if (cellTypes[n] == -2) {
            --n;
        }
        switch (cellTypes[n]) {
            case -1: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 14: 
            case 21: 
            case 24: 
            case 30: {
                return false;
            }
            case 22: {
                return (cellData[n] & 256) != 0;
            }
        }
        return true;
    }

    private static void setBoardColorCount() {
        int n = 0;
        switch (gameMode) {
            case 0: 
            case 1: {
                n = 587399583;
                break;
            }
            case 2: {
                n = 587399584;
                break;
            }
            case 3: {
                n = 587399585;
                break;
            }
            case 4: {
                n = levelIds[level];
            }
        }
        byte[] arrby = GameMidlet.loadResource((int)n, (boolean)true);
        int n4 = 0;
        while (n4 < 520) {
            GameMidlet.cellTypes[n4] = -1;
            GameMidlet.cellData[n4] = 0;
            ++n4;
        }
        int j = 0;
        int i = -1;
        GameMidlet.levelStyle = arrby[0] >> 1 & 7;
        int n9 = 2 + (arrby[1] << 2);
        // Run-length decoding of the board cells.
        while (j < 520) {
            int n10 = 1;
            int n8 = 0xFF & arrby[n9++];
            if (n8 < 31) {
                i = n8;
            } else if (n8 < 57) {
                i = -1;
                n10 = n8 - 31 + 1;
            } else if (n8 < 65) {
                n10 = 0;
            } else {
                n10 = n8 - 65 + 1;
            }
            if (i == -1) {
                j += n10;
                continue;
            }
            int n11 = 0;
            while (n11 < n10) {
                int n12 = 0;
                switch (i) {
                    case 13: 
                    case 22: {
                        n12 = (0xFF & arrby[n9++]) << 8;
                    }
                    case 21: 
                    case 24: 
                    case 30: {
                        n12 |= 0xFF & arrby[n9++];
                    }
                }
                GameMidlet.cellData[j] = (short) n12;
                GameMidlet.cellTypes[j++] = (byte) i;
                GameMidlet.cellTypes[j++] = -2;
                ++n11;
            }
        }
        GameMidlet.releaseKey(n);
        GameMidlet.blocksLeft = 0;
        int n13 = 0;
        while (n13 < 6) {
            GameMidlet.colorCounts[n13] = 0;
            ++n13;
        }
        GameMidlet.hasSpecialBlock = false;
        int n14 = 0;
        while (n14 < 520) {
            int n15 = GameMidlet.cellTypes[n14];
            switch (n15) {
                case -2:
                case -1: {
                    break;
                }

                case 19: {
                    GameMidlet.cellTypes[n14] = -1;
                    GameMidlet.cellTypes[n14 + 1] = -1;
                    GameMidlet.addPiece((int) (((n14 + 1) % 26 << 2) - 2), (int) ((n14 / 26 << 2) + 2 - 2), (int) 45, (int) 1, (int) 256);
                    break;
                }
                default:
                    switch (n15) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            GameMidlet.colorCounts[n15]++;
                            break;
                        case 23:
                            GameMidlet.hasSpecialBlock = true;
                            break;
                    }

                    int n17 = n15 + 120;
                    if (GameMidlet.animations[4][n17].length > 1) {
                        GameMidlet.allocateSprite((int) n14, (int) n17, (int) n17);
                    }
                    if (GameMidlet.canPickUpBonus((int) n14)) {
                        GameMidlet.blocksLeft++;
                    }
                    break;
            }

            n14++;
        }
        GameMidlet.blocksTotal = GameMidlet.blocksLeft;
        GameMidlet.onBoardLoaded();
    }

    private static int paddleAnim(int n) {
        switch (n) {
            case 66:
            case 68:
                switch (paddleWidth) {
                    case 24:
                        n += 4;
                        break;
                    case 28:
                        n += 8;
                        break;
                }
                break;
        }
        return n;
    }

    private static int overlayAnim(int n) {
        switch (n) {
            case 66:
            case 68:
            case 70:
            case 72:
            case 74:
            case 76:
            case 78:
                n += 14;
                break;
            case 112:
            case 114:
                n = 294;
                break;
            case 249:
            case 250:
                n += 2;
        }
        return n;
    }

    private static void updateCursors(int n, int n2, int n3, int n4) {
        if (n != 1) {
            int n5 = GameMidlet.paddleAnim((int)66);
            paddle.setAnimation((int)n5, (int)n5);
            paddleSpan = paddle.right - paddle.left;
        }
        int n6 = GameMidlet.paddleAnim((int)n2);
        int n7 = GameMidlet.paddleAnim((int)n3);
        if (n != 1) {
            paddle.setAnimation((int)n6, (int)n7);
            paddleEffect.setAnimation((int)n4, (int)(n7 == -1 ? -1 : paddleEffect.loopAnimation));
        }
        if (n != 0) {
            paddleOverlay.setAnimation((int)GameMidlet.overlayAnim((int)n6), (int)GameMidlet.overlayAnim((int)n7));
            paddleOverlayEffect.setAnimation((int)GameMidlet.overlayAnim((int)n4), (int)(n7 == -1 ? -1 : paddleOverlayEffect.loopAnimation));
        }
    }

    private static void resetFlags() {
        bonusActive = false;
        bonusTime = 0;
    }

    private static void initMode(int n) {
        selection = -1;
        gameMode = n;
        score = 0;
        lives = (options & 2) != 0 ? 10 : 5;
        levelCompleted = false;
        GameMidlet.resetFlags();
    }

    private static Sprite allocateSprite(int n, int n2, int n3) {
        int n4 = 0;
        while (n4 < 30) {
            if (!cellSprites[n4].isActive()) {
                cellSprites[n4].setAnimation((int)n2, (int)n3);
                cellSprites[n4].x = n % 26 << 2;
                cellSprites[n4].y = n / 26 << 2;
                if (n3 == -1) {
                    cellSpriteCells[n4] = -1;
                } else {
                    cellSpriteCells[n4] = n;
                    if (cellSprites[n4].isActive() && cellTypes[n] != -1) {
                        GameMidlet.markCellAnimated((int)n);
                    }
                }
                return cellSprites[n4];
            }
            ++n4;
        }
        return null;
    }

    private static void allocateMarker(int n, int n2, int n3, int n4) {
        int n5 = 0;
        while (n5 < 15) {
            if (!markerSprites[n5].isActive()) {
                markerSprites[n5].x = n;
                markerSprites[n5].y = n2;
                markerSprites[n5].setAnimation((int)n3, (int)-1);
                markerValues[n5] = n4;
                return;
            }
            ++n5;
        }
    }

    private static void allocateScoreLabel(int n, int n2) {
        int n3 = 0;
        while (n3 < 5) {
            if (!labelSprites[n3].isActive()) {
                labelSprites[n3].x = Math.min((int)Math.max((int)6, (int)((n % 26 << 2) + 4)), (int)98);
                labelSprites[n3].y = (n / 26 << 2) + 9;
                int n4 = n2 + 253;
                labelSprites[n3].setAnimation((int)n4, (int)n4);
                labelTimers[n3] = 0;
                labelOffsets[n3] = 0;
                labelValues[n3] = n2;
                return;
            }
            ++n3;
        }
    }

    private static void releaseScoreLabels() {
        int n = 0;
        while (n < 5) {
            if (labelSprites[n].isActive() && labelValues[n] != -1) {
                labelSprites[n].setAnimation((int)299, (int)-1);
                labelValues[n] = -1;
            }
            ++n;
        }
    }

    private static void swapSprites(Sprite[] arrsprite, int n, int n2) {
        Sprite sprite2 = arrsprite[n];
        arrsprite[n] = arrsprite[n2];
        arrsprite[n2] = sprite2;
    }

    private static void updatePieceSprite(int n, int n2) {
        int n3 = pieceTypes[n];
        int n4 = 163 + n3 * 6;
        int n5 = n4;
        if (GameMidlet.isRegularPiece((int)n)) {
            switch (n2) {
                case 1: {
                    n4 = 163 + n3 * 6 + 2;
                    break;
                }
                case 2: {
                    n4 = 163 + n3 * 6 + 4;
                    break;
                }
                case 3: {
                    n5 = -1;
                    n4 = 163 + n3 * 6 + 4;
                }
            }
        } else {
            n5 = n4 = 235 + (n3 -= 12) * 7;
            switch (n2) {
                case 1: {
                    n4 = 235 + n3 * 7 + 2;
                    break;
                }
                case 2: {
                    n4 = 235 + n3 * 7 + 4;
                    break;
                }
                case 3: {
                    n5 = -1;
                    n4 = 235 + n3 * 7 + 4;
                }
            }
        }
        pieceSprites[n].setAnimation((int)n4, (int)n5);
    }

    private static void setPieceType(int n, int n2) {
        pieceTypes[n] = n2;
        GameMidlet.updatePieceSprite((int)n, (int)0);
    }

    private static boolean isRegularPiece(int n) {
        return pieceTypes[n] != 12 && pieceTypes[n] != 13;
    }

    private static void setAllRegularTypes(int n) {
        int n2 = 0;
        while (n2 < pieceCount) {
            if (GameMidlet.isRegularPiece((int)n2)) {
                pieceTypes[n2] = n;
                GameMidlet.updatePieceSprite((int)n2, (int)0);
            }
            ++n2;
        }
    }

    private static void addPiece(int n, int n2, int n3, int n4, int n5) {
        if (pieceCount < 20) {
            pieceSpeeds[pieceCount] = n5;
            pieceSprites[pieceCount].x = n;
            pieceSprites[pieceCount].y = n2;
            pieceVelX[pieceCount] = 0;
            pieceVelY[pieceCount] = 0;
            pieceAngles[pieceCount] = n3;
            pieceTypes[pieceCount] = n4;
            GameMidlet.updatePieceSprite((int)pieceCount, (int)(gameMode == 4 ? 1 : 0));

            int n6 = 0;

            while (n6 < 4) {
                pieceTrails[(pieceCount << 2) + n6].reset();
                n6++;
            }
            pieceCount++;
        }
    }

    private static int computeAim(int n, int n2) {
        int n3 = pieceSprites[n2].x;
        int n4 = paddle.x - paddleWidth / 2 - 2;
        int n5 = paddle.x + paddleWidth / 2 - 1 + 2;
        int n6 = n4 - 4;
        int n7 = n5 + 4;
        int n8 = Math.min((int)Math.max((int)n4, (int)n3), (int)n5);
        if (n == 7 || n == 8) {
            int n9 = pieceSprites[n2].y - (paddle.y - 2);
            if (n == 8) {
                n9 = pieceSprites[n2].y - (paddleOverlay.y - 2);
            }
            n8 = n3 < paddle.x ? Math.max((int)n6, (int)(n4 - 1 - n9)) : Math.min((int)n7, (int)(n5 + 1 + n9));
        }
        int n10 = 1945 * (n7 - n8) / (n7 - n6) - 972;
        int n11 = (GameMidlet.acosDegrees(n10) + 180) % 360;
        if (GameMidlet.isRegularPiece((int)n2)) {
            n11 = GameMidlet.normalizeAngle((int)n11);
        }
        return n11;
    }

    private static void setMessage(int n, int n2) {
        if (messageTime != -1 && messageTime != Integer.MAX_VALUE) {
            pendingMessageId = n;
            pendingMessageTime = n2;
            return;
        }
        messageId = n;
        messageTime = n2;
        char[] arrc = GameMidlet.loadCharArray((int)n);
        messageWidth = GameMidlet.charsWidth((char[])arrc, (int)0, arrc.length);
        messageScroll = 0;
        pendingMessageTime = -1;
    }

    private static void resetGame() {
        GameMidlet.setPaddlePosition((int)52);
        paddleWidth = 0;
        GameMidlet.resetState();
        GameMidlet.setPaddleWidth((int)0);
        levelTime = 0;
        elapsedTicks = 0;
        pauseTicks = 0;
        lastHitTime = -500;
        ballSpeed = 256;
        multiplier = 1;
        streak = 0;
        ballsLost = 0;
        timedMode = gameMode == 1 || gameMode == 2;
        bonusCount = 0;
        hitCount = 0;
        GameMidlet.requestRedraw();
        GameMidlet.setMessage(1644101998, Integer.MAX_VALUE);
        if (gameMode == 4) {
            GameMidlet.addPiece(paddle.x, paddle.y - 2, 0, levelStyle == 0 ? 0 : 3 + levelStyle - 1, 0);
        }
    }
}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
extends MIDlet
implements Runnable {
    private static GameCanvas canvas;
    private static Displayable display;
    private static boolean paused;
    private static char[] textBuffer;
    private static boolean frameVisible;
    private static boolean active;
    private static int animTick;
    private static int levelCodeB;
    private static int levelCodeC;
    private static int bodyLineCount;
    private static int cursorX;
    private static int frameCount;
    private static int buttonWidth;
    private static int dialogWidth;
    private static int lives2;
    private static boolean finished;
    private static int combo;
    private static int borderColor;
    private static int ballSpeed;
    private static boolean busy;
    private static Object cachedResource;
    private static int selectedButton;
    private static int bonusTimer2;
    private static int lives4;
    private static char[] bodyText;
    private static char[] pinChars = new char[3];
    private static int combo2;
    private static String[] lines;
    private static boolean ballLaunched;
    private static int lives3;
    private static int bubbleTotal;
    private static int activeCount2;
    private static boolean canContinue;
    private static boolean cheatEnabled;
    private static int bonus2;
    private static int cursorY2;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] initialValues;
    private static byte[][] packedChunks;
    private static byte[] bytePalette;
    static int[] columnWidths;
    static short[] argTable;
    static short[] extraTable;
    static byte[] flagTable;
    private static byte[] levelData;
    static SpriteImage[] sprites;
    static short[][][] frameSpriteIds;
    static short[][][] frameOffsetX;
    static short[][][] frameOffsetY;
    static short[][][] mapLayerD;
    static int[][][] collisionMap;
    private static int[][][] hitMap;
    private static int[] ballTypes;
    private static Object[] hashValues;
    private static int combo3;
    private static int[] ballAngles;
    private static int[] ballSpeeds;
    private static int[] weights;
    private static int[] totals;
    private static int progressValue;
    private static int[] enemyIds;
    private static int animPhase;
    private static Object font2;
    private static SpriteImage bottomPanel;
    private static boolean repositionNeeded;
    private static Font font;
    private static int buttonHeight;
    private static int lineHeight;
    private static char[] singleCharBuffer;
    private static int[] colorPalette2;
    private static Object altImage;
    private static int gameMode;
    private static int levelNumber;
    private static boolean dialogClosed;
    private static boolean helpVisible;
    private static int nextState;
    private static int screenHeight;
    private static int screenWidth;
    private static int keyState;

    private static void setupDialog(char[] text, char[] textOk, int dialogType) {
        GameMidlet.combo2 = 0;
        for (int i = 0; i < pinChars.length; ++i) {
            GameMidlet.pinChars[i] = '-';
        }
        GameMidlet.paused = true;
        GameMidlet.active = false;
        GameMidlet.cursorX = 0;
        GameMidlet.levelCodeB = 0;
        GameMidlet.frameVisible = false;
        GameMidlet.textBuffer = null;
        GameMidlet.lines = null;
        int y = screenHeight - 14 - 20 + 2;
        int offsetY = 0;
        int extraLines = 0;
        if (text != null) {
            int maxWidth = screenWidth - 8 - 14 - 8;
            if (GameMidlet.measureChars(text, 0, text.length) <= maxWidth) {
                extraLines += 2;
            } else {
                // wrap the title, breaking after the last space where there is one
                Vector wrapped = new Vector(4);
                StringBuffer buffer = new StringBuffer();
                int lineWidth = 0;
                for (int i = 0; i < text.length; i++) {
                    char ch = text[i];
                    int newWidth = lineWidth + font.charWidth(ch);
                    if (newWidth < maxWidth) {
                        buffer.append(ch);
                        lineWidth = newWidth;
                    } else {
                        String line = buffer.toString();
                        int lastSpace = line.lastIndexOf(' ');
                        if (lastSpace < 0) {
                            wrapped.addElement(line);
                            buffer = new StringBuffer();
                            buffer.append(ch);
                            lineWidth = font.charWidth(ch);
                        } else {
                            wrapped.addElement(line.substring(0, lastSpace + 1));
                            if (lastSpace + 1 < line.length()) {
                                buffer = new StringBuffer();
                                String rest = line.substring(lastSpace + 1);
                                buffer.append(rest);
                                char[] restChars = rest.toCharArray();
                                int restWidth = GameMidlet.measureChars(restChars, 0, restChars.length);
                                buffer.append(ch);
                                lineWidth = restWidth + font.charWidth(ch);
                            } else {
                                buffer = new StringBuffer();
                                buffer.append(ch);
                                lineWidth = font.charWidth(ch);
                            }
                        }
                    }
                }
                if (buffer.length() > 0) {
                    wrapped.addElement(buffer.toString());
                }
                GameMidlet.lines = new String[wrapped.size()];
                wrapped.copyInto(GameMidlet.lines);
                extraLines += 1 + GameMidlet.lines.length;
            }
        }
        switch (dialogType) {
            case 1: 
            case 2: {
                int buttonSpace = buttonHeight + 14 + 2 + 2;
                y -= buttonSpace;
                offsetY = 0 - buttonSpace / 2;
                char[] label;
                buttonWidth = GameMidlet.measureChars(label = GameMidlet.loadCharArray(1644102022), 0, label.length);
                buttonWidth = Math.max(buttonWidth, GameMidlet.measureChars(label = GameMidlet.loadCharArray(1644102023), 0, label.length));
                buttonWidth = Math.max(buttonWidth, GameMidlet.measureChars(label = GameMidlet.loadCharArray(1644102021), 0, label.length));
                break;
            }
            case 3: {
                extraLines += 2;
                break;
            }
        }
        GameMidlet.frameCount = (y + (GameMidlet.lineHeight - GameMidlet.buttonHeight)) / GameMidlet.lineHeight - extraLines;
        GameMidlet.frameVisible = true;
        if (GameMidlet.lines == null) {
            GameMidlet.textBuffer = text;
        }
        GameMidlet.dialogWidth = screenWidth - 8 - 14 - 8;
        GameMidlet.combo = dialogType;
        GameMidlet.cachedResource = font2;
        GameMidlet.borderColor = 4475588;
        GameMidlet.ballSpeed = 15484444;
        GameMidlet.busy = false;
        if (GameMidlet.nextState == 2) {
            GameMidlet.cachedResource = altImage;
            int[] colorPalette = colorPalette2;
            int type = 0;
            if (GameMidlet.gameMode == 4) {
                type = (GameMidlet.levelNumber - 1) / 14 + 1;
                int levelId = enemyIds[GameMidlet.levelNumber];
                if (type == 1 && levelId == 587399588) {
                    type = 2;
                } else if (type == 1 && levelId == 587399593) {
                    type = 3;
                } else if (type >= 4) {
                    type = 3;
                }
            }
            int colorId = colorPalette[type];
            GameMidlet.borderColor = colorId;
            GameMidlet.ballSpeed = colorId;
            GameMidlet.busy = true;
        }
        GameMidlet.finished = dialogType != 0;
        GameMidlet.selectedButton = dialogType == 2 ? 1 : 0;
        wrapText(textOk, GameMidlet.dialogWidth - 2 - 3);
        GameMidlet.levelCodeC = Math.max(0, (GameMidlet.bodyLineCount - 1) / GameMidlet.frameCount);
        GameMidlet.lives2 = (Math.min(GameMidlet.bodyLineCount, GameMidlet.frameCount) + extraLines) * GameMidlet.lineHeight - (GameMidlet.lineHeight - GameMidlet.buttonHeight);
        GameMidlet.bonusTimer2 = (screenWidth - GameMidlet.dialogWidth) / 2;
        GameMidlet.lives4 = (screenHeight - GameMidlet.lives2) / 2 + offsetY;
        if (GameMidlet.repositionNeeded) {
            GameMidlet.lives4 = GameMidlet.lives4;
            GameMidlet.repositionNeeded = false;
        }
    }

    private static void paintDialog(Graphics g) {
        int y = GameMidlet.lives4;
        int w = GameMidlet.dialogWidth;
        if (GameMidlet.frameVisible) {
            GameMidlet.fillBevel(g, GameMidlet.bonusTimer2 - 4 - 7, GameMidlet.lives4 - 1 - 7, GameMidlet.dialogWidth + 8 + 14, GameMidlet.lives2 + 2 + 14, GameMidlet.busy, GameMidlet.animTick / 200, GameMidlet.borderColor);
        }
        if (GameMidlet.levelCodeC > 0) {
            w -= 5;
        }
        if (GameMidlet.textBuffer != null) {
            GameMidlet.drawText(g, GameMidlet.cachedResource, GameMidlet.textBuffer, screenWidth / 2, y, 17);
            y += GameMidlet.lineHeight << 1;
        } else if (GameMidlet.lines != null) {
            for (int i = 0; i < GameMidlet.lines.length; i++) {
                String line = GameMidlet.lines[i];
                GameMidlet.drawTextRange(g, GameMidlet.cachedResource, line.toCharArray(), 0, line.length(), screenWidth / 2, y + i * GameMidlet.lineHeight, 17);
            }
            y += GameMidlet.lineHeight * (GameMidlet.lines.length + 1);
        }
        // body text: lines starting with a vertical tab are centred, with a form feed right-aligned
        int skip = GameMidlet.levelCodeB * GameMidlet.frameCount;
        int visible = GameMidlet.frameCount;
        int lineY = y;
        int end = 0;
        int length = GameMidlet.charCount(GameMidlet.bodyText);
        for (int start = 0; end < length && length > start; start = end + 1) {
            end = GameMidlet.indexOf(GameMidlet.bodyText, '\n', start);
            if (end == -1) {
                end = length;
            }
            if (skip > 0) {
                skip--;
            } else {
                if (visible <= 0) {
                    break;
                }
                visible--;
                switch (GameMidlet.bodyText[start]) {
                    case '\u000b':
                        GameMidlet.drawTextRange(g, GameMidlet.cachedResource, GameMidlet.bodyText, start + 1, end - start - 1, GameMidlet.bonusTimer2 + w / 2, lineY, 17);
                        break;
                    case '\f':
                        GameMidlet.drawTextRange(g, GameMidlet.cachedResource, GameMidlet.bodyText, start + 1, end - start - 1, GameMidlet.bonusTimer2 + w, lineY, 24);
                        break;
                    default: {
                        int feed = GameMidlet.indexOf(GameMidlet.bodyText, '\f', start);
                        boolean split = feed != -1 && feed < end;
                        if (split) {
                            end = feed;
                        }
                        int offsetX = 0;
                        int anchor = 20;
                        if (GameMidlet.finished) {
                            offsetX = w / 2;
                            anchor = 17;
                        }
                        GameMidlet.drawTextRange(g, GameMidlet.cachedResource, GameMidlet.bodyText, start, end - start, GameMidlet.bonusTimer2 + offsetX, lineY, anchor);
                        if (split) {
                            // the right-aligned rest goes on the same line
                            end--;
                            lineY -= GameMidlet.lineHeight;
                            visible++;
                        }
                        break;
                    }
                }
                lineY += GameMidlet.lineHeight;
            }
        }
        if (GameMidlet.levelCodeC > 0) {
            y += 4;
            int barHeight = GameMidlet.frameCount * GameMidlet.lineHeight - (GameMidlet.lineHeight - GameMidlet.buttonHeight) - 8;
            int sliderHeight = barHeight / (GameMidlet.levelCodeC + 1);
            g.setColor(0xFFFFFF);
            g.fillRect(GameMidlet.bonusTimer2 + w + 2, y + (barHeight - sliderHeight) * GameMidlet.levelCodeB / GameMidlet.levelCodeC, 3, sliderHeight);
            GameMidlet.drawArrow(g, GameMidlet.bonusTimer2 + w + 2 + 1, y - 2 - 2, 2, GameMidlet.levelCodeB > 0 ? 0xFFFFFF : 0xCCCCCC);
            GameMidlet.drawArrow(g, GameMidlet.bonusTimer2 + w + 2 + 1, y + barHeight - 1 + 2 + 2, -2, GameMidlet.levelCodeB < GameMidlet.levelCodeC ? 0xFFFFFF : 0xCCCCCC);
        }
        if (GameMidlet.combo == 0) return;
        y = GameMidlet.lives4 + GameMidlet.lives2;
        switch (GameMidlet.combo) {
            case 1: {
                GameMidlet.fillBevel(g, (screenWidth - GameMidlet.buttonWidth) / 2 - 4 - 7, y += 10, GameMidlet.buttonWidth + 8 + 14, GameMidlet.buttonHeight + 2 + 14, false, 0, GameMidlet.borderColor);
                GameMidlet.drawText(g, GameMidlet.cachedResource, GameMidlet.loadCharArray(1644102021), screenWidth / 2, y + 1 + 7, 17);
                break;
            }
            case 2: {
                int w2 = 22 + GameMidlet.buttonWidth;
                int h = GameMidlet.buttonHeight + 2 + 14;
                int x = (screenWidth - 2) / 2 - w2;
                int x2 = (screenWidth - 2) / 2 + 2;
                GameMidlet.fillBevel(g, x, y += 10, w2, h, GameMidlet.selectedButton == 0, GameMidlet.animTick / 200, GameMidlet.selectedButton == 0 ? GameMidlet.ballSpeed : GameMidlet.borderColor);
                GameMidlet.fillBevel(g, x2, y, w2, h, GameMidlet.selectedButton == 1, GameMidlet.animTick / 200, GameMidlet.selectedButton == 1 ? GameMidlet.ballSpeed : GameMidlet.borderColor);
                GameMidlet.drawText(g, GameMidlet.cachedResource, GameMidlet.loadCharArray(1644102022), x + w2 / 2, y += 8, 17);
                GameMidlet.drawText(g, GameMidlet.cachedResource, GameMidlet.loadCharArray(1644102023), x2 + w2 / 2, y, 17);
                break;
            }
            case 3: {
                int x = (screenWidth - GameMidlet.animPhase * 3) / 2;
                int i = 0;
                while (i < 3) {
                    GameMidlet.singleCharBuffer[0] = GameMidlet.pinChars[i];
                    GameMidlet.drawTextRange(g, GameMidlet.cachedResource, GameMidlet.singleCharBuffer, 0, 1, x + GameMidlet.animPhase / 2, y - GameMidlet.lineHeight, 17);
                    if (GameMidlet.combo2 == i) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(x, y - (GameMidlet.lineHeight - GameMidlet.buttonHeight), GameMidlet.animPhase, 1);
                    }
                    x += GameMidlet.animPhase;
                    ++i;
                }
                break;
            }
        }
    }

    private static void cycleChar(int dir) {
        char ch = GameMidlet.pinChars[GameMidlet.combo2];
        char[] s = GameMidlet.loadCharArray(1644102016);
        int pos = 0;
        int i = 0;
        while (i < s.length) {
            if (s[i] == ch) {
                pos = i;
                break;
            }
            ++i;
        }
        pos = (pos + dir + s.length) % s.length;
        GameMidlet.pinChars[GameMidlet.combo2] = s[pos];
    }

    private static void handleInput(int dt) {
        boolean ok = false;
        GameMidlet.animTick += dt;
        if ((GameMidlet.keyState & 0x100) != 0 && GameMidlet.levelCodeB > 0) {
            --GameMidlet.levelCodeB;
        }
        if ((GameMidlet.keyState & 0x80) != 0 && GameMidlet.levelCodeB < GameMidlet.levelCodeC) {
            ++GameMidlet.levelCodeB;
        }
        switch (GameMidlet.combo) {
            case 3: {
                if ((GameMidlet.keyState & 0x40) != 0) {
                    GameMidlet.combo2 = (GameMidlet.combo2 + 3 - 1) % 3;
                }
                if ((GameMidlet.keyState & 0x20) != 0) {
                    GameMidlet.combo2 = (GameMidlet.combo2 + 1) % 3;
                }
                if ((GameMidlet.keyState & 0x100) != 0) {
                    GameMidlet.cycleChar(1);
                }
                if ((GameMidlet.keyState & 0x80) != 0) {
                    GameMidlet.cycleChar(-1);
                }
                if ((GameMidlet.keyState & 0x400010) != 0 && GameMidlet.combo2 < 2) {
                    ++GameMidlet.combo2;
                    ok = true;
                }
                if ((GameMidlet.keyState & 0x2200000) != 0 && GameMidlet.combo2 > 0) {
                    --GameMidlet.combo2;
                    ok = true;
                }
                break;
            }
            case 2: {
                if ((GameMidlet.keyState & 0x60) != 0) {
                    GameMidlet.selectedButton = 1 - GameMidlet.selectedButton;
                }
                if (GameMidlet.active && (GameMidlet.keyState & 0x2200000) != 0) {
                    GameMidlet.selectedButton = 1;
                }
                break;
            }
        }
        if (GameMidlet.combo == 1
                ? !ok && GameMidlet.active && (GameMidlet.keyState & 0x400010) != 0
                : !ok && GameMidlet.active && ((GameMidlet.keyState & 0x400010) != 0 || (GameMidlet.keyState & 0x2200000) != 0)) {
            GameMidlet.dialogClosed = true;
            GameMidlet.paused = false;
            GameMidlet.cachedResource = null;
            GameMidlet.changeState(4);
        }
    }

    private static boolean isPlayable() {
        return canContinue || helpVisible;
    }

    private static boolean isLevelCapped() {
        return helpVisible || cursorY2 == rowStartIndex(2);
    }

    private static boolean isLevelUnlocked(int levelId) {
        if (helpVisible) {
            return true;
        }
        if (levelId == 1) {
            int stars = 0;
            int completedPacks = 0;
            while (completedPacks < 2) {
                stars += GameMidlet.countStars(completedPacks);
                ++completedPacks;
            }
            if (stars < 5) {
                return false;
            }
        }
        return cursorY2 >= rowStartIndex(levelId);
    }

    private static boolean isLevelPlayable(int levelId) {
        if (levelId >= enemyIds.length || enemyIds[levelId] == 0) {
            return false;
        }
        if (helpVisible) {
            return true;
        }
        if (levelId > cursorY2) {
            return false;
        }
        int minStars = GameMidlet.countStars((levelId - 1) / 14);
        switch (codeTypeOf(levelId)) {
            case 2: {
                if (minStars >= 1) break;
                return false;
            }
            case 3: {
                if (minStars >= 3) break;
                return false;
            }
            case 4: {
                if (minStars >= 5) break;
                return false;
            }
        }
        return true;
    }

    private static int countStars(int levelId) {
        int stars = 0;
        int n = enemyX[levelId];
        while (n > 0) {
            stars += n & 1;
            n >>= 1;
        }
        return stars;
    }

    private static void loadProgress(DataInputStream dis) throws IOException {
        GameMidlet.ballLaunched = dis.readBoolean();
        GameMidlet.lives3 = dis.readUnsignedByte();
        GameMidlet.bubbleTotal = dis.readUnsignedByte();
        GameMidlet.activeCount2 = dis.readInt();
        GameMidlet.canContinue = dis.readBoolean();
        GameMidlet.cheatEnabled = dis.readBoolean();
        GameMidlet.bonus2 = dis.readInt();
        GameMidlet.cursorY2 = dis.readInt();
        for (int i = 0; i < enemyX.length; ++i) {
            GameMidlet.enemyX[i] = dis.readInt();
        }
        for (int i = 0; i < enemyY.length; ++i) {
            GameMidlet.enemyY[i] = dis.readInt();
        }
    }

    private static void saveProgress(DataOutputStream dos) throws IOException {
        dos.writeBoolean(GameMidlet.ballLaunched);
        dos.writeByte(GameMidlet.lives3);
        dos.writeByte(GameMidlet.bubbleTotal);
        dos.writeInt(GameMidlet.activeCount2);
        dos.writeBoolean(GameMidlet.canContinue);
        dos.writeBoolean(GameMidlet.cheatEnabled);
        dos.writeInt(GameMidlet.bonus2);
        dos.writeInt(GameMidlet.cursorY2);
        for (int i = 0; i < enemyX.length; ++i) {
            dos.writeInt(GameMidlet.enemyX[i]);
        }
        for (int i = 0; i < enemyY.length; ++i) {
            dos.writeInt(GameMidlet.enemyY[i]);
        }
    }

    private static void clearResources() {
        GameMidlet.initialValues = null;
        GameMidlet.frameSpriteIds = null;
        GameMidlet.frameOffsetX = null;
        GameMidlet.frameOffsetY = null;
        GameMidlet.mapLayerD = null;
        GameMidlet.collisionMap = null;
        GameMidlet.hitMap = null;
        GameMidlet.packedChunks = null;
        GameMidlet.bytePalette = null;
        GameMidlet.columnWidths = null;
        GameMidlet.argTable = null;
        GameMidlet.extraTable = null;
        GameMidlet.flagTable = null;
        GameMidlet.levelData = null;
        GameMidlet.sprites = null;
    }

    private static void loadSpriteData(int packId) throws IOException {
        DataInputStream dis = new DataInputStream(GameMidlet.openResource(packId + 50332108));
        short numCycles = dis.readShort();
        GameMidlet.frameSpriteIds[packId] = new short[numCycles][];
        GameMidlet.frameOffsetX[packId] = new short[numCycles][];
        GameMidlet.frameOffsetY[packId] = new short[numCycles][];
        int c = 0;
        while (c < numCycles) {
            byte numFrames = dis.readByte();
            GameMidlet.frameSpriteIds[packId][c] = new short[numFrames];
            GameMidlet.frameOffsetX[packId][c] = new short[numFrames];
            GameMidlet.frameOffsetY[packId][c] = new short[numFrames];
            int f = 0;
            while (f < numFrames) {
                GameMidlet.frameSpriteIds[packId][c][f] = dis.readShort();
                GameMidlet.frameOffsetX[packId][c][f] = dis.readShort();
                GameMidlet.frameOffsetY[packId][c][f] = dis.readShort();
                ++f;
            }
            ++c;
        }
        short mapCount = dis.readShort();
        GameMidlet.mapLayerD[packId] = new short[mapCount][];
        GameMidlet.collisionMap[packId] = new int[mapCount][];
        int m = 0;
        while (m < mapCount) {
            byte numEntries = dis.readByte();
            GameMidlet.mapLayerD[packId][m] = new short[numEntries];
            GameMidlet.collisionMap[packId][m] = new int[numEntries];
            int e = 0;
            while (e < numEntries) {
                GameMidlet.mapLayerD[packId][m][e] = dis.readShort();
                GameMidlet.collisionMap[packId][m][e] = 10 * dis.readShort();
                ++e;
            }
            ++m;
        }
        byte hitCount = dis.readByte();
        GameMidlet.hitMap[packId] = new int[hitCount][];
        int h = 0;
        while (h < hitCount) {
            int[] hitMask = new int[9];
            int i = 0;
            while (i < 9) {
                hitMask[i] = dis.readInt();
                ++i;
            }
            GameMidlet.hitMap[packId][h] = hitMask;
            ++h;
        }
        dis.close();
    }

    private static void loadSprites(int packId, int cycleId) {
        // the first pass queues the resources, the second builds the sprites from them
        for (int pass = 0; pass < 2; pass++) {
            int i = 0;
            while (i < 260) {
                int[] mapSlots = GameMidlet.hitMap[packId][cycleId];
                if ((mapSlots[i / 32] & 1 << i % 32) != 0 && GameMidlet.sprites[i] == null) {
                    byte levelRefId = GameMidlet.levelData[i];
                    int mirrorCount = levelRefId >> 4 & 0xF;
                    int mirrorStart = i - (levelRefId & 0xF);
                    SpriteImage mirror = null;
                    int p = mirrorStart;
                    while (p < mirrorStart + mirrorCount) {
                        if (GameMidlet.sprites[p] != null) {
                            mirror = GameMidlet.sprites[p];
                            break;
                        }
                        ++p;
                    }
                    SpriteImage sprite = mirror;
                    if (mirror == null) {
                        int decodedId = GameMidlet.columnWidths[i];
                        if (pass == 0) {
                            queueLoad(decodedId);
                        } else {
                            byte[] data = GameMidlet.loadResource(decodedId, true);
                            if (GameMidlet.bytePalette[i] != -1) {
                                byte[] palette = GameMidlet.packedChunks[GameMidlet.bytePalette[i]];
                                System.arraycopy(palette, 0, data, 41, palette.length);
                            }
                            sprite = new SpriteImage(data);
                        }
                    }
                    if (sprite != null) {
                        GameMidlet.sprites[i] = sprite;
                        GameMidlet.argTable[i] = (short)((GameMidlet.flagTable[i] & 4) != 0 ? sprite.getHeight() : sprite.getWidth());
                        GameMidlet.extraTable[i] = (short)((GameMidlet.flagTable[i] & 4) != 0 ? sprite.getWidth() : sprite.getHeight());
                    }
                }
                ++i;
            }
            if (pass == 0) {
                GameMidlet.flushQueue();
            }
        }
        GameMidlet.releaseLoaded();
    }

    private static void setCounterMax(int id, int max) {
        GameMidlet.ballAngles[id] = max;
        GameMidlet.ballSpeeds[id] = 0;
    }

    private static void addCounter(int id, int count) {
        GameMidlet.ballSpeeds[id] = GameMidlet.ballSpeeds[id] + count;
        int i = 0;
        int n = 0;
        int m = 0;
        while (i < 3) {
            if (GameMidlet.ballAngles[i] > 0) {
                n += GameMidlet.ballSpeeds[i] * GameMidlet.weights[i] / GameMidlet.ballAngles[i];
            }
            m += GameMidlet.weights[i];
            ++i;
        }
        GameMidlet.totals[0] = n;
        GameMidlet.totals[1] = m;
        GameMidlet.isRunning();
    }

    private static void resetCounter(int id) {
        GameMidlet.addCounter(id, GameMidlet.ballAngles[id] - GameMidlet.ballSpeeds[id]);
    }

    private static void releaseKey(int key) {
        if ((key & 0x40000000) != 0) {
            return;
        }
        GameMidlet.removeValue(key);
    }

    // drops a cached value; an int[] list entry also drops the entries it refers to
    private static void removeValue(int key) {
        if ((key & 0x1F000000) == 83886080) {
            GameMidlet.loadIntArray(key);
        }
        int i = GameMidlet.findIndexMasked(ballTypes, key, 32767, combo3);
        if (i >= 0) {
            Object old = hashValues[i];
            hashValues[i] = null;
            ballTypes[i] = Integer.MAX_VALUE;
            GameMidlet.sortPairsByKey(ballTypes, hashValues, 32767, i, combo3);
            --combo3;
            GameMidlet.growSlots();
            switch (key & 0x1F000000) {
                case 83886080: {
                    int[] list = (int[])old;
                    int j = 0;
                    while (j < list.length) {
                        GameMidlet.removeValue(list[j]);
                        ++j;
                    }
                    break;
                }
            }
        }
    }

    private static Object getValue(int key) {
        int i = GameMidlet.findIndexMasked(ballTypes, key, 32767, combo3);
        if (i < 0) {
            return null;
        }
        return hashValues[i];
    }

    private static void putValue(int key, Object value) {
        int i = GameMidlet.findIndexMasked(ballTypes, key, 32767, combo3);
        if (i < 0) {
            hashValues[combo3] = value;
            GameMidlet.ballTypes[combo3] = (short)(key & 0x7FFF);
            GameMidlet.sortPairsByKey(ballTypes, hashValues, 32767, combo3, ++combo3);
            GameMidlet.growSlots();
            return;
        }
        hashValues[i] = value;
    }
}

/*
 * Loads, holds and releases the shared sprites and the per-stage frame tables, and holds back
 * sound requests until a flush. Each loader uses ResourceReader in one order: request ids, call
 * loadRequested, build sprites through SpriteFactory, then finishLoad and a garbage collection.
 * load and loadExtra fill the menu and overlay sprites. ensureLoaded fills the screen sprites
 * once, until unloadAll drops them. setStage and unloadAll rebuild the FrameData tables from a
 * binary stream for the current stage. Sounds pass through queueSound and flushSound into
 * GameLoop, and drawFrame paints the layered border around panels.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RenderConfig {

    /**
     * Set by loadSprites and cleared by unloadAll; ensureLoaded checks it so the screen sprites
     * are built only once per load.
     */
    public static boolean initialized;
    /**
     * Once unloadAll has run this stays true, so later unloadAll calls return at once.
     */
    public static boolean released;

    public static Tile menuSprite;
    public static Tile tileSprite;
    public static Tile itemSprite;
    private static Tile headerSprite;
    public static Tile backSprite;
    public static Tile frameSprite;
    public static Tile cursorSprite;
    public static Tile iconSprite;
    public static Tile panelSprite;
    public static Tile buttonSprite;
    public static Tile[] digitSprites;
    /**
     * Ids of the five sprites that loadSprites stores in digitSprites, in index order.
     */
    private static int[] sceneIds;
    private static boolean toggleState;
    /**
     * Latest id from queueSound; zero means nothing is pending.
     */
    private static int pendingSound;

    /**
     * Current stage and sub-stage; loadLevel uses both to pick the FrameData groups and stages.
     */
    public static int stageIndex;
    public static int subIndex;
    /**
     * Widest glyph in the loaded character list and among the ten digits; load only raises these,
     * so a second load keeps any larger earlier value.
     */
    public static int maxCharWidth;
    public static int maxDigitWidth;
    public static Object whiteColor;
    public static Object[] colorCache;
    public static final int[] borderColors;
    public static final int[] resourceIds = {1661141413, 1661141414, 1661141415, 1661141416, 1661141417, 1661141418,
            1661141419, 1661141420, 1661141421, 1661141422, 1661141423, 1661141424, 1661141425, 1661141426, 1661141427,
            1661141428, 1661141429, 1661141430, 1661141431, 1661141432, 1661141433, 1661141434, 1661141435, 1661141436,
            1661141437, 1661141438, 1661141439, 1661141440, 1661141441, 1661141442, 1661141443, 1661141444, 1661141445,
            1661141446, 1661141447, 1661141448, 1661141449, 1661141450, 1661141451, 1661141452, 1661141453, 1661141454,
            1661141455, 1661141456, 1661141457, 1661141458, 1661141459, 1661141460, 1661141461, 1661141462, 1661141463,
            1661141464, 1661141465, 1661141466, 1661141467, 1661141468, 1661141469, 1661141470, 1661141471, 1661141472,
            1661141473, 1661141474, 1661141475, 1661141476, 1661141477, 1661141478, 1661141479, 1661141480, 1661141481,
            1661141482, 1661141483};

    static {
        sceneIds = new int[]{
            570753524, 570753525, 570753526, 570753527, 570753528
        };
        int[] zeros4 = {0, 0, 0, 0};
        int[] zeros16 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        borderColors = new int[]{4475588, 837132, 16055812};
        // -1 means no stage is chosen yet, which keeps unloadAll from calling loadLevel.
        stageIndex = -1;
        colorCache = new Object[5];
    }

    public static void load() {
        // loadSprites and unloadAll index this array, so load must run before either.
        digitSprites = new Tile[5];
        ResourceReader.setSource(ArrayUtil.concat("", GameEngine.resourceTag));
        ResourceReader.request(622002586);
        ResourceReader.request(622002668);
        ResourceReader.request(0);
        // Ids must be requested before loadRequested, and sprites are built only between it and
        // finishLoad.
        ResourceReader.loadRequested();
        menuSprite = SpriteFactory.load(587465199);
        frameSprite = SpriteFactory.load(570687985);
        cursorSprite = SpriteFactory.load(570687984);
        TextRenderer.setFont(Font.getFont(0, 0, 8), 0);
        // All five slots alias the one white Integer, so colorCache[i] == whiteColor for every i.
        whiteColor = colorCache[0] = new Integer(16777215);
        for (int i = 1; i < 5; i++) {
            colorCache[i] = colorCache[0];
        }
        char[] cs = ResourceReader.getChars(1644102018);
        for (int i = 0; i < cs.length; i++) {
            maxCharWidth = Math.max(maxCharWidth, TextRenderer.charWidth(cs[i]));
        }
        for (int i = 0; i < 10; i++) {
            // Char 48 is '0', so i + 48 walks '0' to '9'.
            maxDigitWidth = Math.max(maxDigitWidth, TextRenderer.charWidth((char) (i + 48)));
        }
        ResourceReader.finishLoad();
        if (GameEngine.mode != 0) {
            GameEngine.modeText = ResourceReader.getChars(570360066);
        }
        if (GameEngine.mode == GameEngine.specialMode) {
            ResourceReader.getChars(570360068);
        }
        System.gc();
    }

    public static void loadExtra() {
        ResourceReader.request(622002587);
        ResourceReader.request(622002590);
        ResourceReader.loadRequested();
        // These three stay set until release() nulls them; paintOverlay draws headerSprite and
        // needs it loaded.
        tileSprite = SpriteFactory.load(570491293);
        itemSprite = SpriteFactory.load(570491292);
        headerSprite = SpriteFactory.load(570556831);
        ResourceReader.finishLoad();
        System.gc();
    }

    public static void release() {
        tileSprite = null;
        itemSprite = null;
        headerSprite = null;
        System.gc();
    }

    public static void ensureLoaded() {
        if (!initialized) {
            // The requests must come before loadRequested, and loadSprites must run before
            // finishLoad.
            preloadPhase();
            ResourceReader.loadRequested();
            loadSprites();
            ResourceReader.finishLoad();
            System.gc();
        }
    }

    public static void preloadPhase() {
        ResourceReader.request(622002668);
        ResourceReader.request(622002590);
        ResourceReader.request(622002585);
        ResourceReader.request(622002674);
    }

    public static void loadSprites() {
        // Set before loading, so ensureLoaded will not rerun even if a sprite load below throws.
        initialized = true;
        backSprite = SpriteFactory.load(570556832);
        panelSprite = SpriteFactory.load(570687981);
        buttonSprite = SpriteFactory.load(570687982);
        iconSprite = SpriteFactory.load(570753523);
        for (int i = 0; i < 5; i++) {
            digitSprites[i] = SpriteFactory.load(sceneIds[i]);
        }
    }

    public static boolean unloadAll() throws IOException {
        if (!released) {
            initialized = false;
            backSprite = null;
            panelSprite = null;
            buttonSprite = null;
            iconSprite = null;
            for (int i = 0; i < 5; i++) {
                digitSprites[i] = null;
            }
            System.gc();
            // The level tables are rebuilt only when setStage has picked a stage.
            if (stageIndex != -1) {
                loadLevel();
            }
            GameState.setup();
            System.gc();
            released = true;
        }
        return released;
    }

    private static void loadLevel() throws IOException {
        // Dropping every old table first lets the collector reclaim it before the new arrays are
        // allocated.
        FrameData.baseIds = null;
        FrameData.frameX = null;
        FrameData.frameY = null;
        FrameData.frameWidths = null;
        FrameData.frameHeights = null;
        FrameData.frameOffsets = null;
        FrameData.frameLinks = null;
        FrameData.frameCounts = null;
        FrameData.animPieces = null;
        FrameData.animX = null;
        FrameData.animY = null;
        FrameData.animTimes = null;
        FrameData.rawBlocks = null;
        FrameData.pieceFlags = null;
        FrameData.pieceIds = null;
        FrameData.pieceX = null;
        FrameData.pieceY = null;
        FrameData.pieceOffsetX = null;
        FrameData.pieceOffsetY = null;
        FrameData.pieceTiles = null;
        // The stream holds, in order: 63 length-prefixed blocks, 1653 short piece records, 54 long
        // piece records and 42 animations.
        DataInputStream stream = new DataInputStream(ResourceReader.openStream(50332159));
        FrameData.baseIds = new int[6];
        for (int i = 0; i < 6; i++) {
            // Each of the six base ids is the first int of its resource, which is released once
            // read.
            int[] values = ResourceReader.getInts(i + 622003082);
            FrameData.baseIds[i] = values[0];
            ResourceReader.release(i + 622003082);
        }
        FrameData.frameX = new short[6][][];
        FrameData.frameY = new short[6][][];
        FrameData.frameWidths = new short[6][][];
        FrameData.frameHeights = new short[6][][];
        FrameData.frameOffsets = new int[6][][];
        FrameData.frameLinks = new int[6][][];
        FrameData.frameCounts = new byte[6][];
        FrameData.rawBlocks = new byte[63][];
        for (int i = 0; i < 63; i++) {
            // Each block starts with a signed short length, followed by that many bytes.
            FrameData.rawBlocks[i] = new byte[stream.readShort()];
            stream.readFully(FrameData.rawBlocks[i]);
        }
        FrameData.pieceIds = new int[1707];
        FrameData.pieceX = new short[1707];
        FrameData.pieceY = new short[1707];
        FrameData.pieceFlags = new byte[1653];
        FrameData.pieceOffsetX = new byte[1653];
        FrameData.pieceOffsetY = new byte[1653];
        FrameData.pieceTiles = new Tile[1653];
        for (int i = 0; i < 1653; i++) {
            // A piece id is a base id plus an unsigned offset, so base index byte 2 and offset
            // byte 7 give baseIds[2] + 7.
            FrameData.pieceIds[i] = FrameData.baseIds[stream.readByte()] + stream.readUnsignedByte();
            FrameData.pieceFlags[i] = stream.readByte();
            FrameData.pieceOffsetX[i] = stream.readByte();
            FrameData.pieceOffsetY[i] = stream.readByte();
        }
        for (int i = 1653; i < 1707; i++) {
            // The last 54 entries carry a full int id and short x and y, while pieceX and pieceY
            // stay zero for the first 1653.
            FrameData.pieceIds[i] = stream.readInt();
            FrameData.pieceX[i] = stream.readShort();
            FrameData.pieceY[i] = stream.readShort();
        }
        FrameData.animPieces = new short[42][];
        FrameData.animX = new short[42][];
        FrameData.animY = new short[42][];
        FrameData.animTimes = new short[42][];
        for (int i = 0; i < 42; i++) {
            // Each animation starts with its entry count; every entry holds a piece, x, one
            // skipped byte, y and a time.
            short readShort = stream.readShort();
            FrameData.animPieces[i] = new short[readShort];
            FrameData.animX[i] = new short[readShort];
            FrameData.animY[i] = new short[readShort];
            FrameData.animTimes[i] = new short[readShort];
            for (int n = 0; n < readShort; n++) {
                FrameData.animPieces[i][n] = stream.readShort();
                FrameData.animX[i][n] = stream.readShort();
                stream.readByte();
                FrameData.animY[i][n] = stream.readShort();
                FrameData.animTimes[i][n] = stream.readShort();
            }
        }
        stream.close();
        FrameData.loadGroup(5);
        FrameData.loadGroup(stageIndex);
        FrameData.loadStage(stageIndex, subIndex);
        // Group 5 is indexed by stage * 5 + sub, so stage 2, sub 3 loads entry 13.
        FrameData.loadStage(5, stageIndex * 5 + subIndex);
    }

    public static void setStage(int stage, int sub) throws IOException {
        // Nothing reloads when both indices match, so setStage(1, 0) at stage 1, sub 0 does
        // nothing.
        if (stage != stageIndex || sub != subIndex) {
            if (stage != stageIndex) {
                stageIndex = stage;
            }
            subIndex = sub;
            loadLevel();
        }
    }

    public static void paintTitle(Graphics graphics) {
        Backdrop.fill(graphics, 856166);
        // Anchor 17 is HCENTER | TOP, centring the sprite on the top edge; backSprite is null
        // after unloadAll, so ensureLoaded must run first.
        backSprite.draw(graphics, GameEngine.screenWidth / 2, 0, 17);
    }

    public static void paintOverlay(Graphics graphics) {
        // Anchor 3 is HCENTER | VCENTER, centring the header on screen.
        headerSprite.draw(graphics, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 3);
    }

    public static void queueSound(int sound) {
        if (sound != 0) {
            // Zero is ignored, and a later call replaces an earlier pending id, so only the last
            // sound queued before a flush plays.
            pendingSound = sound;
        }
    }

    public static void flushSound() {
        if (pendingSound != 0) {
            // On every second flush the current player is forgotten rather than stopped, so the
            // previous sound can overlap the new one.
            if (toggleState) {
                GameLoop.clearPlayer();
                toggleState = false;
            } else {
                toggleState = true;
            }
            GameLoop.play(pendingSound, 1);
            pendingSound = 0;
        }
    }

    public static void stopSound() {
        // The pending id is cleared as well, so a later flushSound will not replay it.
        pendingSound = 0;
        GameLoop.stop();
    }

    // Draws a 7-pixel border, optionally with rotating colours, and fills the inside unless fillColor is -1.
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean solid, int colorIndex, int fillColor) {
        int layer = 0;
        // With colorIndex -1 only the innermost black layer (6) is drawn, so borderColors is never
        // indexed with -1.
        if (colorIndex == -1) {
            layer = 6;
        }
        for (; layer < 7; layer++) {
            switch (layer) {
                case 0:
                case 1:
                    // Solid borders rotate the palette from colorIndex % 3, so colorIndex 4
                    // colours the layer pairs with entries 1, 2 and 0.
                    graphics.setColor(solid ? borderColors[colorIndex % 3] : 4475588);
                    break;
                case 2:
                case 3:
                    graphics.setColor(solid ? borderColors[(colorIndex + 1) % 3] : 837132);
                    break;
                case 4:
                case 5:
                    graphics.setColor(solid ? borderColors[(colorIndex + 2) % 3] : 4475588);
                    break;
                case 6:
                    graphics.setColor(0);
                    break;
                default:
                    break;
            }
            // Each layer is inset by one pixel on every side; for width 40, layer 3 draws at x + 3
            // with width 33.
            graphics.drawRect(x + layer, y + layer, width - 1 - (layer << 1), height - 1 - (layer << 1));
        }
        // The fill starts inside the 7-pixel border, so width 40 gives a 26-pixel fill.
        if (fillColor != -1) {
            graphics.setColor(fillColor);
            graphics.fillRect(x + 7, y + 7, width - 14, height - 14);
        }
    }
}

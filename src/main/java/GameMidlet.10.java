/*
 * Runs a game on a Nokia full-screen canvas through one static routine that both advances a state
 * machine and draws each frame, into a back buffer when one exists. Key input arrives through
 * setPendingFlag, addKeyFlag and handleCommand, which OR bits into keyState and keyStatePrev;
 * paint reads keyState once per update and then clears it. pauseGame and resumeGame toggle the
 * loading flag and drop or restart the thread that runs canvas2. paint does nothing unless
 * canPaint is set, and it clears that flag after a completed frame. During play, markDirty
 * collects changed rectangles, and paint maps them onto a 26-column grid of 4-pixel cells so that
 * only those board cells are redrawn.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable
{
    private static GameCanvas canvas;
    
    private static boolean paused;
    
    private static boolean active;
    
    private static int levelCodeB;
    
    private static int levelCodeC;
    
    private static int cursorY;
    
    private static int dialogWidth;
    
    private static int lives2;
    
    private static byte[][] packedChunks;
    
    static short[] extraTable;
    
    static short[][][] frameOffsetY;
    
    static short[][][] mapLayerD;
    
    private static int cursorPos;
    
    private static int[] ballTypes;
    
    private static Object[] hashValues;
    
    private static int combo3;
    
    private static int menuIndex;
    
    private static boolean dropping;
    
    private static int[] colorPalette;
    
    private static int[] enemyIds;
    
    private static boolean soundLoaded;
    
    /**
     * Pending sound id for this frame; nonzero means paint should cache and possibly play it, and
     * paint resets it to 0 after handling it once.
     */
    private static int activeBalls;
    
    public static int colorIndex;
    
    private static int animPhase;
    
    private static int bonusTimer;
    
    private static Object font2;
    
    private static Object[] colorPair;
    
    private static Sprite2 currentLevel;
    
    private static int gameState;
    
    private static int drawX;
    
    private static int maxLineWidth;
    
    private static int lineSpacing;
    
    private static int headerHeight;
    
    private static boolean drawing;
    
    private static int focusedValue;
    
    private static byte[] cellTypes;
    
    private static int columnIndex;
    
    private static char[] footerText;
    
    private static Random random;
    
    private static int lineHeight;
    
    private static int[] colorPalette2;
    
    private static Object altImage;
    
    private static int elapsedMillis;
    
    private static int elapsedTicks;
    
    private static int gameMode;
    
    private static int levelNumber;
    
    private static int lives;
    
    private static int baseScore;
    
    private static int gameMode2;
    
    private static int aimLock;
    
    private static int actionArg;
    
    private static int idleElapsed;
    
    private static int shakeLimit;
    
    private static int checksum;
    
    private static int actionArg2;
    
    private static int menuX;
    
    private static int clipHeight;
    
    /**
     * Forces a full redraw of the play screen on the next paint; set by pauseGame and resumeGame
     * and cleared by paint.
     */
    private static boolean exitRequested;
    
    private static boolean dirtyTop;
    
    private static boolean dirtyBottom;
    
    private static boolean dirtyMid;
    
    /**
     * Top edge and height of the strip covered by the sliding soft-key panel last frame, so the
     * next frame can repaint exactly that strip.
     */
    private static int hudY;
    
    private static int hudHeight;
    
    private static Sprite boardCursor;
    
    private static Sprite[] bullets;
    
    private static Sprite player;
    
    private static Sprite ball;
    
    private static Sprite hud;
    
    private static int rowY;
    
    private static boolean pauseAfterStart;
    
    private static boolean leftFlag;
    
    private static Sound currentSound;
    
    /**
     * Loaded Sound objects keyed by Integer sound id; rebuilt lazily after paint releases every
     * entry and sets it to null.
     */
    private static Hashtable soundCache;
    
    private static GameCanvas canvas2;
    
    /**
     * Current top-level state: 0 initialises, 1 runs the menu, 2 runs the game; only changed
     * through nextGameState.
     */
    private static int nextState;
    
    /**
     * Queued transition, applied at the start of the next update so a state change never happens
     * mid-frame; 0 means none.
     */
    private static int nextGameState;
    
    /**
     * Milliseconds during which game updates are held back; counted down by real frame time in
     * paint.
     */
    private static int delayTimer;
    
    /**
     * Gate for paint: nothing is updated or drawn unless it is set, and a completed frame clears
     * it.
     */
    private static boolean canPaint;
    
    /**
     * While set, paint sleeps instead of updating and returns before drawing; toggled by pauseGame
     * and resumeGame.
     */
    private static boolean loading;
    
    private static int screenHeight;
    
    private static int screenWidth;
    
    private static Image backBuffer;
    
    private static long lastFrameTime;
    
    /**
     * Time of the previous paint, used only to derive the per-frame delta.
     */
    private static long lastFrameTime2;
    
    private static Thread gameThread;
    
    /**
     * When set, the next paint skips its update and frame count once but still draws.
     */
    private static boolean skipFrame;
    
    /**
     * One-shot key flags, ORed in by setPendingFlag and cleared after each update.
     */
    private static int keyState;
    
    /**
     * Held key flags from addKeyFlag; soft-key bits never enter it.
     */
    private static int keyStatePrev;
    
    private static Command leftCommand;
    
    private static Command rightCommand;
    
    /**
     * Column (0 to 2) of the soft-key image drawn at the left and right soft keys; -1 hides that
     * side.
     */
    private static int leftSlot;
    
    private static int rightSlot;
    
    /**
     * Command priorities used to tell the left soft key from the right in handleCommand.
     */
    private static int leftCmdPriority;
    
    private static int rightCmdPriority;
    
    /**
     * Active dot of the five-dot loading animation and a running counter that picks its palette
     * colour.
     */
    private static int dotIndex;
    
    private static int colorCycle;
    
    private static boolean multiLang;
    
    private static int animFrame;
    
    /**
     * Counter decremented and stored by sendCounter, which acts only while ackLimit is positive.
     */
    private static int ackCounter;
    
    private static int ackLimit;
    
    /**
     * True only after a paint that drew the loading screen; every paint clears it first.
     */
    public static boolean rendering;
    
    /**
     * Horizontal and vertical bounds of the area that markDirty clips rectangles to; if either is
     * 0, markDirty ignores all input.
     */
    private static int menuHeight;
    
    private static int menuTop;
    
    /**
     * Number of rectangles in dirtyRects, never more than 30; markDirty collapses the list when it
     * is full.
     */
    private static int dirtyCount;
    
    /**
     * Dirty rectangles packed four ints each as x, y, width, height, in board coordinates.
     */
    private static int[] dirtyRects;
    
    /**
     * Template copied over dirtyFlags to reset them after each frame and in resetDirty.
     */
    private static boolean[] cleanFlags;
    
    /**
     * One flag per 4x4 board cell, indexed row * 26 + column, marking cells that must be redrawn
     * this frame.
     */
    private static boolean[] dirtyFlags;
    
    /**
     * Runs one frame: it advances sounds, queued transitions and the current state, then draws the
     * loading screen, the state 0 screen, the menu, or the play screen into the back buffer or
     * directly into g.
     */
    public static void paint(final Graphics g) {
        // Cleared first, so it is true only when this frame reaches the loading-screen branch.
        GameMidlet.rendering = false;
        if (!GameMidlet.canPaint) {
            return;
        }
        try {
            final long currentTime = System.currentTimeMillis();
            // The delta is clamped to at least 1 ms, so two paints in the same millisecond, or a
            // clock that steps back, still count as elapsed time.
            final int dt = Math.max((int)(currentTime - GameMidlet.lastFrameTime2), 1);
            GameMidlet.lastFrameTime2 = currentTime;
            final int elapsedTime = dt;
            // A skipped frame does no update and does not advance animFrame, but drawing below
            // still runs.
            if (GameMidlet.skipFrame) {
                GameMidlet.skipFrame = false;
            }
            else {
                if (GameMidlet.loading) {
                    sleep(50L);
                }
                else if (GameMidlet.delayTimer > 0) {
                    GameMidlet.delayTimer -= elapsedTime;
                }
                else {
                    if (GameMidlet.activeBalls != 0) {
                        // soundLoaded flips on each request. When it was set, every cached Sound
                        // is released and the cache is dropped, so it is rebuilt from empty below.
                        if (GameMidlet.soundLoaded) {
                            for (final Enumeration e = GameMidlet.soundCache.elements(); e.hasMoreElements(); ((Sound)e.nextElement()).release()) {}
                            GameMidlet.soundCache = null;
                            GameMidlet.currentSound = null;
                            GameMidlet.soundLoaded = false;
                        }
                        else {
                            GameMidlet.soundLoaded = true;
                        }
                        if (GameMidlet.activeBalls != 0) {
                            if (GameMidlet.soundCache == null) {
                                GameMidlet.soundCache = new Hashtable();
                            }
                            // The first request for an id loads the sound into the cache and calls
                            // removeValue with the same id; later requests reuse the cached
                            // object.
                            final Integer hashKey = new Integer(GameMidlet.activeBalls);
                            if (GameMidlet.soundCache.get(hashKey) == null) {
                                GameMidlet.soundCache.put(hashKey, loadSound(GameMidlet.activeBalls));
                                removeValue(GameMidlet.activeBalls);
                            }
                        }
                        final int pendingSound = GameMidlet.activeBalls;
                        // Playback happens only while leftFlag is set. An uncached id is loaded
                        // directly, and any sound still playing is stopped first, so only one
                        // plays at a time.
                        if (leftFlag && pendingSound != 0) {
                            Sound s = null;
                            if (GameMidlet.soundCache != null) {
                                s = (Sound)GameMidlet.soundCache.get(new Integer(pendingSound));
                            }
                            if (s == null) {
                                s = loadSound(pendingSound);
                            }
                            if (GameMidlet.currentSound != null) {
                                GameMidlet.currentSound.stop();
                            }
                            try {
                                // If play throws, the exception is swallowed and currentSound
                                // keeps the previously stopped sound.
                                s.play(1);
                                GameMidlet.currentSound = s;
                            }
                            catch (Exception ex) {}
                        }
                        GameMidlet.activeBalls = 0;
                    }
                    // A queued transition is applied before input and state updates, so the new
                    // state runs its first update in this same frame.
                    if (nextGameState != 0) {
                        nextState = nextGameState;
                        nextGameState = 0;
                        processStateChange();
                    }
                    // While paused and active, input goes to handleInput and the state machine
                    // does not advance.
                    if (paused && active) {
                        handleInput(elapsedTime);
                    }
                    else {
                        switch (nextState) {
                            // Initialisation loads fonts and calls setCursor with one of two
                            // values chosen by multiLang; in the multiLang case it also allocates
                            // 8-slot ballTypes and hashValues. It then queues state 1, which is
                            // applied next frame.
                            case 0: {
                                initFonts();
                                if (!GameMidlet.multiLang) {
                                    final int preloadLevel = 106;
                                    setCursor(106, 0, 0);
                                }
                                else {
                                    GameMidlet.ballTypes = new int[8];
                                    GameMidlet.hashValues = new Object[8];
                                    GameMidlet.combo3 = 0;
                                    final int preloadLevel = 110;
                                    setCursor(110, 0, 0);
                                }
                                final int loadWhiteBoard = 1;
                                nextGameState = 1;
                                break;
                            }
                            case 1: {
                                updateMenu(elapsedTime);
                                break;
                            }
                            case 2: {
                                updateState(elapsedTime);
                                break;
                            }
                        }
                    }
                    // Pending flags are cleared after each update, so every setPendingFlag call is
                    // seen by exactly one update.
                    GameMidlet.keyState = 0;
                }
                ++GameMidlet.animFrame;
            }
            // While loading nothing is drawn, and canPaint stays set.
            if (GameMidlet.loading) {
                return;
            }
            Graphics g2;
            if (GameMidlet.backBuffer != null) {
                g2 = GameMidlet.backBuffer.getGraphics();
            }
            else {
                g2 = g;
            }
            // The loading screen appears while any transition other than 3 is queued, in gameState
            // 103 when drawX is 1, or in state 2 while gameMode2 is 0, but never in state 0.
            if (((nextGameState != 0 && nextGameState != 3) || (GameMidlet.drawX == 1 && gameState == 103) || (nextState == 2 && gameMode2 == 0)) && nextState != 0) {
                // Loading screen with a row of blinking dots
                GameMidlet.rendering = true;
                setSoftKeys(0);
                fillBackground(g2, 0);
                final int top = (GameMidlet.screenHeight - GameMidlet.lineHeight) / 2;
                drawText(g2, GameMidlet.font2, GameMidlet.loadCharArray(1644102019), GameMidlet.screenWidth / 2, top - GameMidlet.lineHeight - 2, 17);
                // Centres five 5-pixel dots spaced 15 apart, 65 pixels in all: with a 128-pixel
                // screen, left is 31 and the last dot ends at 96.
                final int left = GameMidlet.screenWidth - 25 - 40 >> 1;
                for (int i = 0; i < 5; ++i) {
                    // Only the active dot takes the next palette colour, so its colour changes
                    // every frame; the others are white.
                    if (GameMidlet.dotIndex == i) {
                        g2.setColor(GameMidlet.colorPalette[GameMidlet.colorCycle++ % GameMidlet.colorPalette.length]);
                    }
                    else {
                        g2.setColor(16777215);
                    }
                    g2.drawRect(left + i * 15, top + 5, 5, 5);
                }
                // The active dot moves one position per paint and wraps after the fifth.
                GameMidlet.dotIndex = (GameMidlet.dotIndex + 1) % 5;
            }
            else if (GameMidlet.loading) {
                fillBackground(g2, 0);
                drawText(g2, GameMidlet.font2, GameMidlet.loadCharArray(1644102017), GameMidlet.screenWidth / 2, 0, 17);
            }
            else {
                switch (nextState) {
                    case 0: {
                        g2.setColor(0);
                        g2.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                        g2.setColor(16777215);
                        g2.drawString("...", GameMidlet.screenWidth >> 1, GameMidlet.screenHeight >> 1, 17);
                        break;
                    }
                    case 1: {
                        paintScreen(g2);
                        break;
                    }
                    case 2: {
                        // A colorIndex of -1 suppresses all drawing of the play screen.
                        if (GameMidlet.colorIndex != -1) {
                            // The redraw requests are captured and then cleared, so each request
                            // is painted exactly once.
                            boolean redrawAll = exitRequested;
                            final boolean redrawTop = redrawAll || dirtyTop;
                            final boolean redrawMid = redrawAll || dirtyMid;
                            final boolean redrawBottom = redrawAll || dirtyBottom;
                            // On a partial redraw, only the strip the soft-key panel covered last
                            // frame is repainted, by clipping frame 1 to it.
                            final int redrawClipHeight = redrawAll ? 0 : hudHeight;
                            exitRequested = false;
                            dirtyTop = false;
                            dirtyMid = false;
                            dirtyBottom = false;
                            hudHeight = 0;
                            if (redrawAll) {
                                resetDirty();
                                fillBackground(g2, 0);
                                Sprite.drawFrame(g2, 0, 0, 0, 0);
                                Sprite.drawFrame(g2, 1, 0, 0, 0);
                            }
                            else if (redrawClipHeight > 0) {
                                g2.setClip(0, GameMidlet.hudY, GameMidlet.screenWidth, redrawClipHeight);
                                Sprite.drawFrame(g2, 1, 0, 0, 0);
                                g2.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                                // A strip that starts above 18, the board's top offset, overlaps
                                // the board area, so a full redraw is forced instead.
                                if (GameMidlet.hudY < 18) {
                                    redrawAll = true;
                                }
                            }
                            if (redrawAll && gameMode == 4) {
                                // Build the level code text, e.g. "<stage>.<part>"
                                final int letterId = codeTypeOf(levelNumber);
                                GameMidlet.columnIndex = 0;
                                appendChars(intToChars((levelNumber - 1) / 14 + 1));
                                appendChar('.');
                                switch (letterId) {
                                    case 0: {
                                        // For code type 0, the part is one more than
                                        // countUnlockedCodes for this level.
                                        appendChars(intToChars(countUnlockedCodes(levelNumber) + 1));
                                        break;
                                    }
                                    case 1: {
                                        appendChars(GameMidlet.loadCharArray(1644101928));
                                        if (GameMidlet.enemyIds[levelNumber] == 587399593) {
                                            appendChars(intToChars(2));
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 3:
                                    case 4: {
                                        appendChars(GameMidlet.loadCharArray(1644101930));
                                        // Code types 2 to 4 append a fixed text and then the
                                        // numbers 1 to 3.
                                        appendChars(intToChars(letterId - 2 + 1));
                                        break;
                                    }
                                }
                                // The left panel background is centred on x = 14, and its width
                                // grows with bonusTimer (four pixels per unit here).
                                final int panelWidth = GameMidlet.bonusTimer << 2;
                                int wordCount = 0;
                                g2.setColor(GameMidlet.colorPalette2[GameMidlet.colorIndex]);
                                g2.fillRect(14 - panelWidth / 2, GameMidlet.rowY, panelWidth, GameMidlet.lineHeight);
                                drawText(g2, GameMidlet.altImage, GameMidlet.footerText, 14, GameMidlet.rowY, 17);
                            }
                            if (gameMode != 4 && redrawTop) {
                                // Outside mode 4, the left panel shows baseScore on a background
                                // six pixels wide per bonusTimer unit.
                                final int panelWidth = GameMidlet.bonusTimer * 6;
                                int wordCount = 0;
                                g2.setColor(GameMidlet.colorPalette2[GameMidlet.colorIndex]);
                                g2.fillRect(14 - panelWidth / 2, GameMidlet.rowY, panelWidth, GameMidlet.lineHeight);
                                final char[] ca = intToChars(GameMidlet.baseScore);
                                drawText(g2, GameMidlet.altImage, ca, 14, GameMidlet.rowY, 17);
                            }
                            if (redrawMid) {
                                final int panelWidth2 = GameMidlet.bonusTimer << 1;
                                final int panelRight = GameMidlet.screenWidth - 1 - 14;
                                g2.setColor(GameMidlet.colorPalette2[GameMidlet.colorIndex]);
                                g2.fillRect(panelRight - panelWidth2 / 2, GameMidlet.rowY, panelWidth2, GameMidlet.lineHeight);
                                // The right panel shows lives minus one, never below zero: 3 lives
                                // shows 2, and 0 lives shows 0.
                                final char[] ca2 = intToChars(Math.max(0, GameMidlet.lives - 1));
                                drawText(g2, GameMidlet.altImage, ca2, panelRight, GameMidlet.rowY, 17);
                            }
                            if (redrawBottom || (gameMode == 4 && redrawTop) || (gameMode2 > 8 && GameMidlet.aimLock != -1) || gameMode2 == 8) {
                                // The centre panel is always 66 pixels wide and centred on the
                                // screen.
                                final int progressX = GameMidlet.screenWidth / 2 - 33;
                                final int progressHeight = GameMidlet.lineHeight;
                                g2.setColor(GameMidlet.colorPalette2[GameMidlet.colorIndex]);
                                g2.fillRect(progressX, GameMidlet.rowY, 66, progressHeight);
                                if (gameMode2 > 8 && GameMidlet.aimLock != -1) {
                                    // Scrolling message across the centre panel
                                    g2.setClip(progressX, GameMidlet.rowY, 66, progressHeight);
                                    // The message enters at the panel's right edge and moves 66
                                    // pixels left every 3000 ms of idleElapsed; at 1500 ms it
                                    // starts 33 pixels in. Once it has passed shakeLimit pixels
                                    // beyond the left edge, the timer restarts, and with aimLock 0
                                    // a redraw and any pending message are requested.
                                    final int remainingWidth = 66 - GameMidlet.idleElapsed * 66 / 3000;
                                    final int charX = progressX + remainingWidth;
                                    if (remainingWidth <= -GameMidlet.shakeLimit) {
                                        GameMidlet.idleElapsed = 0;
                                        if (GameMidlet.aimLock == 0) {
                                            requestRedraw();
                                            if (GameMidlet.actionArg != -1) {
                                                setMessage(GameMidlet.actionArg2, GameMidlet.actionArg);
                                            }
                                        }
                                    }
                                    else if (GameMidlet.checksum != 0) {
                                        drawText(g2, GameMidlet.altImage, GameMidlet.loadCharArray(GameMidlet.checksum), charX, GameMidlet.rowY, 20);
                                    }
                                    g2.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                                }
                                else if (gameMode2 == 8) {
                                    // In gameMode2 8, one of three texts is chosen by
                                    // elapsedTicks: up to 1000, up to 2000, or beyond.
                                    int comboId = 1644101951;
                                    if (GameMidlet.elapsedTicks <= 1000) {
                                        comboId = 1644101953;
                                    }
                                    else if (GameMidlet.elapsedTicks <= 2000) {
                                        comboId = 1644101952;
                                    }
                                    drawText(g2, GameMidlet.altImage, GameMidlet.loadCharArray(comboId), GameMidlet.screenWidth / 2, GameMidlet.rowY, 17);
                                }
                                else if (gameMode == 4) {
                                    final char[] ca3 = intToChars(GameMidlet.baseScore);
                                    drawText(g2, GameMidlet.altImage, ca3, GameMidlet.screenWidth / 2, GameMidlet.rowY, 17);
                                }
                            }
                            // The HUD overlay is drawn at the origin only for colour sets 1 and 2.
                            if (GameMidlet.hud.isVisible() && (GameMidlet.colorIndex == 1 || GameMidlet.colorIndex == 2)) {
                                GameMidlet.hud.x = 0;
                                GameMidlet.hud.y = 0;
                                GameMidlet.hud.paint(g2, false, false);
                            }
                            // Mark the 4x4 board cells covered by each dirty rectangle
                            for (int i = 0; i < GameMidlet.dirtyCount; ++i) {
                                final int left2 = GameMidlet.dirtyRects[i << 2];
                                final int top2 = GameMidlet.dirtyRects[(i << 2) + 1];
                                final int right = left2 + GameMidlet.dirtyRects[(i << 2) + 2];
                                final int bottom = top2 + GameMidlet.dirtyRects[(i << 2) + 3];
                                // Cells are 4 pixels square and the bottom is clamped to 80, which
                                // limits rows to 0 through 19. For example, a rectangle at (6, 10)
                                // of size 8 x 3 marks columns 1 to 3 in rows 2 and 3.
                                final int minGX = left2 / 4;
                                final int minGY = top2 / 4;
                                final int maxGX = (right - 1) / 4;
                                final int maxGY = (Math.min(bottom, 80) - 1) / 4;
                                for (int gy = minGY; gy <= maxGY; ++gy) {
                                    int idx = gy * 26 + minGX;
                                    for (int gx = minGX; gx <= maxGX; ++gx) {
                                        GameMidlet.dirtyFlags[idx] = true;
                                        ++idx;
                                    }
                                }
                            }
                            // Board drawing uses a coordinate frame shifted to (menuX, 18) and
                            // clipped to 104 pixels by clipHeight; every dirty rectangle is first
                            // cleared to black in that frame.
                            g2.translate(GameMidlet.menuX, 18);
                            g2.setClip(0, 0, 104, GameMidlet.clipHeight);
                            Graphics temp = g2;
                            int idx2 = 0;
                            for (int k = 0; k < GameMidlet.dirtyCount; ++k) {
                                temp.setColor(0);
                                temp.fillRect(GameMidlet.dirtyRects[idx2], GameMidlet.dirtyRects[idx2 + 1], GameMidlet.dirtyRects[idx2 + 2], GameMidlet.dirtyRects[idx2 + 3]);
                                idx2 += 4;
                            }
                            GameMidlet.dirtyCount = 0;
                            // World layers are drawn once before and once after the cells, so the
                            // cells lie between the two layers.
                            renderWorld(g2, true);
                            int minRowToRender = 0;
                            int maxRowToRender = 20;
                            // Mode 1 hides rows above elapsedTicks / 40, and mode 2 shows only the
                            // rows below it; at 400 ticks the boundary is row 10.
                            switch (gameMode2) {
                                case 1: {
                                    minRowToRender = Math.max(0, GameMidlet.elapsedTicks / 40);
                                    break;
                                }
                                case 2: {
                                    maxRowToRender = Math.min(20, GameMidlet.elapsedTicks / 40);
                                    break;
                                }
                            }
                            // The two cells under each of the 30 item slots are unflagged so that
                            // the cell pass does not paint over them; rows hidden by mode 1 are
                            // left flagged.
                            for (int m = 0; m < 30; ++m) {
                                final int gridIndex = getItemSlot(m);
                                if (gridIndex != -1 && gridIndex >= minRowToRender * 26) {
                                    GameMidlet.dirtyFlags[gridIndex] = false;
                                    GameMidlet.dirtyFlags[gridIndex + 1] = false;
                                }
                            }
                            for (int j = 0; j < GameMidlet.dirtyFlags.length; ++j) {
                                if (GameMidlet.dirtyFlags[j]) {
                                    int n = j;
                                    // Cell type -1 is empty and is skipped after clearing. Rows at
                                    // or beyond maxRowToRender, and every row in mode 1, draw
                                    // frame 288 instead of type + 120.
                                    int type = GameMidlet.cellTypes[n];
                                    final int row = n / 26;
                                    // -2 marks the right half of a two-cell wide block
                                    if (type == -2) {
                                        type = GameMidlet.cellTypes[--n];
                                    }
                                    final int col = n % 26;
                                    temp.setColor(0);
                                    if (row < minRowToRender) {
                                        continue;
                                    }
                                    if (type == -1) {
                                        continue;
                                    }
                                    if (gameMode2 == 1 || row >= maxRowToRender) {
                                        Sprite.drawFrame(temp, 288, col << 2, row << 2, 0);
                                    }
                                    else {
                                        Sprite.drawFrame(temp, type + 120, col << 2, row << 2, 0);
                                    }
                                    // The scan resumes after the block's first cell, and the loop
                                    // increment then skips its right half, so a two-cell block is
                                    // drawn only once.
                                    j = n + 1;
                                }
                            }
                            // The cell flags are reset for the next frame only after the cells are
                            // drawn.
                            System.arraycopy(GameMidlet.cleanFlags, 0, GameMidlet.dirtyFlags, 0, GameMidlet.dirtyFlags.length);
                            renderWorld(g2, false);
                            g2.translate(-GameMidlet.menuX, -18);
                            g2.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                            GameMidlet.ball.x = 0;
                            // The ball is drawn in screen coordinates at the player's y plus the
                            // 18-pixel board offset.
                            GameMidlet.ball.y = 18 + GameMidlet.player.y;
                            GameMidlet.ball.paint(g2, false, false);
                            if (gameMode2 >= 4) {
                                int adjustedElapsed = GameMidlet.elapsedMillis;
                                // While paused, the elapsed time is treated as 0, so the soft-key
                                // panel stays fully shown behind the dialog.
                                if (GameMidlet.paused) {
                                    adjustedElapsed = 0;
                                }
                                if (nextState == 2 && adjustedElapsed < 2000) {
                                    // Soft key panel slides out after the first second
                                    final int panelHeight = GameMidlet.currentLevel.getHeight() + 1 + 1;
                                    // The offset is 0 for the first 1000 ms and then grows
                                    // linearly to the full panel height at 2000 ms; at 1500 ms the
                                    // panel is half off screen.
                                    final int normalOffset = panelHeight * Math.max(0, adjustedElapsed - 1000) / 1000;
                                    drawArrows(g2, GameMidlet.currentLevel, normalOffset);
                                    // The area the panel covers is marked dirty in board
                                    // coordinates, and its strip is recorded so that the next
                                    // frame repaints it.
                                    markDirty(0, GameMidlet.screenHeight - 18 - panelHeight + normalOffset, 104, panelHeight - normalOffset);
                                    GameMidlet.hudY = GameMidlet.screenHeight - panelHeight;
                                    GameMidlet.hudHeight = panelHeight;
                                }
                            }
                        }
                        break;
                    }
                }
                // The pause dialog is drawn last, over whichever state was drawn.
                if (GameMidlet.paused) {
                    paintDialog(g2);
                }
            }
            // The back buffer is copied to the screen only after the whole frame is composed in
            // it.
            if (GameMidlet.backBuffer != null) {
                g.drawImage(GameMidlet.backBuffer, 0, 0, 0);
            }
            GameMidlet.canPaint = false;
        }
        catch (Exception ex2) {
            // An exception is printed and logged; because it skips the reset of canPaint, the next
            // paint call still runs.
            final Exception e2;
            (e2 = ex2).printStackTrace();
            debugPrint("Ex in Control.paint() (trace=\"" + (String)null + "\"): " + e2.toString(), true);
        }
    }
    
    /**
     * Requests a full redraw and enters the loading state only on the first call, so repeated
     * calls do not add further delays.
     */
    protected static void pauseGame() {
        GameMidlet.drawing = true;
        GameMidlet.exitRequested = true;
        if (!GameMidlet.loading) {
            GameMidlet.loading = true;
            // Pausing in the middle of play queues a 500 ms update delay and sets pauseAfterStart.
            if (nextState == 2 && !GameMidlet.paused && gameMode2 != 0) {
                GameMidlet.delayTimer = 500;
                GameMidlet.pauseAfterStart = true;
            }
            final boolean b = true;
            GameMidlet.dropping = true;
            // Held keys are cleared, and the thread reference is dropped so that resumeGame
            // creates a new thread.
            GameMidlet.keyStatePrev = 0;
            GameMidlet.gameThread = null;
        }
    }
    
    /**
     * Acts only while loading. It forces a full redraw, resets lastFrameTime, and starts a new
     * thread that runs canvas2.
     */
    protected static void resumeGame() {
        if (GameMidlet.loading) {
            final boolean b = false;
            GameMidlet.dropping = false;
            GameMidlet.loading = false;
            GameMidlet.exitRequested = true;
            GameMidlet.lastFrameTime = System.currentTimeMillis();
            (GameMidlet.gameThread = new Thread(GameMidlet.canvas2)).start();
        }
    }
    
    public static void setPendingFlag(final int keyflag) {
        // The bit stays set until the next update in paint clears keyState.
        GameMidlet.keyState |= keyflag;
    }
    
    public static void addKeyFlag(final int keyflag) {
        // The two soft-key bits, which handleCommand sets, are kept out of the held flags.
        if (keyflag != 4194304 && keyflag != 2097152) {
            GameMidlet.keyStatePrev |= keyflag;
        }
    }
    
    public static void clearPressedFlags() {
        GameMidlet.keyStatePrev = 0;
    }
    
    /**
     * Maps a command to the left or right soft-key flag by its priority; when both priorities are
     * equal, the left one wins.
     */
    public static void handleCommand(final Command c) {
        // Commands labelled with a single blank, as setSoftKeys creates, are ignored except in
        // gameState 108, 45 or 44.
        if ((c != null && !c.getLabel().trim().equals(" ")) || gameState == 108 || gameState == 45 || gameState == 44) {
            final int priority;
            if ((priority = c.getPriority()) == GameMidlet.leftCmdPriority) {
                setPendingFlag(4194304);
                return;
            }
            if (priority == GameMidlet.rightCmdPriority) {
                setPendingFlag(2097152);
            }
        }
    }
    
    /**
     * Splits the soft-key image into three equal columns, with each slot choosing a column. Sides
     * swap when softKeysSwapped is set, and both drawings use anchor 36, which is BOTTOM | LEFT. A
     * positive yOffset pushes the arrows down off the screen.
     */
    private static void drawArrows(final Graphics g, final Sprite2 sprite, final int yOffset) {
        final int sourceWidth = GameMidlet.currentLevel.getWidth() / 3;
        final int sourceHeight = GameMidlet.currentLevel.getHeight();
        final int xOffs = GameMidlet.screenWidth - 1 - sourceWidth;
        if (GameMidlet.leftSlot != -1) {
            sprite.drawRegion(g, GameMidlet.leftSlot * sourceWidth, 0, sourceWidth, sourceHeight, GameCanvas.softKeysSwapped ? xOffs : 1, GameMidlet.screenHeight - 1 - 1 + yOffset, 36);
        }
        if (GameMidlet.rightSlot != -1) {
            sprite.drawRegion(g, GameMidlet.rightSlot * sourceWidth, 0, sourceWidth, sourceHeight, GameCanvas.softKeysSwapped ? 1 : xOffs, GameMidlet.screenHeight - 1 - 1 + yOffset, 36);
        }
    }
    
    /**
     * Values 8 and 16 replace both commands with blank-labelled ones at the fixed priorities. Any
     * other value sets the image slots: bit 0 gives a left slot of 1, while bits 1 to 2 give a
     * right slot of 0 for value 2 and 2 for value 4, and no right slot otherwise. For example, 5
     * gives left 1 and right 2, and 0 hides both.
     */
    private static void setSoftKeys(final int softkeys) {
        if (softkeys == 8) {
            if (GameMidlet.leftCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.leftCommand);
            }
            if (GameMidlet.rightCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.rightCommand);
            }
            ((FullCanvas)GameMidlet.canvas2).addCommand(GameMidlet.leftCommand = new Command(" ", 1, GameMidlet.leftCmdPriority));
            ((FullCanvas)GameMidlet.canvas2).addCommand(GameMidlet.rightCommand = new Command(" ", 1, GameMidlet.rightCmdPriority));
            return;
        }
        if (softkeys == 16) {
            if (GameMidlet.leftCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.leftCommand);
            }
            if (GameMidlet.rightCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.rightCommand);
            }
            ((FullCanvas)GameMidlet.canvas2).addCommand(GameMidlet.leftCommand = new Command(" ", 1, GameMidlet.leftCmdPriority));
            ((FullCanvas)GameMidlet.canvas2).addCommand(GameMidlet.rightCommand = new Command(" ", 1, GameMidlet.rightCmdPriority));
            return;
        }
        GameMidlet.rightSlot = -1;
        GameMidlet.leftSlot = -1;
        switch (softkeys & 0x1) {
            case 1: {
                GameMidlet.leftSlot = 1;
                break;
            }
        }
        switch (softkeys & 0x6) {
            case 2: {
                GameMidlet.rightSlot = 0;
                break;
            }
            case 4: {
                GameMidlet.rightSlot = 2;
                break;
            }
        }
    }
    
    private static void sendCounter() {
        if (GameMidlet.ackLimit <= 0) {
            return;
        }
        // Only the low byte is stored, so a counter of 300 is saved as 44.
        --GameMidlet.ackCounter;
        saveRecord(1, 1, new byte[] { (byte)GameMidlet.ackCounter });
    }
    
    /**
     * Empties the list and the cell flags, then marks the whole area as one rectangle, so the next
     * frame redraws every cell.
     */
    private static void resetDirty() {
        GameMidlet.dirtyCount = 0;
        System.arraycopy(GameMidlet.cleanFlags, 0, GameMidlet.dirtyFlags, 0, GameMidlet.dirtyFlags.length);
        markDirty(0, 0, GameMidlet.menuHeight, GameMidlet.menuTop);
    }
    
    public static void markDirty(final int x, final int y, final int w, final int h) {
        if (GameMidlet.menuHeight == 0 || GameMidlet.menuTop == 0) {
            return;
        }
        int x2;
        int y2;
        int w2;
        int h2;
        // Full list: collapse everything into one rectangle covering the whole area
        if (GameMidlet.dirtyCount == 30) {
            GameMidlet.dirtyCount = 0;
            x2 = 0;
            y2 = 0;
            w2 = GameMidlet.menuHeight;
            h2 = GameMidlet.menuTop;
        }
        else {
            x2 = x;
            y2 = y;
            w2 = w;
            h2 = h;
        }
        final int x4 = x2 + w2;
        final int y4 = y2 + h2;
        // The rectangle is clipped to the area, and an empty result is dropped.
        int x5 = Math.max(0, x2);
        int y5 = Math.max(0, y2);
        final int x6 = Math.min(x4, GameMidlet.menuHeight);
        final int y6 = Math.min(y4, GameMidlet.menuTop);
        int w3 = x6 - x5;
        int h3 = y6 - y5;
        if (x5 >= x6 || y5 >= y6) {
            return;
        }
        // Merge into an existing rectangle when the overlap is large enough
        int minOverlapIdx = GameMidlet.dirtyCount;
        for (int i = 0; i < GameMidlet.dirtyCount; ++i) {
            final int baseIdx = i << 2;
            final int x7 = GameMidlet.dirtyRects[baseIdx];
            final int y7 = GameMidlet.dirtyRects[baseIdx + 1];
            final int w4 = GameMidlet.dirtyRects[baseIdx + 2];
            final int h4 = GameMidlet.dirtyRects[baseIdx + 3];
            final int x8 = x7 + w4;
            final int y8 = y7 + h4;
            final int x9 = Math.min(x6, x8) - Math.max(x5, x7);
            final int y9 = Math.min(y6, y8) - Math.max(y5, y7);
            // A rectangle merges with the first stored one whose overlap width plus height reaches
            // a quarter of both rectangles' widths and heights summed. For example, (0, 0, 10, 10)
            // and (5, 0, 10, 10) overlap by 5 + 10 = 15, which is at least 40 / 4 = 10, so they
            // merge into (0, 0, 15, 10). The merged result is not compared with the other
            // rectangles again.
            if (x9 <= 0 || y9 <= 0 || x9 + y9 < (w4 + h4 + w3 + h3) / 4) {
                continue;
            }
            minOverlapIdx = i;
            x5 = Math.min(x5, x7);
            y5 = Math.min(y5, y7);
            w3 = Math.max(x6, x8) - x5;
            h3 = Math.max(y6, y8) - y5;
            break;
        }
        GameMidlet.dirtyRects[minOverlapIdx << 2] = x5;
        GameMidlet.dirtyRects[(minOverlapIdx << 2) + 1] = y5;
        GameMidlet.dirtyRects[(minOverlapIdx << 2) + 2] = w3;
        GameMidlet.dirtyRects[(minOverlapIdx << 2) + 3] = h3;
        // Without a merge, the rectangle is written to the next free slot and the count grows.
        if (minOverlapIdx == GameMidlet.dirtyCount) {
            ++GameMidlet.dirtyCount;
        }
    }
}

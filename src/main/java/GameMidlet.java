import com.nokia.mid.sound.Sound;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMidlet extends MIDlet implements Runnable {
  static GameCanvas                     canvas                  ;
  private static Displayable                    display                 ;
  private static boolean                        paused                  ;
  private static char[]                         textBuffer              ;
  private static boolean                        soundOn2                ;
  private static boolean                        active                  ;
  private static int                            vmType                  ;

	/** widest character of the font */
  static int                            animPhase               ;
  private static int                            soundClipLength         ;
  private static int                            cursorX                 ;
  private static int                            cursorY                 ;
  private static int                            frameCount              ;
  private static int                            buttonWidth             ;
  private static int                            dialogWidth             ;
  private static int                            fadePhase               ;
  private static boolean                        finished                ;
  private static int                            combo                   ;
  private static int                            borderColor             ;
  private static int                            ballSpeed               ;
  private static boolean                        busy                    ;
  private static Object                         cachedResource          ;
  private static int                            bonus                   ;
  private static int                            bonusTimer2             ;
  private static int                            cursorX2                ;
  private static char[]                         bodyText                ;
  private static char[]                         pinChars                = new char[3];
  private static int                            combo2                  ;
  private static String[]                       lines                   ;
  private static boolean                        ballLaunched            ;
  private static int                            lives3                  ;
  private static int                            checksum1               ;
  private static int                            serialCode              ;
  private static boolean                        canContinue             ;
  private static boolean                        cheatEnabled            ;
  private static int                            bonus2                  ;
  private static int                            cursorY2                ;
  private static int[]                          enemyX                  ;
  private static int[]                          enemyY                  ;

	/** base values added to the per-entry offsets */
  private static int[]                          initialValues           ;
  private static byte[][]                       packedChunks            ;
  private static byte[]                         bytePalette             ;
  static int[]                                  columnWidths            ;
  static short[]                                argTable                ;
  static short[]                                extraTable              ;
  static byte[]                                 flagTable               ;
  private static byte[]                         levelData               ;
  static Sprite2[]                              sprites                 ;
  static short[][][]                            frameSpriteIds          ;
  static short[][][]                            frameOffsetX            ;
  static short[][][]                            frameOffsetY            ;
  static short[][][]                            mapLayerD               ;
  static int[][][]                              collisionMap            ;
  private static int[][][]                      hitMap                  ;

	/** resource file used for packed entries without an own file number */
  private static int                            cursorPos               ;

	/** keys of the slot table */
  private static int[]                          ballTypes               ;
	/** values of the slot table */
  private static Object[]                       hashValues              ;
	/** used slots */
  private static int                            combo3                  ;
  private static int[]                          ballAngles              ;
  private static int[]                          ballSpeeds              ;
  private static int[]                          weights                 ;
  private static int[]                          totals                  ;
	/** number of queued ids */
  private static int                            fadeTime                ;
	/** while set, resource loading waits */
  private static boolean                        dropping                ;
  private static int[]                          singleIdBuffer          ;
	/** nesting depth of flattenIntArrays */
  private static int                            ballCount               ;
  private static int[]                          colorPalette            ;
  static int[]                          enemyIds                ;
  private static boolean                        coreLoaded              ;
  private static boolean                        loaded                  ;
  private static boolean                        soundLoaded             ;
    
    /**
     * Pending sound id for this frame; nonzero means paint should cache and possibly play it, and
     * paint resets it to 0 after handling it once.
     */
  private static int                            activeBalls             ;
  public static int                             colorIndex              ;
  public static int                             colorIndex2              ;
  private static int                            animPhase2              ;
	/** widest digit of the font */
  private static int                            bonusTimer              ;
  static Object                         defaultColor            ;
  private static Object[]                       colorPair               ;
  private static Sprite2                        currentLevel            ;
  private static Sprite2                        playPanel               ;
  private static Sprite2                        infoPanel               ;
  private static Sprite2                        helpPanel               ;
  private static Sprite2                        hudSprite               ;
  private static Sprite2                        bottomPanel             ;
  private static Sprite2                        downArrow               ;
  private static Sprite2                        bannerSprite            ;
  private static Sprite2                        cursorSprite2           ;
  private static int                            fontSize                ;
  private static int[]                          menuOptions             ;
  private static int[]                          savedMode               ;

	/** state stack */
  private static int[]                          savedX              ;

	/** generated text lines */
    /**
     * Text of each appended line; buildScreen measures the first lineTotal entries to size the
     * list width.
     */
  private static char[][]                       cellNames               ;
  private static int[]                          messageFlags            ;
    /**
     * Screen code read by buildScreen's switch; each listed code picks a layout, and any other
     * code falls to the default and builds an empty list with the default soft keys.
     */
  private static int                            gameState               ;
    /**
     * Index of the selected line; level screens 13 and 14 move it to the last open entry unless
     * isLevelCapped() returns true.
     */
  private static int                            cursor                  ;
    /**
     * Pending state to return to, with drawY as its cursor and drawMode as its mode; zero means
     * nothing is pending.
     */
  private static int                            drawX                   ;
  private static int                            drawY                   ;
  private static int                            drawMode                ;
    /**
     * Text id of the list header; 0 means no header, so no header width is measured and none is
     * loaded.
     */
  private static int                            headerTextId            ;
  private static int                            checksum               ;
  private static int                            maxLineWidth            ;
    /**
     * Despite its name, this holds the number of rows that fit between contentHeight and
     * listBottom, as computed at the end of buildScreen.
     */
  private static int                            lineSpacing             ;
  private static int                            headerHeight            ;
  private static int                            contentHeight           ;
  private static int                            listBottom              ;
  private static int                            endingIndex             ;
  private static boolean                        drawing                 ;
  private static int                            focusedValue            ;
  private static int                            altValue                ;
    /**
     * Count of lines appended for the current screen; case 14 reads it just before appendLine as
     * the index the next line will take.
     */
  private static int                            lineTotal               ;
  private static int                            depth                   ;
  private static boolean                        pendingRepaint          ;
  private static int                            codeBuffer              ;
  private static String                         statusText              ;
  private static String[]                       menuTexts               ;
  static boolean                        repositionNeeded        ;
  /**
   * Cell types indexed by row * 26 + column: -1 is empty, -2 marks the right half of a piece whose
   * type sits in the cell to its left, and 0 to 5 are the plain colors.
   */
  private static byte[]                         cellTypes               ;
  /**
   * Per-cell bit flags, read as color masks, burst choices and pair links depending on the cell
   * type.
   */
  private static short[]                        cellFlags               ;
  private static int                            colorScheme             ;
  private static int                            columnIndex             ;
  private static char[]                         numberBuffer            ;
  private static char[]                         footerText              ;
  private static Random                         random                  ;
  private static byte[]                         sineTable               ;
  private static int[]                          angleTable2             ;
  private static Font                           font                    ;
  private static int                            buttonHeight            ;
  private static int                            lineHeight              ;
  private static int                            fontBaseline            ;
  private static char[]                         singleCharBuffer        ;
  private static boolean                        skipUpdate              ;
  private static int[]                          unlockCodes             ;
  static int[]                          colorPalette2           ;
  private static int[]                          spawnWeights            ;
  private static int[]                          weightThresholds        ;
  private static int[]                          spawnColumns            ;
  private static int[]                          menuIcons               ;
  private static int[]                          itemCosts               ;
  private static int                            accelTime            ;
  private static int                            decelTime        ;
  static Object                         altImage                ;
  private static int                            elapsedMillis                   ;
  private static int                            lastDropTime               ;
  private static int                            nextFlashTime           ;
  private static int                            nextHudTime           ;
  private static int                            levelTime               ;
  private static int                            levelCount              ;
  static int                            gameMode                ;
  private static int                            currentStage            ;
  static int                            levelNumber           ;
  private static int                            stageCount              ;
  private static boolean                        stageCleared            ;
  private static int                            continueCount           ;
  private static boolean                        bonusEnabled            ;
  private static int                            baseScore               ;
  private static int                            targetScore             ;
  private static int                            scoreStep               ;
  private static int                            displayScore            ;
  private static boolean                        scoreChanged            ;
  private static int                            scoreDelay              ;
  private static int                            idleTimer               ;
  public static boolean                         levelComplete           ;
  private static boolean                        pendingClear            ;
  private static int                            cursorColumn            ;
  private static int                            cursorRow               ;
  private static int                            score                   ;
  private static int                            aimSpeed                ;
  private static int                            flags                   ;
  private static int                            nextColor               ;
  private static int                            currentColor            ;
  private static int                            cycleCount              ;
  private static int                            paddleWidth             ;
  private static int                            shakeTimer              ;
  private static boolean                        aimLocked               ;
  private static boolean                        attachmentsVisible      ;
  private static boolean                        firstEntry           ;
  private static int                            boardOffsetX            ;
  private static int                            boardOffsetY            ;
  private static int                            cellSize                ;
  private static int                            rowHeight               ;
  private static int                            columnCount             ;
  private static int                            rowCount                ;
  private static int                            ceilingRow              ;
  private static int                            ceilingY                ;
  private static int                            shotsUntilDrop          ;
  private static int                            popCount                ;
  private static int                            fallCount               ;
  private static int                            aimDirection            ;
  private static int                            launcherX               ;
  private static int                            launcherY               ;
  private static int                            clipX                   ;
  private static int                            clipY                   ;
  private static int                            clipWidth               ;
  private static int                            clipHeight              ;
  private static boolean                        boardDirty              ;
    
    /**
     * Forces a full redraw of the play screen on the next paint; set by pauseGame and resumeGame
     * and cleared by paint.
     */
  private static boolean                        exitRequested              ;
  private static boolean                        hudDirty                ;
  private static boolean                        aimDirty                ;
  private static boolean                        scoreDirty              ;
  private static int                            ballOffsetX             ;
  private static int                            ballOffsetY             ;
  private static int                            barOffset               ;
  private static int                            barHeight              ;
  private static int[]                          colorCounts             ;
  private static int                            colorTotal              ;
    /**
     * Number of balls in play. It bounds every loop over balls and ballFlags in renderWorld, and
     * each ball owns four bullets entries.
     */
  private static int                            activeCount            ;
  private static int[]                          ballVelX                ;
  private static int[]                          ballVelY                ;
  private static int[]                          angleTable              ;
  private static int[]                          ballKinds               ;
  private static int[]                          ballFlags            ;
  private static int[]                          effectTimers            ;
  private static int[]                          effectAges              ;
  private static int[]                          effectKinds             ;
  private static int                            phase                   ;
  private static int                            phaseCounter            ;
  private static int                            lastHitIndex            ;
  /**
   * Up to ten cell indexes of type 25 pieces waiting to drop; dropCount is how many are in use.
   */
  private static int[]                          dropQueue               ;
  private static int[]                          queueCopy               ;
  private static int                            dropCount               ;
  /**
   * The traced ray runs from (originX, originY) to (endX, endY), and minX..maxX and minY..maxY
   * bound where edges are tested.
   */
  private static int                            originX                 ;
  private static int                            originY                 ;
  private static int                            endX                    ;
  private static int                            endY                    ;
  private static int                            minX                    ;
  private static int                            maxX                    ;
  private static int                            minY                    ;
  private static int                            maxY                    ;
  /**
   * Squared distance of the nearest edge hit so far; a hit is recorded only if it is strictly
   * closer.
   */
  private static int                            bestDistance            ;
  /**
   * Kind code of the nearest recorded hit; once it is 3, no later hit replaces it.
   */
  private static int                            bestKind                ;
  private static boolean                        animating               ;
  private static int                            comboMultiplier         ;
  private static int                            hintCount               ;
  private static int                            countRegular            ;
  private static int                            bonusTime              ;
  private static int[]                          flashSlots             ;
  private static int[]                          cursorCells             ;
  private static int[]                          markerKinds             ;
  private static Sprite                         paddle             ;
  private static Sprite                         secondPaddle            ;
  private static Sprite                         paddleOverlay               ;
  private static Sprite                         aimSprite               ;
  private static Sprite                         secondPaddleOverlay     ;
    /**
     * Four trail sprites per ball, stored contiguously: ball i uses indices (i << 2) to (i << 2) +
     * 3.
     */
  private static Sprite[]                       bullets                 ;
  private static Sprite[]                       balls                 ;
  private static Sprite[]                       enemies                 ;
  private static Sprite[]                       bubbleViews             ;
    private static Sprite[] cellSprites;
  private static Sprite[]                       bullets2                ;
  private static Sprite[]                       effectPool              ;
  private static Sprite                         leftGun                   ;
  private static Sprite                         rightGun                   ;
  private static Sprite                         player                  ;
  private static Sprite                         aimDot                  ;
  private static Sprite                         ball                    ;
  private static Sprite                         hud                     ;
  private static boolean                        musicPending            ;
  private static boolean                        helpVisible             ;
  private static int                            rowY                    ;
  private static boolean                        needsRedraw             ;
  private static int                            schemeIndex             ;
  private static boolean                        pauseAfterStart         ;
  private static String                         traceLabel              ;
  private static boolean                        leftFlag                ;
  private static boolean                        finalWave               ;
  private static Sound                          currentSound            ;
    
    /**
     * Loaded Sound objects keyed by Integer sound id; rebuilt lazily after paint releases every
     * entry and sets it to null.
     */
  private static Hashtable                      soundCache              ;
  private static Font                           debugFont               ;
  private static String[]                       debugLines                ;
  private static int                            currentState            ;
  private static GameCanvas                     gameCanvas              ;
    private static GameCanvas canvas2;
    
    /**
     * Current top-level state: 0 initialises, 1 runs the menu, 2 runs the game; only changed
     * through nextGameState.
     */
  static int                            nextState               ;
    
    /**
     * Queued transition, applied at the start of the next update so a state change never happens
     * mid-frame; 0 means none.
     */
  private static int                            nextGameState           ;
  private static int                            stateTimer              ;
    
    /**
     * Gate for paint: nothing is updated or drawn unless it is set, and a completed frame clears
     * it.
     */
  private static boolean                        canPaint                ;
  private static GameMidlet                     gameLoop                ;
    
    /**
     * While set, paint sleeps instead of updating and returns before drawing; toggled by pauseGame
     * and resumeGame.
     */
  private static boolean                        loading                 ;
  private static boolean                        screenReady             ;
  private static Display                        display2                ;
  private static Displayable                    nextScreen              ;
  static int                            screenHeight            ;
  static int                            screenWidth             ;
  private static Image                          backBuffer              ;
  private static long                           lastFrameTime           ;
  private static long                           frameStartTime          ;
    /**
     * The thread allowed to run runGameLoop. Clearing it or replacing it makes the running loop
     * exit at its next check.
     */
  private static Thread                         gameThread              ;
  private static Thread                         paintThread             ;
  private static boolean                        demoMode                ;
  private static int                            demoType                ;
  private static char[]                         buttonLabelA            ;
  private static char[]                         buttonLabelB            ;
  private static char[]                         chosenText              ;
  private static char[]                         okText                  ;
  private static char[]                         cancelText              ;
  private static int                            demoTimeLimit           ;
  private static int                            demoElapsed             ;
  private static int                            bonusValue              ;
  private static int                            shotsUsed               ;
  private static String                         exitMessage             ;
  private static String                         demoUrl                 ;
  private static char[]                         hintText                ;
  private static int                            languageCode            ;
  private static int                            langIndex               ;
  private static int                            defaultLanguage         ;
  private static int                            upSellTarget            ;
  private static boolean                        debugMode               ;
  private static boolean                        endingFlag              ;
    
    /**
     * When set, the next paint skips its update and frame count once but still draws.
     */
  private static boolean                        skipFrame               ;
  private static boolean                        hasSound                ;
  private static boolean                        doubleBuffer            ;
  private static int                            canvasVariance          ;
  private static String                         version                 ;
    
    /**
     * One-shot key flags, ORed in by setPendingFlag and cleared after each update.
     */
  static int                            keyState               ;
    
    /**
     * Held key flags from addKeyFlag; soft-key bits never enter it.
     */
  private static int                            keyStatePrev            ;
  private static Command                        leftCommand             ;
  private static Command                        rightCommand            ;
    
    /**
     * Column (0 to 2) of the soft-key image drawn at the left and right soft keys; -1 hides that
     * side.
     */
  private static int                            leftSlot                ;
  private static int                            rightSlot               ;
    
    /**
     * Command priorities used to tell the left soft key from the right in handleCommand.
     */
  private static int                            leftCmdPriority         ;
  private static int                            rightCmdPriority        ;
  public static boolean                         ignoreNotify            ;
  private static int                            leftKeyCode             ;
  private static int                            rightKeyCode            ;
  public static int                             backKeyCode             ;
  private static long                           frameInterval           ;
    
    /**
     * Active dot of the five-dot loading animation and a running counter that picks its palette
     * colour.
     */
  private static int                            dotIndex                ;
  private static int                            colorCycle              ;
  private static boolean                        multiLang               ;
  private static int                            defaultStringId         ;
  private static int                            animFrame               ;
    
    /**
     * Counter decremented and stored by sendCounter, which acts only while ackLimit is positive.
     */
  private static int                            ackCounter              ;
  private static int                            ackLimit                ;
    
    /**
     * True only after a paint that drew the loading screen; every paint clears it first.
     */
  public static boolean                         rendering               ;
    
    /**
     * Horizontal and vertical bounds of the area that markDirty clips rectangles to; if either is
     * 0, markDirty ignores all input.
     */
  private static int                            menuHeight              ;
  private static int                            menuTop                 ;
    
    /**
     * Number of rectangles in dirtyRects, never more than 30; markDirty collapses the list when it
     * is full.
     */
  private static int                            dirtyCount              ;
    
    /**
     * Dirty rectangles packed four ints each as x, y, width, height, in board coordinates.
     */
  private static int[]                          dirtyRects             ;
    
    /**
     * Template copied over dirtyFlags to reset them after each frame and in resetDirty.
     */
  private static boolean[]                      cleanFlags              ;
    
    /**
     * One flag per 4x4 board cell, indexed row * 26 + column, marking cells that must be redrawn
     * this frame.
     */
  private static boolean[]                      dirtyFlags              ;
    private static boolean frameVisible;
    private static int animTick;
    private static int levelCodeB;
    private static int levelCodeC;
    private static int lives2;
    private static int highlightColor;
    private static int selectedButton;
    private static int lives4;
    private static int bubbleTotal;
    private static int activeCount2;
    private static int progressValue;
    static boolean dialogClosed;

	private static GameCanvas cv;

	private static Displayable now;
	private static char[] tmpBuffer;
	private static int whiteColor;
	private static String[] messageTable;
	private static int messageCount;
	/** ids queued for loading */
	private static int[] loadQueue;
	/** ids loaded by the last flush */
	private static int[] loadedIds;
	private static int savedCursor;
    private static int idleTime;
    private static int boardWidth3;
    private static boolean started;
    private static boolean soundEnabled;
    private static int tickCount;
    private static boolean vibrationEnabled;
    private static int lastKey;
    private static boolean menuVisible;
    private static boolean gameOver;
    private static int pointerX;
    private static int pointerY;
    private static byte[][] resourceData;
    static short[] resourceOffsets;
    static Sprite2[] spriteSheets;
    static short[][][] frameTable;
    private static int animationCount;
    private static int[] resourceIds;
    private static Object[] resourceCache;
    private static int cacheSize;
    private static int[] cacheKeys;
    private static boolean cacheDirty;
    private static int highScore;
    private static int[] highScores;
    private static int menuIndex;
    private static Sprite2 activeSheet;
    private static int timerStart;
    private static int timerElapsed;
    private static int[] asinTable;
    private static int lives;
    private static boolean inputLocked;
    private static int elapsedTicks;
    private static int pauseTicks;
    private static int boardWidth2;
    private static boolean timedMode;
    private static boolean widePaddlePending;
    private static int pieceX;
    private static int pieceY;
    private static int aimLock;
    private static int pendingMessageTime;
    private static int idleElapsed;
    private static int messageWidth;
    private static int ballsLost;
    private static int angleLimit;
    private static int pendingMessageId;
    private static boolean hasSpecialBlock;
  private static int spareCount;
  public static int difficulty;
  private static int flashTimer;
  private static int dropTimer;
  /**
   * Index of the type 24 cell that is currently held, or -1; isCellSolid treats this one cell as
   * passable.
   */
  private static int heldCell;
  private static boolean dirtyTop;
    private static boolean running;
    private static int offsetX;
    private static int offsetY;
    private static boolean menuActive;
    private static int menuSelection;
    private static int menuScroll;
    private static int menuSize;
    private static boolean dialogActive;
    private static int dialogSelection;
    private static int dialogScroll;
    private static int dialogSize;
    private static boolean textActive;
    private static int textLine;
    private static int textLineCount;
    private static boolean listActive;
    private static int listPosition;
    private static int listLimit;
    private static byte[][] framesData;
    static short[][][] frameOffsets;
    static int[][][] frameRects;
    private static int[][][] frameBoxes;
    private static String message;
    private static int deadlineMillis;
    private static int blinkUntil;
    private static int freezeCount;
    private static int fallSpeed;
    private static int bubbleRows;
    private static boolean dirtyBottom;
    private static boolean dirtyMid;
    private static Displayable currentScreen;
    private static int collectedItemMask;
    private static int bubbleCount;
    private static int[] bubbles;
    private static int aimerHeight;
    private static int aimerWidth;
    private static int bubbleTimer;
    private static int scrollOffset;
    private static int boardHeight;
    private static int timeBonus;
    private static int totalBonus;
    private static boolean newHighScore;
    private static int gameMode2;
    private static boolean stateChanged;
    private static int chainBonus;
    private static int perfectBonus;
    private static int pendingMessage;
    private static int headerMessage;
    private static int particleFrame;
    private static boolean boardReady;
    private static int frameCounter;
    private static int menuCount;
    private static boolean menuDirty;
    private static int scrollMax;
    private static int[] levelScores;
    static Sprite2[] widgets;
    private static int[] slotValues;
    public static int stageIndex;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textScroll;
    private static int textStart;
    private static int textEnd;
    public static boolean gameActive;
    private static int menuX;
    
    /**
     * Top edge and height of the strip covered by the sliding soft-key panel last frame, so the
     * next frame can repaint exactly that strip.
     */
    private static int hudY;
    private static int hudHeight;
    private static int debugLineIndex;
    /**
     * The thread currently inside runGameLoop, or null when none is. It lets a newly started
     * thread wait for the previous one to leave.
     */
    private static Thread runningThread;
    
    private static Sprite boardCursor;
    
    /**
     * Milliseconds during which game updates are held back; counted down by real frame time in
     * paint.
     */
    private static int delayTimer;
    
    /**
     * Time of the previous paint, used only to derive the per-frame delta.
     */
    private static long lastFrameTime2;

  static {
    initLineBuffer();
    enemyX = new int[2];
    enemyY = new int[12];
    ballTypes = new int[8];
    hashValues = new Object[8];
    combo3 = 0;
    ballAngles = new int[3];
    ballSpeeds = new int[3];
    weights = new int[] { 20, 10, 70 };
    totals = new int[2];
    fadeTime = 0;
    dropping = false;
    singleIdBuffer = new int[1];
    ballCount = 0;
    colorPalette = new int[] { 0x444AC4, 0x0CC60C, 0xF4FE04 };
    enemyIds = new int[] { 587399586, 587399587, 587399588, 587399589, 587399590, 587399591, 587399592, 587399593,
        587399594, 587399595, 587399596, 587399597, 587399598, 587399599, 587399600, 587399601, 587399602,
        587399603, 587399604, 587399605, 587399606, 587399607, 587399608, 587399609, 587399610, 587399611,
        587399612, 587399613, 587399614, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    int[] blankScores = { 0, 0, 0, 0, 0 };
    int[] blankSlots = { 0, 0, 0, 0 };
    int[] blankFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    colorIndex = -1;
    colorPair = new Object[2];
    int[] stringIds = { 1644101965, 1644101966, 1644101967, 1644101968 };
    menuOptions = new int[5];
    savedMode = new int[5];
    savedX = new int[5];
    gameState = 0;
    drawX = 0;
    statusText = "";
    menuTexts = new String[] { "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL", "PORTUGUÊS" };
    int[] languageOrder = { 0, 1, 2, 3, 4, 5 };
    repositionNeeded = false;
    cellTypes = new byte[520];
    cellFlags = new short[520];
    numberBuffer = new char[12];
    allocateTextBuffer();
    random = new Random(System.currentTimeMillis());
    singleCharBuffer = new char[1];
    skipUpdate = false;
    new Vector();
    unlockCodes = new int[] { 3879, 6624, 6424, 3826 };
    colorPalette2 = new int[] { 0, 0, 7724, 0 };
    spawnWeights = new int[] { 25, 22, 20, 15, 10, 6, 6, 6 };
    weightThresholds = new int[] { 0, 1, 3, 17, 24 };
    spawnColumns = new int[] { 3, 5, 2, 7, 14 };
    int[] blankIcons = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    menuIcons = new int[] { 1644101999, 1644102000, 1644102001, 1644102002, 1644102003, 1644102004, 1644102005, 1644102006,
        1644102007, 1644102008, 1644102009, 1644102010, 1644102011, 1644102012, 1644102013, 1644102014 };
    itemCosts = new int[] { 1644101971, 1644101972, 1644101973, 1644101974, 1644101975, 1644101976, 1644101977, 1644101978,
        1644101979, 1644101980, 1644101981, 1644101982, 1644101983, 1644101984, 1644101985, 0 };
    accelTime = 325;
    decelTime = 25;
    idleTimer = -1;
    colorCounts = new int[6];
    ballVelX = new int[20];
    ballVelY = new int[20];
    angleTable = new int[20];
    ballKinds = new int[20];
    ballFlags = new int[20];
    effectTimers = new int[5];
    effectAges = new int[5];
    effectKinds = new int[5];
    dropQueue = new int[10];
    queueCopy = new int[10];
    flashSlots = new int[3];
    cursorCells = new int[30];
    markerKinds = new int[15];
    boardCursor = new Sprite();
    paddle = boardCursor;
    secondPaddle = new Sprite();
    aimSprite = new Sprite();
    paddleOverlay = aimSprite;
    secondPaddleOverlay = new Sprite();
    bullets = new Sprite[80];
    enemies = new Sprite[20];
    balls = enemies;
    bubbleViews = new Sprite[30];
    cellSprites = bubbleViews;
    bullets2 = new Sprite[15];
    effectPool = new Sprite[5];
    leftGun = new Sprite();
    rightGun = new Sprite();
    player = new Sprite();
    aimDot = new Sprite();
    ball = new Sprite();
    hud = new Sprite();
    musicPending = false;
    helpVisible = false;
    needsRedraw = false;
    for (int i = 0; i < 20; i++)
      enemies[i] = new Sprite();
    for (int i = 0; i < 80; i++)
      bullets[i] = new Sprite();
    for (int i = 0; i < 30; i++)
      bubbleViews[i] = new Sprite();
    for (int i = 0; i < 15; i++)
      bullets2[i] = new Sprite();
    for (int i = 0; i < 5; i++)
      effectPool[i] = new Sprite();
    schemeIndex = 0;
    pauseAfterStart = false;
    traceLabel = "";
    leftFlag = true;
    finalWave = true;
    currentSound = null;
    soundCache = null;
    debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    debugLines = null;
    String[] stateNames = { "NONE", "MENU", "GAME", "EXIT" };
    nextState = 0;
    nextGameState = 0;
    canPaint = true;
    screenReady = false;
    backBuffer = null;
    demoMode = false;
    demoType = 0;
    demoElapsed = 0;
    exitMessage = "";
    demoUrl = "";
    langIndex = 0;
    defaultLanguage = 1;
    upSellTarget = 2;
    debugMode = true;
    endingFlag = true;
    skipFrame = true;
    hasSound = false;
    doubleBuffer = false;
    ignoreNotify = false;
    frameInterval = 33L;
    colorCycle = 0;
    ackCounter = 0;
    rendering = false;
    dirtyRects = new int[120];
    cleanFlags = new boolean[520];
    dirtyFlags = new boolean[520];
  }

  public GameMidlet() {
    try {
      gameLoop = this;
      gameCanvas = new GameCanvas();
      canvas2 = gameCanvas;
      loading = true;
      readAppProperties();

      if (GameCanvas.android) {
        leftCmdPriority = 2;
        rightCmdPriority = 1;
      }

      else {
        leftCmdPriority = 1;
        rightCmdPriority = 2;
      }

      leftCommand = new Command("+", Command.SCREEN, leftCmdPriority);
      rightCommand = new Command("-", Command.SCREEN, rightCmdPriority);

      saveAllSlots(3);

      int width = gameCanvas.getWidth();
      int height = gameCanvas.getHeight() + canvasVariance;

      if (doubleBuffer && (height != screenHeight || width != screenWidth)) {
        backBuffer = Image.createImage(width, height);
      }

      screenWidth = width;
      screenHeight = height;
      canvas = gameCanvas;

    } catch (Exception e) {
      e.printStackTrace();
      debugPrint("Ex in Control.event() [startup] (trace=\"" + (String) null + "\"): " + e.toString(), true);
    }

  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {

    stopSound();
    pauseGame();
  }

  static void setScreen(Displayable d) {
    if (d != null) {
      if (loading) {
        display = d;
        display2.setCurrent(d);
      } else {
        nextScreen = d;
      }
    }
  }

  public void startApp() {
    if (display2 == null) {

      display2 = Display.getDisplay(this);
      setScreen(canvas);

    }

    else if ((display != null)

    && display2.getCurrent() != display) {
      setScreen(display);
    }

    resumeGame();
  }

  public void run() {
    try {

      try {
        traceLabel = "1";

        if (demoMode) {
          if ((gameMode == 4 && enemyIds[currentStage] > 587399588) || (bonusValue != 0 && shotsUsed >= bonusValue)) {
            startLevelTransition();
          } else {
            shotsUsed++;
          }
        }

        traceLabel = "2";

        levelNumber = currentStage;

        int i = 1;
        schemeIndex = 1;
        traceLabel = "22";

        if (1 >= colorPair.length) {
          i = schemeIndex;
        } else {
          schemeIndex = 1;
        }

        altImage = colorPair[i];

        traceLabel = "3";
        traceLabel = "4";
        if (i != colorIndex || 0 != colorIndex2) {

          if (i != colorIndex) {

            colorIndex = i;
          }

          colorIndex2 = 0;
          loadGameData();
        }

        traceLabel = "5";

        levelComplete = false;
        exitRequested = true;
        keyState = 0;
        traceLabel = "6";
        particleFrame = 0;
        elapsedMillis = 0;
        lastDropTime = 0;
        deadlineMillis = 0;
        blinkUntil = 0;
        traceLabel = "7";
        nextFlashTime = randomBelow(3000);
        nextHudTime = randomBelow(3000);
        attachmentsVisible = (flags & 1) != 0;
        firstEntry = (flags & 4) != 0;
        baseScore = 0;
        bonusEnabled = false;
        continueCount = 0;
        activeCount = 0;
        cycleCount = 0;
        dropCount = 0;
        aimDirection = -1;
        paddleWidth = 0;
        traceLabel = "7";
        aimSprite.reset();
        traceLabel = "8";
        secondPaddleOverlay.reset();
        traceLabel = "9";
        hud.reset();
        traceLabel = "10";
        ball.setAnimation(111, 111);
        traceLabel = "11";
        barOffset = ball.minY;
        barHeight = ball.getHeight();
        traceLabel = "12";
        player.setAnimation(99, 99);
        traceLabel = "13";
        player.x = 0;
        player.y = clipHeight;
        aimDot.setAnimation(283, 283);
        traceLabel = "14";
        for (int j = 0; j < 30; j++) {
          bubbleViews[j].reset();
        }
        traceLabel = "15";
        for (int j = 0; j < 15; j++) {
          bullets2[j].reset();
        }
        traceLabel = "16";
        for (int j = 0; j < 5; j++) {
          effectPool[j].reset();
        }

        traceLabel = "17";
        loadLayout();

        traceLabel = "18";

        boardCursor.y = aimSprite.y = clipHeight - 8 - 4;

        secondPaddle.y = secondPaddleOverlay.y = clipHeight - 28 - 4;
        traceLabel = "19";
        traceLabel = "20";

      } catch (Exception e) {
        traceLabel += " 1 :" + e.toString().substring(0, 14) + " ,";
      }

      try {

        resetGame();

      } catch (Exception e) {
        traceLabel += " 2" + e.toString().substring(10, 14);
      }
      if (gameMode == 4) {
        idleTimer = 1;
        return;
      }
      resetToReady();

    } catch (Exception e) {
    }
  }

  private static void initLineBuffer() {
    bodyText = new char[1201];
  }

  private static int insertLineBreak(int dest) {

    int state = cursorX % frameCount;

    if (dest != 0 && bodyText[dest - 1] != '\n') {
      if (cursorX > 2 && state == 0) {
        int i;
        for (i = dest - 2; bodyText[i] != '\n'; i--) {
        }

        if (bodyText[i - 1] != '\n') {
          for (; bodyText[i - 1] != '\n'; i--) {
          }

          if (bodyText[i - 2] == '\n') {
            for (int j = dest; j > i; j--) {
              bodyText[j] = bodyText[j - 1];
            }
            bodyText[i] = '\n';
            dest++;
            cursorX++;
          }
        }
      }
    } else {
      // are we at a line break
      switch (state) {

        case 0:
          cursorY = cursorX + 1;
          return dest;

        case 1:
          if (cursorX > cursorY && cursorX > 2) {
            int i;
            for (i = dest - 2; bodyText[i] != '\n'; i--) {
            }

            if (bodyText[i - 1] != '\n') {
              for (; bodyText[i - 1] != '\n'; i--) {
              }
              for (int j = dest; j > i; j--) {
                bodyText[j] = bodyText[j - 1];
              }
              bodyText[i] = '\n';
              dest++;
              cursorX++;
            }
          }
          break;

        default:
          break;
      }
    }

    bodyText[dest++] = '\n';
    cursorX++;

    return dest;
  }

  private static void wrapText(char[] textBuf, int pixelWidth) {

    char c;

    int lineWidth = 0, spacePos = 0, slashi = 0, srcLen = charArrayLength(textBuf);

    int dest = 0;
    cursorX = 0;
    // set by a '\u000b' in the source; each wrapped line then starts with it again
    boolean softHyphen = false;

    for (int i = 0; i < srcLen; i++) {
      switch (c = textBuf[i]) {
        case '\n':
          softHyphen = false;

          lineWidth = 0;
          System.arraycopy(textBuf, slashi, bodyText, dest, i - slashi);
          dest += i - slashi;
          dest = insertLineBreak(dest);
          spacePos = slashi = i + 1;
          break;

        case '\u000b':
          softHyphen = true;

        case '\f':
        case ' ':
        case '@':
          spacePos = i;

        default:
          if ((lineWidth += font.charWidth(c)) > pixelWidth) {
            if (slashi == spacePos) {

              System.arraycopy(textBuf, slashi, bodyText, dest, i - slashi);
              dest += i - slashi;
              dest = insertLineBreak(dest);
              if (softHyphen)
                bodyText[dest++] = '\u000b';
              spacePos = i;
              lineWidth = font.charWidth(c);

            } else {
              System.arraycopy(textBuf, slashi, bodyText, dest, spacePos - slashi);
              dest += spacePos - slashi;

              dest = insertLineBreak(dest);
              if (softHyphen)
                bodyText[dest++] = '\u000b';

              if (textBuf[spacePos] == ' ')
                spacePos++; // drop the leading space of the new line

              lineWidth = measureChars(textBuf, spacePos, i + 1 - spacePos);

            }
            slashi = spacePos;
          }
          break;
      }
    }

    System.arraycopy(textBuf, slashi, bodyText, dest, srcLen - slashi);
    dest += srcLen - slashi;

    dest = insertLineBreak(dest);
    dest = insertLineBreak(dest);

    for (; dest > 0 && bodyText[dest - 1] == '\n'; dest--) {
      cursorX--;
    }
    cursorX++;

    bodyText[dest] = '\0';

  }

  private static void setTextPair(char[] header, char[] text, int mode) {

    if (mode == 1) {
      setSoftKeys(1);
    } else {
      setSoftKeys(3);
    }

    setupDialog(header, text, mode);
    active = true;

  }

    // Index into colorPalette2 for the level in play: its stage, or 2 and 3 for the two bonus rounds.
    static int dialogColorIndex() {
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
        return type;
    }

    private static void setupDialog(char[] text, char[] textOk, int dialogType) {
        GameMidlet.combo2 = 0;
        for (int i = 0; i < pinChars.length; ++i) {
            GameMidlet.pinChars[i] = '-';
        }
        GameMidlet.paused = true;
        GameMidlet.active = false;
        GameMidlet.cursorY = 0;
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
        GameMidlet.cachedResource = defaultColor;
        GameMidlet.borderColor = 4475588;
        GameMidlet.highlightColor = 15484444;
        GameMidlet.busy = false;
        if (GameMidlet.nextState == 2) {
            GameMidlet.cachedResource = altImage;
            int[] colorPalette = colorPalette2;
            int colorId = colorPalette[dialogColorIndex()];
            GameMidlet.borderColor = colorId;
            GameMidlet.highlightColor = colorId;
            GameMidlet.busy = true;
        }
        GameMidlet.finished = dialogType != 0;
        GameMidlet.selectedButton = dialogType == 2 ? 1 : 0;
        wrapText(textOk, GameMidlet.dialogWidth - 2 - 3);
        GameMidlet.levelCodeC = Math.max(0, (GameMidlet.cursorX - 1) / GameMidlet.frameCount);
        GameMidlet.lives2 = (Math.min(GameMidlet.cursorX, GameMidlet.frameCount) + extraLines) * GameMidlet.lineHeight - (GameMidlet.lineHeight - GameMidlet.buttonHeight);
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
        int length = GameMidlet.charArrayLength(GameMidlet.bodyText);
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
                GameMidlet.fillBevel(g, x, y += 10, w2, h, GameMidlet.selectedButton == 0, GameMidlet.animTick / 200, GameMidlet.selectedButton == 0 ? GameMidlet.highlightColor : GameMidlet.borderColor);
                GameMidlet.fillBevel(g, x2, y, w2, h, GameMidlet.selectedButton == 1, GameMidlet.animTick / 200, GameMidlet.selectedButton == 1 ? GameMidlet.highlightColor : GameMidlet.borderColor);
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
            // The whole screen is drawn again without the dialog.
            GameMidlet.exitRequested = true;
            GameMidlet.cachedResource = null;
            GameMidlet.setSoftKeys(4);
        }
    }

    private static boolean isPlayable() {
        return canContinue || helpVisible;
    }

    private static boolean isLevelCapped() {
        return helpVisible || cursorY2 == LevelData.rowStart(2);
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
        return cursorY2 >= LevelData.rowStart(levelId);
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
        switch (LevelData.typeOf(levelId)) {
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
                    Sprite2 mirror = null;
                    int p = mirrorStart;
                    while (p < mirrorStart + mirrorCount) {
                        if (GameMidlet.sprites[p] != null) {
                            mirror = GameMidlet.sprites[p];
                            break;
                        }
                        ++p;
                    }
                    Sprite2 sprite = mirror;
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
                            sprite = new Sprite2(data);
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

	private static void growSlots() {
		int curSize = hashValues.length;
		int newSize = combo3 >= curSize ? curSize << 1 : combo3 < (curSize >> 1) ? (curSize >> 1) : curSize;

		if (newSize != curSize) {
			if (newSize >= 8) {
				int[] tmp = new int[newSize];
				System.arraycopy(ballTypes, 0, tmp, 0, combo3);
				ballTypes = tmp;

				Object[] tmp2 = new Object[newSize];
				System.arraycopy(hashValues, 0, tmp2, 0, combo3);
				hashValues = tmp2;
			}
		}
	}

	/**
	 * Insertion sort of key/value pairs by the low 15 bits of the keys.
	 */
	private static void sortPairsByKey(int[] kArray, Object[] vArray, int length, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			int k = kArray[i];
			Object v = vArray[i];
			int key = k & 0x7fff;
			int j;
			for (j = i; (j > 0) && ((kArray[j - 1] & 0x7fff) > key); j--) {
				kArray[j] = kArray[j - 1];
				vArray[j] = vArray[j - 1];
			}
			kArray[j] = k;
			vArray[j] = v;
		}
	}

	private static byte[] loadResource(final int hFile, final boolean fullknown) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;
		Object cached = fullknown ? getValue(hFile) : null;
		final byte[] data;
		if (cached != null) {
			data = (byte[]) cached;
		} else {
			data = loadPackedBytes(hFile);
			if (data == null) {
				waitWhileLocked();
				InputStream jis2;

				final byte aData[] = new byte[512];
				jis2 = openResourceStream(hFile);
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
				try {
					for (int length; (length = jis2.read(aData)) > 0; ) {

						baos.write(aData, 0, length);
					}

					jis2.close();

					baos.close();

					return baos.toByteArray();
				} catch (final IOException ioe) {
					throw new RuntimeException();
				}
			}
		}
		return data;
	}

	static InputStream openResource(int hFile) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;
		Object cached = getValue(hFile);
		InputStream jis2;
		final byte[] data;
		if (cached != null) {
			data = (byte[]) cached;
		} else {
			data = loadPackedBytes(hFile);
		}
		if (data == null) {
			jis2 = openResourceStream(hFile);
		} else {
			jis2 = new ByteArrayInputStream(data);
		}
		return jis2;	// stream positioned at the beginning
	}

	private static InputStream openResourceStream(final int hFile) {
		waitWhileLocked();
		final String path = "/" + Integer.toHexString(hFile & 0x7fff);
		InputStream jis2;
		jis2 = "/".getClass().getResourceAsStream(path);	// stream positioned at the beginning
		return jis2;
	}

	private static byte[] loadPackedBytes(final int hFile) {
		byte[] data = null;
		if ((hFile & 0x20000000) != 0) {
			singleIdBuffer[0] = hFile;
			readPackedBlock(singleIdBuffer, 0);
			data = (byte[]) getValue(hFile);
		}
		return data;
	}

	private static int[] loadIntArray(int hFile) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;

		final Object cached = getValue(hFile);
		if (cached != null)
			return (int[]) cached;

		final int length;
		final int[] ret;
		try {
			final DataInputStream jis2;
			jis2 = new DataInputStream(openResource(hFile));
			length = jis2.readUnsignedShort();
			ret = readInts(jis2, length);
			jis2.close();
		} catch (final IOException ex) {
			throw new RuntimeException();
		}
		putValue(hFile, ret);
		return flattenIntArrays(ret, 0, length);
	}

	/**
	 * Copies the ids of arr[offset..len) into a new array, replacing merge
	 * entries by the contents of the lists they refer to and dropping empty ids.
	 */
	private static int[] flattenIntArrays(int[] arr, int offset, int len) {
		int nesting = ballCount++;
		int top = len;
		int j = 0;
		int[] tmpBuf2 = new int[top];
		Vector preUnpack = new Vector(top);

		while (offset < len) {
			int id = arr[offset];
			switch (id & 0x1f000000) {
				case 0x05000000: {
					int[] dep = loadIntArray(id);
					releaseKey(id);
					preUnpack.addElement(dep);
					top += dep.length - 1;
				}
				// fall through: the merge entry itself leaves an empty slot
				case 0x06000000:
					id = 0;
					break;
				default:
					break;
			}
			tmpBuf2[j] = id;
			if (nesting == 0)
				addCounter(0, 1);
			offset++;
			j++;
		}
		preUnpack.addElement(tmpBuf2);

		int off = 0;
		int[] result = new int[top];
		for (int i = 0; i < preUnpack.size(); i++) {
			int[] prevBuf = (int[]) preUnpack.elementAt(i);
			for (int k = 0; k < prevBuf.length; k++)
				if (prevBuf[k] != 0)
					result[off++] = prevBuf[k];
		}

		ballCount--;
		return result;
	}

	/**
	 * Reads the entries listed from hFiles[adIndex] on out of one packed
	 * resource file and returns the index of the first entry not read.
	 */
	private static int readPackedBlock(int[] hFiles, int adIndex) {
		int off = adIndex, offsetsLen = hFiles.length;
		int resNr = hFiles[adIndex];
		resNr = (resNr >> 16) & 0xff;

		if (resNr == 0xff)
			resNr = cursorPos;

		final DataInputStream jis2;
		jis2 = new DataInputStream(openResourceStream(resNr));
		try {
			int init = jis2.readUnsignedShort();
			boolean baseBased = (init & 0x8000) != 0;
			int resLen = jis2.readUnsignedShort();
			final int[] curresHids = new int[resLen];
			final int[] curlengths = new int[resLen + 1];
			int baseHid = 0;
			if (baseBased) {
				baseHid = jis2.readUnsignedShort();
			}
			for (int j = 0; j < resLen; j++) {
				if (baseBased) {
					curresHids[j] = baseHid + j;
				} else {
					curresHids[j] = jis2.readUnsignedShort();
				}
				curlengths[j] = jis2.readInt();
			}
			curlengths[resLen] = jis2.readInt();
			int skip = 0;
			for (int j = 0; j < resLen && off < offsetsLen; j++) {
				waitWhileLocked();

				int len = curlengths[j + 1] - curlengths[j];
				if (curresHids[j] == (hFiles[off] & 0x00007fff)) {
					if (skip > 0) {
						jis2.skip(skip);
						skip = 0;
					}
					Object res;
					final int hFile = hFiles[off];
					final int restype = hFile & 0x1f000000;
					if (restype == 0x01000000) {
						res = jis2.readUTF().toCharArray();
					} else {
						final byte[] result = new byte[len];
						jis2.readFully(result);
						res = result;
					}
					putValue(hFiles[off], res);
					off++;
					if (offsetsLen > 1)
						addCounter(2, 1);
				} else {
					// skip this resource
					skip += len;
				}
			}
			jis2.close();
		} catch (final IOException io) {
			throw new RuntimeException();
		}
		if (off == adIndex)
			throw new RuntimeException();
		return off;
	}

	/**
	 * Sorts and deduplicates the given ids, drops those already cached and
	 * loads the rest.  Returns the ids that were loaded, or null.
	 */
	private static int[] prepareResources(int[] hFiles) {
		if (hFiles.length > 0) {
			setCounterMax(1, 2);
			int mask = 0xff7fff;
			int[] sorted = hFiles;
			quickSort(hFiles, 0, sorted.length - 1, mask);
			int length = sorted.length;
			int last = 0;
			for (int i = 1; i < length; i++) {
				if (sorted[i] != sorted[last]) {
					last++;
					sorted[last] = sorted[i];
				}
			}
			last++;
			int[] unique = new int[last];
			System.arraycopy(sorted, 0, unique, 0, last);
			addCounter(1, 1);

			int uniqueLen = unique.length;
			int j = uniqueLen;
			// drop the ones already cached
			for (int i = 0; i < uniqueLen; i++) {
				if (getValue(unique[i]) != null) {
					unique[i] = 0;
					j--;
				}
			}
			int[] hFilesToLoad;
			if (j == uniqueLen)
				hFilesToLoad = unique;
			else if (j == 0)
				hFilesToLoad = null;
			else {
				int[] idset = new int[j];
				int k = -1;
				for (int i = 0; i < uniqueLen; i++)
					if (unique[i] != 0)
						idset[++k] = unique[i];
				hFilesToLoad = idset;
			}
			hFiles = hFilesToLoad;
			resetCounter(1);
			if (hFiles != null) {
				setCounterMax(2, hFiles.length);
				int i2 = 0;
				while (i2 < hFiles.length) {
					final int resNR = hFiles[i2];
					if ((resNR & 0x20000000) != 0) {
						// reads a run of entries and continues after them
						i2 = readPackedBlock(hFiles, i2);
						continue;
					}
					putValue(resNR, loadResource(resNR, false));
					i2++;
					addCounter(2, 1);
				}
				resetCounter(2);
			}
		}
		return hFiles;
	}

	static char[] loadCharArray(int hFile) {
		if ((0x7fff == (hFile)) || (0 == (hFile)))
			return null;

		Object str = getValue(hFile);
		if (null == str) {
			singleIdBuffer[0] = hFile;
			prepareResources(singleIdBuffer);
			str = getValue(hFile);
		}
		return (char[]) str;
	}

	private static void queueLoad(int fromId) {
		if ((0x7fff != (fromId)) && (0 != (fromId))) {
			if (loadQueue == null) {
				loadQueue = new int[Math.max(8, fadeTime >> 1)];
				fadeTime = 0;
			}
			loadQueue[fadeTime] = fromId;
			fadeTime++;
			int length = loadQueue.length;
			if (fadeTime >= length) {
				int[] tmp = new int[length << 1];
				System.arraycopy(loadQueue, 0, tmp, 0, length);
				loadQueue = tmp;
			}
		}
	}

	private static void flushQueue() {
		for (int i = 0; i < 3; i++) {
			ballSpeeds[i] = 0;
			ballAngles[i] = 0;
		}

		addCounter(0, 0);
		if (loadQueue == null)
			return;
		setCounterMax(0, fadeTime);
		int[] ids = flattenIntArrays(loadQueue, 0, fadeTime);
		resetCounter(0);
		fadeTime = 0;

		loadedIds = prepareResources(ids);
	}

	private static void releaseLoaded() {
		if (loadedIds != null) {
			for (int i = loadedIds.length - 1; i >= 0; --i) {
				releaseKey(loadedIds[i]);
			}
			loadedIds = null;
		}
	}

	/**
	 * returns once the lock flag has been cleared.
	 */
	private static void waitWhileLocked() {
		while (dropping) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException ie) {
			}
		}
	}

	private static void initFonts() {
		cursorPos = lookupIndex("\u0800\u0007", defaultStringId);
		queueLoad(621281688);
		queueLoad(621281727);
		queueLoad(0);
		flushQueue();
		currentLevel = loadLevel(587465154);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontBaseline = 0;
		lineHeight = font.getHeight() - 2;
		buttonHeight = font.getBaselinePosition() + 2;
		defaultColor = colorPair[0] = new Integer(0xffffff);
		for (int i = 1; i < 2; i++) {
			colorPair[1] = colorPair[0];
		}
		// widest character and widest digit
		char[] tmp = loadCharArray(1644102016);
		for (int i = 0; i < tmp.length; i++) {
			animPhase = Math.max(animPhase, font.charWidth(tmp[i]));
		}
		for (int i = 0; i < 10; i++) {
			bonusTimer = Math.max(bonusTimer, font.charWidth((char) (i + 48)));
		}
		releaseLoaded();
		if (languageCode != 0) {
			hintText = loadCharArray(570360066);
		}
		if (defaultLanguage == languageCode)
			loadCharArray(570360068);
		System.gc();
	}

	private static void clearTemporaryFonts() {
		playPanel = null;
		infoPanel = null;
		helpPanel = null;
		System.gc();
	}

	private static void reloadIfNeeded() {
		if (!coreLoaded) {
			// Pausing (screen 3 queued) keeps the game's data: the pause menu draws the game.
			if (loaded && drawX != 3) {
				loaded = false;
				clearResources();
			}

			System.gc();
			queueCoreResources();
			flushQueue();

			loadCoreSprites();
			releaseLoaded();

			cellNames = new char[13][30];
			messageFlags = new int[13];
			System.gc();
		}
	}

	private static void queueCoreResources() {
		queueLoad(621281727);
		queueLoad(621281692);
		queueLoad(621281687);
	}

	private static void loadCoreSprites() {
		coreLoaded = true;
		hudSprite = loadLevel(570556829);
		bannerSprite = loadLevel(570687936);
		cursorSprite2 = loadLevel(570687937);
		bottomPanel = loadLevel(570687940);
		downArrow = loadLevel(570687939);
	}

	private static void loadGameData() {
		try {
			footerText = null;
			bodyText = null;

			clearResources();
			final DataInputStream is = new DataInputStream(openResource(50332107));

			initialValues = new int[1];
			for (int i = 0; i < 1; i++) {
				int[] values = loadIntArray(621281843);
				initialValues[0] = values[0];
				releaseKey(621281843);
			}

			frameSpriteIds = new short[5][][];
			frameOffsetX = new short[5][][];
			frameOffsetY = new short[5][][];
			mapLayerD = new short[5][][];
			collisionMap = new int[5][][];
			hitMap = new int[5][][];

			// compressed animation data
			packedChunks = new byte[22][];
			for (int i = 0; i < 22; i++) {
				packedChunks[i] = new byte[is.readShort()];
				is.readFully(packedChunks[i]);
			}

			columnWidths = new int[305];
			argTable = new short[305];
			extraTable = new short[305];
			bytePalette = new byte[260];
			flagTable = new byte[260];
			levelData = new byte[260];
			sprites = new Sprite2[260];
			for (int i = 0; i < 260; i++) {
				columnWidths[i] = initialValues[is.readByte()] + is.readUnsignedByte();
				bytePalette[i] = is.readByte();
				flagTable[i] = is.readByte();
				levelData[i] = is.readByte();
			}
			for (int i = 260; i < 305; i++) {
				columnWidths[i] = is.readInt();
				argTable[i] = is.readShort();
				extraTable[i] = is.readShort();
			}
			is.close();

			loadSpriteData(4);
			loadSpriteData(colorIndex);
			loadSprites(colorIndex, colorIndex2);
			loadSprites(4, colorIndex * 5 + colorIndex2);

			allocateTextBuffer();
			initLineBuffer();

		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	private static void paintHud(final Graphics g) {
		fillBackground(g, 0x0d1066);
		hudSprite.draw(g,
				screenWidth / 2, 0, Graphics.TOP
				| Graphics.HCENTER);
	}

	private static void setLastValue(final int i) {
		if (i != 0)
			activeBalls = i;
	}

	/**
	 * Draws a 7 pixel border (only its inner black line if id is -1) and
	 * fills the inside if backColor is not -1.
	 */
	static void fillBevel(final Graphics g, final int w, final int h, final int x, final int y, final boolean keys, final int id, final int backColor) {
		for (int i = id == -1 ? 6 : 0; i < 7; ++i) {
			switch (i) {
				case 0:
				case 1:
					g.setColor(keys ? colorPalette[id % 3] : 0x444ac4);
					break;
				case 2:
				case 3:
					g.setColor(keys ? colorPalette[(id + 1) % 3] : 0x0cc60c);
					break;
				case 4:
				case 5:
					g.setColor(keys ? colorPalette[(id + 2) % 3] : 0x444ac4);
					break;
				case 6:
					g.setColor(0x000000);
					break;
			}
			g.drawRect(w + i, h + i, x - 1 - (i << 1), y - 1 - (i << 1));
		}
		if (backColor != -1) {
			g.setColor(backColor);
			g.fillRect(w + 7, h + 7, x - 14, y - 14);
		}
	}

	/**
	 * Adds a text line, followed by "  < arg >" if arg is given.
	 */
	private static void appendLine(final char[] text, final int color, final char[] arg, final int flags) {
		int textbase = charArrayLength(text);
		final char[] target = cellNames[lineTotal];
		System.arraycopy(text, 0, target, 0, textbase);
		target[textbase] = 0;

		if (arg != null) {
			final int argbase = charArrayLength(arg);
			for (int i = 0; i < 2; i++) {
				target[textbase++] = ' ';
			}
			target[textbase++] = '<';
			target[textbase++] = ' ';
			System.arraycopy(arg, 0, target, textbase, argbase);
			int delim = textbase + argbase;
			target[delim++] = ' ';
			target[delim++] = '>';
			target[delim] = 0;
		}

		messageFlags[lineTotal++] = flags;
	}

	private static void appendMessage(final int hFile, final int flags) {
		appendLine(loadCharArray(hFile), -1, null, flags);
	}

	private static void appendMessageWithArg(final int hFile, final char[] arg, final int flags) {
		appendLine(loadCharArray(hFile), -1, arg, flags);
	}

	private static void pushState(final int to) {
		restorePendingState();
		savedX[depth] = gameState;
		menuOptions[depth] = cursor;
		savedMode[depth] = savedCursor;
		++depth;
		setCursor(to, 0, 0);
	}

	private static void popStateIfAny() {
		if (depth > 0) {
			depth = 1;
			popState();
		}
	}

	private static void popState() {
		restorePendingState();
		--depth;
		setCursor(savedX[depth], menuOptions[depth], savedMode[depth]);
	}

	private static void setCursor(final int state, final int dir, final int fromDir) {
		drawX = state;
		drawY = dir;
		drawMode = fromDir;
	}
/*
 * Builds the menu and dialog screens of a MIDlet game, all through one shared set of static
 * fields. buildScreen resets the per-screen flags and switches on gameState. Each case either
 * appends text lines, each paired with an action code, or sets up a titled dialog. It then
 * measures those lines and the header to get the list width, header height and how many rows fit,
 * before clamping the scroll and choosing the soft keys. restorePendingState moves a saved state
 * held in drawX, drawY and drawMode back into gameState and cursor. skipRows walks the level rows
 * of the current block of 14, passing over rows whose code type is 1.
 */

    // Fills the text lines and soft keys for the current game state and lays out the screen.
    private static void buildScreen() {
        // Soft-key setting passed to setSoftKeys at the end; it stays 3 unless a case lowers it,
        // to 2 for most read-only dialogs and to 0 for the loading and status states.
        int limit;

        // Every screen starts from the same defaults, so focus, alternate value, header, repaint
        // flag and line count set by the previous screen never carry into the next one.
        paused = false;
        exitRequested = true;
        drawing = false;
        lineTotal = 0;
        idleTime = 0;
        headerTextId = 0;
        pendingRepaint = false;
        focusedValue = 1;
        altValue = 1;
        columnIndex = 0;
        limit = 3;
        switch (gameState) {
            case 1: {
                codeBuffer = -1;
                headerTextId = 1644101899;
                if (demoMode) {
                    // In demo mode two extra entries come first; the first one's action is 1107
                    // when demoType is 1 and 40 (open the buy link) for type 2.
                    appendMessage(1644102026, demoType == 1 ? 1107 : 40);
                    appendMessage(1644102027, 1108);
                }
                // the hint line goes either first or after the play entries
                int hintShown = 0;
                if (hintText != null) {
                    hintShown = 1;
                    // An empty exitMessage gives the hint line action 1102; any other message
                    // gives it action -3.
                    if (exitMessage.equals("")) {
                        appendLine(hintText, -1, null, 1102);
                    } else {
                        appendLine(hintText, -1, null, -3);
                    }
                }
                // The first play entry uses the same text either way, with action 1010 once
                // ballLaunched is set and 1013 before it.
                if (ballLaunched) {
                    appendMessage(1644101902, 1010);
                } else {
                    appendMessage(1644101902, 1013);
                }
                if (isPlayable()) {
                    appendMessage(1644101915, 1011);
                }
                if (hintText != null && hintShown == 0) {
                    if (exitMessage.equals("")) {
                        appendLine(hintText, -1, null, 1102);
                    } else {
                        appendLine(hintText, -1, null, -3);
                    }
                }
                // The entry with action 1004 is offered only while hasSound is false; case 3
                // applies the same rule with action 1009.
                if (!hasSound) {
                    appendMessage(1644101903, 1004);
                }
                appendMessage(1644101904, 1017);
                appendMessage(1644101913, 1008);
                appendMessage(1644101905, 1);
                break;
            }
            case 2: {
                setupDialog(loadCharArray(1644101905), loadCharArray(1644101937), 2);
                // The dialog's focus value is set after setupDialog, so it overrides the default
                // of 1 chosen at the top.
                focusedValue = 2;
                break;
            }
            case 3: {
                headerTextId = 1644101906;
                appendMessage(1644101907, 6);
                if (!hasSound) {
                    appendMessage(1644101903, 1009);
                }
                appendMessage(1644101904, 1017);
                appendMessage(1644101899, 1005);
                altValue = 6;
                break;
            }
            case 4:
            case 9: {
                headerTextId = 1644101903;
                pendingRepaint = true;
                // Each toggle line shows one of two texts, picked by leftFlag or finalWave, passed
                // as the argument of its message.
                appendMessageWithArg(1644101909, loadCharArray(leftFlag ? 1644101897 : 1644101898), 7);
                // With endingFlag set the second toggle is left out, so the list has one entry
                // fewer.
                if (!endingFlag) {
                    appendMessageWithArg(1644101910, loadCharArray(finalWave ? 1644101897 : 1644101898), 8);
                }
                // States 4 and 9 share this list; only state 4 adds the final entry with action
                // 1006.
                if (gameState == 4) {
                    appendMessage(1644101911, 1006);
                }
                pendingRepaint = true;
                break;
            }
            case 5: {
                setupDialog(loadCharArray(1644101912), loadCharArray(1644101938), 2);
                focusedValue = 3;
                break;
            }
            case 6: {
                setupDialog(loadCharArray(1644101911), loadCharArray(1644101940), 2);
                focusedValue = 5;
                break;
            }
            case 7: {
                setupDialog(loadCharArray(1644101895), loadCharArray(1644101941), 1);
                break;
            }
            case 8: {
                // The about text is assembled piece by piece: a title, a newline, a label, a space
                // and the version, another newline, and one more text. The result then reaches
                // setupDialog as footerText.
                appendString("Brick");
                appendChar('\n');
                appendChars(loadCharArray(1644101969));
                appendChar(' ');
                appendString(version);
                appendChar('\n');
                appendChars(loadCharArray(1644101970));
                setupDialog(loadCharArray(1644101913), footerText, 0);
                limit = 2;
                break;
            }
            case 10: {
                headerTextId = 1644101902;
                appendMessage(1644101900, demoMode ? 1042 : 4);
                appendMessage(1644101901, demoMode ? 16 : 1021);
                break;
            }
            case 11: {
                headerTextId = 1644101915;
                if (demoMode) {
                    fontSize = 2;
                }
                appendMessage(1644101916, 15);
                appendMessage(1644101917, demoMode ? 1042 : 15);
                appendMessage(1644101918, demoMode ? 1042 : 15);
                break;
            }
            case 12: {
                headerTextId = 1644101915;
                appendMessage(1644101919, demoMode ? 1043 : 9);
                appendMessage(1644101920, demoMode ? 1042 : 10);
                appendMessage(1644101921, demoMode ? 1042 : 11);
                appendMessage(1644101922, demoMode ? 1042 : 12);
                break;
            }
            case 13: {
                headerTextId = 1644101923;
                for (int i = 0; i < 2; i++) {
                    // columnIndex is reset before each label so that the characters appended next
                    // start a fresh footerText label.
                    columnIndex = 0;
                    appendChars(loadCharArray(1644101925));
                    appendChar(' ');
                    appendChars(intToChars(i + 1));
                    // cursor keeps the last unlocked level of the two, because a later unlock
                    // overwrites the index set by an earlier one.
                    if (isLevelUnlocked(i)) {
                        appendLine(footerText, -1, null, 14);
                        if (!isLevelCapped()) {
                            cursor = i;
                        }
                    } else {
                        appendLine(footerText, -1, null, 17);
                    }
                }
                break;
            }
            case 14: {
                if (demoMode) {
                    fontSize = 1;
                }
                headerTextId = 1644101924;
                int firstRow = currentStage;
                // Rows run from currentStage up to the start of the next block of 14; for example,
                // currentStage 15 gives (14 / 14) + 1 = 2, so the list ends at rowStartIndex(2).
                int endRow = LevelData.rowStart((firstRow - 1) / 14 + 1);
                int row = firstRow;
                while (row < endRow) {
                    int type = LevelData.typeOf(row);
                    columnIndex = 0;
                    switch (type) {
                        case 0: {
                            appendChars(loadCharArray(1644101926));
                            appendChar(' ');
                            // Type 0 rows are numbered by countUnlockedCodes(row) plus one, so a
                            // row with no unlocked codes before it shows 1.
                            int n = LevelData.countEmpty(row) + 1;
                            appendChars(intToChars(n));
                            break;
                        }
                        case 2:
                        case 3:
                        case 4: {
                            appendChars(loadCharArray(1644101929));
                            appendChar(' ');
                            // Types 2, 3 and 4 are numbered 1, 2 and 3.
                            int n = (type - 2) + 1;
                            appendChars(intToChars(n));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Rows of type 1 get neither a label nor a line, so they never appear in the
                    // list and can't be selected.
                    if (type != 1) {
                        boolean open = isLevelPlayable(row);
                        // Demo mode opens only rows 0 and 1, whatever isLevelPlayable reports for
                        // later rows.
                        if (demoMode && row > 1) {
                            open = false;
                        }
                        if (open && !isLevelCapped()) {
                            cursor = lineTotal;
                        }
                        // Open rows take action 13, or 1043 in demo mode; closed rows take 17.
                        appendLine(footerText, -1, null, open ? (demoMode ? 1043 : 13) : 17);
                    }
                    row++;
                }
                break;
            }
            case 16: {
                // The ternary binds last, so this reads gameMode == 4 ? 3 : boardWidth3. There is
                // no break here, so control falls into case 15 and also gets limit 2.
                cursor = gameMode == 4 ? 3 : 0 + boardWidth3;
            }
            case 15: {
                limit = 2;
                break;
            }
            case 17: {
                headerTextId = 1644101904;
                appendMessage(1644101987, 1018);
                appendMessage(1644101986, 1020);
                appendMessage(1644101989, 1019);
                break;
            }
            case 18: {
                setupDialog(loadCharArray(1644101987), loadCharArray(1644101988), 0);
                limit = 2;
                break;
            }
            case 19: {
                setupDialog(loadCharArray(1644101989), loadCharArray(1644101990), 0);
                limit = 2;
                break;
            }
            case 20: {
                int first = 1;
                columnIndex = 0;
                // Joins the texts of all nonzero itemCosts entries, with a blank line only between
                // entries; for example, ids {a, 0, b} give textA, two newlines, then textB.
                for (int i = 0; i < itemCosts.length; i++) {
                    if (itemCosts[i] != 0) {
                        if (first == 0) {
                            appendString("\n\n");
                        }
                        appendChars(loadCharArray(itemCosts[i]));
                        first = 0;
                    }
                }
                setupDialog(loadCharArray(1644101986), footerText, 0);
                limit = 2;
                break;
            }
            case 21: {
                setupDialog(loadCharArray(1644101901), loadCharArray(1644101939), 2);
                focusedValue = 16;
                break;
            }
            case 22: {
                setupDialog(null, loadCharArray(1644101933), 1);
                break;
            }
            case 23: {
                setupDialog(null, loadCharArray(1644101934), 1);
                break;
            }
            case 24: {
                setupDialog(null, loadCharArray(1644101935), 1);
                break;
            }
            case 25: {
                setupDialog(null, loadCharArray(1644101936), 1);
                break;
            }
            case 40: {
                focusedValue = 40;
                setupDialog(null, null, 2);
                break;
            }
            case 41: {
                altValue = 41;
                setupDialog(null, null, 0);
                limit = 2;
                break;
            }
            case 42: {
                chosenText = loadCharArray(1644102031);
                setupDialog(null, chosenText, 0);
                limit = 2;
                break;
            }
            case 43: {
                if (ackCounter <= 0 && ackLimit != 0) {
                    // Used only when no acknowledgements remain and ackLimit is nonzero: an empty
                    // exitMessage focuses action 1041, and any other message focuses 40.
                    focusedValue = exitMessage.equals("") ? 1041 : 40;
                    altValue = 41;
                    setupDialog(loadCharArray(1644102038), loadCharArray(demoType == 1 ? 1644102030 : 1644102031), 2);
                } else {
                    if (fontSize == 1) {
                        focusedValue = 13;
                    } else {
                        focusedValue = 9;
                    }
                    String limitText = Integer.toString(ackCounter);
                    setupDialog(null, formatMessage(String.valueOf(loadCharArray(1644102029)), new String[] {limitText}).toCharArray(), 2);
                }
                break;
            }
            case 45: {
                limit = 0;
                loadCharArray(1644102034);
                cancelText = loadCharArray(1644102038);
                repositionNeeded = true;
                if (demoType == 1) {
                    okText = loadCharArray(1644102030);
                    setupDialog(cancelText, okText, 0);
                }
                if (demoType == 2) {
                    focusedValue = 40;
                    okText = loadCharArray(1644102031);
                    setupDialog(cancelText, okText, 0);
                    loadCharArray(1644102036);
                }
                break;
            }
            case 100: {
                setupDialog(loadCharArray(1644102020), loadCharArray(1644102019), 0);
                // Marks the game as finished and zeroes both values and the soft keys, so this
                // dialog offers no actions.
                finished = true;
                focusedValue = 0;
                altValue = 0;
                limit = 0;
                break;
            }
            case 101: {
                setupDialog(hintText, loadCharArray(0), 2);
                focusedValue = -3;
                break;
            }
            case 102: {
                setupDialog(hintText, loadCharArray(570360068), 0);
                limit = 2;
                break;
            }
            case 103: {
                releaseLoaded();
                helpPanel = loadLevel(570556829);
                limit = 0;
                break;
            }
            case 104: {
                limit = 0;
                break;
            }
            case 105: {
                // Resources are swapped in a fixed order: the old one is unloaded, two loads are
                // queued and flushed, then the two panels are loaded before releaseLoaded.
                // System.gc() afterwards asks the VM to reclaim what was released.
                releaseKey(788857286);
                queueLoad(621281689);
                queueLoad(621281692);
                flushQueue();
                playPanel = loadLevel(570491291);
                infoPanel = loadLevel(570491290);
                releaseLoaded();
                System.gc();
                limit = 0;
                break;
            }
            case 106: {
                setupDialog(loadCharArray(1644102024), loadCharArray(1644102025), 2);
                altValue = -2;
                focusedValue = -1;
                limit = 1;
                break;
            }
            case 107: {
                char[] text = demoType == 1 ? loadCharArray(1644102030) : loadCharArray(1644102031);
                setupDialog(loadCharArray(1644102026), text, 0);
                limit = 2;
                break;
            }
            case 108: {
                limit = 0;
                buttonLabelA = loadCharArray(1644102037);
                buttonLabelB = loadCharArray(1644102035);
                String status = String.valueOf(loadCharArray(1644102032));
                // demoTimeLimit is divided by 1000 before substitution, so 30000 shows as 30.
                status = replaceAll(status, "%0s", String.valueOf(demoTimeLimit / 1000));
                String bonus = String.valueOf(loadCharArray(1644102033));
                bonus = replaceAll(bonus, "%0s", String.valueOf(bonusValue));
                // The two filled-in texts are joined with no separator and kept in statusText,
                // which then becomes the dialog body.
                statusText = status + bonus;
                repositionNeeded = true;
                setupDialog(loadCharArray(1644102028), statusText.toCharArray(), 0);
                break;
            }
            case 110: {
                // Six entries come from menuTexts in order, with actions 100 to 105, so menuTexts
                // must hold at least six strings.
                appendLine(menuTexts[0].toCharArray(), -1, null, 100);
                appendLine(menuTexts[1].toCharArray(), -1, null, 101);
                appendLine(menuTexts[2].toCharArray(), -1, null, 102);
                appendLine(menuTexts[3].toCharArray(), -1, null, 103);
                appendLine(menuTexts[4].toCharArray(), -1, null, 104);
                appendLine(menuTexts[5].toCharArray(), -1, null, 105);
                limit = 1;
                break;
            }
            default: {
                break;
            }
        }
        // The list is as wide as its widest line plus 8 pixels; for example, lines measuring 40
        // and 62 give 70.
        maxLineWidth = 0;
        for (int i = 0; i < lineTotal; i++) {
            maxLineWidth = Math.max(maxLineWidth, measureChars(cellNames[i], 0, cellNames[i].length) + 8);
        }
        if (gameState == 14 || gameState == 13) {
            // Addition binds tighter than the shift, so this adds 2 × (banner width + 4); a banner
            // 10 wide adds 28 for room on both sides of the level rows.
            maxLineWidth += bannerSprite.getWidth() + 4 << 1;
        }
        if (headerTextId != 0) {
            char[] header = loadCharArray(headerTextId);
            maxLineWidth = Math.max(maxLineWidth, measureChars(header, 0, header.length) + 8);
        }
        // With no hudSprite the header takes a third of the screen; state 110 has no header at
        // all.
        headerHeight = hudSprite != null ? hudSprite.getHeight() - 4 : screenHeight / 3;
        if (gameState == 110) {
            headerHeight = 0;
        }
        // For example, a hud 40 high gives a header of 36; then lineHeight 16 and a bottom panel
        // 20 high give 36 + 16 + 2 + 20 = 74.
        contentHeight = headerHeight + lineHeight + 2 + bottomPanel.getHeight();
        listBottom = screenHeight - downArrow.getHeight();
        // Integer division drops partial rows; for example, screenHeight 320 and a down arrow 10
        // high give listBottom 310, and with row height 20 that gives (310 − 74) / 20 = 11 rows.
        lineSpacing = (listBottom - contentHeight) / measureRowHeight();
        // clampScroll runs only after the lines, header and row count are all recomputed, so it
        // works on this screen's values.
        clampScroll();
        setSoftKeys(limit);
    }

    /**
     * Restores the saved screen at most once: drawX is cleared after being copied, so a second
     * call returns false and changes nothing.
     */
    private static boolean restorePendingState() {
        boolean changed = false;
        if (drawX != 0) {
            gameState = drawX;
            cursor = drawY;
            savedCursor = drawMode;
            drawX = 0;
            changed = true;
        }
        return changed;
    }

    /**
     * Starts at the first row of the block of 14 holding currentStage, then steps forward once per
     * requested row, passing over every row of type 1. For example, if the row after the first is
     * type 1, skipRows(1) returns first + 2. A rows value of zero or less returns the block's
     * first row unchanged.
     */
    private static int skipRows(int rows) {
        int first = LevelData.rowStart((currentStage - 1) / 14);
        int index = first;
        while (rows > 0) {
            index++;
            while (LevelData.typeOf(index) == 1) {
                index++;
            }
            rows--;
        }
        return index;
    }

    static boolean saveRecord(int n, int n2, byte[] arrby) {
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

    private static int randomTimeout(int n, int n2) {
        return Math.min(n, n2) + GameMidlet.randomBelow(1 + Math.abs(n2 - n));
    }

    private static int randomBelow(int n) {
        return Math.abs(random.nextInt()) % n;
    }

    private static int findIndexMasked(int[] arrn, int n, int n2, int n3) {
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

    static String getTrimmedProperty(MIDlet mIDlet, String string) {
        String string2 = mIDlet.getAppProperty(string);
        if (string2 != null) {
            string2 = string2.trim();
        }
        return string2;
    }

    private static void sleep(long l) {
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
    private static int fixedSin(int n) {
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

    private static int measureChars(char[] arrc, int n, int n2) {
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
        GameMidlet.drawTextRange(graphics, object, arrc, 0, GameMidlet.charArrayLength(arrc), n, n2, n3);
    }

    private static void drawTextRange(Graphics graphics, Object object, char[] arrc, int n, int n2, int n3, int n4, int n5) {
        int n6 = n4 + fontBaseline;
        graphics.setFont(font);
        graphics.setColor((Integer)object);
        graphics.drawChars(arrc, n, n2, n3, n6, n5);
    }

    private static void applyState(boolean bl) {
        ballLaunched = bl;
        lives3 = lives;
        bubbleTotal = currentStage;
        activeCount2 = score;
        GameMidlet.saveSettings();
    }

    private static void setPaddleWidth(int n) {
        int n2 = 66;
        int n3 = -1;
        if (n == 0) {
            n = gameMode != 4 && boardWidth3 == 2 ? 20 : 24;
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

    private static boolean isCellBlocking(int n) {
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
                return (cellFlags[n] & 256) != 0;
            }
        }
        return true;
    }

    private static void loadLayout() {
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
                n = enemyIds[currentStage];
            }
        }
        byte[] arrby = GameMidlet.loadResource((int)n, (boolean)true);
        int n4 = 0;
        while (n4 < 520) {
            GameMidlet.cellTypes[n4] = -1;
            GameMidlet.cellFlags[n4] = 0;
            ++n4;
        }
        int j = 0;
        int i = -1;
        GameMidlet.colorScheme = arrby[0] >> 1 & 7;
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
                GameMidlet.cellFlags[j] = (short) n12;
                GameMidlet.cellTypes[j++] = (byte) i;
                GameMidlet.cellTypes[j++] = -2;
                ++n11;
            }
        }
        GameMidlet.releaseKey(n);
        GameMidlet.bonusTime = 0;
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
                    if (GameMidlet.collisionMap[4][n17].length > 1) {
                        GameMidlet.allocateSprite((int) n14, (int) n17, (int) n17);
                    }
                    if (GameMidlet.isCellBlocking(n14)) {
                        GameMidlet.bonusTime++;
                    }
                    break;
            }

            n14++;
        }
        GameMidlet.countRegular = GameMidlet.bonusTime;
        GameMidlet.resetDirty();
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
            boardWidth2 = paddle.maxX - paddle.minX;
        }
        int n6 = GameMidlet.paddleAnim((int)n2);
        int n7 = GameMidlet.paddleAnim((int)n3);
        if (n != 1) {
            paddle.setAnimation((int)n6, (int)n7);
            paddleOverlay.setAnimation(n4, n7 == -1 ? -1 : paddleOverlay.nextAnimation);
        }
        if (n != 0) {
            secondPaddle.setAnimation(GameMidlet.overlayAnim(n6), GameMidlet.overlayAnim(n7));
            secondPaddleOverlay.setAnimation(GameMidlet.overlayAnim(n4), n7 == -1 ? -1 : secondPaddleOverlay.nextAnimation);
        }
    }

    private static void resetFlags() {
        levelComplete = false;
        idleTimer = 0;
    }

    private static void initMode(int n) {
        colorIndex = -1;
        gameMode = n;
        score = 0;
        lives = (flags & 2) != 0 ? 10 : 5;
        inputLocked = false;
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
                    cursorCells[n4] = -1;
                } else {
                    cursorCells[n4] = n;
                    if (cellSprites[n4].isActive() && cellTypes[n] != -1) {
                        GameMidlet.highlightCell(n);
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
            if (!bullets2[n5].isActive()) {
                bullets2[n5].x = n;
                bullets2[n5].y = n2;
                bullets2[n5].setAnimation(n3, -1);
                markerKinds[n5] = n4;
                return;
            }
            ++n5;
        }
    }

    private static void allocateScoreLabel(int n, int n2) {
        int n3 = 0;
        while (n3 < 5) {
            if (!effectPool[n3].isActive()) {
                effectPool[n3].x = Math.min(Math.max(6, (n % 26 << 2) + 4), 98);
                effectPool[n3].y = (n / 26 << 2) + 9;
                int n4 = n2 + 253;
                effectPool[n3].setAnimation(n4, n4);
                effectTimers[n3] = 0;
                effectAges[n3] = 0;
                effectKinds[n3] = n2;
                return;
            }
            ++n3;
        }
    }

    private static void clearScoreLabels() {
        int n = 0;
        while (n < 5) {
            if (effectPool[n].isActive() && effectKinds[n] != -1) {
                effectPool[n].setAnimation(299, -1);
                effectKinds[n] = -1;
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
        int n3 = ballKinds[n];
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
        balls[n].setAnimation(n4, n5);
    }

    private static void setPieceType(int n, int n2) {
        ballKinds[n] = n2;
        GameMidlet.updatePieceSprite((int)n, (int)0);
    }

    private static boolean isRegularPiece(int n) {
        return ballKinds[n] != 12 && ballKinds[n] != 13;
    }

    private static void setAllRegularTypes(int n) {
        int n2 = 0;
        while (n2 < activeCount) {
            if (GameMidlet.isRegularPiece((int)n2)) {
                ballKinds[n2] = n;
                GameMidlet.updatePieceSprite((int)n2, (int)0);
            }
            ++n2;
        }
    }

    private static void addPiece(int n, int n2, int n3, int n4, int n5) {
        if (activeCount < 20) {
            ballFlags[activeCount] = n5;
            balls[activeCount].x = n;
            balls[activeCount].y = n2;
            ballVelX[activeCount] = 0;
            ballVelY[activeCount] = 0;
            angleTable[activeCount] = n3;
            ballKinds[activeCount] = n4;
            GameMidlet.updatePieceSprite(activeCount, gameMode == 4 ? 1 : 0);

            int n6 = 0;

            while (n6 < 4) {
                bullets[(activeCount << 2) + n6].reset();
                n6++;
            }
            activeCount++;
        }
    }

    private static int computeAim(int n, int n2) {
        int n3 = balls[n2].x;
        int n4 = paddle.x - paddleWidth / 2 - 2;
        int n5 = paddle.x + paddleWidth / 2 - 1 + 2;
        int n6 = n4 - 4;
        int n7 = n5 + 4;
        int n8 = Math.min((int)Math.max((int)n4, (int)n3), (int)n5);
        if (n == 7 || n == 8) {
            int n9 = balls[n2].y - (paddle.y - 2);
            if (n == 8) {
                n9 = balls[n2].y - (secondPaddle.y - 2);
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
        if (aimLock != -1 && aimLock != Integer.MAX_VALUE) {
            pendingMessageId = n;
            pendingMessageTime = n2;
            return;
        }
        checksum = n;
        aimLock = n2;
        char[] arrc = GameMidlet.loadCharArray((int)n);
        messageWidth = GameMidlet.measureChars(arrc, 0, arrc.length);
        idleElapsed = 0;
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
        angleLimit = -500;
        ballSpeed = 256;
        comboMultiplier = 1;
        hintCount = 0;
        ballsLost = 0;
        timedMode = gameMode == 1 || gameMode == 2;
        pieceX = 0;
        pieceY = 0;
        GameMidlet.requestRedraw();
        GameMidlet.setMessage(1644101998, Integer.MAX_VALUE);
        if (gameMode == 4) {
            GameMidlet.addPiece(paddle.x, paddle.y - 2, 0, colorScheme == 0 ? 0 : 3 + colorScheme - 1, 0);
        }
    }
/*
 * Runs the board logic for a ball-and-bubble game on a 26 by 20 cell grid stored in cellTypes,
 * where each piece takes two side-by-side cells. A tracing pass compares a ray from origin to end
 * against edges and keeps the nearest hit in bestDistance and bestKind. tryFireAt then resolves
 * what the ball hits by removing, converting or re-angling pieces. Removals pass through
 * updateCell, which keeps the color counts, score, combo multiplier, bonusTime and drop queue in
 * step. Effects are drawn through allocateSprite, allocateMarker and markDirty.
 */

  /**
   * Tests the ray against the vertical line x = paramInt2 between paramInt3 and paramInt4. dx is
   * pulled one step toward zero and dy is scaled from it. Example: origin (10,10), end (20,15), x
   * = 16 gives dx 5, dy 5*5/10 = 2, y 12 and distance 29.
   */
  private static boolean trackHorizontalHit(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i;
    // A ray with no x movement can never cross a vertical line, and this also keeps the division
    // below from dividing by zero.
    if ((endX == originX) || (paramInt2 < minX) || (paramInt2 > maxX)) {
      return false;
    }
    int j;
    if ((j = paramInt2 - originX) > 0) {
      j--;
    }
    if (j < 0) {
      j++;
    }
    int k = j * (endY - originY) / (endX - originX);
    if ((originY + k < paramInt3) || (originY + k > paramInt4) || ((i = j * j + k * k) >= bestDistance) || (bestKind == 3)) {
      return false;
    }
    bestDistance = i;
    bestKind = paramInt1;
    return true;
  }

  /**
   * The same test with the axes swapped: it checks crossing the horizontal line y = paramInt2
   * between x bounds paramInt3 and paramInt4.
   */
  private static boolean trackVerticalHit(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i;
    if ((endY == originY) || (paramInt2 < minY) || (paramInt2 > maxY)) {
      return false;
    }
    int j;
    if ((j = paramInt2 - originY) > 0) {
      j--;
    }
    if (j < 0) {
      j++;
    }
    int k = j * (endX - originX) / (endY - originY);
    if ((originX + k < paramInt3) || (originX + k > paramInt4) || ((i = k * k + j * j) >= bestDistance) || (bestKind == 3)) {
      return false;
    }
    bestDistance = i;
    bestKind = paramInt1;
    return true;
  }

  /**
   * Traces the ray against the top edge and both side edges of the launcher, widened by 2 units on
   * each side. Kinds 5 and 7 are used when paramInt is the launcher's own row, and 6 and 8
   * otherwise.
   */
  private static void markLauncherEdges(int paramInt)
  {
    trackVerticalHit(paramInt == boardCursor.y ? 5 : 6, paramInt - 2, boardCursor.x - paddleWidth / 2 - 2, boardCursor.x + paddleWidth / 2 - 1 + 2);

    trackHorizontalHit(paramInt == boardCursor.y ? 7 : 8, boardCursor.x - paddleWidth / 2 - 2, paramInt - 2, paramInt + 6);

    trackHorizontalHit(paramInt == boardCursor.y ? 7 : 8, boardCursor.x + paddleWidth / 2 - 1 + 2, paramInt - 2, paramInt + 6);
  }

  private static void addScore(int paramInt)
  {
    // Every score change is scaled by the current combo multiplier, including the negative change
    // in tryFireAt.
    baseScore += paramInt * comboMultiplier;
    dirtyTop = true;
  }

  private static void highlightCell(int paramInt)
  {
    // Turns the cell index into pixel units, 4 per cell, and passes a 10 by 6 region that covers
    // the 8 by 4 piece.
    markDirty(paramInt % 26 << 2, paramInt / 26 << 2, 10, 6);
  }

  private static void showCellEffect(int paramInt1, int paramInt2)
  {
    // Clamps the effect position to row 8 or lower and to columns 3 to 21. For example, cell 30
    // (column 4, row 1) becomes row 8, which is cell 212.
    int i = paramInt1 % 26;
    int j = paramInt1 / 26;
    j = Math.max(8, j);
    i = Math.max(3, Math.min(i, 21));
    paramInt1 = j * 26 + i;
    allocateSprite(paramInt1, paramInt2, -1);
  }

  /**
   * Sets a cell to type paramInt2, or removes its piece when paramInt2 is -1. It scores removals
   * and keeps colorCounts, bonusTime and bubbleViews consistent. It can recurse when a color runs
   * out.
   */
  private static void updateCell(int paramInt1, int paramInt2)
  {
    int i;
    // -2 marks the second cell of a two-cell piece; step back to its first cell
    if ((i = cellTypes[paramInt1]) == -2) {
      i = cellTypes[(--paramInt1)];
    }
    if (paramInt2 == -1) {
      switch (i)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        // When the last piece of color c is removed, every piece of type c + 7 is removed too.
        if (--colorCounts[i] == 0) {
          for (int k = 0; k < 520; k++) {
            if (cellTypes[k] == i + 7) {
              int m = k;
              updateCell(k, -1);
            }
          }
        }
        if (gameMode == 4) {
          addScore(20);
        }
        else
        {
          int j = "\007\000\000\001\005\003".charAt(i);
          if ((gameMode == 1) && (activeCount == 2)) {
            j <<= 1;
          }
          addScore(j); }
        break;
      case 6: 
        addScore(30);
        break;
      case 14: 
        addScore(100);
        break;
      case 15: 
      case 16: 
      case 17: 
      case 18: 
        addScore(40);
        break;
      case 20: 
        addScore(50);
        break;
      case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 19: case 21: case 22: case 23: case 24: default: 
        break;
      }
      // Every removal counts toward the combo thresholds, even removals that score nothing.
      hintCount += 1;
    }
    queueCheck:
    {
      // Type 25 pieces are not cleared here. They are queued once each, up to ten, and the timer
      // starts only when the queue was empty.
      if (i == 25) {
        int k = paramInt1;
        if (dropCount == 0) {
          dropTimer = 250;
        }
        if (dropCount < 10) {
          for (int m = 0; m < dropCount; m++) {
            if (dropQueue[m] == k) {
              break queueCheck;
            }
          }
          dropQueue[dropCount] = k;
          dropCount += 1;
        }
      }
      else if (i != -1) {
        if (isCellBlocking(paramInt1)) {
          bonusTime -= 1;
        }
        i = -1;
        // Both halves of the piece are cleared together, so paramInt1 must be the left cell.
        cellTypes[paramInt1] = (cellTypes[(paramInt1 + 1)] = -1);
        for (int k = 0; k < 30; k++)
          if (getItemSlot(k) == paramInt1) {
            bubbleViews[k].stop();
          }
      }
    }
    if (paramInt2 != -1) {
      cellTypes[paramInt1] = (byte)paramInt2;
      cellTypes[(paramInt1 + 1)] = -2;
      // bonusTime rises only when a blocking piece is placed on an empty cell. If the cell still
      // holds a queued type 25 piece, i is still 25 and nothing is added.
      if ((i == -1) && (isCellBlocking(paramInt1))) {
        bonusTime += 1;
      }
      int m = paramInt2 + 120;
      if (collisionMap[4][m].length > 1) {
        allocateSprite(paramInt1, m, m);
      }
    }
    highlightCell(paramInt1);
    // While animating, removals still count up but the multiplier is not raised.
    if (animating) {
      return;
    }
    int j = comboMultiplier;
    // The multiplier rises only when the count lands exactly on 6, 12 or 18, reaching at most 4.
    switch (hintCount) {
    case 6: 
      comboMultiplier = 2;
      break;
    case 12: 
      comboMultiplier = 3;
      break;
    case 18: 
      comboMultiplier = 4;
    }
    if (comboMultiplier > j)
    {
      // Shows effect frame 285, 286 or 287 for a multiplier of 2, 3 or 4.
      showCellEffect(paramInt1, 285 + comboMultiplier - 2);

      if (!cheatEnabled) {
        cheatEnabled = true;
        idleTimer = 7;
      } else {
        setMessage(1644101964, 0);
      }
    }
  }

  private static boolean isCellSolid(int paramInt)
  {
    int i;
    if ((i = cellTypes[paramInt]) == -2) {
      i = cellTypes[(--paramInt)];
    }
    switch (i)
    {
    case -1: 
    case 30: 
      return false;
    case 24: 
      if (paramInt == heldCell) return false;
      return true;
    }
    return true;
  }

  /**
   * Swaps types 21 and 30 for every cell whose flag number selects a set bit in paramInt. The loop
   * only moves forward, so a cell that was just swapped is not swapped back in the same pass.
   */
  private static void applyColorMask(int paramInt)
  {
    for (int i = 0; i < 520; i++) {
      switch (cellTypes[i])
      {
      case 21: 
        if ((paramInt & 1 << cellFlags[i]) != 0) {
          updateCell(i, 30);
        }
        break;
      case 30: 
        if ((paramInt & 1 << cellFlags[i]) != 0) {
          updateCell(i, 21);
        }
        break;
      }
    }
  }

  private static void clearCellAt(int paramInt1, int paramInt2)
  {
    int i = paramInt1;
    updateCell(paramInt1, -1);

    // The marker is placed at the piece centre in pixels: column * 4 + 4 and row * 4 + 2.
    markCellsAround((paramInt1 % 26 << 2) + 4, (paramInt1 / 26 << 2) + 2, 2);
  }

  private static void markCellsAround(int paramInt1, int paramInt2, int paramInt3)
  {
    allocateMarker(paramInt1, paramInt2, 103, paramInt3);
  }

  /**
   * Visits a diamond of cells around a pixel point, with one extra column on the right to cover
   * two-cell pieces. For radius 1 it visits columns 0..1 in the row above, -1..2 in the same row
   * and 0..1 in the row below.
   */
  private static void forEachCellInRadius(int paramInt1, int paramInt2, int paramInt3)
  {
    int i = (paramInt1 - 2) / 4;
    int j = paramInt2 / 4;
    for (int k = -paramInt3; k <= paramInt3; k++) {
      int m;
      for (int n = -(m = paramInt3 - Math.abs(k)); n <= m + 1; n++) {
        int i1 = i + n;
        int i2 = j + k;
        if ((i1 < 0) || (i1 >= 26) || (i2 < 0) || (i2 >= 20)) continue;
        int i3 = i2 * 26 + i1;
        if (cellTypes[i3] == -2) i3--;
        int i4;
        switch (i4 = cellTypes[i3])
        {
        case 20: 
          clearCellAt(i3, 2);
          break;
        case 22: 
          // After applying its color mask, a type 22 cell falls through to the usual rule, which
          // removes it only if it is blocking.
          applyColorMask(cellFlags[i3]);
        case 0: case 1: case 2: case 3: case 4: case 5: 
        case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 14: case 15: case 16: case 17: case 18: case 19: case 21: case 23: case 24: case 25: default: 
          if (!isCellBlocking(i3)) break;
          int i5 = i3;
          updateCell(i3, -1);
          break;
        case 13: 
          fireCellBurst(i3);
          int i6 = i3;
          updateCell(i3, -1);
        }
      }
    }
  }

  /**
   * Removes a piece and the pieces around it. If paramBoolean is set, the colored neighbours are
   * first retyped to 25 so that updateCell queues them to drop instead of clearing them.
   */
  private static void dropBubbleAt(int paramInt, boolean paramBoolean)
  {
    if (!isCellBlocking(paramInt)) {
      bonusTime += 1;
    }
    // Retyping the cell to 20 makes updateCell score it as type 20 and really clear it, even if it
    // was a queued type 25.
    cellTypes[paramInt] = 20;
    int i = paramInt;
    updateCell(i, -1);
    for (int j = 0; j < 6; j++) {
      // The six neighbours are the two cells above, the two below, the cell to the left and the
      // cell to the right of the two-cell piece. Rows for j = 0..3 are -1, -1, +1, +1 with columns
      // 0, 1, 0, 1. j = 4 and 5 give columns -1 and +2.
      int k = paramInt / 26 + (j < 4 ? (j & 0x2) - 1 : 0);
      int m;
      if (((m = paramInt % 26 + (j < 4 ? j & 0x1 : j * 3 - 13)) < 0) || (m >= 26) || (k < 0) || (k >= 20)) {
        continue;
      }
      boolean bool = false;
      int n;
      if ((n = cellTypes[(k = k * 26 + m)]) == -2) {
        n = cellTypes[(--k)];
      }
      if ((n >= 0) && (n <= 5)) {
        bool = true;
      }
      if (n == 13) {
        fireCellBurst(k);
        bool = true;
      }
      int i1;
      if (bool) {
        if (paramBoolean) {
          cellTypes[k] = 25;
        }
        i1 = k;
        updateCell(k, -1);
      }
    }
    allocateMarker((paramInt % 26 << 2) + 4, (paramInt / 26 << 2) + 2, 105, 2);
  }

  /**
   * Chooses one set bit of the cell's low 16 flag bits at random and shows a score label for that
   * bit index. Flags of 0 or all ones give no label.
   */
  private static void fireCellBurst(int paramInt)
  {
    int i = cellFlags[paramInt] & 0xFFFF;
    int j;
    if ((i != 0) && (i != 65535)) {
      j = 0;
      for (int k = i; k > 0; k >>= 1) {
        j += (k & 0x1);
      }
      // pick one of the set bits at random
      int k = randomBelow(j) + 1;
      // Scans upward to the k-th set bit. With flags 1010 in binary and k = 2, j stops at 3.
      j = -1;
      while (k > 0)
      {
        do
        {
          j++;
        } while ((i & 1 << j) == 0);
        k--;
      }
    }
    else
    {
      j = -1;
    }
    if (j != -1) {
      allocateScoreLabel(paramInt, j);
    }
  }

  /**
   * Exactly 270 is nudged by one degree either way unless the aim condition holds. Two rounds of
   * clamping to 20..340 and turning by 180 then keep the angle away from 0 and 180. Examples: 10
   * becomes 20, 170 becomes 160, and 190 becomes 200.
   */
  private static int normalizeAngle(int paramInt)
  {
    if (paramInt == 270) {
      if ((aimLock == -1) || (checksum != 1644101998)) {
        paramInt += (randomBelow(2) << 1) - 1;
      }
    }
    for (int k = 0; k < 2; k++) {
      int j;
      paramInt = ((j = Math.min(Math.max(20, paramInt), 340)) + 180) % 360;
    }
    return paramInt;
  }

  private static void setLaunchAngle(int paramInt1, int paramInt2)
  {
    // Only regular pieces store an angle; any other piece has its active flag set to -1.
    if (isRegularPiece(paramInt1)) {
      angleTable[paramInt1] = normalizeAngle(paramInt2);
    } else
      ballFlags[paramInt1] = -1;
  }

  /**
   * Restores the held pair cell to plain type 24 with frame 144, so it blocks again.
   */
  private static void clearHeldMarker()
  {
    if (heldCell != -1) {
      cellTypes[heldCell] = 24;
      for (int i = 0; i < 30; i++)
        if (getItemSlot(i) == heldCell) {
          Sprite localSprite = bubbleViews[i];

          localSprite.setAnimation(144, 144);
        }
      heldCell = -1;
    }
  }

  /**
   * Handles a ball paramInt1 striking cell paramInt3 at angle paramInt2. It returns true when a
   * new angle is applied, or when a piercing ball cleared the cell and moves on with bestDistance
   * reset to 0. It returns false when the angle is -1.
   */
  private static boolean tryFireAt(int paramInt1, int paramInt2, int paramInt3)
  {
    if (cellTypes[paramInt3] == -2) {
      paramInt3--;
    }
    int i = cellTypes[paramInt3];
    int j = 0;
    int k = 0;
    int kind;
    boolean bool1;
    // Ball kinds 2 and 13 pierce. Kind 2 can also set j, the bounce flag, which forces the angle
    // to be applied even after a clear.
    if ((bool1 = (kind = ballKinds[paramInt1]) == 2 ? true : false)) {
      k = 1;
    }
    boolean bool2;
    if ((bool2 = kind == 13 ? true : false)) {
      k = 1;
    }
    // Kind 1 balls change nothing unless the target is a type 24 pair cell.
    if ((kind != 1) || (i == 24)) {
      // m is the effect frame, by default 3 + 2 * type. Frame 107 is used when the hit has no
      // effect, and -1 means no effect is shown.
      int m = 3 + (i << 1);
      switch (i)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        // Color balls are kinds 3 to 8, and they clear only their own color (kind - 3).
        if ((kind >= 3) && (kind <= 8) && (kind - 3 != i)) {
          m = 107;
        }
        else {
          if ((gameMode != 4) && ((i == 0) || (i == 4))) {
            ballSpeed = (ballFlags[paramInt1] = 384);
          }
          updateCell(paramInt3, -1);
        }
        break;
      case 6: 
        updateCell(paramInt3, -1);
        if ((bool1) || (bool2)) {
          m = 7;
          j = bool1 ? 1 : 0;
        } else {
          // A non-piercing ball leaves the type 6 piece as a type 2 piece and costs 20 points
          // after the removal's 30.
          updateCell(paramInt3, 2);
          addScore(-20);
        }
        break;
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
      case 12: 
        // Recolors the ball to type - 4, so type 7 + c gives ball kind 3 + c, which matches color
        // c above.
        if (isRegularPiece(paramInt1)) setPieceType(paramInt1, i + 3 - 7);
        break;
      case 13: 
        fireCellBurst(paramInt3);
        updateCell(paramInt3, -1);
        break;
      case 14: 
        if (k == 0) {
          m = 107;
          break;
        }
        updateCell(paramInt3, -1);
        j = bool1 ? 1 : 0;
        break;
      case 25: 
        dropBubbleAt(paramInt3, true);
        break;
      case 23: 
        // Completion is read before the removal. 100 percent sets multiplier 4, 75 or more sets 3,
        // and 50 or more sets 2.
        int n = getCompletionPercent();
        int i1 = paramInt3;
        updateCell(paramInt3, -1);
        addScore(500);
        if (n == 100) {
          comboMultiplier = 4;
          showCellEffect(paramInt3, 284);
        } else if (n >= 50) {
          comboMultiplier = (n >= 75 ? 3 : 2);
          showCellEffect(paramInt3, 285 + comboMultiplier - 2);
        }
        m = 292;
        break;
      case 22: 
        short s;
        if (((s = cellFlags[paramInt3]) & 0x100) != 0) {
          updateCell(paramInt3, -1);
        }
        applyColorMask(cellFlags[paramInt3]);
        break;
      case 20: 
        clearCellAt(paramInt3, 2);
        break;
      case 21: 
        m = 107;
        break;
      case 15: 
      {
        // A directional piece is cleared when the recorded edge kind matches its direction, or
        // when the ball pierces. Kind 2 bounces only off a side that does not match.
        boolean aligned = (bestKind == 9) || (bestKind == 10);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 16: 
      {
        boolean aligned = (bestKind == 11) || (bestKind == 12);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 17: 
      {
        boolean aligned = (bestKind == 13) || (bestKind == 9) || (bestKind == 11);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 18: 
      {
        boolean aligned = (bestKind == 14) || (bestKind == 10) || (bestKind == 12);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 24: 
        if (isRegularPiece(paramInt1)) {
          clearHeldMarker();
          // find the cell that pairs with this one
          int i2 = cellFlags[paramInt3] >> 4;
          int i3 = -1;
          for (int i4 = 0; i4 < 520; i4++) {
            if ((cellTypes[i4] == 24) && ((cellFlags[i4] & 0xF) == i2)) {
              i3 = i4;
              break;
            }
          }
          if (i3 != -1) {
            flashTimer = 5000;
            heldCell = i3;
            for (int i4 = 0; i4 < 30; i4++)
              if (getItemSlot(i4) == i3) {
                bubbleViews[i4].setAnimation(289, 289);
              }
            enemies[paramInt1].x = ((i3 % 26 << 2) + 4);

            enemies[paramInt1].y = ((i3 / 26 << 2) + 2);

            paramInt2 = (359 + angleTable[paramInt1] + (randomBelow(2) << 1)) % 360;

            bestDistance = 0;
          }
          break;
        }
        // A ball that is not a regular piece neither moves nor gets a new angle here.
        paramInt2 = -1;
        m = -1;
        break;
      default: 
        break;
      }
      if ((k == 0) && (m != -1)) {
        allocateSprite(paramInt3, m, -1);
      }
    }

    // Ending with bestDistance 0 is reserved for a piercing ball that emptied the cell without
    // bouncing.
    if ((k == 0) || (cellTypes[paramInt3] != -1) || (j != 0)) {
      if (paramInt2 != -1) { setLaunchAngle(paramInt1, paramInt2); return true; }
      return false;
    }
    bestDistance = 0;
    return true;
  }

    private static void applyBallPhysics(int index, int speed) {
        int step = speed * ballFlags[index] / 256;
        if (gameMode == 4) {
            int types = 100 - getCompletionPercent();
            int milOpt = 0;
            if (types >= 75) milOpt = 4;
            else if (types >= 50) milOpt = 3;
            else if (types >= 25) milOpt = 2;
            else if (types >= 10) milOpt = 1;
            step += step * milOpt / 8;
        }
        if (elapsedMillis < deadlineMillis && isRegularPiece(index)) {
            step = step * 3 / 4;
        }
        ballVelX[index] += (step * fixedSin(angleTable[index] + 90)) >> 10;
        ballVelY[index] += (step * fixedSin(angleTable[index])) >> 10;

        int velXdiv = ballVelX[index];
        int dx = velXdiv / 256;
        int velYdiv = ballVelY[index];
        int dy = velYdiv / 256;
        int velSqrt = dx * dx + dy * dy;
        originX = balls[index].x;
        originY = balls[index].y;
        endX = originX + dx;
        endY = originY + dy;
        minX = Math.min(originX, endX);
        maxX = Math.max(originX, endX);
        minY = Math.min(originY, endY);
        maxY = Math.max(originY, endY);
        bestDistance = Integer.MAX_VALUE;
        bestKind = 0;
        int bestFrame = -1;

        trackVerticalHit(1, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (isRegularPiece(index)) {
            if (fallSpeed > 0) {
                trackVerticalHit(2, clipHeight - 2 - 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            trackVerticalHit(3, clipHeight + 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
            trackHorizontalHit(4, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
            trackHorizontalHit(4, 102, Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (angleTable[index] < 180) {
                markLauncherEdges(paddle.y);
                if (attachmentsVisible) {
                    markLauncherEdges(secondPaddle.y);
                }
            }
        }

        // Scan the grid cells covered by this step for the nearest edge hit.
        int cellSize = 4;
        int leftCol = Math.max(0, (minX - 2) / 4);
        int rightCol = Math.min(25, (maxX + 2) / 4);
        int topRow = Math.max(0, (minY - 2) / 4);
        int bottomRow = Math.min(19, (maxY + 2) / 4);
        if (dx != 0) {
            int edge = (dx < 0) ? 14 : 13;
            for (int col = leftCol; col <= rightCol; col++) {
                int xStart = (col << 2) - 2;
                if (edge == 14) {
                    xStart += 7;
                }
                for (int row = topRow; row <= bottomRow; row++) {
                    if (isCellSolid(row * 26 + col)) {
                        int yTop = row << 2;
                        if (row == topRow || !isCellSolid((row - 1) * 26 + col)) {
                            yTop -= 2;
                        }
                        int yBottom = (row << 2) + cellSize - 1;
                        if (row == bottomRow || !isCellSolid((row + 1) * 26 + col)) {
                            yBottom += 2;
                        }
                        if (trackHorizontalHit(edge, xStart, yTop, yBottom)) {
                            bestFrame = row * 26 + col;
                        }
                    }
                }
            }
        }
        if (dy != 0) {
            int edge = (dy < 0) ? 11 : 9;
            for (int row = topRow; row <= bottomRow; row++) {
                int xStart = (row << 2) - 2;
                if (edge == 11) {
                    xStart += 7;
                }
                for (int col = leftCol; col <= rightCol; col++) {
                    if (isCellSolid(row * 26 + col)) {
                        int xLeft = col << 2;
                        if (col == leftCol || !isCellSolid(row * 26 + col - 1)) {
                            xLeft -= 2;
                        }
                        int xRight = (col << 2) + cellSize - 1;
                        if (col == rightCol || !isCellSolid(row * 26 + col + 1)) {
                            xRight += 2;
                        }
                        if (trackVerticalHit(edge
                                + (cellTypes[row * 26 + col] == -2 ? 1 : 0),
                                xStart, xLeft, xRight)) {
                            bestFrame = row * 26 + col;
                        }
                    }
                }
            }
        }
        boolean bounced = false;

        if (bestKind != 0) {
            bounced = true;
            switch (bestKind) {
                case 1:
                    if (gameMode == 4) {
                        if (elapsedMillis >= lastDropTime + 10000
                                && isRegularPiece(index)
                                && bonusTime > 0 && bonusTime <= spawnWeights.length) {
                            if (randomBelow(100) < spawnWeights[bonusTime - 1]) {
                                int spawnIdx;
                                for (spawnIdx = 5; currentStage < weightThresholds[spawnIdx - 1]; spawnIdx--)
                                    ;
                                allocateScoreLabel(randomBelow(26) << 1,
                                        spawnColumns[randomBelow(spawnIdx)]);
                                lastDropTime = elapsedMillis;
                            }
                        }
                    } else if (levelTime != 0 && paddleWidth == 24) {
                        setPaddleWidth(20);
                    }
                    setLaunchAngle(index, (360 - angleTable[index]) % 360);
                    break;
                case 2:
                    fallSpeed--;
                    setLaunchAngle(index, (360 - angleTable[index]) % 360);
                    if (fallSpeed == 1) {
                        player.setAnimation(101, 95);
                    } else {
                        player.setAnimation(97, -1);
                        ball.setAnimation(110, 110);
                    }
                    break;
                case 3:
                    balls[index].stop();
                    bounced = false;
                    break;
                case 4:
                    setLaunchAngle(index, (540 - angleTable[index]) % 360);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (!animating) {
                        comboMultiplier = 1;
                        hintCount = 0;
                    }

                    updateCursors(
                            ((bestKind == 5 || bestKind == 7) ? 0 : 1), 68, 66,
                            -1);
                    setLaunchAngle(index, computeAim(bestKind, index));
                    ballFlags[index] = ballSpeed;
                    switch (ballKinds[index]) {
                        case 1:
                            setPieceType(index, (colorScheme == 0 ? 0
                                    : 3 + colorScheme - 1));
                            break;
                        case 10:
                            setPieceType(index, 9);
                            break;
                    }
                    if (phase == 3 || (flags & 8) != 0) {
                        boolean allSet = true;
                        for (int other = 0; other < activeCount; other++) {
                            if (ballFlags[other] == 0) {
                                allSet = false;
                            }
                        }

                        if (allSet) {
                            ballFlags[index] = 0;
                            requestRedraw();
                            setMessage(1644101998, 2147483647);
                        }
                    }
                    // Mode 3 moves the wall down a row after 5, 4, 3, 2 paddle hits, then after every hit;
                    // rows take the brick colour of their band of four rows.
                    if (gameMode == 3 && ++pieceX == "\005\004\003\002\001".charAt(pieceY)) {
                        if (pieceX > 1) {
                            pieceY++;
                        }
                        pieceX = 0;
                        for (int cell = 0; cell < 26; cell += 2) {
                            if (cellTypes[cell + 494] != -1)
                                bonusTime--;
                        }
                        // Shift every row of the grid down by one.
                        for (int cell = 519; cell >= 26; cell--) {
                            switch (cellTypes[cell - 26]) {
                                case -2:
                                    cellTypes[cell] = -2;
                                    break;
                                case -1:
                                    cellTypes[cell] = -1;
                                    break;
                                default:
                                    cellTypes[cell] = (byte) "\000\001\002\003\004"
                                            .charAt((cell / 26 / 4)
                                            % "\000\001\002\003\004".length());
                                    break;
                            }
                        }
                        if ((cycleCount / 4) % 2 == 0) {
                            for (int cell = 0; cell < 26; cell++) {
                                cellTypes[cell] = -1;
                            }
                        } else {
                            for (int cell = 0; cell < 26; cell += 2) {
                                cellTypes[cell] = (byte) "\000\001\002\003\004".charAt(0);
                                cellTypes[cell + 1] = -2;
                                bonusTime++;
                            }
                        }
                        cycleCount++;
                        resetDirty();
                    }
                    if (gameMode != 4 && bonusTime == 0) {
                        setPaddleWidth(0);
                        loadLayout();
                        if (demoMode && bonusValue != 0
                                && ++shotsUsed >= bonusValue) {
                            startLevelTransition();
                        }
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    bounced = tryFireAt(index,
                            (359 - angleTable[index] + (randomBelow(2) << 1))
                                    % 360,
                            bestFrame);
                    break;
                case 13:
                case 14:
                    bounced = tryFireAt(index,
                            (539 - angleTable[index] + (randomBelow(2) << 1))
                                    % 360,
                            bestFrame);
                    break;
            }
        }
        if (bounced) {
            if (velSqrt > 0) {
                balls[index].x += (dx * bestDistance) / velSqrt;
                balls[index].y += (dy * bestDistance) / velSqrt;
            }
            ballVelX[index] = 0;
            ballVelY[index] = 0;

            if (bestKind != 3 && ballFlags[index] != 0) {
                updatePieceSprite(index, (ballFlags[index] > 0 ? 2 : 3));
            }
        } else {
            balls[index].x += dx;
            balls[index].y += dy;
            ballVelX[index] -= dx << 8;
            ballVelY[index] -= dy << 8;
        }
    }

    private static void beginRound(int phaseId, int duration) {
        resetState();
        phase = phaseId;
        freezeCount = duration;
        phaseCounter = 0;
        for (int i = 0; i < activeCount; i++) {
            if (isRegularPiece(i) && ballFlags[i] == 0 && phase != 3) {
                setLaunchAngle(i, computeAim(5, i));
                ballFlags[i] = ballSpeed;
            }
        }
    }

    private static void resetState() {
        if (paddleOverlay.nextAnimation != -1) {
            paddleOverlay.stop();
        }
        if (secondPaddleOverlay.nextAnimation != -1) {
            secondPaddleOverlay.stop();
        }
        if (phase == 8 || phase == 9) {
            setAllRegularTypes(colorScheme == 0 ? 0
                    : 3 + colorScheme - 1);
        }
        phase = -1;
    }

    private static void showDialog(int phaseId, int frame) {
        aimDirection = (phase != phaseId || phaseId != 2 ? 0 : -1);
        beginRound(phaseId, -1);
        leftGun.setAnimation(frame + 271 - 269, frame);
        leftGun.y = paddle.y + 8;
        rightGun.setAnimation(frame + 271 - 269, frame);
        rightGun.y = paddle.y + 8;
        positionButtons(paddle.x);
    }

    private static void advanceMode() {
        if (fallSpeed < 2) {
            fallSpeed++;
            player.setAnimation(fallSpeed == 1 ? 95 : 99, fallSpeed == 1 ? 95 : 99);
            ball.setAnimation(111, 111);
        }
    }

    private static void handleMenuAction(int item) {
        setMessage(menuIcons[item], 0);
        addScore(item == 12 ? 500 : 100);
        switch (item) {
            case 0:
                switch (paddleWidth) {
                    case 20:
                        setPaddleWidth(24);
                        break;
                    case 24:
                        setPaddleWidth(28);
                        break;
                }
                break;
            case 1:
                switch (paddleWidth) {
                    case 24:
                        setPaddleWidth(20);
                        break;
                    case 28:
                        setPaddleWidth(24);
                        break;
                }
                break;
            case 2:
                showDialog(2, 269);
                break;
            case 3:
                beginRound(3, -1);
                if (attachmentsVisible) {
                    secondPaddleOverlay.setAnimation(282, 282);
                } else {
                    paddleOverlay.setAnimation(282, 282);
                }
                break;
            case 4:
                attachmentsVisible = true;
                updateCursors(1, 108, 66, -1);
                break;
            case 5:
                if (activeCount > 0) {
                    int start, candidate;
                    start = candidate = randomBelow(activeCount);
                    while (!isRegularPiece(candidate)) {
                        candidate = (candidate + 1) % activeCount;
                        if (candidate == start) {
                            candidate = -1;
                            break;
                        }
                    }
                    if (candidate != -1) {
                        for (int i = 0; i < 2; i++) {
                            addPiece(balls[candidate].x, balls[candidate].y,
                                    225 + i * 90, ballKinds[candidate],
                                    ballFlags[candidate]);
                        }
                    }
                }
                break;
            case 6:
                deadlineMillis = elapsedMillis + 30000;
                break;
            case 7:
                setAllRegularTypes(2);
                break;
            case 8:
                beginRound(8, -1);
                setAllRegularTypes(9);
                break;
            case 9:
                beginRound(9, 20000);
                setAllRegularTypes(11);
                paddleOverlay.setAnimation(281, 281);
                break;
            case 10:
                advanceMode();
                break;
            case 11:
                lives++;
                dirtyMid = true;
                break;
            case 12:
                bonusEnabled = true;
                break;
            case 13:
                blinkUntil = elapsedMillis + 20000;
                break;
            case 14:
                showDialog(14, 275);
                break;
            case 15:
                addScore(500);
                break;
        }
    }

    private static void animateSelector(int target, int frame) {
        if (elapsedMillis - angleLimit >= 500) {
            if (aimDirection != 1) {
                addPiece(leftGun.x, leftGun.y, 270, target, 384);
                leftGun.setAnimation(frame + 273 - 269, frame);
            }
            if (aimDirection != 0) {
                addPiece(rightGun.x, rightGun.y, 270, target, 384);
                rightGun.setAnimation(frame + 273 - 269, frame);
            }
            if (aimDirection != -1 && target == 12) {
                aimDirection = 1 - aimDirection;
            }
            angleLimit = elapsedMillis;
        }
    }

    private static boolean hasRemainingTargets() {
        for (int i = 0; i < activeCount; i++) {
            if (isRegularPiece(i) && ballKinds[i] != 1) {
                return true;
            }
        }
        return false;
    }

    private static void requestRedraw() {
        aimLock = -1;
        dirtyBottom = true;
    }

    private static void setPaddlePosition(int x) {
        Sprite cursorRef = paddle;
        Sprite boardRef = secondPaddle;
        Sprite aimRef = paddleOverlay;
        Sprite bonusRef = secondPaddleOverlay;
        int clamped = Math.max(boardWidth2 / 2,
                Math.min(x, 103 - boardWidth2 / 2));
        bonusRef.x = clamped;
        aimRef.x = clamped;
        boardRef.x = clamped;
        cursorRef.x = clamped;
    }

    private static void updateGame(int delta) {
        elapsedMillis += delta;
        if (demoMode && demoTimeLimit != 0 && (demoElapsed += delta) > demoTimeLimit) {
            startLevelTransition();
        }
        boolean hasEffect = false;
        for (int effect = 0; effect < 5; effect++) {
            if (effectPool[effect].isActive()) {
                switch (effectKinds[effect]) {
                    case 11:
                    case 12:
                    case 15:
                        hasEffect = true;
                        break;
                }
            }
        }
        if (gameMode == 4
                && ((bonusTime == 0 && !hasEffect)
                || ((debugMode) && ((keyState & 1024) != 0)))) {
            idleTimer = 10;
            return;
        }
        if (demoMode && bonusValue != 0 && gameMode != 4
                && debugMode) {
            if ((keyState & 1024) != 0 && ++shotsUsed > bonusValue) {
                startLevelTransition();
            }
        }
        if (debugMode && (keyState & 512) != 0) {
            for (int cell = 0; cell < 520; cell++) {
                if (cellTypes[cell] == 13 && cellFlags[cell] == 4096) {
                    fireCellBurst(cell);
                    updateCell(cell, -1);
                }
            }
        }
        if (debugMode && (keyState & 1048576) != 0) {
            lastHitIndex = ++lastHitIndex % (itemCosts.length - 1);
            setTextPair(null, loadCharArray(itemCosts[lastHitIndex]), 1);
        }
        if (!hasRemainingTargets() && gameMode != 4 && (keyState & 16) != 0) {
            boolean fromRight = paddle.x > 52;
            int paddleX = paddle.x;
            int lastRow = -1;
            for (int cell = 519; cell >= 0; cell--) {
                if (cellTypes[cell] != -1) {
                    lastRow = cell / 26;
                    break;
                }
            }
            int spawnY = (lastRow + 1 << 2) + 2;
            int spawnX;
            if (fromRight) {
                spawnX = Math.max(2, paddleX - (secondPaddle.y - spawnY) / 2);
            } else {
                spawnX = Math.min(101, paddleX + (secondPaddle.y - spawnY) / 2);
            }
            addPiece(spawnX, spawnY, fromRight ? 64 : 116, 0, ballSpeed);
            needsRedraw = true;
            if (gameMode == 1) {
                addPiece(spawnX, spawnY + (paddle.y - secondPaddle.y), fromRight ? 64 : 116, 0,
                        ballSpeed);
            }
            requestRedraw();
        }
        int step = Math.min(100, delta);
        if (((keyStatePrev | keyState) & 96) == 64 && paddle.x > boardWidth2 / 2) {
            if (bubbleRows > 0) {
                bubbleRows = 0;
            }
            bubbleRows = Math.max(-208, bubbleRows - step * 208 / accelTime);
        } else if (((keyStatePrev | keyState) & 96) == 32
                && paddle.x < 103 - boardWidth2 / 2) {
            if (bubbleRows < 0) {
                bubbleRows = 0;
            }
            bubbleRows = Math.min(bubbleRows + step * 208 / accelTime, 208);
        } else if (bubbleRows > 0) {
            bubbleRows = Math.max(0, bubbleRows - step * 208 / decelTime);
        } else {
            bubbleRows = Math.min(0, bubbleRows + step * 208 / decelTime);
        }
        setPaddlePosition(paddle.x + bubbleRows * step / 1000);
        if (phase != -1) {
            switch (phase) {
                case 2:
                    animateSelector(12, 269);
                    break;
                case 8:
                    if ((keyState & 16) != 0) {
                        for (int piece = 0; piece < activeCount; piece++) {
                            if (ballKinds[piece] == 9) {
                                markCellsAround(balls[piece].x,
                                        balls[piece].y, 3);
                                setPieceType(piece, 10);
                            }
                        }
                        if (++phaseCounter == 5) {
                            resetState();
                        }
                    }
                    break;
                case 9:
                    if (freezeCount <= 4000
                            && paddleOverlay.seqId != 291) {
                        paddleOverlay.setAnimation(291, 291);
                    }
                    if ((keyState & 16) != 0) {
                        for (int piece = 0; piece < activeCount; piece++) {
                            int dxA = paddle.x - balls[piece].x;
                            int dyA = paddle.y
                                    - (balls[piece].y + 2);
                            int dist;
                            int aim;
                            if ((dist = sqrt(dxA * dxA + dyA * dyA)) > 0
                                    && (aim = acosDegrees(1024 * dxA / dist)) > 0
                                    && aim < 180) {
                                setLaunchAngle(piece, aim);
                            }
                        }
                    }
                    break;
                case 14:
                    if ((keyState & 16) != 0) {
                        animateSelector(13, 275);
                        resetState();
                    }
                    break;
            }
            if (freezeCount >= 0
                    && (freezeCount = Math.max(0, freezeCount - delta)) == 0) {
                resetState();
            }
        }

        if (gameMode == 4 && elapsedMillis >= nextFlashTime && bonusTime > 0) {
            nextFlashTime = elapsedMillis + randomTimeout(2000, 3000);
            // Pick up to three distinct brick ordinals, kept in ascending order.
            int count = Math.min(3, bonusTime);
            for (int slot = 0; slot < count; slot++) {
                flashSlots[slot] = randomBelow(bonusTime);
                for (int other = 0; other < slot; other++) {
                    if (flashSlots[slot] == flashSlots[other]) {
                        flashSlots[slot] = (flashSlots[slot] + 1) % bonusTime;
                        other = -1;
                    }
                }
                for (int pos = slot; (pos > 0) && (flashSlots[pos] < flashSlots[(pos - 1)]); pos--) {
                    int swap = flashSlots[pos];
                    flashSlots[pos] = flashSlots[(pos - 1)];
                    flashSlots[(pos - 1)] = swap;
                }
            }
            int picked = 0;
            int brickIndex = 0;
            int cell = -2;
            while (true) {
                cell += 2;
                if (isCellBlocking(cell)) {
                    if (brickIndex == flashSlots[picked]) {
                        int index = cell;
                        if (cellTypes[cell] == -2) {
                            index--;
                        }
                        Sprite effect;
                        if ((effect = allocateSprite(index, 327, -1)) != null && effect.isActive()) {
                            effect.frameElapsed -= picked
                                    * effect.frameTicks[0];
                        }
                        picked++;
                    }
                    brickIndex++;
                    if (picked >= count) {
                        break;
                    }
                }
            }
        }
        if (gameMode == 4 && elapsedMillis >= nextHudTime) {
            int type = randomBelow(2);
            nextHudTime = elapsedMillis + randomTimeout(2000, 3000);
            hud.setAnimation(116 + (type << 1),
                    117 + (type << 1));
        }
    }

    private static boolean isSettled() {
        if (paddle.seqId == paddle.nextAnimation
                && paddleOverlay.seqId == paddleOverlay.nextAnimation) {
            for (int i = 0; i < activeCount; i++) {
                if (balls[i].seqId != balls[i].nextAnimation) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
/**
 * Core game midlet: game state machine, sprite updates and text screens.
 */

    // Puts the player back at the bottom and switches to the ready state
    private static void resetToReady()
    {
        player.stop();
        player.y = clipHeight;
        ball.setAnimation(110, 110);
        idleTimer = 3;
        boardReady = true;
    }

    /** Enters a pending state, then advances the current state by one frame. */
    private static void updateState(int elapsedMillis)
    {
        if (idleTimer != -1)
        {
            final int newState = idleTimer;
            stateChanged = true;
            gameMode2 = newState;
            switch (newState)
            {
                case 1: // intro: player slides up
                    elapsedTicks = clipHeight * 40 / 4;
                    break;
                case 2: // intro: player slides back down
                    elapsedTicks = player.getHeight() * 40 / 4;
                    break;
                case 3:
                    if (boardReady)
                    {
                        exitRequested = true;
                    }
                    if (gameMode != 4)
                    {
                        needsRedraw = false;
                    }
                    break;
                case 4: // level intro text
                    columnIndex = 0;
                    appendChar((char) 11);
                    if (gameMode == 4)
                    {
                        switch (enemyIds[levelNumber])
                        {
                            case 587399588:
                                appendChars(loadCharArray(1644101961));
                                break;
                            case 587399593:
                                appendChars(loadCharArray(1644101962));
                                break;
                            default:
                                int levelCodeA = LevelData.typeOf(levelNumber);
                                int nLetter = (levelNumber - 1) / 14;
                                appendChars(loadCharArray(1644101925));
                                appendChar(' ');
                                appendChars(intToChars(nLetter + 1));
                                appendChar('\n');
                                appendChar((char) 11);
                                switch (levelCodeA)
                                {
                                    case 0:
                                        appendChars(loadCharArray(1644101926));
                                        appendChar(' ');
                                        int numberB = LevelData.countEmpty(levelNumber);
                                        appendChars(intToChars(numberB + 1));
                                        break;
                                    case 1:
                                        appendChars(loadCharArray(1644101927));
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        appendChars(loadCharArray(1644101929));
                                        appendChar(' ');
                                        int nTween = levelCodeA - 2;
                                        appendChars(intToChars(nTween + 1));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                    else
                    {
                        switch (gameMode)
                        {
                            case 0:
                                appendChars(loadCharArray(1644101919));
                                break;
                            case 1:
                                appendChars(loadCharArray(1644101920));
                                break;
                            case 2:
                                appendChars(loadCharArray(1644101921));
                                break;
                            case 3:
                                appendChars(loadCharArray(1644101922));
                                break;
                            default:
                                break;
                        }
                        appendChar('\n');
                        appendChar('\u000b');
                        switch (boardWidth3)
                        {
                            case 0:
                                appendChars(loadCharArray(1644101916));
                                break;
                            case 1:
                                appendChars(loadCharArray(1644101917));
                                break;
                            case 2:
                                appendChars(loadCharArray(1644101918));
                                break;
                            default:
                                break;
                        }
                    }
                    setTextPair(loadCharArray(1644101954), footerText, 1);
                    setLastValue(0);
                    break;
                case 6: // message for a newly collected item
                    setTextPair(null, loadCharArray(itemCosts[lastHitIndex]), 1);
                    break;
                case 7:
                    setTextPair(null, loadCharArray(1644101991), 1);
                    break;
                case 8:
                    requestRedraw();
                    elapsedTicks = 3000;
                    break;
                case 9: // gameplay
                    dirtyBottom = true;
                    if (firstEntry)
                    {
                        advanceMode();
                        firstEntry = false;
                    }
                    break;
                case 10: // level finished: compute bonuses and advance to the next level
                {
                    int nIndex3_1 = (currentStage - 1) / 14;
                    int levelCode = LevelData.typeOf(currentStage);
                    headerMessage = (levelCode == 1) ? 1644101963 : 1644101948;
                    requestRedraw();
                    pendingMessage = -1;
                    for (int nCell_3 = 0; nCell_3 < activeCount; nCell_3++)
                    {
                        if (enemies[nCell_3].isActive())
                        {
                            enemies[nCell_3].stop();
                        }
                    }
                    clearScoreLabels();
                    resetState();
                    int levelCodeA2;
                    for (levelCodeA2 = currentStage; LevelData.typeOf(levelCodeA2 + 1) >= 2; levelCodeA2++)
                    {
                    }
                    cursorY2 = Math.max(levelCodeA2 + 1, cursorY2);
                    timeBonus = 0;
                    if (bonusTime == 0)
                    {
                        timeBonus = 500;
                    }
                    int regularBubbles = 0;
                    for (int nCell_4 = 0; nCell_4 < activeCount; nCell_4++)
                    {
                        if (isRegularPiece(nCell_4))
                        {
                            regularBubbles++;
                        }
                    }
                    chainBonus = 100 * Math.max(0, regularBubbles - 1);
                    perfectBonus = 0;
                    if (continueCount == 0 && levelCode != 1)
                    {
                        perfectBonus = 1000;
                    }
                    int nOldHighScore = score;
                    totalBonus = timeBonus + chainBonus + perfectBonus;
                    score += baseScore + totalBonus;
                    // an extra life every 25000 points
                    newHighScore = false;
                    if (nOldHighScore / 25000 < score / 25000)
                    {
                        newHighScore = true;
                        lives++;
                    }
                    if (bonusEnabled)
                    {
                        boolean nFlagC_0;
                        int levelA = currentStage;
                        int nIndexA = (levelA - 1) / 14;
                        int levelBit = levelA - LevelData.rowStart(nIndexA);
                        if ((enemyX[nIndexA] & (1 << levelBit)) == 0)
                        {
                            enemyX[nIndexA] |= (1 << levelBit);
                            int nCount = countStars(nIndexA);
                            nFlagC_0 = nCount == 1 || nCount == 3 || nCount == 5;
                        }
                        else
                        {
                            nFlagC_0 = false;
                        }
                        if (nFlagC_0)
                        {
                            pendingMessage = 1644101956;
                        }
                    }
                    if (!canContinue)
                    {
                        canContinue = true;
                        pendingMessage = 1644101955;
                    }
                    // next level
                    currentStage++;
                    if (!isLevelPlayable(currentStage))
                    {
                        currentStage = LevelData.rowStart(nIndex3_1 + 1);
                    }
                    int nIndexA_1 = (currentStage - 1) / 14;
                    if ((nIndexA_1 == 2) || (!isLevelUnlocked(nIndexA_1)))
                    {
                        inputLocked = true;
                    }
                    updateCursors(-1, levelCode < 2 && LevelData.typeOf(currentStage) < 2 ? 112 : 114, -1, -1);
                    applyState(true);
                    break;
                }
                case 11: // level summary text
                    columnIndex = 0;
                    if (totalBonus > 0)
                    {
                        appendChars(loadCharArray(1644102015));
                        appendString(": ");
                        appendChars(intToChars(totalBonus));
                        appendString("\n\n");
                    }
                    appendChars(loadCharArray(1644101943));
                    appendString(": ");
                    appendChars(intToChars(baseScore + totalBonus));
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(score));
                    if (bonusEnabled)
                    {
                        appendChar('\n');
                        appendChars(loadCharArray(1644101945));
                    }
                    if (newHighScore)
                    {
                        appendChar('\n');
                        appendChars(loadCharArray(1644101946));
                    }
                    setTextPair(loadCharArray(headerMessage), footerText, 1);
                    setLastValue(788857287);
                    break;
                case 12:
                    setTextPair(null, loadCharArray(pendingMessage), 1);
                    break;
                case 13: // life lost: drop pending bubbles and restart the round
                    int dropCountCopy = dropCount;
                    System.arraycopy(dropQueue, 0, queueCopy, 0, dropCountCopy);
                    dropCount = 0;
                    for (int nCell_8 = 0; nCell_8 < dropCountCopy; nCell_8++)
                    {
                        dropBubbleAt(queueCopy[nCell_8], false);
                    }
                    for (int nCell_9 = 0; nCell_9 < activeCount; nCell_9++)
                    {
                        if (enemies[nCell_9].isActive() && !isRegularPiece(nCell_9))
                        {
                            enemies[nCell_9].stop();
                        }
                    }
                    lives--;
                    continueCount++;
                    resetState();
                    clearScoreLabels();
                    needsRedraw = false;
                    dirtyMid = true;
                    updateCursors(-1, 78, -1, -1);
                    if (finalWave && !endingFlag)
                    {
                        break;
                    }
                    setLastValue(0);
                    break;
                case 16: // game over text
                    columnIndex = 0;
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(score));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101942));
                    setTextPair(loadCharArray(1644101947), footerText, 2);
                    selectedButton = 0;
                    if (gameMode == 4)
                    {
                        applyState(false);
                    }
                    setLastValue(gameMode == 4 && (currentStage - 1) / 14 >= 2 ? 0 : 0);
                    break;
                case 17:
                    columnIndex = 0;
                    appendChars(loadCharArray(1644101960));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(score));
                    setTextPair(loadCharArray(1644101959), footerText, 1);
                    applyState(false);
                    break;
                case 18:
                    columnIndex = 0;
                    appendChars(loadCharArray(1644101958));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(score));
                    setTextPair(loadCharArray(1644101957), footerText, 1);
                    applyState(false);
                    break;
                default:
                    break;
            }
            idleTimer = -1;
            if (paused)
            {
                return;
            }
        }
        // Skip the frame's time right after entering a new state
        boolean justEntered = stateChanged;
        if (justEntered)
        {
            elapsedMillis = 0;
            stateChanged = false;
        }
        if (gameMode2 != 0 && ((keyState & 0x2200000) != 0 || pauseAfterStart))
        {
            if ((gameMode2 != 1 && gameMode2 != 2) || pauseAfterStart)
            {
                checksum = 0;
                pushState(3);
                nextGameState = 1;
                pauseAfterStart = false;
                return;
            }
            resetToReady();
            return;
        }
        if (heldCell != -1)
        {
            flashTimer = Math.max(0, flashTimer - elapsedMillis);
            if (flashTimer == 0)
            {
                clearHeldMarker();
            }
        }
        if (gameMode2 > 8 && aimLock != -1)
        {
            if (aimLock > 0 && aimLock != Integer.MAX_VALUE)
            {
                aimLock = Math.max(0, aimLock - elapsedMillis);
                if (aimLock == 0)
                {
                    requestRedraw();
                }
            }
            idleElapsed += elapsedMillis;
        }
        switch (gameMode2)
        {
            case 0: // boot
                if (justEntered)
                {
                    new Thread(gameLoop).start();
                }
                sleep(300L);
                break;
            case 1:
            {
                int nIndexB_0 = Math.max(0, Math.min(20, elapsedTicks / 40));
                elapsedTicks -= elapsedMillis;
                int nIndexA_2 = Math.max(0, Math.min(20, elapsedTicks / 40));
                if (nIndexB_0 > nIndexA_2)
                {
                    markDirty(0, nIndexA_2 << 2, 104, (nIndexB_0 - nIndexA_2) << 2);
                }
                layoutHud();
                player.y = Math.max(player.getHeight(), (elapsedTicks << 2) / 40);
                if ((keyState & 0x10) != 0)
                {
                    resetToReady();
                    break;
                }
                if (player.y == player.getHeight())
                {
                    idleTimer = 2;
                }
                break;
            }
            case 2:
            {
                final int nIndexA_0 = Math.min(20, (elapsedTicks - player.getHeight()) / 40);
                elapsedTicks += elapsedMillis;
                final int nIndexB_2 = Math.min(20, (elapsedTicks - player.getHeight()) / 40);
                if (nIndexB_2 > nIndexA_0)
                {
                    markDirty(0, nIndexA_0 << 2, 104, (nIndexB_2 - nIndexA_0) << 2);
                }
                int dy = (elapsedTicks << 2) / 40;
                layoutHud();
                player.y = dy;
                // past the bottom: mirror the position back up
                if (player.y > clipHeight - barHeight)
                {
                    player.stop();
                    player.y = (clipHeight - barHeight << 1) - player.y;
                }
                if (dy < clipHeight - (barHeight << 1) && (keyState & 0x10) == 0)
                {
                    break;
                }
                resetToReady();
                break;
            }
            case 3:
            case 5:
                if (isSettled())
                {
                    idleTimer = gameMode2 == 3 ? 4 : 9;
                }
                break;
            case 4:
                idleTimer = 9;
                break;
            case 6:
                handleMenuAction(lastHitIndex);
                idleTimer = 8;
                break;
            case 7:
                idleTimer = 8;
                break;
            case 8: // countdown before play resumes
                if (elapsedTicks / 1000 != (elapsedTicks - elapsedMillis) / 1000)
                {
                    dirtyBottom = true;
                }
                elapsedTicks -= elapsedMillis;
                if (elapsedTicks <= 0)
                {
                    idleTimer = 9;
                    deadlineMillis = Math.max(deadlineMillis, GameMidlet.elapsedMillis + 3000);
                    setSoftKeys(4);
                }
                break;
            case 9: // gameplay
                if (!hasRemainingTargets() && (needsRedraw || gameMode == 4))
                {
                    idleTimer = 13;
                }
                updateGame(elapsedMillis);
                break;
            case 10:
                if (isSettled())
                {
                    idleTimer = 11;
                }
                break;
            case 11:
                if (inputLocked)
                {
                    idleTimer = currentStage > LevelData.rowStart(1) ? 17 : 18;
                    break;
                }
                idleTimer = pendingMessage == -1 ? 0 : 12;
                break;
            case 12:
                idleTimer = 0;
                break;
            case 13: // wait for the cursor to disappear, then game over or next round
                if (!boardCursor.isActive())
                {
                    if (lives == 0)
                    {
                        score += baseScore;
                        if (demoMode)
                        {
                            startLevelTransition();
                        }
                        idleTimer = 16;
                        break;
                    }
                    resetGame();
                    idleTimer = 5;
                }
                break;
            case 16:
                if (selectedButton == 0)
                {
                    initMode(gameMode);
                    break;
                }
                nextGameState = 1;
                break;
            case 17:
            case 18:
                nextGameState = 1;
                break;
            default:
                break;
        }
        player.update(elapsedMillis);
        ball.update(elapsedMillis);
        hud.update(elapsedMillis);
        if (hud.seqId == hud.nextAnimation)
        {
            hud.nextAnimation = -1;
        }
        if (gameMode2 >= 3)
        {
            boardCursor.update(elapsedMillis);
            secondPaddle.update(elapsedMillis);
            aimSprite.update(elapsedMillis);
            secondPaddleOverlay.update(elapsedMillis);
            leftGun.update(elapsedMillis);
            rightGun.update(elapsedMillis);
        }
        for (int nCell_5 = 0; nCell_5 < activeCount; nCell_5++)
        {
            if (gameMode2 != 8 || enemies[nCell_5].nextAnimation != -1)
            {
                enemies[nCell_5].update(elapsedMillis);
            }
            if (gameMode2 != 8)
            {
                for (int nOffset = 0; nOffset < 4; nOffset++)
                {
                    bullets[(nCell_5 << 2) + nOffset].update(elapsedMillis);
                }
            }
        }
        if (gameMode2 > 4)
        {
            for (int nGroup_1 = 0; nGroup_1 < 30; nGroup_1++)
            {
                bubbleViews[nGroup_1].update(elapsedMillis);
            }
            for (int nIndex_1 = 0; nIndex_1 < 5; nIndex_1++)
            {
                effectPool[nIndex_1].update(elapsedMillis);
            }
            for (int nIndex_2 = 0; nIndex_2 < 15; nIndex_2++)
            {
                if (bullets2[nIndex_2].isActive())
                {
                    final int nIndex_3 = bullets2[nIndex_2].seqId;
                    int frameBefore = bullets2[nIndex_2].frameIndex;
                    bullets2[nIndex_2].update(elapsedMillis);
                    // animation 103 acts on the cells around it once it has run its first frame
                    if (gameMode2 == 9 && nIndex_3 == 103 && frameBefore == 0
                            && (!bullets2[nIndex_2].isActive() || bullets2[nIndex_2].frameIndex > 0))
                    {
                        forEachCellInRadius(bullets2[nIndex_2].x, bullets2[nIndex_2].y, markerKinds[nIndex_2]);
                    }
                }
            }
        }
        if (gameMode2 == 9)
        {
            // falling items, drawn towards the cursor (or the boss) when close
            int fallStep = (clipHeight * elapsedMillis << 8) / 4000;
            for (int i = 0; i < 5; i++)
            {
                if (effectPool[i].isActive() && effectKinds[i] != -1)
                {
                    Sprite absorber = boardCursor;
                    if (attachmentsVisible && effectPool[i].y < secondPaddle.y + 4 + 5)
                    {
                        absorber = secondPaddle;
                    }
                    int startX = effectPool[i].x;
                    int startY = effectPool[i].y;
                    int transitionDx = absorber.x - startX;
                    int transitionDy = absorber.y - startY;
                    int distSq = (transitionDx * transitionDx + transitionDy * transitionDy) / 24;
                    if (effectKinds[i] != 13 && effectKinds[i] != 1 && distSq > 0 && distSq <= 24)
                    {
                        effectTimers[i] += fallStep * transitionDx / distSq;
                        effectAges[i] += fallStep * transitionDy / distSq;
                    }
                    else
                    {
                        effectAges[i] += fallStep;
                    }
                    // positions are kept in 8.8 fixed point
                    int newX = effectTimers[i] / 256;
                    int newY = effectAges[i] / 256;
                    int finalX = startX + newX;
                    int finalY = startY + newY;
                    effectPool[i].x = finalX;
                    effectPool[i].y = finalY;
                    effectTimers[i] -= newX << 8;
                    effectAges[i] -= newY << 8;
                    if (finalX >= absorber.x - paddleWidth / 2 - 5 && finalX < absorber.x + paddleWidth / 2 + 5
                            && finalY >= absorber.y - 5 && finalY - newY < absorber.y + 4 + 5)
                    {
                        effectPool[i].setAnimation(295 + (effectKinds[i] << 1), -1);
                        lastHitIndex = effectKinds[i];
                        effectKinds[i] = -1;
                        boolean triggerBonus;
                        int bonusBit = 1 << lastHitIndex;
                        if ((collectedItemMask & bonusBit) == 0)
                        {
                            collectedItemMask |= bonusBit;
                            triggerBonus = true;
                        }
                        else
                        {
                            triggerBonus = false;
                        }
                        if (triggerBonus && itemCosts[lastHitIndex] != 0)
                        {
                            idleTimer = 6;
                        }
                        else
                        {
                            handleMenuAction(lastHitIndex);
                        }
                    }
                    else if (finalY >= clipHeight + 5)
                    {
                        effectPool[i].stop();
                    }
                }
            }
            if (dropCount > 0 && (dropTimer -= elapsedMillis) <= 0)
            {
                final int nPending_0 = dropCount;
                System.arraycopy(dropQueue, 0, queueCopy, 0, nPending_0);
                dropCount = 0;
                for (int nPending = 0; nPending < nPending_0; ++nPending)
                {
                    dropBubbleAt(queueCopy[nPending], true);
                }
            }
            int descentStep = (clipHeight << 8) * elapsedMillis / 2400;
            for (int nCell_6 = activeCount - 1; nCell_6 >= 0; --nCell_6)
            {
                if (!enemies[nCell_6].isActive())
                {
                    // remove the inactive ball by moving the last one into its slot
                    if (--activeCount > 0)
                    {
                        swapSprites(enemies, nCell_6, activeCount);
                        for (int nOffset_1 = 0; nOffset_1 < 4; ++nOffset_1)
                        {
                            swapSprites(bullets, (nCell_6 << 2) + nOffset_1, (activeCount << 2) + nOffset_1);
                        }
                        ballFlags[nCell_6] = ballFlags[activeCount];
                        ballVelX[nCell_6] = ballVelX[activeCount];
                        ballVelY[nCell_6] = ballVelY[activeCount];
                        angleTable[nCell_6] = angleTable[activeCount];
                        ballKinds[nCell_6] = ballKinds[activeCount];
                    }
                    if (!hasRemainingTargets())
                    {
                        if (fallSpeed > 0)
                        {
                            fallSpeed = 0;
                            player.setAnimation(97, -1);
                            ball.setAnimation(110, 110);
                        }
                        if (gameMode == 4 && (LevelData.typeOf(currentStage) == 1 || bonusTime == 0))
                        {
                            idleTimer = 10;
                            break;
                        }
                        idleTimer = 13;
                        break;
                    }
                }
                else if (gameMode2 == 9)
                {
                    if (isRegularPiece(nCell_6) && ballFlags[nCell_6] == 0)
                    {
                        // a waiting ball stays on the cursor until launched
                        enemies[nCell_6].x = Math.max(boardCursor.x - paddleWidth / 2, Math.min(enemies[nCell_6].x, boardCursor.x + paddleWidth / 2 - 1));
                        if ((keyState & 0x10) != 0)
                        {
                            setLaunchAngle(nCell_6, computeAim(5, nCell_6));
                            ballFlags[nCell_6] = ballSpeed;
                            requestRedraw();
                            if (phase == 3 && ++phaseCounter == 5)
                            {
                                resetState();
                            }
                        }
                    }
                    else if (ballFlags[nCell_6] > 0)
                    {
                        applyBallPhysics(nCell_6, descentStep);
                    }
                }
            }
            // trail sprites, one every 125 ms
            while (GameMidlet.elapsedMillis / 125 - particleFrame > 0)
            {
                for (int nCell_7 = 0; nCell_7 < activeCount; ++nCell_7)
                {
                    final int nSlot_1 = (nCell_7 << 2) + particleFrame % 4;
                    bullets[nSlot_1].x = enemies[nCell_7].x;
                    bullets[nSlot_1].y = enemies[nCell_7].y;
                    int particleSsIndex = 151 + ballKinds[nCell_7];
                    if (!isRegularPiece(nCell_7))
                    {
                        particleSsIndex = 241 + (ballKinds[nCell_7] - 12) * 7;
                    }
                    bullets[nSlot_1].setAnimation(particleSsIndex, -1);
                }
                ++particleFrame;
            }
            if (phase != 2 && phase != 14)
            {
                return;
            }
            positionButtons(boardCursor.x - bubbleRows * Math.min(100, elapsedMillis) / 1000);
            return;
        }
    }
/*
 * Holds the game's shared static state and the MIDlet plumbing around it: it reads application
 * properties into configuration, stores settings and progress in a fixed-size RMS record, loads
 * and stops sounds, draws the playfield layers and marks HUD regions for redraw, and drives the
 * frame loop. The frame loop paces frames by frameInterval, shows any pending nextScreen, sets
 * canPaint and asks canvas2 to repaint. Between frames, processStateChange acts on nextState.
 * Almost every method reads or writes the static fields, so call order matters: readAppProperties
 * must run before soft keys or demo limits are used, and loadSettings must run before finalWave or
 * saved progress is read.
 */

    // Mode 14 centres a single side sprite; otherwise two are spread around the centre.
    private static void positionButtons(int centerX) {
        // Worked example: with boardWidth2 40 and centerX 60, the left sprite goes to x 42 and the
        // right sprite to x 78.
        if (phase == 14) {
            leftGun.x = centerX;
        } else {
            leftGun.x = (centerX - boardWidth2 / 2) + 2;
            rightGun.x = (centerX + boardWidth2 / 2) - 2;
        }
    }

    /**
     * Draws back to front: aim guides, blocks, border, effects, particles, then paddle, trails and
     * balls. p2 is forwarded to every Sprite.draw call, and when p2 is set no aim guide is drawn.
     */
    private static void renderWorld(Graphics graphics, boolean p2) {
        if (gameMode2 > 4) {
            for (int i = 0; i < activeCount; i++) {
                // A guide is drawn only for a ball whose ballFlags entry is 0, and only in mode 3
                // or while bit 8 of flags is set.
                if (ballFlags[i] == 0 && (phase == 3 || (flags & 8) != 0) && !p2) {
                    // Dotted guide line drawn from the ball along its angle
                    int j = sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
                    int k = computeAim(5, i);
                    int i1 = balls[i].x;
                    int j1 = balls[i].y;
                    // fixedSin of k + 90 supplies the horizontal component and fixedSin of k the
                    // vertical one, for the same angle.
                    int k1 = fixedSin(k + 90);
                    int l1 = fixedSin(k);
                    // k2 cycles from 1 to 500 with elapsedMillis, so the dots creep along the line and
                    // wrap every 500 time units.
                    int k2 = elapsedMillis % 500 + 1;

                    for (int j3 = 0; j3 < 5; j3++) {
                        // Dot j3 sits at fraction (j3 * 500 + k2) / 2500 of length j. For example,
                        // with k2 = 250 the five dots fall at 0.1, 0.3, 0.5, 0.7 and 0.9 of j, and
                        // the shift by 10 scales the product back to pixels.
                        aimDot.x = i1 + ((k1 * j * (j3 * 500 + k2)) / 2500 >> 10);
                        aimDot.y = j1 + ((l1 * j * (j3 * 500 + k2)) / 2500 >> 10);
                        aimDot.draw(graphics, false, true);
                    }
                }
            }
        }
        // The reveal line is elapsedTicks / 40 in units of four pixels. For example, at elapsedTicks 400
        // it is 10, and it separates blocks with y below 40 from those at 40 and above.
        if (gameMode2 == 1) {
            for (int l = 0; l < 30; l++) {
                // In phase 1, only the blocks at or below the reveal line are drawn, and they are
                // drawn as the plain image 288 rather than as their sprites.
                if (bubbleViews[l].isActive() && bubbleViews[l].y / 4 >= elapsedTicks / 40) {
                    Sprite.drawFrame(graphics, 288, bubbleViews[l].x, bubbleViews[l].y, 0);
                }
            }
        } else if (gameMode2 == 2) {
            for (int i1 = 0; i1 < 30; i1++) {
                if (bubbleViews[i1].isActive()) {
                    // In phase 2, blocks above the reveal line are drawn as real sprites while
                    // those below still show image 288, so the field appears to fill in from the
                    // top as elapsedTicks grows.
                    if (bubbleViews[i1].y / 4 < elapsedTicks / 40) {
                        bubbleViews[i1].draw(graphics, p2, !p2);
                    } else {
                        Sprite.drawFrame(graphics, 288, bubbleViews[i1].x, bubbleViews[i1].y, 0);
                    }
                }
            }
        } else {
            for (int j1 = 0; j1 < 30; j1++) {
                bubbleViews[j1].draw(graphics, p2, !p2);
            }
        }
        player.draw(graphics, p2, true);
        for (int k = 0; k < 5; k++) {
            effectPool[k].draw(graphics, p2, !p2);
        }
        for (int l = 0; l < 15; l++) {
            bullets2[l].draw(graphics, p2, !p2);
        }
        // The paddle, its extras and the balls appear only from phase 3 onward.
        if (gameMode2 >= 3) {
            // While blinkUntil is ahead of elapsedMillis, the paddle group is shown only when the
            // remaining time mod 2000 is below 200, so it flashes. Once blinkUntil has passed, it
            // is always shown.
            if (blinkUntil <= elapsedMillis || (blinkUntil - elapsedMillis) % 2000 < 200) {
                paddleOverlay.draw(graphics, p2, !p2);
                paddle.draw(graphics, p2, !p2);
                // Mode 2 draws both side sprites and mode 14 only the left one, matching how
                // positionButtons places them.
                if (phase == 2 || phase == 14) {
                    leftGun.draw(graphics, p2, !p2);
                }
                if (phase == 2) {
                    rightGun.draw(graphics, p2, !p2);
                }
                if (attachmentsVisible) {
                    secondPaddleOverlay.draw(graphics, p2, !p2);
                    secondPaddle.draw(graphics, p2, !p2);
                }
            }
            for (int i1 = 0; i1 < activeCount; i1++) {
                for (int l1 = 0; l1 < 4; l1++) {
                    bullets[(i1 << 2) + l1].draw(graphics, p2, !p2);
                }
                // In phase 8, a ball whose state is -1 is hidden during alternate 500-unit spans
                // of elapsedTicks, so it flashes. Its trail is still drawn.
                if (gameMode2 == 8 && (elapsedTicks / 500) % 2 == 0 && balls[i1].nextAnimation == -1) {
                    continue;
                }
                balls[i1].draw(graphics, p2, !p2);
            }
        }
    }

    /**
     * Marks three redraw regions below the border sprite: a 100-wide strip starting at x 4, and
     * two 4-wide bars at x 0 and x 100 starting barOffset below the border.
     */
    private static void layoutHud() {
        int y = player.y;
        markDirty(4, y + player.minY, 100, player.getHeight());
        int barY = y + barOffset;
        markDirty(0, barY, 4, barHeight);
        markDirty(100, barY, 4, barHeight);
        // Stores the y 18 pixels below the bar top in hudY and the bar height in
        // hudHeight for later use.
        hudY = barY + 18;
        hudHeight = barHeight;
    }

    private static int getItemSlot(int idx) {
        Sprite t = bubbleViews[idx];
        // Inactive blocks and blocks of type 107 have no slot and give -1. Any other block gives
        // its cursorCells entry.
        if (!t.isActive() || t.seqId == 107) {
            return -1;
        }
        return cursorCells[idx];
    }

    private static int getCompletionPercent() {
        // The guard avoids division by zero before any regular blocks are counted.
        if (countRegular == 0) {
            return 0;
        }
        // Integer division truncates the result. For example, 7 out of 30 gives 23.
        return (bonusTime * 100) / countRegular;
    }

    private static void startLevelTransition() {
        setCursor(45, 0, 0);
        // nextGameState is set after setCursor returns, so it is 1 whatever setCursor left in it.
        nextGameState = 1;
    }

    private static Sound loadSound(int resourceId) {
        Sound sound = null;
        int format;
        // Nokia Sound formats: 5 = WAV, 1 = tone sequence
        if ((resourceId & 0x1f000000) == 218103808) {
            format = 5;
        } else {
            format = 1;
        }
        try {
            byte[] data = loadResource(resourceId, true);
            sound = new Sound(data, format);
        } catch (Exception e) {
        }
        return sound;
    }

    static void stopSound() {
        if (currentSound != null) {
            currentSound.stop();
            // Clearing the reference makes a repeated call a no-op until another sound is
            // assigned.
            currentSound = null;
        }
    }

    /**
     * Writes the message to standard output and also into a ring of screen lines that canvas2 is
     * asked to repaint.
     */
    private static void debugPrint(String s1, boolean flag) {
        if (s1 == null) {
            s1 = "(null)";
        }
        System.out.println("DEBUG> " + s1);
        if (debugLines == null) {
            // The ring is sized once, to the number of lines that fit the screen at font height
            // plus 2. For example, a screen height of 208 with a font height of 14 gives 13 lines.
            debugLines = new String[screenHeight / (debugFont.getHeight() + 2)];
        }
        int i1;
        // Wrap the message into lines that fit the screen width
        for (; s1.length() > 0; s1 = s1.substring(i1)) {
            // i1 grows while the prefix of i1 + 1 characters stays narrower than screenWidth - 4,
            // so each slice is the longest prefix that fits.
            for (i1 = 0; i1 < s1.length() && debugFont.stringWidth(s1.substring(0, i1 + 1)) < screenWidth - 4; i1++) {
            }
            debugLines[debugLineIndex] = s1.substring(0, i1);
            // The index wraps modulo the ring size, so the newest lines overwrite the oldest.
            debugLineIndex = (debugLineIndex + 1) % debugLines.length;
        }
        canvas2.repaint();
    }

    private static void readAppProperties() {
        // When the version property is absent, the version string falls back to a placeholder.
        version = getTrimmedProperty(gameLoop, "MIDlet-Version");
        if (version == null) {
            version = "0.0.0";
        }
        String prop = getTrimmedProperty(gameLoop, "ms-skPos");
        GameCanvas.setSoftKeyPosition(parseBoolean(prop));

        prop = getTrimmedProperty(gameLoop, "Glu-Ignore-Notify");
        ignoreNotify = parseBoolean(prop);
        prop = getTrimmedProperty(gameLoop, "ms-demoMode");
        // Demo mode is enabled only for the values 1 or 2, and only type 2 also reads a URL. A
        // non-numeric value leaves demo mode off.
        if (prop != null) {
            try {
                demoType = Integer.parseInt(prop);
                if (demoType == 1 || demoType == 2) {
                    demoMode = true;
                    if (demoType == 2) {
                        demoUrl = getTrimmedProperty(gameLoop, "ms-demoUrl");
                    }
                }
            } catch (NumberFormatException _i) {
            }
        }
        // The three limits are read only in demo mode, and each defaults to 0 when its property is
        // absent.
        if (demoMode) {
            String val = getTrimmedProperty(gameLoop, "Glu-Demo-Time-Limit");
            demoTimeLimit = (val == null) ? 0 : Integer.parseInt(val);
            val = getTrimmedProperty(gameLoop, "Glu-Demo-Game-Limit");
            bonusValue = (val == null) ? 0 : Integer.parseInt(val);
            val = getTrimmedProperty(gameLoop, "Glu-Demo-Play-Limit");
            ackLimit = (val == null) ? 0 : Integer.parseInt(val);
        }
        prop = getTrimmedProperty(gameLoop, "Glu-Canvas-Variance");
        canvasVariance = (prop == null) ? 0 : Integer.parseInt(prop);
        try {
            prop = getTrimmedProperty(gameLoop, "ms-upSell");
            // An absent property makes parseInt throw, which lands in the catch and clears all
            // three upsell fields.
            languageCode = Integer.parseInt(prop);
            if (languageCode == 0) {
                hintText = null;
            } else {
                // The URL is read only when the parsed code equals upSellTarget. If exitMessage is
                // still null afterwards, the code drops back to 0.
                if (languageCode == upSellTarget) {
                    exitMessage = getTrimmedProperty(gameLoop, "ms-upSellUrl");
                }
                if (exitMessage == null) {
                    languageCode = 0;
                }
            }
        } catch (Exception _i) {
            hintText = null;
            languageCode = 0;
            exitMessage = "";
        }
        prop = getTrimmedProperty(gameLoop, "Glu-No-Settings");
        hasSound = parseBoolean(prop);
        prop = getTrimmedProperty(gameLoop, "Glu-Use-Double-Buffer");
        doubleBuffer = parseBoolean(prop);
        doubleBuffer = false;
        debugMode = parseBoolean(getTrimmedProperty(gameLoop, "Glu-Cheats-Enable"));

        prop = getTrimmedProperty(gameLoop, "Glu-Left-Key-Code");
        // Defaults when absent: -6 for the left soft key, -7 for the right soft key and 255 for
        // back. These are the codes handleSoftKey compares against.
        leftKeyCode = (prop == null) ? -6 : Integer.parseInt(prop);
        prop = getTrimmedProperty(gameLoop, "Glu-Right-Key-Code");
        rightKeyCode = (prop == null) ? -7 : Integer.parseInt(prop);
        prop = getTrimmedProperty(gameLoop, "Glu-Back-Key-Code");
        backKeyCode = (prop == null) ? 255 : Integer.parseInt(prop);
        prop = getTrimmedProperty(gameLoop, "Glu-Idle-Threshold");
        if (prop != null) {
            Integer.parseInt(prop);
        }
        getTrimmedProperty(gameLoop, "Glu-Sound-Type");
        prop = getTrimmedProperty(gameLoop, "ms-multiLang");
        // An absent value is treated as "en". Only the exact value "1" turns multiLang on.
        if (prop == null) {
            prop = "en";
        }
        if (prop.equals("1")) {
            multiLang = true;
        }

        defaultStringId = 0;
        String areaStr = getTrimmedProperty(gameLoop, "Glu-Game");
        if (areaStr != null) {
            Integer.parseInt(areaStr);
        }
    }

    private static void resetInputState() {
        // These are the defaults used when no valid saved settings exist. finalWave defaults to
        // true and all cursor and enemy values are zeroed.
        finalWave = true;
        ballLaunched = false;
        canContinue = false;
        bonus2 = 0;
        cursorY2 = 0;
        for (int i = 0; i < enemyX.length; i++) {
            enemyX[i] = 0;
        }
        for (int i = 0; i < enemyY.length; i++) {
            enemyY[i] = 0;
        }
    }

    /**
     * Load settings from RMS, or start fresh defaults.
     */
    private static void loadSettings() {
        ByteArrayInputStream byteInput;
        DataInputStream dataInput;
        String recordName;
        boolean foundSettings;

        foundSettings = false;
        // Record layout: a format byte 0x11, the finalWave boolean, then whatever loadProgress
        // reads. A different format byte leaves foundSettings false, so the defaults are applied.
        if (hasSavedRecord(0)) {
            try {
                byte[] data = loadRecordBytes(0, 1);
                byteInput = new ByteArrayInputStream(data);
                dataInput = new DataInputStream(byteInput);
                int version = dataInput.readByte();
                if (version == 0x11) {
                    finalWave = dataInput.readBoolean();
                    System.out.println("Language: " + defaultStringId);
                    System.out.println("Sound: " + leftFlag);
                    System.out.println("Vibration: " + finalWave);
                    loadProgress(dataInput);
                    foundSettings = true;
                }
                byteInput.close();
                dataInput.close();
            } catch (IOException e) {
                // On a read failure the store is deleted and reopened with the create flag,
                // leaving it empty. The RuntimeException then aborts the caller.
                recordName = recordStoreName(0);
                try {
                    RecordStore.deleteRecordStore(recordName);
                } catch (RecordStoreException _e) {
                }
                openRecordStore(recordName, true);
                throw new RuntimeException();
            }
        }
        if (!foundSettings) {
            resetInputState();
        }
    }

    /**
     * Save current settings to RMS record.
     */
    private static void saveSettings() {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(256);
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            // Writes fields in the same order loadSettings reads them; the two must change
            // together.
            dataOutput.writeByte(0x11);
            dataOutput.writeBoolean(finalWave);
            saveProgress(dataOutput);
            // Zero-pads the record to 256 bytes so it always has the same size. If more than 256
            // bytes were written, padding is negative and nothing is added.
            int padding = 256 - byteOutput.size();
            while (padding-- > 0) {
                byteOutput.write(0);
            }
            saveRecord(0, 1, byteOutput.toByteArray());
            byteOutput.close();
            dataOutput.close();
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    private static void processStateChange() {
        switch (nextState) {
            case 1:
                // State 1 runs reload, advance and configure in that order.
                reloadIfNeeded();
                restorePendingState();
                buildScreen();
                break;

            case 2:
                // When already loaded this does nothing. Otherwise loaded becomes true on the
                // first pass, so the body runs at most once.
                do {
                    if (!loaded) {
                        coreLoaded = false;
                        hudSprite = null;
                        bannerSprite = null;
                        cursorSprite2 = null;
                        bottomPanel = null;
                        downArrow = null;
                        cellNames = null;
                        messageFlags = null;
                        // Menu widgets and cached values are dropped and garbage collection is
                        // requested before loading game data, which frees memory first.
                        removeValue(1644101988);
                        removeValue(1644101990);
                        removeValue(1644101970);
                        System.gc();
                        if (colorIndex != -1) {
                            loadGameData();
                        }
                        // Centres a 104-wide menu. For example, with screenWidth 176 menuX is 36,
                        // and the clip ends 18 pixels above the screen bottom.
                        menuX = (screenWidth - 104) / 2;
                        clipHeight = screenHeight - 18;
                        menuHeight = 104;
                        menuTop = clipHeight;
                        rowY = 5 - buttonHeight / 2;
                        System.gc();
                        loaded = true;
                    }
                } while (!loaded);
                exitRequested = true;
                break;

            case 3:
                // Clearing gameThread makes runGameLoop exit its loop before the MIDlet reports
                // itself destroyed.
                gameThread = null;
                gameLoop.notifyDestroyed();
                break;

            default:
                break;
        }

        System.gc();
        // Any held or pending key state is discarded, so input from before the change is not seen
        // afterwards.
        keyStatePrev = 0;
        keyState = 0;
    }

    public static void runGameLoop() {
        Thread currentThread;
        long onDrawState;

        currentThread = Thread.currentThread();
        // Polls every 100 ms while another thread is still in the loop. It gives up if this thread
        // stops being gameThread while waiting.
        while (runningThread != null) {
            sleep(100L);
            if (gameThread != currentThread) {
                return;
            }
        }
        runningThread = currentThread;
        while (gameThread == runningThread) {
            try {
                onDrawState = System.currentTimeMillis();
                long elapsedTime = onDrawState - lastFrameTime;
                // For example, with frameInterval 50 and elapsed 30 no frame is drawn and the
                // thread sleeps 20. With elapsed 70 a frame is drawn and the sleep is clamped to
                // 0.
                if (elapsedTime >= frameInterval) {
                    lastFrameTime = onDrawState;
                    if (nextScreen != null) {
                        // A screen change requested from elsewhere is applied on this thread, just
                        // before the next repaint.
                        display2.setCurrent(nextScreen);
                        nextScreen = null;
                    }
                    canPaint = true;
                    gameCanvas.repaint();
                }
                long sleepDuration = Math.max(frameInterval - elapsedTime, 0L);
                if (sleepDuration > 0L) {
                    sleep(sleepDuration);
                }
            } catch (Exception _e) {
                // Any exception ends the loop by clearing gameThread, and runningThread is then
                // released below.
                gameThread = null;
            }
        }
        runningThread = null;
    }

    private static synchronized boolean isRunning() {
        return true;
    }

    protected static boolean handleSoftKey(int keyCode) {
        Command cmd = null;
        boolean consumed = true;
        // Both the configured code and its negation match, so either sign convention is accepted.
        if (keyCode == leftKeyCode || keyCode == -leftKeyCode) {
            // When softKeysSwapped is true, the physical left key triggers rightCommand and the
            // right key triggers leftCommand.
            cmd = GameCanvas.softKeysSwapped ? rightCommand : leftCommand;
        } else if (keyCode == rightKeyCode || keyCode == -rightKeyCode) {
            cmd = GameCanvas.softKeysSwapped ? leftCommand : rightCommand;
        } else {
            // Keys other than the two soft keys return false without calling handleCommand,
            // leaving them to the caller.
            consumed = false;
        }
        if (consumed) {
            handleCommand(cmd);
        }
        return consumed;
    }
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
                drawText(g2, GameMidlet.defaultColor, GameMidlet.loadCharArray(1644102019), GameMidlet.screenWidth / 2, top - GameMidlet.lineHeight - 2, 17);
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
                drawText(g2, GameMidlet.defaultColor, GameMidlet.loadCharArray(1644102017), GameMidlet.screenWidth / 2, 0, 17);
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
                    case 1:
                        // A menu over a paused game draws the game first, as state 2 does.
                        if (!isGameInStack()) {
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
                                final int letterId = LevelData.typeOf(levelNumber);
                                GameMidlet.columnIndex = 0;
                                appendChars(intToChars((levelNumber - 1) / 14 + 1));
                                appendChar('.');
                                switch (letterId) {
                                    case 0: {
                                        // For code type 0, the part is one more than
                                        // countUnlockedCodes for this level.
                                        appendChars(intToChars(LevelData.countEmpty(levelNumber) + 1));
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
                                    // starts 33 pixels in. Once it has passed messageWidth pixels
                                    // beyond the left edge, the timer restarts, and with aimLock 0
                                    // a redraw and any pending message are requested.
                                    final int remainingWidth = 66 - GameMidlet.idleElapsed * 66 / 3000;
                                    final int charX = progressX + remainingWidth;
                                    if (remainingWidth <= -GameMidlet.messageWidth) {
                                        GameMidlet.idleElapsed = 0;
                                        if (GameMidlet.aimLock == 0) {
                                            requestRedraw();
                                            if (GameMidlet.pendingMessageTime != -1) {
                                                setMessage(GameMidlet.pendingMessageId, GameMidlet.pendingMessageTime);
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
                            if (GameMidlet.hud.isActive() && (GameMidlet.colorIndex == 1 || GameMidlet.colorIndex == 2)) {
                                GameMidlet.hud.x = 0;
                                GameMidlet.hud.y = 0;
                                GameMidlet.hud.draw(g2, false, false);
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
                            GameMidlet.ball.draw(g2, false, false);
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
                        if (nextState == 1) {
                            paintScreen(g2);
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
        if ((c != null && !c.getLabel().equals(" ")) || gameState == 108 || gameState == 45 || gameState == 44) {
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
    static void setSoftKeys(final int softkeys) {
        if (softkeys == 8) {
            if (GameMidlet.leftCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.leftCommand);
            }
            if (GameMidlet.rightCommand != null) {
                ((Displayable)GameMidlet.canvas2).removeCommand(GameMidlet.rightCommand);
            }
            ((Displayable)GameMidlet.gameCanvas).addCommand(GameMidlet.leftCommand = new Command(" ", 1, GameMidlet.leftCmdPriority));
            ((Displayable)GameMidlet.gameCanvas).addCommand(GameMidlet.rightCommand = new Command(" ", 1, GameMidlet.rightCmdPriority));
            return;
        }
        if (softkeys == 16) {
            if (GameMidlet.leftCommand != null) {
                ((Displayable)GameMidlet.gameCanvas).removeCommand(GameMidlet.leftCommand);
            }
            if (GameMidlet.rightCommand != null) {
                ((Displayable)GameMidlet.gameCanvas).removeCommand(GameMidlet.rightCommand);
            }
            ((Displayable)GameMidlet.gameCanvas).addCommand(GameMidlet.leftCommand = new Command(" ", 1, GameMidlet.leftCmdPriority));
            ((Displayable)GameMidlet.gameCanvas).addCommand(GameMidlet.rightCommand = new Command(" ", 1, GameMidlet.rightCmdPriority));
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

    /** Appends one character to footerText at columnIndex and keeps it NUL-terminated. */
    private static void appendChar(char c) {
        footerText[columnIndex++] = c;
        footerText[columnIndex] = 0;
    }

    private static void appendChars(char[] text) {
        int n = charArrayLength(text);
        for (int i = 0; i < n; i++) {
            appendChar(text[i]);
        }
    }

    private static void appendString(String text) {
        appendChars(text.toCharArray());
    }

    /** Writes n in decimal into numberBuffer, NUL-terminated, and returns it. */
    private static char[] intToChars(int n) {
        String digits = Integer.toString(n);
        digits.getChars(0, digits.length(), numberBuffer, 0);
        numberBuffer[digits.length()] = 0;
        return numberBuffer;
    }

    /** Length of a NUL-terminated text: the index of the first NUL, else the array length. */
    static int charArrayLength(char[] text) {
        if (text == null) {
            return 0;
        }
        int n = 0;
        while (n < text.length && text[n] != 0) {
            n++;
        }
        return n;
    }

    static int indexOf(char[] text, char c, int from) {
        int n = charArrayLength(text);
        for (int i = from; i < n; i++) {
            if (text[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static String replaceAll(String text, String from, String to) {
        int i;
        while ((i = text.indexOf(from)) >= 0) {
            text = text.substring(0, i) + to + text.substring(i + from.length());
        }
        return text;
    }

    /** Puts args[i] in place of each %is. */
    private static String formatMessage(String format, String[] args) {
        for (int i = 0; i < args.length; i++) {
            format = replaceAll(format, "%" + i + "s", args[i]);
        }
        return format;
    }

    private static boolean parseBoolean(String value) {
        return value != null && (value.equals("1") || value.toLowerCase().equals("true"));
    }

    /** Entry i of a table of ints packed two chars each, high half first. */
    private static int lookupIndex(String table, int i) {
        return table.charAt(i << 1) << 16 | table.charAt((i << 1) + 1);
    }

    private static RuntimeException rethrow(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.toString());
    }

    private static void allocateTextBuffer() {
        footerText = new char[1201];
    }

    private static String recordStoreName(int slot) {
        return "brick" + slot;
    }

    private static RecordStore openRecordStore(String name, boolean create) {
        try {
            return RecordStore.openRecordStore(name, create);
        } catch (RecordStoreException e) {
            return null;
        }
    }

    static boolean hasSavedRecord(int slot) {
        RecordStore store = openRecordStore(recordStoreName(slot), false);
        boolean found = false;
        try {
            found = store != null && store.getNumRecords() > 0;
        } catch (RecordStoreException e) {
        }
        closeStore(store);
        return found;
    }

    static byte[] loadRecordBytes(int slot, int record) {
        RecordStore store = openRecordStore(recordStoreName(slot), false);
        byte[] data = null;
        try {
            data = store == null ? null : store.getRecord(record);
        } catch (RecordStoreException e) {
        }
        closeStore(store);
        return data;
    }

    /**
     * Start-up record handling for the slots in mask: creates each store that is missing (saveRecord
     * opens without the create flag), then reads the settings of slot 0 and the play counter of
     * slot 1, which falls back to ackLimit when nothing was stored.
     */
    private static void saveAllSlots(int mask) {
        for (int slot = 0; slot < 2; slot++) {
            if ((mask & 1 << slot) != 0) {
                closeStore(openRecordStore(recordStoreName(slot), true));
            }
        }
        try {
            loadSettings();
        } catch (RuntimeException e) {
            resetInputState();
        }
        byte[] counter = loadRecordBytes(1, 1);
        ackCounter = counter == null ? ackLimit : counter[0];
    }

    /**
     * True if screen 3 is current, queued or saved anywhere in the stack; paint uses this to draw
     * the game behind the menu instead of the background.
     */
    public static boolean isGameInStack()
    {
        if (gameState == 3 || drawX == 3)
            return true;
        for (int i = 0; i < depth; i++)
            if (savedX[i] == 3)
                return true;
        return false;
    }


    /**
     * Removes depth entries in all and restores the last one removed; with stackDepth 3 and depth
     * 2, stackDepth becomes 2 and popScreen restores entry 1. stackDepth must be at least depth.
     */
    private static void popMany(int depth)
    {
        GameMidlet.depth -= depth - 1;
        popState();
    }

    // =========================================================
    // update(): call every frame
    // =========================================================
    public static void updateMenu(int elapsedTicks) throws IOException
    {
        // Time keeps building even on screens that return early, so the splash timeouts below see
        // it.
        idleTime += elapsedTicks;
        // A queued screen is committed and rebuilt before input, so this frame's keys act on the
        // new screen's items.
        if (restorePendingState())
            buildScreen();
        if (paused)
            handleInput(elapsedTicks);

        // On splash, logo, sound-question and language screens, either of these two key bits ends
        // the MIDlet, and screens 106 and 110 first save the settings.
        if (((gameState >= 103 && gameState <= 106) || gameState == 110) &&
            (keyState & 0x2200000) != 0)
        {
            if (gameState == 106 || gameState == 110)
                saveSettings();
            gameLoop.notifyDestroyed();
        }

        switch (gameState)
        {
        case 1:
        {
            // Cheat code digit entry
            if ((keyState & 0x200) != 0)
            {
                codeBuffer = 0;
                break;
            }
            if (codeBuffer == -1)
                break;
            int dirBits = keyState & 0x1ff800;
            if (dirBits == 0)
                break;
            // The cases fall through, so 0x800 adds nine increments (digit 9) and 0x80000 adds one
            // (digit 1); several bits at once match no case and append 0. The keys 0x80000,
            // 0x40000, 0x20000, 0x10000 give 1234.
            codeBuffer *= 10;
            switch (dirBits)
            {
            case 0x800:    codeBuffer++;
            case 0x1000:   codeBuffer++;
            case 0x2000:   codeBuffer++;
            case 0x4000:   codeBuffer++;
            case 0x8000:   codeBuffer++;
            case 0x10000:  codeBuffer++;
            case 0x20000:  codeBuffer++;
            case 0x40000:  codeBuffer++;
            case 0x80000:  codeBuffer++;
                break;
            default:
                break;
            }
            // At four digits (1000 or more) the code is compared with every entry of
            // Game.cheatCodes; a match at index k flips bit k of Game.cheats and plays a sound
            // chosen by the new state, then entry is disarmed.
            if (codeBuffer >= 1000)
            {
                for (int bit = 0; bit < unlockCodes.length; bit++)
                {
                    if (codeBuffer != unlockCodes[bit])
                        continue;
                    flags ^= 1 << bit;
                    setLastValue((flags & (1 << bit)) != 0 ? 788857287 : 788857286);
                }
                codeBuffer = -1;
            }
            break;
        }

        // Screens 15 and 16 return before dialog forwarding and menu input.
        case 15:
        case 16:
            return;

        case 100:
            // Loading waits one frame so the loading screen is on display before these loads run.
            if (!drawing)
                return;
            reloadIfNeeded();
            setLastValue(788857286);
            setCursor(1, 0, 0);
            return;

        // Timed screens move on after 2500 ticks or any key: 104 to 103 to 100, and 105 goes to
        // 103 at once.
        case 103:
            if (idleTime >= 2500 || keyState != 0)
                setCursor(100, 0, 0);
            return;

        case 104:
            if (idleTime >= 2500 || keyState != 0)
                setCursor(103, 0, 0);
            return;

        case 105:
            setCursor(103, 0, 0);
            return;

        default:
            break;
        }


        // =========================================================
        // Input handling
        // =========================================================
        int selectedItem = 0;
        int direction = 0;

        if ((keyState & 0x100) != 0) // UP
        {
            if (!paused && lineTotal > 0)
            {
                // Wraps around: with 5 items and selected 0, up gives (0 + 5 - 1) % 5 = 4; the
                // itemCount check keeps the modulo from dividing by zero.
                cursor = (cursor + lineTotal - 1) % lineTotal;
                idleTime = 0;
            }
        }
        else if ((keyState & 0x80) != 0) // DOWN
        {
            if (!paused && lineTotal > 0)
            {
                cursor = (cursor + 1) % lineTotal;
                idleTime = 0;
            }
        }
        else if ((keyState & 0x400010) != 0) // FIRE / ENTER
        {
            // With a list and no dialog the row's action runs; otherwise nextScreen runs, or
            // defaultScreen when a dialog has button 1 chosen.
            if (lineTotal > 0 && !paused)
            {
                selectedItem = messageFlags[cursor];
            }
            else
            {
                selectedItem = focusedValue;
                if (paused && selectedButton == 1)
                    selectedItem = altValue;
            }
        }
        else if ((keyState & 0x40) != 0 && pendingRepaint) // LEFT
        {
            // Left and right run the row's action with a direction, and only on navigable screens;
            // an action above 1000 then matches no handler and does nothing.
            direction = -1;
            selectedItem = messageFlags[cursor];
        }
        else if ((keyState & 0x20) != 0 && pendingRepaint) // RIGHT
        {
            direction = 1;
            selectedItem = messageFlags[cursor];
        }
        else if ((keyState & 0x2200000) != 0 && gameState != 106) // BACK / ESC
        {
            // Back runs defaultScreen on every screen except 106.
            selectedItem = altValue;
        }
        else if (gameState == 13 && debugMode && (keyState & 0x200) != 0)
        {
            // Debug builds: toggle the test flag on the pack list
            helpVisible = !helpVisible;
            // Rebuilds at once so the pack list reflects the new flag.
            buildScreen();
        }

        clampScroll();

        // =========================================================
        // Action handlers
        // =========================================================
        // Actions above 1000 open screen (action - 1000)
        if (selectedItem > 1000 && direction == 0)
        {
            pushState(selectedItem - 1000);
            return;
        }
        switch (selectedItem)
        {
        case -3:
            // Open the web link
            GameCanvas.startThread(gameLoop, exitMessage);
            break;

        case -2:
            leftFlag = false;
            setCursor(105, 0, 0);
            break;

        case -1:
            leftFlag = true;
            setCursor(105, 0, 0);
            break;

        // Pops one level, or with nothing saved asks exit confirmation 2, whose Yes runs action 2.
        case 1:
            if (depth == 0)
            {
                pushState(2);
                break;
            }
            popState();
            break;

        case 2:
            nextGameState = 3;
            break;

        // Finishes the game if Game.state is 4, pops the dialog and the screen under it, and frees
        // game images; trial builds then show 45. Clearing Dialog.state stops a stale answer being
        // passed on next frame.
        case 3:
            if (gameMode == 4)
                applyState(true);
            popMany(2);
            clearResources();
            loaded = false;
            if (demoMode)
                pushState(45);
            break;

        // Clears the stack, restores the saved game and calls Engine.setState(2).
        case 4:
            popStateIfAny();
            initMode(4);
            currentStage = bubbleTotal;
            lives = lives3;
            score = activeCount2;
            nextGameState = 2;
            break;

        // When modes were unlocked before the reset, the selection saved two entries below the top
        // is lowered by one before it is restored; the reset and save follow, then notice 7 is
        // pushed.
        case 5:
            if (isPlayable())
                menuOptions[depth - 2]--;
            resetInputState();
            saveSettings();
            pushState(7);
            break;

        // Pops the pause screen and resumes the running game.
        case 6:
            popState();
            idleTimer = 8;
            nextGameState = 2;
            break;

        // Plays a sound when turned on and stops sound when turned off; resetWithIdle rebuilds so
        // the row's suffix shows the new state, and settings are saved.
        case 7:
            leftFlag = !leftFlag;
            if (leftFlag)
                setLastValue(788857287);
            else
                stopSound();
            resetWithIdle();
            saveSettings();
            break;

        case 8:
            finalWave = !finalWave;
            resetWithIdle();
            saveSettings();
            break;

        // In trial a play is used up and the plays-left dialog hidden; the stack is cleared before
        // Game.start(0).
        case 9:
            if (demoMode)
            {
                paused = false;
                sendCounter();
            }
            popStateIfAny();
            initMode(0);
            nextGameState = 2;
            break;

        // Actions 10 to 12 start Game.start(1) to Game.start(3) the same way, after clearing the
        // stack.
        case 10:
            popStateIfAny();
            initMode(1);
            nextGameState = 2;
            break;

        case 11:
            popStateIfAny();
            initMode(2);
            nextGameState = 2;
            break;

        case 12:
            popStateIfAny();
            initMode(3);
            nextGameState = 2;
            break;

        // In trial this runs as dialog 43's nextScreen, so selected belongs to the dialog;
        // popScreen queues the level list's saved selection, which is copied into selected so
        // itemIndex sees the chosen row.
        case 13:
            if (demoMode)
            {
                paused = false;
                sendCounter();
                popState();
                cursor = drawY;
            }
            // The row is mapped to a level index before popToRoot changes selection state.
            currentStage = skipRows(cursor);
            popStateIfAny();
            initMode(4);
            nextGameState = 2;
            break;

        // Pack rows are one per pack, so the row index is the pack number, and its first level
        // seeds the level list.
        case 14:
            currentStage = LevelData.rowStart(cursor);
            pushState(14);
            break;

        case 15:
            boardWidth3 = cursor;
            pushState(12);
            break;

        // pushScreen commits the popped screen first, so the confirmation is replaced by the pack
        // list rather than saved under it.
        case 16:
            popState();
            pushState(13);
            break;

        // Locked notices: pack row 4 shows 23 and other packs 22; level rows 10 and up show 25 and
        // earlier rows 24.
        case 17:
            if (gameState == 13)
            {
                if (cursor == 4)
                {
                    pushState(23);
                    break;
                }
                pushState(22);
                break;
            }
            if (gameState == 14)
            {
                if (cursor >= 10)
                {
                    pushState(25);
                    break;
                }
                pushState(24);
            }
            break;

        case 40:
            GameCanvas.startThread(gameLoop, demoUrl);
            break;

        // Returns to the main screen pushed on top of the root.
        case 41:
            popStateIfAny();
            pushState(1);
            break;

        // Actions 100 to 105 set the language, clear the stack and go to the sound question 106
        // without saving it.
        case 100:
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
            defaultStringId = selectedItem - 100;
            popStateIfAny();
            setCursor(106, 0, 0);
            break;
        }
    }

    // =========================================================
    // clampScroll: keep visible items in range
    // =========================================================
    private static void clampScroll()
    {
        // The offset moves only as far as needed, then is capped so the last page is full. With 10
        // items, 4 rows, selected 7 and offset 0, it becomes 4, and the cap min(4, 6) keeps 4,
        // showing rows 4 to 7.
        if (cursor < savedCursor)
            savedCursor = cursor;
        if (cursor >= savedCursor + lineSpacing)
            savedCursor = cursor - lineSpacing + 1;
        savedCursor = Math.min(savedCursor, Math.max(0, lineTotal - lineSpacing));
    }

    /**
     * Line height plus 6, plus 14 of padding and a 4-pixel gap; paint draws each panel rowH - 4
     * tall.
     */
    private static int measureRowHeight()
    {
        int h = lineHeight + 6;
        return h + 14 + 4;
    }

    // =========================================================
    // Rendering helpers
    // =========================================================

    /**
     * Fills a triangle with its apex at (cx, cy), one row per step.
     * A positive height grows downward, a negative one upward.
     */
    public static void drawArrow(Graphics g, int cx, int cy, int direction, int color)
    {
        // Row k is 2k + 1 pixels wide, centred on cx, and |direction| rows are drawn; direction -3
        // gives widths 1, 3 and 5 at cy, cy - 1 and cy - 2, and 0 draws nothing.
        int halfWidth = 0;
        g.setColor(color);
        for (int step = direction; step != 0; )
        {
            g.fillRect(cx - halfWidth, cy, halfWidth * 2 + 1, 1);
            halfWidth++;
            if (step > 0)
            {
                step--;
                cy++;
            }
            else
            {
                step++;
                cy--;
            }
        }
    }

    // =========================================================
    // paint(): render the menu
    // =========================================================
    public static void paintScreen(Graphics g)
    {
        // Setting painted lets update's loading step run on the next frame.
        drawing = true;
        boolean isModal = false;
        switch (gameState)
        {
        case 0:
            return;

        case 100:
            paintHud(g);
            return;

        case 103:
            fillBackground(g, 0);
            helpPanel.draw(g, screenWidth / 2, screenHeight / 2, 3);
            return;

        case 104:
            fillBackground(g, 0xffffff);
            playPanel.draw(g, screenWidth / 2, screenHeight / 2, 3);
            return;

        case 105:
            fillBackground(g, 0);
            infoPanel.draw(g, screenWidth / 2, screenHeight / 2, 3);
            return;

        case 106:
        case 110:
            fillBackground(g, 0);
            break;

        default:
            // Screens that are not full-screen images are drawn over the game (paint draws it
            // first) while it is on the stack, or over the background otherwise.
            if (isGameInStack())
            {
                isModal = true;
            }
            else
            {
                paintHud(g);
            }
            break;
        }

        int rowH = measureRowHeight();

        // Title, on a panel when the game is drawn behind
        if (headerTextId != 0)
        {
            if (isModal)
            {
                int panelW = maxLineWidth + 14;
                int panelH = rowH - 4;
                // When the game shows through, the title gets a panel as wide as the list panels.
                fillBevel(g, (screenWidth - panelW) / 2, headerHeight - 7 - 3, panelW, panelH, false, -1, 2633109);
            }
            drawText(g, defaultColor, loadCharArray(headerTextId), screenWidth / 2, headerHeight, 17);
        }
        drawArrows(g, currentLevel, 0);

        // Screens 15 and 16 have no list
        if (gameState == 15)
            return;
        if (gameState == 16)
            return;

        int visibleCount = Math.min(lineSpacing, lineTotal);
        // The visible rows are centred between listTop and listBottom; with 134, 312, rowH 40 and
        // 4 rows the first row starts at (446 - 160) / 2 = 143.
        int startY = (contentHeight + listBottom - rowH * visibleCount) / 2;

        if (lineTotal > 0)
        {
            // Draw up/down indicators
            bottomPanel.draw(g, screenWidth / 2, startY - 4, 33);
            downArrow.draw(g, screenWidth / 2, startY + rowH * visibleCount, 17);

            int panelW = maxLineWidth + 14;
            int panelX = (screenWidth - panelW) / 2;
            // resetWithIdle sets idleTicks to 500, which puts the blink value at 2.
            int blink = idleTime / 200;

            for (int row = 0; row < visibleCount; row++)
            {
                int itemIdx = (savedCursor + row) % lineTotal;
                // The selected row is filled in a different colour.
                int fillColor = itemIdx == cursor ? 15484444 : 4475588;
                fillBevel(g, panelX, startY, panelW, rowH - 4, itemIdx == cursor, blink, fillColor);

                {
                    // Level rows map back through itemIndex to get a done mark when their star
                    // was collected, and locked rows get a lock icon at the left.
                    drawText(g, defaultColor, cellNames[itemIdx], screenWidth / 2, startY + 7 + 3, 17);
                    switch (messageFlags[itemIdx])
                    {
                    case 13:
                        int level = skipRows(itemIdx);
                        if ((enemyX[(level - 1) / 14] & 1 << level - LevelData.rowStart((level - 1) / 14)) != 0)
                            cursorSprite2.draw(g, panelX + panelW - 6, startY + (rowH - 4) / 2, 10);
                        break;
                    case 17:
                        bannerSprite.draw(g, panelX + 7 + 6, startY + (rowH - 4) / 2, 6);
                        break;
                    }
                }
                startY += rowH;
            }
        }
    }

    // =========================================================
    // Reset with idle timer
    // =========================================================
    private static void resetWithIdle()
    {
        // buildMenu zeroes idleTicks, so the value 500 must be set after it.
        buildScreen();
        idleTime = 500;
    }
}

import com.nokia.mid.sound.Sound;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
  private static GameCanvas                     canvas                  ;
  private static Displayable                    display                 ;
  private static boolean                        paused                  ;
  private static char[]                         textBuffer              ;
  private static boolean                        soundOn2                ;
  private static boolean                        active                  ;
  private static int                            vmType                  ;
  private static int                            animPhase               ;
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
  private static int                            cursorPos               ;
  private static int[]                          ballTypes               ;
  private static Object[]                       hashValues              ;
  private static int                            combo3                  ;
  private static int[]                          ballAngles              ;
  private static int[]                          ballSpeeds              ;
  private static int[]                          weights                 ;
  private static int[]                          totals                  ;
  private static int                            fadeTime                ;
  private static boolean                        dropping                ;
  private static int[]                          singleIdBuffer          ;
  private static int                            ballCount               ;
  private static int[]                          colorPalette            ;
  private static int[]                          enemyIds                ;
  private static boolean                        coreLoaded              ;
  private static boolean                        loaded                  ;
  private static boolean                        soundLoaded             ;
  private static int                            activeBalls             ;
  public static int                             colorIndex              ;
  public static int                             difficulty              ;
  private static int                            animPhase2              ;
  private static int                            bonusTimer              ;
  private static Object                         font2                   ;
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
  private static int[]                          dirtyRects              ;
  private static char[][]                       cellNames               ;
  private static int[]                          messageFlags            ;
  private static int                            gameState               ;
  private static int                            cursor                  ;
  private static int                            drawX                   ;
  private static int                            drawY                   ;
  private static int                            drawMode                ;
  private static int                            headerTextId            ;
  private static int                            messageId               ;
  private static int                            maxLineWidth            ;
  private static int                            lineSpacing             ;
  private static int                            headerHeight            ;
  private static int                            contentHeight           ;
  private static int                            listBottom              ;
  private static int                            endingIndex             ;
  private static boolean                        drawing                 ;
  private static int                            focusedValue            ;
  private static int                            altValue                ;
  private static int                            lineTotal               ;
  private static int                            depth                   ;
  private static boolean                        pendingRepaint          ;
  private static int                            codeBuffer              ;
  private static String                         statusText              ;
  private static String[]                       menuTexts               ;
  private static boolean                        repositionNeeded        ;
  private static byte[]                         cellTypes               ;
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
  private static int[]                          colorPalette2           ;
  private static int[]                          spawnWeights            ;
  private static int[]                          weightThresholds        ;
  private static int[]                          spawnColumns            ;
  private static int[]                          menuIcons               ;
  private static int[]                          itemCosts               ;
  private static int                            dropInterval            ;
  private static int                            recoveryInterval        ;
  private static Object                         altImage                ;
  private static int                            score                   ;
  private static int                            shotCount               ;
  private static int                            randomOffsetX           ;
  private static int                            randomOffsetY           ;
  private static int                            levelTime               ;
  private static int                            levelCount              ;
  private static int                            gameMode                ;
  private static int                            currentStage            ;
  private static int                            previousStage           ;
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
  private static int                            aimAngle                ;
  private static int                            aimSpeed                ;
  private static int                            flags                   ;
  private static int                            nextColor               ;
  private static int                            currentColor            ;
  private static int                            cycleCount              ;
  private static int                            boardWidth              ;
  private static int                            shakeTimer              ;
  private static boolean                        aimLocked               ;
  private static boolean                        randomMode              ;
  private static boolean                        powersEnabled           ;
  private static int                            boardOffsetX            ;
  private static int                            boardOffsetY            ;
  private static int                            cellSize                ;
  private static int                            rowHeight               ;
  private static int                            columnCount             ;
  private static int                            rowCount                ;
  private static int                            ceilingRow              ;
  private static int                            ceilingY                ;
  private static int                            shotsUntilDrop          ;
  private static int                            dropShotCount           ;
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
  private static boolean                        fullRedraw              ;
  private static boolean                        hudDirty                ;
  private static boolean                        aimDirty                ;
  private static boolean                        scoreDirty              ;
  private static int                            ballOffsetX             ;
  private static int                            ballOffsetY             ;
  private static int                            ballWidth               ;
  private static int                            ballHeight              ;
  private static int[]                          colorCounts             ;
  private static int                            colorTotal              ;
  private static int                            clearedCount            ;
  private static int[]                          ballVelX                ;
  private static int[]                          ballVelY                ;
  private static int[]                          angleTable              ;
  private static int[]                          ballKinds               ;
  private static int[]                          activeFlags2            ;
  private static int[]                          effectTimers            ;
  private static int[]                          effectAges              ;
  private static int[]                          effectKinds             ;
  private static int                            phase                   ;
  private static int                            phaseCounter            ;
  private static int                            lastHitIndex            ;
  private static int[]                          dropQueue               ;
  private static int[]                          queueCopy               ;
  private static int                            dropCount               ;
  private static int                            originX                 ;
  private static int                            originY                 ;
  private static int                            endX                    ;
  private static int                            endY                    ;
  private static int                            minX                    ;
  private static int                            maxX                    ;
  private static int                            minY                    ;
  private static int                            maxY                    ;
  private static int                            bestDistance            ;
  private static int                            bestKind                ;
  private static boolean                        animating               ;
  private static int                            comboMultiplier         ;
  private static int                            hintCount               ;
  private static int                            countRegular            ;
  private static int                            bonusLevel              ;
  private static int[]                          pendingRows             ;
  private static int[]                          cursorCells             ;
  private static int[]                          markerKinds             ;
  private static Sprite                         boardCursor             ;
  private static Sprite                         boardSprite             ;
  private static Sprite                         aimSprite               ;
  private static Sprite                         bonusPanel              ;
  private static Sprite[]                       bullets                 ;
  private static Sprite[]                       enemies                 ;
  private static Sprite[]                       bubbleViews             ;
  private static Sprite[]                       bullets2                ;
  private static Sprite[]                       effectPool              ;
  private static Sprite                         ghost                   ;
  private static Sprite                         aimer                   ;
  private static Sprite                         player                  ;
  private static Sprite                         cursorSprite            ;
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
  private static Hashtable                      soundCache              ;
  private static Font                           smallFont               ;
  private static String[]                       debugLog                ;
  private static int                            currentState            ;
  private static GameCanvas                     gameCanvas              ;
  private static int                            nextState               ;
  private static int                            nextGameState           ;
  private static int                            stateTimer              ;
  private static boolean                        canPaint                ;
  private static GameMidlet                     gameLoop                ;
  private static boolean                        loading                 ;
  private static boolean                        screenReady             ;
  private static Display                        display2                ;
  private static Displayable                    nextScreen              ;
  private static int                            screenHeight            ;
  private static int                            screenWidth             ;
  private static Image                          backBuffer              ;
  private static long                           lastFrameTime           ;
  private static long                           frameStartTime          ;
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
  private static int                            timeElapsed             ;
  private static int                            bonusValue              ;
  private static int                            shotsUsed               ;
  private static String                         exitMessage             ;
  private static String                         demoUrl                 ;
  private static char[]                         hintText                ;
  private static int                            languageCode            ;
  private static int                            langIndex               ;
  private static int                            defaultLanguage         ;
  private static int                            upSellTarget            ;
  private static boolean                        bonusActive             ;
  private static boolean                        endingFlag              ;
  private static boolean                        skipFrame               ;
  private static boolean                        hasSound                ;
  private static boolean                        doubleBuffer            ;
  private static int                            canvasVariance          ;
  private static String                         version                 ;
  private static int                            keyState2               ;
  private static int                            keyStatePrev            ;
  private static Command                        leftCommand             ;
  private static Command                        rightCommand            ;
  private static int                            leftSlot                ;
  private static int                            rightSlot               ;
  private static int                            leftCmdPriority         ;
  private static int                            rightCmdPriority        ;
  public static boolean                         ignoreNotify            ;
  private static int                            leftKeyCode             ;
  private static int                            rightKeyCode            ;
  public static int                             backKeyCode             ;
  private static long                           frameInterval           ;
  private static int                            dotIndex                ;
  private static int                            colorCycle              ;
  private static boolean                        multiLang               ;
  private static int                            defaultStringId         ;
  private static int                            animFrame               ;
  private static int                            ackCounter              ;
  private static int                            ackLimit                ;
  public static boolean                         rendering               ;
  private static int                            menuHeight              ;
  private static int                            menuTop                 ;
  private static int                            dirtyCount              ;
  private static int[]                          dirtyRects2             ;
  private static boolean[]                      cleanFlags              ;
  private static boolean[]                      dirtyFlags              ;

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
    dirtyRects = new int[5];
    gameState = 0;
    drawX = 0;
    statusText = "";
    menuTexts = new String[] { "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL", "PORTUGUÊS" };
    int[] languageOrder = { 0, 1, 2, 3, 4, 5 };
    repositionNeeded = false;
    cellTypes = new byte[520];
    cellFlags = new short[520];
    numberBuffer = new char[12];
    initStaticData();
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
    dropInterval = 325;
    recoveryInterval = 25;
    idleTimer = -1;
    colorCounts = new int[6];
    ballVelX = new int[20];
    ballVelY = new int[20];
    angleTable = new int[20];
    ballKinds = new int[20];
    activeFlags2 = new int[20];
    effectTimers = new int[5];
    effectAges = new int[5];
    effectKinds = new int[5];
    dropQueue = new int[10];
    queueCopy = new int[10];
    pendingRows = new int[3];
    cursorCells = new int[30];
    markerKinds = new int[15];
    boardCursor = new Sprite();
    boardSprite = new Sprite();
    aimSprite = new Sprite();
    bonusPanel = new Sprite();
    bullets = new Sprite[80];
    enemies = new Sprite[20];
    bubbleViews = new Sprite[30];
    bullets2 = new Sprite[15];
    effectPool = new Sprite[5];
    ghost = new Sprite();
    aimer = new Sprite();
    player = new Sprite();
    cursorSprite = new Sprite();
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
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    debugLog = null;
    String[] stateNames = { "NONE", "MENU", "GAME", "EXIT" };
    nextState = 0;
    nextGameState = 0;
    canPaint = true;
    screenReady = false;
    backBuffer = null;
    demoMode = false;
    demoType = 0;
    timeElapsed = 0;
    exitMessage = "";
    demoUrl = "";
    langIndex = 0;
    defaultLanguage = 1;
    upSellTarget = 2;
    bonusActive = true;
    endingFlag = true;
    skipFrame = true;
    hasSound = false;
    doubleBuffer = false;
    ignoreNotify = false;
    frameInterval = 33L;
    colorCycle = 0;
    ackCounter = 0;
    rendering = false;
    dirtyRects2 = new int[120];
    cleanFlags = new boolean[520];
    dirtyFlags = new boolean[520];
  }

  public GameMidlet() {
    try {
      gameLoop = this;
      gameCanvas = new GameCanvas();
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

  private static void setScreen(Displayable d) {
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

        previousStage = currentStage;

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
        if (i != colorIndex || 0 != difficulty) {

          if (i != colorIndex) {

            colorIndex = i;
          }

          difficulty = 0;
          loadGameData();
        }

        traceLabel = "5";

        levelComplete = false;
        fullRedraw = true;
        keyState2 = 0;
        traceLabel = "6";
        dropShotCount = 0;
        score = 0;
        shotCount = 0;
        traceLabel = "7";
        randomOffsetX = randomInt(3000);
        randomOffsetY = randomInt(3000);
        randomMode = (flags & 1) != 0;
        powersEnabled = (flags & 4) != 0;
        baseScore = 0;
        bonusEnabled = false;
        continueCount = 0;
        clearedCount = 0;
        cycleCount = 0;
        dropCount = 0;
        aimDirection = -1;
        boardWidth = 0;
        traceLabel = "7";
        aimSprite.reset();
        traceLabel = "8";
        bonusPanel.reset();
        traceLabel = "9";
        hud.reset();
        traceLabel = "10";
        ball.setAnimation(111, 111);
        traceLabel = "11";
        ballWidth = ball.width;
        ballHeight = ball.getHeight();
        traceLabel = "12";
        player.setAnimation(99, 99);
        traceLabel = "13";
        player.x = 0;
        player.y = clipHeight;
        cursorSprite.setAnimation(283, 283);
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

        boardSprite.y = bonusPanel.y = clipHeight - 28 - 4;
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

}

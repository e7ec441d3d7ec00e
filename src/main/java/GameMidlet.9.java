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
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMidlet extends MIDlet implements Runnable {
    private static GameCanvas canvas;
    private static boolean started;
    private static int frameCounter;
    private static int menuIndex;
    private static int menuCount;
    private static boolean menuDirty;
    private static int scrollOffset;
    private static int scrollMax;
    private static boolean ballLaunched;
    private static boolean canContinue;
    private static int bonus2;
    private static int cursorY2;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] levelScores;
    static byte[] levelData;
    static Widget[] widgets;
    static short[][][] frameTable;
    static short[][][] frameOffsets;
    private static int currentLevel;
    private static int[] slotValues;
    private static boolean coreLoaded;
    private static boolean loaded;
    public static int colorIndex;
    public static int stageIndex;
    private static Widget hudSprite;
    private static Widget bottomPanel;
    private static Widget downArrow;
    private static Widget bannerSprite;
    private static Widget cursorSprite2;
    private static int textLineCount;
    private static char[][] cellNames;
    private static int[] messageFlags;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textScroll;
    private static int textStart;
    private static int textEnd;
    private static Random random;
    private static Font font;
    private static int buttonHeight;
    private static int gameTime;
    private static int animTimer;
    private static int gamePhase;
    public static boolean gameActive;
    private static int powerFlags;
    private static int sideSpacing;
    private static boolean attachmentsVisible;
    private static int blinkUntil;
    private static int menuX;
    private static int clipHeight;
    private static boolean exitRequested;
    private static int handlePointerDrag;
    private static int lastPointerY;
    private static int barOffset;
    private static int barHeight;
    /**
     * Number of balls in play. It bounds every loop over balls and ballStates in renderWorld, and
     * each ball owns four ballTrails entries.
     */
    private static int actDone;
    private static int[] ballStates;
    private static int gameMode;
    private static int countRegular;
    private static int bonusLevel;
    private static int[] cursorCells;
    private static Sprite paddleOverlay;
    private static Sprite attachmentRight;
    private static Sprite paddleSprite;
    private static Sprite attachmentLeft;
    /**
     * Four trail sprites per ball, stored contiguously: ball i uses indices (i << 2) to (i << 2) +
     * 3.
     */
    private static Sprite[] ballTrails;
    private static Sprite[] balls;
    private static Sprite[] blocks;
    private static Sprite[] particles;
    private static Sprite[] effects;
    private static Sprite sideLeft;
    private static Sprite sideRight;
    private static Sprite borderSprite;
    private static Sprite aimDot;
    private static int lastItem;
    private static boolean leftFlag;
    private static boolean finalWave;
    private static Sound currentSound;
    private static Font debugFont;
    private static String[] debugLines;
    private static int debugLineIndex;
    private static GameCanvas canvas2;
    private static int nextState;
    private static int screenStep;
    private static boolean canPaint;
    private static GameMidlet gameLoop;
    private static Display display2;
    private static Displayable nextScreen;
    private static int screenHeight;
    private static int screenWidth;
    private static long lastFrameTime;
    /**
     * The thread allowed to run runGameLoop. Clearing it or replacing it makes the running loop
     * exit at its next check.
     */
    private static Thread gameThread;
    /**
     * The thread currently inside runGameLoop, or null when none is. It lets a newly started
     * thread wait for the previous one to leave.
     */
    private static Thread runningThread;
    private static boolean demoMode;
    private static int demoType;
    private static int demoTimeLimit;
    private static int bonusValue;
    private static String exitMessage;
    private static String demoUrl;
    private static char[] hintText;
    private static int languageCode;
    private static int upSellTarget;
    private static boolean bonusActive;
    private static boolean hasSound;
    private static boolean doubleBuffer;
    private static int canvasVariance;
    private static String version;
    private static int keyState;
    private static int keyStatePrev;
    private static Command leftCommand;
    private static Command rightCommand;
    public static boolean ignoreNotify;
    private static int leftKeyCode;
    private static int rightKeyCode;
    public static int backKeyCode;
    private static long frameInterval;
    private static boolean multiLang;
    private static int defaultStringId;
    private static int ackLimit;
    private static int menuWidth;
    private static int menuTop;

    // Mode 14 centres a single side sprite; otherwise two are spread around the centre.
    private static void positionSides(int centerX) {
        // Worked example: with sideSpacing 40 and centerX 60, the left sprite goes to x 42 and the
        // right sprite to x 78.
        if (gameMode == 14) {
            sideLeft.x = centerX;
        } else {
            sideLeft.x = (centerX - sideSpacing / 2) + 2;
            sideRight.x = (centerX + sideSpacing / 2) - 2;
        }
    }

    /**
     * Draws back to front: aim guides, blocks, border, effects, particles, then paddle, trails and
     * balls. p2 is forwarded to every Sprite.draw call, and when p2 is set no aim guide is drawn.
     */
    private static void renderWorld(Graphics graphics, boolean p2) {
        if (gamePhase > 4) {
            for (int i = 0; i < actDone; i++) {
                // A guide is drawn only for a ball whose ballStates entry is 0, and only in mode 3
                // or while bit 8 of powerFlags is set.
                if (ballStates[i] == 0 && (gameMode == 3 || (powerFlags & 8) != 0) && !p2) {
                    // Dotted guide line drawn from the ball along its angle
                    int j = Uninit(screenWidth * screenWidth + screenHeight * screenHeight);
                    int k = computeAngle(5, i);
                    int i1 = balls[i].x;
                    int j1 = balls[i].y;
                    // fixedSin of k + 90 supplies the horizontal component and fixedSin of k the
                    // vertical one, for the same angle.
                    int k1 = fixedSin(k + 90);
                    int l1 = fixedSin(k);
                    // k2 cycles from 1 to 500 with gameTime, so the dots creep along the line and
                    // wrap every 500 time units.
                    int k2 = gameTime % 500 + 1;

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
        // The reveal line is animTimer / 40 in units of four pixels. For example, at animTimer 400
        // it is 10, and it separates blocks with y below 40 from those at 40 and above.
        if (gamePhase == 1) {
            for (int l = 0; l < 30; l++) {
                // In phase 1, only the blocks at or below the reveal line are drawn, and they are
                // drawn as the plain image 288 rather than as their sprites.
                if (blocks[l].isActive() && blocks[l].y / 4 >= animTimer / 40) {
                    Sprite.drawImage(graphics, 288, blocks[l].x, blocks[l].y, 0);
                }
            }
        } else if (gamePhase == 2) {
            for (int i1 = 0; i1 < 30; i1++) {
                if (blocks[i1].isActive()) {
                    // In phase 2, blocks above the reveal line are drawn as real sprites while
                    // those below still show image 288, so the field appears to fill in from the
                    // top as animTimer grows.
                    if (blocks[i1].y / 4 < animTimer / 40) {
                        blocks[i1].draw(graphics, p2, !p2);
                    } else {
                        Sprite.drawImage(graphics, 288, blocks[i1].x, blocks[i1].y, 0);
                    }
                }
            }
        } else {
            for (int j1 = 0; j1 < 30; j1++) {
                blocks[j1].draw(graphics, p2, !p2);
            }
        }
        borderSprite.draw(graphics, p2, true);
        for (int k = 0; k < 5; k++) {
            effects[k].draw(graphics, p2, !p2);
        }
        for (int l = 0; l < 15; l++) {
            particles[l].draw(graphics, p2, !p2);
        }
        // The paddle, its extras and the balls appear only from phase 3 onward.
        if (gamePhase >= 3) {
            // While blinkUntil is ahead of gameTime, the paddle group is shown only when the
            // remaining time mod 2000 is below 200, so it flashes. Once blinkUntil has passed, it
            // is always shown.
            if (blinkUntil <= gameTime || (blinkUntil - gameTime) % 2000 < 200) {
                paddleSprite.draw(graphics, p2, !p2);
                paddleOverlay.draw(graphics, p2, !p2);
                // Mode 2 draws both side sprites and mode 14 only the left one, matching how
                // positionSides places them.
                if (gameMode == 2 || gameMode == 14) {
                    sideLeft.draw(graphics, p2, !p2);
                }
                if (gameMode == 2) {
                    sideRight.draw(graphics, p2, !p2);
                }
                if (attachmentsVisible) {
                    attachmentLeft.draw(graphics, p2, !p2);
                    attachmentRight.draw(graphics, p2, !p2);
                }
            }
            for (int i1 = 0; i1 < actDone; i1++) {
                for (int l1 = 0; l1 < 4; l1++) {
                    ballTrails[(i1 << 2) + l1].draw(graphics, p2, !p2);
                }
                // In phase 8, a ball whose state is -1 is hidden during alternate 500-unit spans
                // of animTimer, so it flashes. Its trail is still drawn.
                if (gamePhase == 8 && (animTimer / 500) % 2 == 0 && balls[i1].state == -1) {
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
        int y = borderSprite.y;
        markDirty(4, y + borderSprite.offsetY, 100, borderSprite.getHeight());
        int barY = y + barOffset;
        markDirty(0, barY, 4, barHeight);
        markDirty(100, barY, 4, barHeight);
        // Stores the y 18 pixels below the bar top in handlePointerDrag and the bar height in
        // lastPointerY for later use.
        handlePointerDrag = barY + 18;
        lastPointerY = barHeight;
    }

    private static int getItemSlot(int idx) {
        Sprite t = blocks[idx];
        // Inactive blocks and blocks of type 107 have no slot and give -1. Any other block gives
        // its cursorCells entry.
        if (!t.isActive() || t.type == 107) {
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
        return (bonusLevel * 100) / countRegular;
    }

    private static void startLevelTransition() {
        setScreen(45);
        // screenStep is set after setScreen returns, so it is 1 whatever setScreen left in it.
        screenStep = 1;
    }

    private static Sound createSound(int resourceId) {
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

    private static void stopSound() {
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
    private static void debugLog(String s1, boolean flag) {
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
            exitMessage = null;
        }
        prop = getTrimmedProperty(gameLoop, "Glu-No-Settings");
        hasSound = parseBoolean(prop);
        prop = getTrimmedProperty(gameLoop, "Glu-Use-Double-Buffer");
        doubleBuffer = parseBoolean(prop);
        doubleBuffer = false;
        bonusActive = parseBoolean(getTrimmedProperty(gameLoop, "Glu-Cheats-Enable"));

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
                recordName = slotName(0);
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
                advanceState();
                configureState();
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
                        menuWidth = 104;
                        menuTop = clipHeight;
                        lastItem = 5 - buttonHeight / 2;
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
                    canvas2.repaint();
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

}

/*
 * Builds the menu and dialog screens of a MIDlet game, all through one shared set of static
 * fields. buildScreen resets the per-screen flags and switches on gameState. Each case either
 * appends text lines, each paired with an action code, or sets up a titled dialog. It then
 * measures those lines and the header to get the list width, header height and how many rows fit,
 * before clamping the scroll and choosing the soft keys. restorePendingState moves a saved state
 * held in drawX, drawY and drawMode back into gameState and cursor. skipRows walks the level rows
 * of the current block of 14, passing over rows whose code type is 1.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
    private static GameCanvas canvas;
    private static boolean paused;
    private static int animTick;
    private static int levelCodeB;
    private static int levelCodeC;
    private static int cursorY;
    private static int frameCount;
    private static int buttonWidth;
    private static int lives2;
    private static boolean finished;
    private static int combo2;
    private static boolean ballLaunched;
    private static int lives3;
    private static int[] enemyY;
    private static byte[][] packedChunks;
    static int[] columnWidths;
    static short[] extraTable;
    private static byte[] levelData;
    private static int fadeTime;
    public static int colorIndex;
    private static Sprite2 playPanel;
    private static Sprite2 infoPanel;
    private static Sprite2 helpPanel;
    private static Sprite2 hudSprite;
    private static Sprite2 bottomPanel;
    private static Sprite2 downArrow;
    private static Sprite2 bannerSprite;
    private static int fontSize;
    /**
     * Text of each appended line; buildScreen measures the first lineTotal entries to size the
     * list width.
     */
    private static char[][] cellNames;
    /**
     * Screen code read by buildScreen's switch; each listed code picks a layout, and any other
     * code falls to the default and builds an empty list with the default soft keys.
     */
    private static int gameState;
    /**
     * Index of the selected line; level screens 13 and 14 move it to the last open entry unless
     * isLevelCapped() returns true.
     */
    private static int cursor;
    /**
     * Pending state to return to, with drawY as its cursor and drawMode as its mode; zero means
     * nothing is pending.
     */
    private static int drawX;
    private static int drawY;
    private static int drawMode;
    /**
     * Text id of the list header; 0 means no header, so no header width is measured and none is
     * loaded.
     */
    private static int headerTextId;
    private static int maxLineWidth;
    /**
     * Despite its name, this holds the number of rows that fit between contentHeight and
     * listBottom, as computed at the end of buildScreen.
     */
    private static int lineSpacing;
    private static int headerHeight;
    private static int contentHeight;
    private static int listBottom;
    private static int savedDrawMode;
    private static int idleTime;
    private static boolean drawing;
    private static int focusedValue;
    private static int altValue;
    /**
     * Count of lines appended for the current screen; case 14 reads it just before appendLine as
     * the index the next line will take.
     */
    private static int lineTotal;
    private static boolean pendingRepaint;
    private static int codeBuffer;
    private static String statusText;
    private static String[] menuTexts;
    private static boolean repositionNeeded;
    private static int columnIndex;
    private static char[] footerText;
    private static int lineHeight;
    private static int[] itemCosts;
    private static int boardWidth3;
    private static int gameMode;
    private static int currentStage;
    private static boolean exitRequested;
    private static boolean leftFlag;
    private static boolean finalWave;
    private static int screenHeight;
    private static boolean demoMode;
    private static int demoType;
    private static char[] buttonLabelA;
    private static char[] buttonLabelB;
    private static char[] chosenText;
    private static char[] okText;
    private static char[] cancelText;
    private static int demoTimeLimit;
    private static int bonusValue;
    private static String exitMessage;
    private static char[] hintText;
    private static boolean endingFlag;
    private static boolean hasSound;
    private static String version;
    private static int ackCounter;
    private static int ackLimit;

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
                    // when demoType is 1 and 42 for any other type.
                    appendMessage(1644102026, demoType == 1 ? 1107 : 42);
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
                if (!demoMode) {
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
                appendString("Super Breakout");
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
                int endRow = rowStartIndex((firstRow - 1) / 14 + 1);
                int row = firstRow;
                while (row < endRow) {
                    int type = codeTypeOf(row);
                    columnIndex = 0;
                    switch (type) {
                        case 0: {
                            appendChars(loadCharArray(1644101926));
                            appendChar(' ');
                            // Type 0 rows are numbered by countUnlockedCodes(row) plus one, so a
                            // row with no unlocked codes before it shows 1.
                            int n = countUnlockedCodes(row) + 1;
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
                    setupDialog(cancelText, okText, 2);
                } else {
                    if (fontSize == 1) {
                        focusedValue = 13;
                    } else {
                        focusedValue = 9;
                    }
                    String limitText = Integer.toString(ackCounter);
                    setupDialog(null, formatMessage(String.valueOf(null), new String[] {limitText}).toCharArray(), 2);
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
                    focusedValue = -3;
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
                // queued and flushed, then the two panels are loaded before finishLoading.
                // System.gc() afterwards asks the VM to reclaim what was released.
                unloadResource(788857286);
                queueLoad(621281689);
                queueLoad(621281692);
                flushQueue();
                playPanel = loadLevel(570491291);
                infoPanel = loadLevel(570491290);
                finishLoading();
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
            savedDrawMode = drawMode;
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
        int first = rowStartIndex((currentStage - 1) / 14);
        int index = first;
        while (rows > 0) {
            index++;
            while (codeTypeOf(index) == 1) {
                index++;
            }
            rows--;
        }
        return index;
    }
}

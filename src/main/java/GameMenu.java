/*
 * Runs a stack-based menu: each numbered screen is rebuilt by buildMenu into the parallel
 * labels/actions arrays or into a Dialog, update turns this frame's key bits into an action code,
 * and paint draws the title, the scrolled rows and their icons. Screen changes are deferred:
 * pushScreen, popScreen and setScreen only fill the pending fields, and the next update commits
 * them through applyPending and then calls buildMenu. Actions above 1000 push screen (action -
 * 1000), and smaller codes run handlers that start games, toggle settings or change language. All
 * state is static and shared, so the layout fields read by paint are valid only after buildMenu
 * has run for the current screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMenu
{
    // =========================================================
    // Navigation stacks (save/restore screen, selection and scroll)
    // =========================================================
    private static final int STACK = 5;

    /**
     * The three stacks are parallel: entry i holds one saved screen's id, selection and scroll.
     * stackDepth counts the valid entries and is also the next free slot, so pushScreen can nest
     * at most STACK levels.
     */
    public static int[] screenStack = new int[STACK];
    public static int[] selectionStack = new int[STACK];
    public static int[] scrollStack = new int[STACK];
    public static int stackDepth;

    // =========================================================
    // Menu item storage
    // Each item has a label (char array) and an action ID
    // =========================================================
    private static final int MAX_ITEMS = 13;

    /**
     * Row i of labels is item i's null-terminated text, and actions[i] is the code update runs
     * when that row is chosen; itemCount is the number of rows filled since buildMenu reset it to
     * 0.
     */
    public static char[][] labels;
    public static int[] actions;
    public static int itemCount;

    // Navigation state
    public static int screen;
    public static int selected;          // index of currently selected item
    /**
     * A pendingScreen of 0 means nothing is queued, because applyPending treats 0 as empty, so
     * screen 0 can never be queued.
     */
    public static int pendingScreen;     // screen queued for next update
    public static int pendingSelected;
    public static int pendingScroll;
    public static boolean navigable;     // left/right arrow navigation enabled
    /**
     * -1 means cheat entry is off; buildMenu sets -1 on screen 1, and the key tested first in
     * update's screen 1 branch arms it at 0.
     */
    public static int digitBuffer;       // cheat code digit entry

    // Layout
    public static int visibleRows;
    /**
     * Widest label or title plus padding, in pixels; paint makes every panel contentWidth + 14
     * wide.
     */
    public static int contentWidth;
    public static int titleId;
    /**
     * titleY, listTop and listBottom are recomputed by every buildMenu from the screen height,
     * font and arrow images.
     */
    public static int titleY;
    public static int listTop;
    public static int listBottom;
    /**
     * Index of the first visible row; clampScroll keeps it between 0 and itemCount - visibleRows
     * and keeps selected on screen.
     */
    public static int scrollOffset;
    /**
     * Time since the last rebuild or cursor move; it drives the splash timeouts in update and the
     * blink phase in paint.
     */
    public static int idleTicks;
    /**
     * Set by paint and cleared by buildMenu, so update's screen 100 branch waits until the loading
     * screen has been drawn once.
     */
    public static boolean painted;

    // Actions for back and confirm when no list item applies
    public static int defaultScreen;
    public static int nextScreen;

    // Trial only: 1 when started from the level list, 2 from the mode list
    private static int mode;

    public static boolean modal = false;

    // =========================================================
    // Language names
    // =========================================================
    public static String[] languageNames =
    {
        "ENGLISH",
        "FRAN\u00c7AIS",
        "DEUTSCH",
        "ITALIANO",
        "ESPA\u00d1OL"
    };

    /**
     * Only its length is read, to wrap Engine.language when action 110 cycles left or right.
     */
    public static final int[] languageIndices = { 0, 1, 2, 3, 4 };

    // =========================================================
    // Initialize menu arrays (call once)
    // =========================================================
    static
    {
        int[] reservedTextIds = { 1644101965, 1644101966, 1644101967, 1644101968 };
        // Storage is allocated once here; buildMenu refills rows in place and never reallocates
        // them.
        labels = new char[MAX_ITEMS][30];
        actions = new int[MAX_ITEMS];
    }

    // =========================================================
    // Helper: store one menu item
    // =========================================================
    private static void storeItem(char[] text, int len, char[] suffix, int action)
    {
        // Copies text into the next free row and records its action; len -1 means measure the text
        // with TextBuilder.length, and every caller passes -1. With a suffix the row becomes the
        // text, four spaces and the suffix in angle brackets, so "ABC" with "X" gives "ABC    < X
        // >".
        if (len == -1)
            len = TextBuilder.length(text);
        char[] dest = labels[itemCount];
        System.arraycopy(text, 0, dest, 0, len);
        dest[len] = '\0';
        if (suffix != null)
        {
            int suffixLen = TextBuilder.length(suffix);
            for (int i = 0; i < 4; i++)
                dest[len++] = ' ';
            dest[len++] = '<';
            dest[len++] = ' ';
            System.arraycopy(suffix, 0, dest, len, suffixLen);
            len += suffixLen;
            dest[len++] = ' ';
            dest[len++] = '>';
            dest[len] = '\0';
        }
        // itemCount advances only after the row is written, so a label and its action always share
        // one index.
        actions[itemCount++] = action;
    }

    /**
     * Adds an item whose label is the localized text for id.
     */
    private static void addItemById(int id, int action)
    {
        storeItem(TextStore.get(id), -1, null, action);
    }

    /**
     * Adds an item whose label shows the localized text for id followed by suffix in angle
     * brackets.
     */
    private static void addItemByIdWithText(int id, char[] suffix, int action)
    {
        storeItem(TextStore.get(id), -1, suffix, action);
    }

    /**
     * Adds an item from a label that is already built, such as TextBuilder.buffer, which storeItem
     * copies.
     */
    private static void addItem(char[] text, int action)
    {
        storeItem(text, -1, null, action);
    }

    // =========================================================
    // Navigation: Push / Pop / GoTo
    // =========================================================
    public static void pushScreen(int screenId)
    {
        // Commits any screen queued earlier this frame before saving; otherwise the stack would
        // record the old screen and the queued one would be overwritten. Action 16 depends on
        // this: popScreen queues the previous screen and pushScreen then saves that one, not the
        // dialog.
        applyPending();
        screenStack[stackDepth] = screen;
        selectionStack[stackDepth] = selected;
        scrollStack[stackDepth] = scrollOffset;
        stackDepth++;
        // The new screen starts at selection 0 and scroll 0, and it becomes current only on the
        // next applyPending.
        setScreen(screenId);
    }

    /**
     * True if screen 3 is current, queued or saved anywhere in the stack; paint uses this to draw
     * the game behind the menu instead of the background.
     */
    public static boolean isGameInStack()
    {
        if (screen == 3 || pendingScreen == 3)
            return true;
        for (int i = 0; i < stackDepth; i++)
            if (screenStack[i] == 3)
                return true;
        return false;
    }

    /**
     * Cuts the stack to its bottom entry and pops it, so the screen saved at index 0 is queued
     * with its own selection and scroll; with an empty stack nothing happens.
     */
    private static void popToRoot()
    {
        if (stackDepth > 0)
        {
            stackDepth = 1;
            popScreen();
        }
    }

    /**
     * Removes depth entries in all and restores the last one removed; with stackDepth 3 and depth
     * 2, stackDepth becomes 2 and popScreen restores entry 1. stackDepth must be at least depth.
     */
    private static void popMany(int depth)
    {
        stackDepth -= depth - 1;
        popScreen();
    }

    /**
     * Requires stackDepth > 0; it queues the top entry's screen, selection and scroll.
     */
    private static void popScreen()
    {
        applyPending();
        stackDepth--;
        setPending(screenStack[stackDepth], selectionStack[stackDepth], scrollStack[stackDepth]);
    }

    /**
     * Replaces the current screen without saving it on the stack.
     */
    public static void setScreen(int screenId)
    {
        setPending(screenId, 0, 0);
    }

    private static void setPending(int screenId, int selectedIdx, int scroll)
    {
        pendingScreen = screenId;
        pendingSelected = selectedIdx;
        pendingScroll = scroll;
    }

    // =========================================================
    // buildMenu(): populate menu items for the current screen
    // =========================================================
    public static void buildMenu()
    {
        // Handed to Engine.setSoftkeys once layout is done; list screens keep 3, and dialogs and
        // special screens choose 2, 1 or 0.
        int keepBackground = 3;

        // Every rebuild hides the dialog, requests a full redraw, clears painted, empties the list
        // and restarts the idle timer before the chosen screen fills things in again.
        Dialog.visible = false;
        Game.redrawAll = true;
        painted = false;
        itemCount = 0;
        idleTicks = 0;
        titleId = 0;
        navigable = false;
        defaultScreen = nextScreen = 1;

        // Screens that compose text in TextBuilder.buffer start from an empty buffer.
        TextBuilder.clear();

        switch (screen)
        {
        case 1:
        {
            digitBuffer = -1;
            titleId = 1644101899;
            if (Engine.trial)
                addItem(Engine.buyTitle, 1000 + (Engine.linkUrl.equals("") ? 41 : 40));
            // With a save the play item pushes the choice screen 10, otherwise it pushes the pack
            // list 13 directly.
            if (Progress.hasSave)
                addItemById(1644101902, 1010);
            else
                addItemById(1644101902, 1013);
            if (Progress.modesUnlocked())
                addItemById(1644101915, 1011);
            if (!Engine.optionsHidden)
                addItemById(1644101903, 1004);
            addItemById(1644101904, 1017);
            // With an empty URL the link item pushes notice screen 102; otherwise action -3 opens
            // linkUrl directly.
            if (Engine.linkLabel != null)
            {
                if (Engine.linkUrl.equals(""))
                    addItem(Engine.linkLabel, 1102);
                else
                    addItem(Engine.linkLabel, -3);
            }
            addItemById(1644101905, 1);
            break;
        }
        case 2:
        {
            // Confirming runs action 2, which calls Engine.setState(3); back keeps action 1 and
            // pops.
            Dialog.show(TextStore.get(1644101905), TextStore.get(1644101937), 2);
            nextScreen = 2;
            break;
        }
        case 3:
        {
            // Action 6 pops this screen and resumes the game, and defaultScreen 6 makes the back
            // key do the same.
            titleId = 1644101906;
            addItemById(1644101907, 6);
            if (!Engine.optionsHidden)
                addItemById(1644101903, 1009);
            addItemById(1644101904, 1017);
            addItemById(1644101899, 1005);
            defaultScreen = 6;
            break;
        }
        case 4:
        case 9:
        {
            // Screens 4 and 9 share the sound and vibration rows; navigable lets left and right
            // run a row's action too, with direction set.
            titleId = 1644101903;
            navigable = true;
            // The suffix shows the current state, picked from two texts by Sound.enabled.
            addItemByIdWithText(1644101909, TextStore.get(Sound.enabled ? 1644101897 : 1644101898), 7);
            if (!Engine.noVibration)
                addItemByIdWithText(1644101910, TextStore.get(Sound.vibration ? 1644101897 : 1644101898), 8);
            // Only screen 4 gets the row that pushes screen 6 and, when selectable, the language
            // row.
            if (screen == 4)
            {
                addItemById(1644101911, 1006);
                if (Engine.languageSelectable)
                {
                    // The row shows the current language name between arrows, so Engine.language
                    // must stay within 0..4; left, right or confirm on it runs action 110.
                    char[] langName = (new StringBuffer()).
                        append("< ").
                        append(languageNames[Engine.language]).
                        append(" >").
                        toString().
                        toCharArray();
                    addItem(langName, 110);
                }
            }
            navigable = true;
            break;
        }
        case 5:
        {
            Dialog.show(TextStore.get(1644101912), TextStore.get(1644101938), 2);
            // Confirming runs action 3, which ends the game and pops two levels.
            nextScreen = 3;
            break;
        }
        case 6:
        {
            Dialog.show(TextStore.get(1644101911), TextStore.get(1644101940), 2);
            // Confirming runs action 5, which resets progress.
            nextScreen = 5;
            break;
        }
        case 7:
        {
            // Confirm and back both keep action 1 and pop back.
            Dialog.show(TextStore.get(1644101895), TextStore.get(1644101941), 1);
            break;
        }
        case 8:
        {
            // The about text is assembled in TextBuilder.buffer, one part per line, with
            // Engine.version after its label.
            TextBuilder.appendString("Super Breakout");
            TextBuilder.appendChar('\n');
            TextBuilder.appendText(1644101969);
            TextBuilder.appendChar(' ');
            TextBuilder.appendString(Engine.version);
            TextBuilder.appendChar('\n');
            TextBuilder.appendText(1644101970);
            Dialog.show(TextStore.get(1644101913), TextBuilder.buffer, 0);
            keepBackground = 2;
            break;
        }
        case 10:
        {
            titleId = 1644101902;
            // In trial builds the first item pushes notice 42 instead of resuming, and the second
            // runs 16 directly instead of pushing confirmation screen 21.
            addItemById(1644101900, Engine.trial ? 1042 : 4);
            addItemById(1644101901, Engine.trial ? 16 : 1021);
            break;
        }
        case 11:
        {
            titleId = 1644101915;
            // Records that the trial player came through the mode list; screen 43 then confirms
            // into action 9.
            if (Engine.trial)
                mode = 2;
            // Action 15 stores the selected row as Game.mode and pushes 12; in trial only the
            // first mode is open.
            addItemById(1644101916, 15);
            addItemById(1644101917, Engine.trial ? 1042 : 15);
            addItemById(1644101918, Engine.trial ? 1042 : 15);
            break;
        }
        case 12:
        {
            titleId = 1644101915;
            // Actions 9 to 12 start Game.start(0) to Game.start(3); in trial the first pushes the
            // plays-left dialog 43 and the rest push 42.
            addItemById(1644101919, Engine.trial ? 1043 : 9);
            addItemById(1644101920, Engine.trial ? 1042 : 10);
            addItemById(1644101921, Engine.trial ? 1042 : 11);
            addItemById(1644101922, Engine.trial ? 1042 : 12);
            break;
        }
        case 13:
        {
            titleId = 1644101923;
            // One row per pack, labeled with a text and the number 1 to 5; unlocked rows run 14
            // (open its level list) and locked rows run 17 (notice). The selection ends on the
            // last unlocked pack unless everything is unlocked.
            for (int uiIndex = 0; uiIndex < 5; uiIndex++)
            {
                TextBuilder.clear();
                TextBuilder.appendText(1644101925);
                TextBuilder.appendChar(' ');
                TextBuilder.appendNumber(uiIndex + 1);
                if (Progress.isPackUnlocked(uiIndex))
                {
                    addItem(TextBuilder.buffer, 14);
                    if (!Progress.isAllUnlocked())
                        selected = uiIndex;
                }
                else
                {
                    addItem(TextBuilder.buffer, 17);
                }
            }
            break;
        }
        case 14:
        {
            // Records that the trial player came through the level list; screen 43 then confirms
            // into action 13.
            if (Engine.trial)
                mode = 1;
            titleId = 1644101924;
            // Rows run from Game.level, which action 14 set to the pack's first level, up to the
            // next pack's first level. Levels of type 1 get no row, so row numbers and level
            // offsets differ, and itemIndex maps them back.
            int firstLevel = Game.level;
            int packIndex = Levels.packOf(firstLevel);
            int lastLevel = Levels.firstLevel(packIndex + 1);
            for (int levelIdx = firstLevel; levelIdx < lastLevel; levelIdx++)
            {
                int layer = Levels.typeOf(levelIdx);
                TextBuilder.clear();
                switch (layer)
                {
                case 0:
                    TextBuilder.appendText(1644101926);
                    TextBuilder.appendChar(' ');
                    // Type 0 rows show their number within the pack plus 1; types 2 to 4 show
                    // (type - 2) + 1, so type 3 reads 2.
                    TextBuilder.appendNumber(Levels.numberInPack(levelIdx) + 1);
                    break;
                case 2:
                case 3:
                case 4:
                    TextBuilder.appendText(1644101929);
                    TextBuilder.appendChar(' ');
                    TextBuilder.appendNumber((layer - 2) + 1);
                    break;
                }
                if (layer == 1)
                    continue;
                boolean unlocked = Progress.isLevelUnlocked(levelIdx);
                // In trial only levels 0 and 1 can be unlocked.
                if (Engine.trial && levelIdx > 1)
                    unlocked = false;
                // The selection ends on the last unlocked row unless everything is unlocked.
                if (unlocked && !Progress.isAllUnlocked())
                    selected = itemCount;
                // Unlocked rows start the level with action 13, or in trial push the plays-left
                // dialog 43; locked rows run 17.
                addItem(TextBuilder.buffer, unlocked ? (Engine.trial ? 1043 : 13) : 17);
            }
            break;
        }
        case 16:
        {
            // Screen 16 takes its selection from the game, then shares screen 15's softkey
            // setting; neither adds rows, and update returns before input for both.
            selected = Game.getMenuIndex();
            // falls through
        }
        case 15:
        {
            keepBackground = 2;
            break;
        }
        case 17:
        {
            titleId = 1644101904;
            // Each item pushes a screen: 18, 20 or 19.
            addItemById(1644101987, 1018);
            addItemById(1644101986, 1020);
            addItemById(1644101989, 1019);
            break;
        }
        case 18:
        {
            Dialog.show(TextStore.get(1644101987), TextStore.get(1644101988), 0);
            keepBackground = 2;
            break;
        }
        case 19:
        {
            Dialog.show(TextStore.get(1644101989), TextStore.get(1644101990), 0);
            keepBackground = 2;
            break;
        }
        case 20:
        {
            // Non-zero ids from Game.helpTextIds are joined with a blank line between sections;
            // zero ids are skipped, and firstSection keeps a separator from leading the text.
            boolean firstSection = true;
            TextBuilder.clear();
            for (int helpIdx = 0; helpIdx < Game.helpTextIds.length; helpIdx++)
            {
                if (Game.helpTextIds[helpIdx] == 0)
                    continue;
                if (!firstSection)
                    TextBuilder.appendString("\n\n");
                TextBuilder.appendText(Game.helpTextIds[helpIdx]);
                firstSection = false;
            }
            Dialog.show(TextStore.get(1644101986), TextBuilder.buffer, 0);
            keepBackground = 2;
            break;
        }
        case 21:
        {
            Dialog.show(TextStore.get(1644101901), TextStore.get(1644101939), 2);
            // Confirming runs action 16, which replaces this confirmation with the pack list.
            nextScreen = 16;
            break;
        }
        case 22:
        {
            // Screens 22 to 25 are untitled notices; confirm and back keep action 1 and pop.
            Dialog.show(null, TextStore.get(1644101933), 1);
            break;
        }
        case 23:
        {
            Dialog.show(null, TextStore.get(1644101934), 1);
            break;
        }
        case 24:
        {
            Dialog.show(null, TextStore.get(1644101935), 1);
            break;
        }
        case 25:
        {
            Dialog.show(null, TextStore.get(1644101936), 1);
            break;
        }
        case 40:
        {
            // Confirming runs action 40, which opens buyUrl and leaves this screen in place.
            nextScreen = 40;
            Dialog.show(Engine.buyTitle, Engine.buyText, 2);
            break;
        }
        case 41:
        {
            // Back runs action 41, which pops to the root and pushes the main screen.
            defaultScreen = 41;
            Dialog.show(Engine.buyTitle, Engine.noBuyText, 0);
            keepBackground = 2;
            break;
        }
        case 42:
        {
            Dialog.show(null, Engine.trialLockedText, 0);
            keepBackground = 2;
            break;
        }
        case 43:
        {
            // With plays used up and a non-zero playLimit, the dialog offers purchase: confirm
            // pushes 41 or runs 40, and button 1 or back runs 41. With playLimit 0 this branch is
            // never taken.
            if (Engine.playsLeft <= 0 && Engine.playLimit != 0)
            {
                nextScreen = Engine.linkUrl.equals("") ? 1041 : 40;
                defaultScreen = 41;
                Dialog.show(Engine.trialTitle, Engine.trialOverText, 2);
                break;
            }
            // Otherwise confirming starts play: action 13 when the trial came from the level list
            // (mode 1), action 9 otherwise.
            if (mode == 1)
                nextScreen = 13;
            else
                nextScreen = 9;
            // The plays-left count is formatted into Engine.playsLeftFormat as its only argument.
            Dialog.show(null, TextBuilder.format(String.valueOf(Engine.playsLeftFormat), new String[]
                {
                    Integer.toString(Engine.playsLeft)
                }).toCharArray(), 2);
            break;
        }
        case 45:
        {
            // Without a URL this is only a notice, and back runs action 2 (Engine.setState(3));
            // with one, confirming runs 40 and opens buyUrl.
            if (Engine.linkUrl.equals(""))
            {
                defaultScreen = 2;
                Dialog.show(Engine.trialTitle, Engine.trialEndText, 0);
                keepBackground = 2;
                break;
            }
            nextScreen = 40;
            defaultScreen = 2;
            Dialog.show(Engine.trialTitle, Engine.trialEndBuyText, 2);
            break;
        }
        case 100:
        {
            // Loading screen: nextScreen and defaultScreen 0 leave confirm and back inert, since
            // no handler matches 0, and update loads resources once painted is set.
            Dialog.show(TextStore.get(1644102022), TextStore.get(1644102021), 0);
            Dialog.splash = true;
            nextScreen = 0;
            defaultScreen = 0;
            keepBackground = 0;
            break;
        }
        case 101:
        {
            // Confirming runs -3, which opens linkUrl.
            Dialog.show(Engine.linkLabel, TextStore.get(0), 2);
            nextScreen = -3;
            break;
        }
        case 102:
        {
            Dialog.show(Engine.linkLabel, TextStore.get(570360068), 0);
            keepBackground = 2;
            break;
        }
        case 103:
        {
            // Screens 103 and 104 show an image only and are advanced by a timeout in update.
            keepBackground = 0;
            break;
        }
        case 104:
        {
            keepBackground = 0;
            break;
        }
        case 105:
        {
            // Saves settings and loads the logo; update moves on to 103 on the next frame.
            Engine.saveSettings();
            Resources.loadLogo();
            keepBackground = 0;
            break;
        }
        case 106:
        {
            // Confirm runs -1 (sound on) and button 1 runs -2 (sound off), and both then go to
            // 105; update ignores the back key on this screen.
            Dialog.show(TextStore.get(1644102026), TextStore.get(1644102027), 2);
            defaultScreen = -2;
            nextScreen = -1;
            keepBackground = 1;
            break;
        }
        case 110:
        {
            // Items 100 to 104 set Engine.language to 0 to 4 and then ask the sound question on
            // screen 106.
            addItem(languageNames[0].toCharArray(), 100);
            addItem(languageNames[1].toCharArray(), 101);
            addItem(languageNames[2].toCharArray(), 102);
            addItem(languageNames[3].toCharArray(), 103);
            addItem(languageNames[4].toCharArray(), 104);
            keepBackground = 1;
            break;
        }
        default:
            break;
        }

        // Compute content width
        contentWidth = 0;
        if (screen == 13)
        {
            contentWidth = Math.max(contentWidth, Resources.packImages[0].width);
        }
        else
        {
            for (int idx = 0; idx < itemCount; idx++)
                contentWidth = Math.max(contentWidth, TextRenderer.width(labels[idx]) + 12);
        }
        if (screen == 14)
            contentWidth += 2 * (Resources.lockIcon.width + 6);
        if (titleId != 0)
            contentWidth = Math.max(contentWidth, TextRenderer.width(TextStore.get(titleId)) + 12);

        // Compute layout
        titleY = Engine.screenHeight / 3;
        listTop = titleY + TextRenderer.fontHeight() + 4 + Resources.arrowUp.height;
        listBottom = Engine.screenHeight - Resources.arrowDown.height;
        visibleRows = (listBottom - listTop) / rowHeight();
        // Brings a selection set during the build into view.
        clampScroll();
        Engine.setSoftkeys(keepBackground);
    }

    // =========================================================
    // applyPending: switch to the pending screen
    // =========================================================
    public static boolean applyPending()
    {
        // Commits the queued screen with its selection and scroll and clears the queue; returning
        // true tells update to rebuild the menu.
        if (pendingScreen != 0)
        {
            screen = pendingScreen;
            selected = pendingSelected;
            scrollOffset = pendingScroll;
            pendingScreen = 0;
            return true;
        }
        return false;
    }

    // =========================================================
    // itemIndex: level index of the nth item of the level list
    // =========================================================
    private static int itemIndex(int n)
    {
        // Maps row n of the level list to a level index by stepping from the pack's first level
        // and skipping type 1 levels. With the pack starting at 20 and level 21 of type 1, n = 1
        // gives 22; row 0 always gives the pack's first level.
        int idx = Levels.firstLevel(Levels.packOf(Game.level));
        while (n > 0)
        {
            idx++;
            while (Levels.typeOf(idx) == 1)
                idx++;
            n--;
        }
        return idx;
    }

    // =========================================================
    // update(): call every frame
    // =========================================================
    public static void update(int elapsedTicks) throws IOException
    {
        // Time keeps building even on screens that return early, so the splash timeouts below see
        // it.
        idleTicks += elapsedTicks;
        // A queued screen is committed and rebuilt before input, so this frame's keys act on the
        // new screen's items.
        if (applyPending())
            buildMenu();
        if (Dialog.visible)
            Dialog.update(elapsedTicks);

        // On splash, logo, sound-question and language screens, either of these two key bits ends
        // the MIDlet, and screens 106 and 110 first call Settings.store(0, false).
        if (((screen >= 103 && screen <= 106) || screen == 110) &&
            (Engine.isKeyDown(0x2000000) || Engine.isKeyDown(0x200000)))
        {
            if (screen == 106 || screen == 110)
                Settings.store(0, false);
            ((MIDlet) Engine.midlet).notifyDestroyed();
        }

        switch (screen)
        {
        case 1:
        {
            // Cheat code digit entry
            if ((Engine.keysPressed & 0x200) != 0)
            {
                digitBuffer = 0;
                break;
            }
            if (digitBuffer == -1)
                break;
            int dirBits = Engine.keysPressed & 0x1ff800;
            if (dirBits == 0)
                break;
            // The cases fall through, so 0x800 adds nine increments (digit 9) and 0x80000 adds one
            // (digit 1); several bits at once match no case and append 0. The keys 0x80000,
            // 0x40000, 0x20000, 0x10000 give 1234.
            digitBuffer *= 10;
            switch (dirBits)
            {
            case 0x800:    digitBuffer++;
            case 0x1000:   digitBuffer++;
            case 0x2000:   digitBuffer++;
            case 0x4000:   digitBuffer++;
            case 0x8000:   digitBuffer++;
            case 0x10000:  digitBuffer++;
            case 0x20000:  digitBuffer++;
            case 0x40000:  digitBuffer++;
            case 0x80000:  digitBuffer++;
                break;
            default:
                break;
            }
            // At four digits (1000 or more) the code is compared with every entry of
            // Game.cheatCodes; a match at index k flips bit k of Game.cheats and plays a sound
            // chosen by the new state, then entry is disarmed.
            if (digitBuffer >= 1000)
            {
                for (int bit = 0; bit < Game.cheatCodes.length; bit++)
                {
                    if (digitBuffer != Game.cheatCodes[bit])
                        continue;
                    Game.cheats ^= 1 << bit;
                    Resources.playSound((Game.cheats & (1 << bit)) != 0 ? 721814002 : 721814004);
                }
                digitBuffer = -1;
            }
            break;
        }

        // Screens 15 and 16 return before dialog forwarding and menu input.
        case 15:
        case 16:
            return;

        case 100:
            // Loading waits one frame so the loading screen is on display before these loads run;
            // TextStore is open only around the localized image load.
            if (!painted)
                return;
            Resources.loadImages();
            int volume = 0;
            Resources.loadSounds();
            TextStore.open();
            Resources.loadLocalizedImages();
            TextStore.close();
            if (Engine.trial)
                Engine.initTrial();
            Resources.playSound(721814005);
            setScreen(1);
            return;

        // Timed screens move on after 2500 ticks or any key: 104 to 103 to 100, and 105 goes to
        // 103 at once.
        case 103:
            if (idleTicks >= 2500 || Engine.keysPressed != 0)
                setScreen(100);
            return;

        case 104:
            if (idleTicks >= 2500 || Engine.keysPressed != 0)
                setScreen(103);
            return;

        case 105:
            setScreen(103);
            return;

        default:
            break;
        }

        // An answered dialog forwards a key press
        if (Dialog.state == 2 && screen != 106)
        {
            Engine.instance.keyPressed(-101);
            Dialog.state = 0;
        }

        // =========================================================
        // Input handling
        // =========================================================
        int selectedItem = 0;
        int direction = 0;

        if ((Engine.keysPressed & 0x100) != 0) // UP
        {
            if (!Dialog.visible && itemCount > 0)
            {
                // Wraps around: with 5 items and selected 0, up gives (0 + 5 - 1) % 5 = 4; the
                // itemCount check keeps the modulo from dividing by zero.
                selected = (selected + itemCount - 1) % itemCount;
                idleTicks = 0;
            }
        }
        else if ((Engine.keysPressed & 0x80) != 0) // DOWN
        {
            if (!Dialog.visible && itemCount > 0)
            {
                selected = (selected + 1) % itemCount;
                idleTicks = 0;
            }
        }
        else if ((Engine.keysPressed & 0x400010) != 0 && Engine.currentKey != -1) // FIRE / ENTER
        {
            // With a list and no dialog the row's action runs; otherwise nextScreen runs, or
            // defaultScreen when an answered dialog has button 1 chosen.
            if (itemCount > 0 && !Dialog.visible)
            {
                selectedItem = actions[selected];
            }
            else
            {
                selectedItem = nextScreen;
                if (Dialog.state == 2 && Dialog.selectedButton == 1)
                    selectedItem = defaultScreen;
            }
        }
        else if ((Engine.keysPressed & 0x40) != 0 && navigable) // LEFT
        {
            // Left and right run the row's action with a direction, and only on navigable screens;
            // an action above 1000 then matches no handler and does nothing.
            direction = -1;
            selectedItem = actions[selected];
        }
        else if ((Engine.keysPressed & 0x20) != 0 && navigable) // RIGHT
        {
            direction = 1;
            selectedItem = actions[selected];
        }
        else if ((Engine.keysPressed & 0x2200000) != 0 && screen != 106) // BACK / ESC
        {
            // Back runs defaultScreen on every screen except 106.
            selectedItem = defaultScreen;
        }
        else if (screen == 13 && Engine.debug && (Engine.keysPressed & 0x200) != 0)
        {
            // Debug builds: toggle the test flag on the pack list
            Game.testMode = !Game.testMode;
            // Rebuilds at once so the pack list reflects the new flag.
            buildMenu();
        }

        clampScroll();

        // =========================================================
        // Action handlers
        // =========================================================
        // Actions above 1000 open screen (action - 1000)
        if (selectedItem > 1000 && direction == 0)
        {
            pushScreen(selectedItem - 1000);
            return;
        }
        switch (selectedItem)
        {
        case -3:
            // Open the web link
            Engine.openUrl(Engine.linkUrl);
            break;

        case -2:
            Sound.setEnabled(false);
            setScreen(105);
            break;

        case -1:
            Sound.setEnabled(true);
            setScreen(105);
            break;

        // Pops one level, or with nothing saved calls Engine.setState(3).
        case 1:
            if (stackDepth == 0)
            {
                Engine.setState(3);
                break;
            }
            popScreen();
            break;

        case 2:
            Engine.setState(3);
            break;

        // Finishes the game if Game.state is 4, pops the dialog and the screen under it, and frees
        // game images; trial builds then show 45. Clearing Dialog.state stops a stale answer being
        // passed on next frame.
        case 3:
            if (Game.state == 4)
                Game.finish(true);
            popMany(2);
            Resources.releaseGameImages();
            if (Engine.trial)
                pushScreen(45);
            Dialog.state = 0;
            break;

        // Clears the stack, restores the saved game and calls Engine.setState(2).
        case 4:
            popToRoot();
            Game.resumeSaved();
            Engine.setState(2);
            break;

        // When modes were unlocked before the reset, the selection saved two entries below the top
        // is lowered by one before it is restored; the reset and save follow, then notice 7 is
        // pushed.
        case 5:
            if (Progress.modesUnlocked())
                selectionStack[stackDepth - 2]--;
            Engine.resetProgress();
            Engine.saveSettings();
            pushScreen(7);
            break;

        // Pops the pause screen and resumes the running game.
        case 6:
            popScreen();
            Game.resume();
            Engine.setState(2);
            break;

        // Plays a sound when turned on and stops sound when turned off; resetWithIdle rebuilds so
        // the row's suffix shows the new state, and settings are saved.
        case 7:
            Sound.enabled = !Sound.enabled;
            if (Sound.enabled)
                Resources.playSound(721814004);
            else
                Resources.stopSound();
            resetWithIdle();
            Engine.saveSettings();
            break;

        case 8:
            Sound.vibration = !Sound.vibration;
            if (Sound.vibration)
            {
                // Any running vibration is stopped first, then a 200 vibration is given as
                // feedback.
                Sound.stopVibration();
                Sound.vibrate(200);
            }
            else
            {
                Sound.stopVibration();
            }
            resetWithIdle();
            Engine.saveSettings();
            break;

        // In trial a play is used up and the plays-left dialog hidden; the stack is cleared before
        // Game.start(0).
        case 9:
            if (Engine.trial)
            {
                Dialog.visible = false;
                Engine.usePlay();
            }
            popToRoot();
            Game.start(0);
            Engine.setState(2);
            break;

        // Actions 10 to 12 start Game.start(1) to Game.start(3) the same way, after clearing the
        // stack.
        case 10:
            popToRoot();
            Game.start(1);
            Engine.setState(2);
            break;

        case 11:
            popToRoot();
            Game.start(2);
            Engine.setState(2);
            break;

        case 12:
            popToRoot();
            Game.start(3);
            Engine.setState(2);
            break;

        // In trial this runs as dialog 43's nextScreen, so selected belongs to the dialog;
        // popScreen queues the level list's saved selection, which is copied into selected so
        // itemIndex sees the chosen row.
        case 13:
            if (Engine.trial)
            {
                Dialog.visible = false;
                Engine.usePlay();
                popScreen();
                selected = pendingSelected;
            }
            // The row is mapped to a level index before popToRoot changes selection state.
            Game.level = itemIndex(selected);
            popToRoot();
            Game.start(4);
            Engine.setState(2);
            break;

        // Pack rows are one per pack, so the row index is the pack number, and its first level
        // seeds the level list.
        case 14:
            Game.level = Levels.firstLevel(selected);
            pushScreen(14);
            break;

        case 15:
            Game.mode = selected;
            pushScreen(12);
            break;

        // pushScreen commits the popped screen first, so the confirmation is replaced by the pack
        // list rather than saved under it.
        case 16:
            popScreen();
            pushScreen(13);
            break;

        // Locked notices: pack row 4 shows 23 and other packs 22; level rows 10 and up show 25 and
        // earlier rows 24.
        case 17:
            if (screen == 13)
            {
                if (selected == 4)
                {
                    pushScreen(23);
                    break;
                }
                pushScreen(22);
                break;
            }
            if (screen == 14)
            {
                if (selected >= 10)
                {
                    pushScreen(25);
                    break;
                }
                pushScreen(24);
            }
            break;

        case 40:
            Engine.openUrl(new String(Engine.buyUrl));
            break;

        // Returns to the main screen pushed on top of the root.
        case 41:
            popToRoot();
            pushScreen(1);
            break;

        // Actions 100 to 104 set the language, force fonts and title to reload, clear the stack
        // and go to the sound question 106 without saving it.
        case 100:
            Engine.language = 0;
            Resources.fontReady = false;
            Resources.titleReady = false;
            Resources.prepareFonts();
            popToRoot();
            setScreen(106);
            break;

        case 101:
            Engine.language = 1;
            Resources.fontReady = false;
            Resources.titleReady = false;
            Resources.prepareFonts();
            popToRoot();
            setScreen(106);
            break;

        case 102:
            Engine.language = 2;
            Resources.fontReady = false;
            Resources.titleReady = false;
            Resources.prepareFonts();
            popToRoot();
            setScreen(106);
            break;

        case 103:
            Engine.language = 3;
            Resources.fontReady = false;
            Resources.titleReady = false;
            Resources.prepareFonts();
            popToRoot();
            setScreen(106);
            break;

        case 104:
            Engine.language = 4;
            Resources.fontReady = false;
            Resources.titleReady = false;
            Resources.prepareFonts();
            popToRoot();
            setScreen(106);
            break;

        // Left or right cycles with wrap: 4 plus right gives 0, and 0 plus left gives 4. Confirm
        // (direction 0) reloads the same language; in every case text, fonts and images reload,
        // the menu rebuilds and settings are saved.
        case 110:
            if (Engine.languageSelectable)
            {
                if (direction > 0)
                {
                    Engine.language++;
                    if (Engine.language > languageIndices.length - 1)
                        Engine.language = 0;
                }
                else if (direction < 0)
                {
                    Engine.language--;
                    if (Engine.language < 0)
                        Engine.language = languageIndices.length - 1;
                }
                TextStore.loadLanguage();
                Resources.fontReady = false;
                Resources.titleReady = false;
                Resources.prepareFonts();
                Resources.loadLocalizedImages();
                resetWithIdle();
                Engine.saveSettings();
            }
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
        if (selected < scrollOffset)
            scrollOffset = selected;
        if (selected >= scrollOffset + visibleRows)
            scrollOffset = selected - visibleRows + 1;
        scrollOffset = Math.min(scrollOffset, Math.max(0, itemCount - visibleRows));
    }

    /**
     * Line height plus 6, or the pack image height on screen 13, plus 14 of padding and a 4-pixel
     * gap; paint draws each panel rowH - 4 tall.
     */
    private static int rowHeight()
    {
        int h = TextRenderer.lineHeight() + 6;
        if (screen == 13)
            h = Resources.packImages[0].height;
        return h + 14 + 4;
    }

    // =========================================================
    // Rendering helpers
    // =========================================================

    /**
     * Fills a triangle with its apex at (cx, cy), one row per step.
     * A positive height grows downward, a negative one upward.
     */
    public static void fillWedge(Graphics g, int cx, int cy, int direction, int color)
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
    public static void paint(Graphics g)
    {
        // Setting painted lets update's loading step run on the next frame.
        painted = true;
        boolean isModal = false;
        switch (screen)
        {
        case 0:
            return;

        case 100:
            Resources.paintBackground(g);
            return;

        case 103:
            Resources.paintSplash(g);
            return;

        case 104:
            Painter.fill(g, 0xffffff);
            Resources.logoOnWhite.draw(g, Engine.screenWidth / 2, Engine.screenHeight / 2, 3);
            return;

        case 105:
            Painter.fill(g, 0);
            Resources.logoOnBlack.draw(g, Engine.screenWidth / 2, Engine.screenHeight / 2, 3);
            return;

        case 106:
        case 110:
            Painter.fill(g, 0);
            break;

        default:
            // Screens that are not full-screen images draw the game behind them while it is on the
            // stack, or the background otherwise.
            if (isGameInStack())
            {
                Game.paint(g);
                isModal = true;
            }
            else
            {
                Resources.paintBackground(g);
            }
            break;
        }

        int rowH = rowHeight();

        // Title, on a panel when the game is drawn behind
        if (titleId != 0)
        {
            if (isModal)
            {
                int panelW = contentWidth + 14;
                int panelH = rowH - 4;
                // When the game shows through, the title gets a panel as wide as the list panels.
                Resources.paintButton(g, (Engine.screenWidth - panelW) / 2, titleY - 7 - 3, panelW, panelH, false, -1, 2633109);
            }
            TextRenderer.draw(g, Resources.font, TextStore.get(titleId), Engine.screenWidth / 2, titleY, 17);
        }
        Engine.paintSoftkeys(g, Resources.softkeys, 0);

        // Screens 15 and 16 have no list
        if (screen == 15)
            return;
        if (screen == 16)
            return;

        int visibleCount = Math.min(visibleRows, itemCount);
        // The visible rows are centred between listTop and listBottom; with 134, 312, rowH 40 and
        // 4 rows the first row starts at (446 - 160) / 2 = 143.
        int startY = (listTop + listBottom - rowH * visibleCount) / 2;

        if (itemCount > 0)
        {
            // Draw up/down indicators
            Resources.arrowUp.draw(g, Engine.screenWidth / 2, startY - 4, 33);
            Resources.arrowDown.draw(g, Engine.screenWidth / 2, startY + rowH * visibleCount, 17);

            int panelW = contentWidth + 14;
            int panelX = (Engine.screenWidth - panelW) / 2;
            // resetWithIdle sets idleTicks to 500, which puts the blink value at 2.
            int blink = idleTicks / 200;

            for (int row = 0; row < visibleCount; row++)
            {
                int itemIdx = (scrollOffset + row) % itemCount;
                // The selected row is filled in a different colour; pack rows pass -1 instead.
                int fillColor = itemIdx == selected ? 15484444 : 4475588;
                if (screen == 13)
                    fillColor = -1;
                Resources.paintButton(g, panelX, startY, panelW, rowH - 4, itemIdx == selected, blink, fillColor);

                if (screen == 13)
                {
                    // Pack rows show their image, a lock when the action is 17, and the pack name
                    // whose index matches the row.
                    Resources.packImages[itemIdx].drawAt(g, panelX + 7, startY + 7);
                    if (actions[itemIdx] == 17)
                        Resources.packLockIcon.draw(g, panelX + panelW / 2, startY + (rowH - 4) / 2, 3);
                    String[] packNames = new String[]
                        {
                            new String(TextStore.get(1644101992)),
                            new String(TextStore.get(1644101993)),
                            new String(TextStore.get(1644101994)),
                            new String(TextStore.get(1644101995)),
                            new String(TextStore.get(1644101996))
                        };
                    TextRenderer.drawString(g, Resources.font, packNames[itemIdx],
                        (Engine.screenWidth - Resources.packImages[itemIdx].width) / 2 + 5,
                        startY + (rowH - 4) - 8, 36);
                }
                else
                {
                    // Level rows map back through itemIndex to get a done mark when completed, and
                    // locked rows get a lock icon at the left.
                    TextRenderer.draw(g, Resources.font, labels[itemIdx], Engine.screenWidth / 2, startY + 7 + 3, 17);
                    switch (actions[itemIdx])
                    {
                    case 13:
                        if (Progress.isLevelCompleted(itemIndex(itemIdx)))
                            Resources.doneIcon.draw(g, panelX + panelW - 6, startY + (rowH - 4) / 2, 10);
                        break;
                    case 17:
                        Resources.lockIcon.draw(g, panelX + 7 + 6, startY + (rowH - 4) / 2, 6);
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
        buildMenu();
        idleTicks = 500;
    }
}

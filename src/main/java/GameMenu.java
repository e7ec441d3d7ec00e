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

}

/*
 * Drives a running game through its menu screens with Emu key taps and checks GameMidlet fields
 * and saved records after each step. pick finds a row by reading the action id that messageFlags
 * holds at the cursor index, pressing DOWN until it matches, then FIRE, and waits for gameState to
 * reach the screen number; text and body turn the game's char buffers into Strings for comparison.
 * Each test boots a fresh MIDlet, through Emu.start or StartTest.toMainMenu, and tearDown destroys
 * it, so no test sees another's statics.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Options, Help, About, Exit and Language: each screen opens and does what its items say. */
public class MenuScreensTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    static int state() {
        return (Integer) Emu.get("gameState");
    }

    /** Moves the cursor to the row with this action, presses FIRE and waits for screen n. */
    static void pick(int action, int n) {
        // The nine-press cap ends the search even when no row carries the action; FIRE then lands
        // on whatever row the cursor rests on, and the wait for screen n is what fails.
        for (int i = 0; i < 9 && ((int[]) Emu.get("messageFlags"))[(Integer) Emu.get("cursor")] != action; i++)
            Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        Emu.until(2000, () -> state() == n);
    }

    static String text(Object t) {
        // Only the first charArrayLength characters are kept, so buffer contents past the text
        // never reach a comparison.
        return new String((char[]) t, 0, (Integer) Emu.call("charArrayLength", t));
    }

    static String body() {
        return text(Emu.get("bodyText"));
    }

    @Test
    public void soundToggleShowsPlaysAndSaves() {
        StartTest.toMainMenu(Emu.LEFT);
        pick(1004, 4);
        Emu.tap(Emu.FIRE);
        assertFalse((Boolean) Emu.get("leftFlag"));
        assertTrue("the row shows Off", text(((char[][]) Emu.get("cellNames"))[0]).endsWith("< Off >"));
        assertNull("sound stops", Emu.get("currentSound"));
        assertTrue("settings saved", (Boolean) Emu.call("hasSavedRecord", 0));
        Emu.call("setLastValue", 788857286);
        // The null check below is made only after activeBalls drops to zero, so it covers the
        // whole run of the call above.
        Emu.until(1000, () -> (Integer) Emu.get("activeBalls") == 0);
        assertNull("nothing plays while off", Emu.get("currentSound"));
        // RIGHT on the same row turns the setting back on, and the wait allows up to a second for
        // a sound to start.
        Emu.tap(Emu.RIGHT);
        assertTrue((Boolean) Emu.get("leftFlag"));
        Emu.until(1000, () -> Emu.get("currentSound") != null);
    }

    @Test
    public void resetProgressErasesStagesAndSavedGame() {
        Emu.start();
        Emu.until(5000, () -> state() == 106 && (Boolean) Emu.get("paused"));
        // These values are written by saveSettings before FIRE leaves the first screen, so after
        // the restart below their reset values prove the stored copy was erased, not just the
        // fields in memory.
        Emu.set("ballLaunched", true);
        Emu.set("canContinue", true);
        Emu.set("cursorY2", 20);
        ((int[]) Emu.get("enemyX"))[0] = 7;
        Emu.call("saveSettings");
        Emu.tap(Emu.FIRE);
        Emu.until(8000, () -> state() == 1 && (Integer) Emu.get("lineTotal") > 0);
        pick(1004, 4);
        pick(1006, 6);
        // LEFT then FIRE picks Yes in the confirmation; screen 7 follows.
        Emu.tap(Emu.LEFT, Emu.FIRE);
        Emu.until(2000, () -> state() == 7);
        // SOFT2 is pressed at most five times, stopping as soon as the main menu (state 1) is
        // back.
        for (int i = 0; i < 5 && state() != 1; i++)
            Emu.tap(Emu.SOFT2);
        assertEquals("back on Options, which moved up a row", 1004, ((int[]) Emu.get("messageFlags"))[(Integer) Emu.get("cursor")]);
        // restart keeps the in-memory record stores but gives fresh statics, so every value read
        // next comes from what was saved.
        Emu.restart();
        Emu.until(5000, () -> state() == 106);
        assertFalse(Emu.get("ballLaunched") + " saved game", (Boolean) Emu.get("ballLaunched"));
        assertFalse((Boolean) Emu.get("canContinue"));
        assertEquals(0, Emu.get("cursorY2"));
        assertEquals(0, ((int[]) Emu.get("enemyX"))[0]);
    }

    @Test
    public void helpPageScrollsAndCloses() {
        StartTest.toMainMenu(Emu.FIRE);
        pick(1017, 17);
        pick(1020, 20);
        int[] ids = (int[]) Emu.get("itemCosts");
        // Only the first word of that string is checked, so line breaks the game inserts into the
        // body cannot spoil the match.
        assertTrue("the last help text is joined", body().contains(text(Emu.call("loadCharArray", ids[ids.length - 2])).split(" ")[0]));
        assertTrue("more than one page", (Integer) Emu.get("levelCodeC") > 0);
        Emu.tap(Emu.DOWN);
        assertEquals(1, Emu.get("levelCodeB"));
        Emu.tap(Emu.FIRE);
        Emu.until(2000, () -> state() == 17);
    }

    @Test
    public void aboutShowsTheVersion() {
        StartTest.toMainMenu(Emu.FIRE);
        pick(1008, 8);
        // getAppProperty reads MIDlet-Version from the JAD and manifest the emulator loaded.
        assertTrue(body(), body().contains(Emu.midlet().getAppProperty("MIDlet-Version")));
    }

    @Test
    public void exitAsksThenEnds() {
        StartTest.toMainMenu(Emu.FIRE);
        pick(1, 2);
        Emu.tap(Emu.FIRE);
        Emu.until(2000, () -> state() == 1);
        Emu.tap(Emu.SOFT2);
        Emu.until(2000, () -> state() == 2);
        Emu.tap(Emu.LEFT, Emu.FIRE);
        // After destroyApp the emulator's launcher becomes current, so either no MIDlet or one of
        // another class means the game ended.
        Emu.until(2000, () -> Emu.midlet() == null || Emu.midlet().getClass() != Emu.game);
    }

    @Test
    public void languageListSetsLanguageThenAsksSound() {
        Emu.start();
        Emu.until(5000, () -> state() == 106);
        // setCursor jumps straight to screen 110; the wait also needs lineTotal 6 so the list is
        // built before any key arrives.
        Emu.call("setCursor", 110, 0, 0);
        Emu.until(2000, () -> state() == 110 && (Integer) Emu.get("lineTotal") == 6);
        // Two DOWNs from row 0 reach row 2, the value checked in defaultStringId.
        Emu.tap(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.until(2000, () -> state() == 106);
        assertEquals(2, Emu.get("defaultStringId"));
    }
}

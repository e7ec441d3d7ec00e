/*
 * Brings campaign level 1 to a launched ball through toPlay, then pauses it in several ways and
 * checks what survives. pauseMenu tells the pause menu apart by nextState 1, gameState 3 and a
 * built row list, and snapshot records stage, score, lives, bonus time and a hash of the brick
 * cells so a resumed level can be compared as a whole. Screen pixels show whether the level stays
 * drawn behind the menu, while canvas notify methods and the MIDlet lifecycle methods are called
 * directly to stand in for phone interrupts.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** Pause: the pause menu over a running level, resuming it, quitting to the main menu, phone interrupts. */
public class PauseTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    static int i(String f) { return (Integer) Emu.get(f); }

    /**
     * Requiring lineTotal above zero keeps the check from passing before the menu's rows exist.
     */
    static boolean pauseMenu() { return i("nextState") == 1 && i("gameState") == 3 && i("lineTotal") > 0; }

    /** Main menu, Play, stage 1, level 1; answers the level's first dialog and launches the ball. */
    static void toPlay() {
        StartTest.toMainMenu(Emu.FIRE);
        Emu.tap(Emu.DOWN, Emu.FIRE);
        Emu.until(3000, () -> i("gameState") == 13);
        Emu.tap(Emu.FIRE);
        Emu.until(3000, () -> i("gameState") == 14);
        Emu.tap(Emu.FIRE);
        // Up to eight seconds for the level to load and show its first dialog, which nextState 2
        // with paused marks.
        Emu.until(8000, () -> i("nextState") == 2 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.FIRE);
        Emu.until(3000, () -> i("gameMode2") == 9);
        // This FIRE launches the ball; toPlay returns without waiting for it to move.
        Emu.tap(Emu.FIRE);
    }

    static int[] snapshot() {
        // Arrays.hashCode of cellTypes changes with almost any brick change, so one int covers the
        // whole layout.
        return new int[] { i("currentStage"), i("score"), i("lives"), i("bonusTime"), Arrays.hashCode((byte[]) Emu.get("cellTypes")) };
    }

    @Test
    public void pauseAndResumeKeepsTheLevel() {
        toPlay();
        // Pixel (40,30) is read during play and compared later with the screen under the pause
        // menu.
        int brick = Emu.screen().getRGB(40, 30);
        Emu.tap(Emu.SOFT2);
        Emu.until(3000, PauseTest::pauseMenu);
        int[] before = snapshot();
        assertEquals("the game is drawn behind the pause menu", brick, Emu.screen().getRGB(40, 30));
        Emu.tap(Emu.DOWN, Emu.FIRE); // Options and back: the game is still behind
        Emu.until(3000, () -> i("gameState") == 9);
        Emu.tap(Emu.SOFT2);
        Emu.until(3000, PauseTest::pauseMenu);
        assertEquals(brick, Emu.screen().getRGB(40, 30));
        assertEquals("the cursor is back on Options", 1, i("cursor"));
        Emu.tap(Emu.UP, Emu.FIRE); // Resume
        Emu.until(3000, () -> i("nextState") == 2 && i("gameMode2") == 8);
        // Resume passes through gameMode2 8 before play (9), and nothing in the snapshot may
        // change across the pause.
        assertArrayEquals(before, snapshot());
        Emu.until(5000, () -> i("gameMode2") == 9);
    }

    @Test
    public void mainMenuConfirmedEndsTheGameAndKeepsProgress() {
        toPlay();
        Emu.tap(Emu.SOFT2);
        Emu.until(3000, PauseTest::pauseMenu);
        int[] game = snapshot();
        Emu.tap(Emu.UP, Emu.FIRE); // Main menu, the last row
        Emu.until(3000, () -> i("gameState") == 5 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.LEFT, Emu.FIRE); // Yes
        Emu.until(3000, () -> i("gameState") == 1 && i("lineTotal") > 0);
        assertEquals("the main menu's cursor is back on Play", 1, i("cursor"));
        assertEquals(0, i("depth"));
        assertFalse("the game's data is freed", (Boolean) Emu.get("loaded"));
        // bubbleTotal, activeCount2 and lives3 are compared with the snapshot taken at pause time.
        assertTrue("the game is saved", (Boolean) Emu.get("ballLaunched"));
        assertArrayEquals("level, score and lives saved", new int[] { game[0], game[1], game[2] },
            new int[] { i("bubbleTotal"), i("activeCount2"), i("lives3") });
    }

    /** The canvas hidden (a call, a minimised window) and the MIDlet paused both end in the pause menu. */
    @Test
    public void interruptPausesAndResumes() {
        toPlay();
        Object canvas = Emu.get("gameCanvas");
        // hideNotify is called by reflection as the platform would on a call; loading set to true
        // shows the game loop stopped.
        Emu.callOn(canvas.getClass(), canvas, "hideNotify");
        assertTrue("the loop stops while hidden", (Boolean) Emu.get("loading"));
        Emu.callOn(canvas.getClass(), canvas, "showNotify");
        Emu.until(3000, PauseTest::pauseMenu);
        Emu.tap(Emu.SOFT2); // back resumes
        Emu.until(3000, () -> i("nextState") == 2);
        // pauseApp then startApp mimic the system pausing the MIDlet; like a hidden canvas, this
        // ends in the pause menu rather than in play.
        Emu.call("pauseApp");
        Emu.call("startApp");
        Emu.until(3000, PauseTest::pauseMenu);
    }

    @Test
    public void ignoreNotifyKeepsPlaying() {
        toPlay();
        // With ignoreNotify set, hideNotify must leave loading and pauseAfterStart false, so play
        // goes on.
        Emu.set("ignoreNotify", true);
        Object canvas = Emu.get("gameCanvas");
        Emu.callOn(canvas.getClass(), canvas, "hideNotify");
        assertFalse((Boolean) Emu.get("loading"));
        assertFalse((Boolean) Emu.get("pauseAfterStart"));
    }
}

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Settings and progress in record store slot 0 survive a restart; Continue resumes the saved game. */
public class SaveTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    static int num(String field) {
        return (Integer) Emu.get(field);
    }

    static void toMenu() {
        Emu.until(5000, () -> num("gameState") == 106 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.FIRE);
        Emu.until(8000, () -> num("gameState") == 1 && num("lineTotal") >= 5); // the Play row is built
    }

    static void playing() {
        Emu.until(8000, () -> num("gameMode2") == 4 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.FIRE); // Get Ready
        Emu.until(8000, () -> num("gameMode2") >= 8);
    }

    @Test
    public void quitGameComesBackAfterRestartAndContinues() {
        Emu.start();
        toMenu();
        Emu.set("cursorY2", 1); // level 1 finished: the level list opens on level 2
        ((int[]) Emu.get("enemyX"))[0] = 1; // star of level 1 collected
        Emu.set("finalWave", false);
        Emu.tap(Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.FIRE); // Play, Stage 1, Level 2
        playing();
        assertEquals(1, num("levelNumber"));
        Emu.set("score", 1234);
        Emu.set("lives", 3);
        Emu.tap(Emu.SOFT2, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.LEFT, Emu.FIRE); // pause, Main Menu, Yes
        Emu.until(3000, () -> num("gameState") == 1);

        Emu.restart();
        toMenu();
        assertFalse((Boolean) Emu.get("finalWave"));
        assertEquals(1, num("cursorY2"));
        assertEquals(1, ((int[]) Emu.get("enemyX"))[0]);
        assertEquals("Play leads to screen 10", 1010, ((int[]) Emu.get("messageFlags"))[1]);
        Emu.tap(Emu.DOWN, Emu.FIRE);
        assertEquals(10, num("gameState"));
        Emu.tap(Emu.FIRE); // Continue
        playing();
        assertEquals(4, num("gameMode"));
        assertEquals(1, num("levelNumber"));
        assertEquals(3, num("lives"));
        assertEquals(1234, num("score"));
    }

    @Test
    public void damagedRecordIsDeletedAndDefaultsApply() {
        Emu.start();
        // format byte, finalWave off, a saved game, then the record ends inside loadProgress
        Emu.call("saveRecord", 0, 1, new byte[] { 0x11, 0, 1, 3, 5 });
        Emu.restart();
        toMenu();
        assertTrue((Boolean) Emu.get("finalWave"));
        assertFalse((Boolean) Emu.get("ballLaunched"));
        assertFalse((Boolean) Emu.call("hasSavedRecord", 0));
        assertEquals(1013, ((int[]) Emu.get("messageFlags"))[1]);
    }
}

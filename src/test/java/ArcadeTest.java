import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Arcade modes, bonus items and cheat codes. */
public class ArcadeTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    static int i(String field) {
        return (Integer) Emu.get(field);
    }

    static int at(String array, int k) {
        return ((int[]) Emu.get(array))[k];
    }

    static int pos(Object sprite, String axis) {
        return (Integer) Emu.get(sprite.getClass(), sprite, axis);
    }

    /** Waits for the "Get Ready" dialog of a new game or level, answers it and waits for play. */
    static void getReady() {
        Emu.until(8000, () -> i("gameMode2") == 4);
        Emu.tap(Emu.FIRE);
        Emu.until(5000, () -> i("gameMode2") == 9);
    }

    /** Opens Arcade (shown once the first level is cleared) and starts a difficulty and a mode. */
    static void arcade(int difficulty, int mode) {
        StartTest.toMainMenu(Emu.FIRE);
        Emu.set("canContinue", true);
        Emu.tap(Emu.DOWN, Emu.FIRE, Emu.SOFT2, Emu.DOWN, Emu.FIRE); // Play and back: the menu now lists Arcade
        for (int k = 0; k < difficulty; k++) Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        for (int k = 0; k < mode; k++) Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        getReady();
    }

    /** Campaign level 1; the brick over the paddle's middle (cell 194) carries the item of the given bit. */
    static void levelOneWithItem(int bit) {
        StartTest.toMainMenu(Emu.FIRE);
        Emu.tap(Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.FIRE);
        Emu.until(8000, () -> i("gameMode2") == 4);
        ((byte[]) Emu.get("cellTypes"))[194] = 13;
        ((short[]) Emu.get("cellFlags"))[194] = (short) (1 << bit);
        getReady();
        Emu.tap(Emu.FIRE); // the ball goes straight up into the brick; the item falls onto the paddle
        Emu.until(8000, () -> i("gameMode2") == 6); // first catch of a kind: its text
        Emu.tap(Emu.FIRE);
        Emu.until(5000, () -> i("gameMode2") == 9);
    }

    @Test
    public void movingWallModePlays() {
        arcade(2, 3);
        assertEquals(3, Emu.get("gameMode"));
        assertEquals("hard: narrow paddle", 20, Emu.get("paddleWidth"));
        Emu.set("pieceX", 4); // four paddle hits so far: the next one moves the wall
        Emu.tap(Emu.FIRE);
        Object ball = ((Object[]) Emu.get("balls"))[0], paddle = Emu.get("paddle");
        Emu.until(5000, () -> pos(ball, "y") > pos(paddle, "y") - 12);
        Emu.call("setPaddlePosition", pos(ball, "x"));
        Emu.until(3000, () -> i("cycleCount") == 1);
        assertEquals("the next drop needs one hit fewer", 1, Emu.get("pieceY"));
        assertEquals("the top row came down", -1, ((byte[]) Emu.get("cellTypes"))[2 * 26]);
    }

    @Test
    public void otherModesStart() {
        for (int mode = 0; mode < 3; mode++) {
            arcade(mode, mode);
            assertEquals(mode, Emu.get("gameMode"));
            assertEquals(mode, Emu.get("boardWidth3"));
            int waiting = i("activeCount"), added = mode == 1 ? 2 : 1;
            assertEquals("balls trapped in the wall", mode == 2 ? 2 : 0, waiting);
            Emu.tap(Emu.FIRE);
            Emu.until(3000, () -> i("activeCount") == waiting + added);
        }
    }

    @Test
    public void caughtItemActs() {
        levelOneWithItem(0);
        assertEquals(1644101999, Emu.get("checksum"));
        assertEquals("wider paddle", 28, Emu.get("paddleWidth"));
    }

    @Test
    public void timedItemEndsWithTheLevel() {
        levelOneWithItem(6);
        assertTrue("slow ball", i("deadlineMillis") - i("elapsedMillis") > 20000);
        Emu.set("debugMode", true);
        Emu.tap(Emu.POUND); // debug key: level done
        for (int k = 0; k < 20 && i("gameMode2") != 4; k++) Emu.tap(Emu.FIRE);
        getReady();
        assertEquals(1, Emu.get("currentStage"));
        assertTrue("only the start's short slow", i("deadlineMillis") - i("elapsedMillis") <= 3000);
    }

    @Test
    public void cheatCodeChangesNextGame() {
        StartTest.toMainMenu(Emu.FIRE);
        Emu.tap('3', '8', '7', '9');
        assertEquals("not armed", 0, Emu.get("flags"));
        Emu.tap(Emu.STAR, '3', '8', '7', '9');
        assertEquals(1, Emu.get("flags"));
        while (i("cursor") != 1) Emu.tap(Emu.UP);
        Emu.tap(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        getReady();
        assertTrue("twin paddle", (Boolean) Emu.get("attachmentsVisible"));
    }
}

/*
 * Drives the game in an emulator to check play from the main menu through a level, reading and
 * writing game fields by name. The helpers build on each other: startLevel reaches the state where
 * the ball waits on the paddle (gameMode2 9), frozen stops frame updates so fields can be set
 * without the game loop interfering, and fly places ball 0 and can step its physics. Tests assert
 * on board cells, ball angles, lives, score and the main menu's row actions.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Play: a level from the menus; the board, ball against wall, paddle and brick, lives, level end, game over. */
public class PlayTest {
    @After
    public void tearDown() {
        // Stopping here means the next test's startLevel begins with a newly started emulator.
        Emu.stop();
    }

    static int i(String f) { return (Integer) Emu.get(f); }
    static int[] a(String f) { return (int[]) Emu.get(f); }
    static byte[] cells() { return (byte[]) Emu.get("cellTypes"); }
    /**
     * A dialog counts as shown only when gameMode2 has the given state and the game is also
     * paused.
     */
    static boolean dialog(int state) { return i("gameMode2") == state && (Boolean) Emu.get("paused"); }
    /**
     * The paddle is an object, so its x is read by reflection on that object's runtime class.
     */
    static int paddleX() { Object p = Emu.get("paddle"); return (Integer) Emu.get(p.getClass(), p, "x"); }

    /** Main menu, Play, Stage 1, Level 1, Get Ready answered: the ball waits on the paddle. */
    static void startLevel() {
        StartTest.toMainMenu(Emu.FIRE);
        // Down moves to Play, then the three Fires choose Play, Stage 1 and Level 1.
        Emu.tap(Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.FIRE);
        Emu.until(8000, () -> dialog(4));
        Emu.tap(Emu.FIRE);
        Emu.until(3000, () -> i("gameMode2") == 9);
    }

    /** Runs r while frames do no update (the loading flag). */
    static void frozen(Runnable r) {
        Emu.set("loading", true);
        Emu.sync();
        r.run();
        Emu.set("loading", false);
    }

    /** Puts ball 0 at (x, y) flying at angle (degrees, y down); with step > 0 moves it one step. */
    static int fly(int x, int y, int angle, int step) {
        Object b = ((Object[]) Emu.get("balls"))[0];
        try {
            Emu.field(b.getClass(), "x").setInt(b, x);
            Emu.field(b.getClass(), "y").setInt(b, y);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        // Angle table entry 0 is ball 0's direction, and flag 256 marks it as flying; flag 0 means
        // it waits on the paddle.
        a("angleTable")[0] = angle;
        a("ballFlags")[0] = 256;
        a("ballVelX")[0] = a("ballVelY")[0] = 0;
        if (step > 0) Emu.call("applyBallPhysics", 0, step);
        // The angle is read back after the step, so a bounce shows as a changed angle.
        return a("angleTable")[0];
    }

    @Test
    public void playsALevelFromTheMenus() {
        startLevel();
        int x = paddleX();
        Emu.hold('4', 400);
        assertTrue("4 moves the paddle left", paddleX() < x);
        Emu.hold(Emu.RIGHT, 400);
        assertTrue("Right moves it right", paddleX() > x);
        Emu.tap(Emu.FIRE);
        Emu.until(8000, () -> i("bonusTime") < 78);
        assertTrue("a broken brick scores", i("baseScore") > 0);
    }

    @Test
    public void boardDecodesIntoTwoCellBricks() {
        startLevel();
        byte[] c = cells();
        for (int k = 0; k < 520; k++) {
            int r = k / 26;
            // The board has 20 rows of 26 cells. Rows 2 to 7 hold bricks two cells wide: the even
            // cell holds r - 2 and the odd cell holds -2. For example, k = 60 is row 2, column 8,
            // giving 0, and k = 61 gives -2. That makes 6 × 13 = 78 bricks, which matches
            // bonusTime.
            assertEquals(r < 2 || r > 7 ? -1 : k % 2 == 1 ? -2 : r - 2, c[k]);
        }
        assertEquals("bricks left", 78, i("bonusTime"));
        frozen(() -> { Emu.set("currentStage", 1); Emu.call("loadLayout"); });
        assertEquals("a brick with data", 13, cells()[5 * 26 + 6]);
        assertEquals(1, ((short[]) Emu.get("cellFlags"))[5 * 26 + 6]);
    }

    @Test
    public void ballBouncesOffWallPaddleAndBrick() {
        startLevel();
        frozen(() -> {
            // From x = 4, a flight at 200 degrees meets the left wall and is mirrored to 180 - 200
            // + 360 = 340.
            assertEquals("left wall turns it right", 340, fly(4, 100, 200, 2560));
            int up = fly(52, 170, 90, 2560);
            assertTrue("the paddle sends it up", up > 180 && up < 360);
            int down = fly(52, 40, 270, 2560);
            assertTrue("a brick sends it down", down > 0 && down < 180);
            // Cell 7 * 26 + 12 is the brick above (52, 40), so hitting it also lowers the brick
            // count and adds 20 points.
            assertEquals("the brick is gone", -1, cells()[7 * 26 + 12]);
            assertEquals(77, i("bonusTime"));
            assertEquals(20, i("baseScore"));
        });
    }

    /** Sends ball 0 down past the paddle. */
    static void loseBall() {
        // Step 0 only aims the ball straight down near the bottom; the game's own frames then
        // carry it past the paddle.
        frozen(() -> fly(20, 188, 90, 0));
    }

    @Test
    public void lostBallCostsALifeAndRestartsTheRound() {
        startLevel();
        int lives = i("lives");
        loseBall();
        Emu.until(5000, () -> i("lives") == lives - 1 && i("gameMode2") == 9);
        assertEquals(1, i("activeCount"));
        assertEquals("the new ball waits on the paddle", 0, a("ballFlags")[0]);
        assertEquals(78, i("bonusTime"));
    }

    @Test
    public void lastBrickEndsTheLevelUnlocksTheNextAndSaves() {
        startLevel();
        frozen(() -> {
            byte[] c = cells();
            // Only cells 194 and 195 are kept: row 7, columns 12 and 13. That is the one brick the
            // later fly call hits, and bonusTime 1 makes it the last.
            for (int k = 0; k < 520; k++) if (k / 2 != 97) c[k] = -1;
            Emu.set("bonusTime", 1);
            fly(52, 40, 270, 0);
        });
        Emu.until(5000, () -> dialog(11));
        assertEquals("next level", 1, i("currentStage"));
        assertEquals("unlocked up to it", 1, i("cursorY2"));
        Emu.tap(Emu.FIRE);
        Emu.until(3000, () -> dialog(12));
        Emu.tap(Emu.FIRE);
        Emu.until(8000, () -> dialog(4));
        Emu.restart();
        Emu.until(5000, () -> i("gameState") == 106 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.FIRE, Emu.FIRE);
        Emu.until(8000, () -> i("gameState") == 1 && i("lineTotal") > 0);
        assertEquals("Play offers to continue", 1010, a("messageFlags")[1]);
        Emu.tap(Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.LEFT, Emu.FIRE, Emu.FIRE); // New game, Yes, Stage 1
        Emu.until(3000, () -> i("gameState") == 14);
        assertEquals("level 2 is open", 13, a("messageFlags")[1]);
        assertEquals("level 3 is locked", 17, a("messageFlags")[2]);
    }

    @Test
    public void losingEveryBallAsksToPlayAgainOrLeave() {
        startLevel();
        // The first pass answers Yes and checks that a new game starts with 5 lives; the second
        // pass answers No.
        for (int yes = 1; yes >= 0; yes--) {
            Emu.set("lives", 1);
            loseBall();
            Emu.until(5000, () -> dialog(16));
            if (yes == 0) {
                Emu.tap(Emu.RIGHT, Emu.FIRE); // No
                break;
            }
            Emu.tap(Emu.FIRE);
            Emu.until(8000, () -> dialog(4));
            assertEquals("a new game", 5, i("lives"));
            Emu.tap(Emu.FIRE);
            Emu.until(3000, () -> i("gameMode2") == 9);
        }
        // Answering No returns to the main menu, where gameState is 1.
        Emu.until(5000, () -> i("nextState") == 1 && i("gameState") == 1);
    }
}

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Start-up: the sound question, the logo and loading screens, then the main menu. */
public class StartTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    static int state() {
        return (Integer) Emu.get("gameState");
    }

    /** Answers the sound question with the given key and waits for the main menu. */
    static void toMainMenu(int answer) {
        Emu.start();
        Emu.until(5000, () -> state() == 106 && (Boolean) Emu.get("paused"));
        Emu.tap(answer, Emu.FIRE);
        Emu.until(8000, () -> state() == 1 && (Boolean) Emu.get("drawing"));
    }

    @Test
    public void soundQuestionLeadsToMainMenu() {
        toMainMenu(Emu.LEFT);
        assertTrue("Yes (left) turns sound on", (Boolean) Emu.get("leftFlag"));
        assertEquals(1644101899, Emu.get("headerTextId"));
        int[] actions = (int[]) Emu.get("messageFlags");
        // More Games (upsell link), Play, Options, Help, About, Exit
        assertEquals(1102, actions[0]);
        assertEquals(1013, actions[1]);
        assertEquals(1, actions[(Integer) Emu.get("lineTotal") - 1]);
        Emu.tap(Emu.DOWN, Emu.DOWN);
        assertEquals(2, Emu.get("cursor"));
        Emu.tap(Emu.UP, Emu.UP, Emu.UP);
        assertEquals("up from the first row wraps to the last", (Integer) Emu.get("lineTotal") - 1, Emu.get("cursor"));
    }

    @Test
    public void answeringNoLeavesSoundOff() {
        toMainMenu(Emu.FIRE);
        assertFalse((Boolean) Emu.get("leftFlag"));
    }
}

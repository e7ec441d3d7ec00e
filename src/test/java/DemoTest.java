import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.jar.*;
import org.junit.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;

/** Demo limits and the upsell link, from a JAD with the demo properties (see boot). */
public class DemoTest {
    static final String JAD = System.getProperty("brick.jad", "target/brick.jad");
    /** What MicroEmulator's platformRequest reports: it only logs the URL, no browser opens. */
    static final List<String> requests = new Vector<>();

    @BeforeClass
    public static void listen() {
        Message.addListener((level, title, text, e) -> requests.add(text));
    }

    @After
    public void tearDown() {
        Emu.stop();
    }

    @AfterClass
    public static void back() throws Exception {
        point(JAD);
    }

    static void point(String jad) throws Exception {
        System.setProperty("brick.jad", jad);
        if (Emu.common != null) Emu.field(Common.class, "midletClassOrUrl").set(Emu.common, jad);
    }

    /**
     * Starts the game from target/demo.jad (these properties) and demo.jar, a copy of brick.jar whose
     * manifest lacks ms-upSell (the manifest wins over the JAD), and waits for the main menu.
     */
    static void boot(String props) throws Exception {
        File dir = new File(JAD).getParentFile(), jad = new File(dir, "demo.jad");
        try (JarFile in = new JarFile(new File(dir, "brick.jar"))) {
            Manifest m = in.getManifest();
            byte[] buf = new byte[4096];
            m.getMainAttributes().remove(new Attributes.Name("ms-upSell"));
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "demo.jar")), m)) {
                for (JarEntry e : Collections.list(in.entries()))
                    if (!e.getName().startsWith("META-INF/")) {
                        out.putNextEntry(new JarEntry(e.getName()));
                        InputStream s = in.getInputStream(e);
                        for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
            }
        }
        try (Writer w = new FileWriter(jad)) { w.write("MIDlet-Jar-URL: demo.jar\n" + props); }
        point(jad.getPath());
        Emu.start();
        menu();
    }

    static void menu() {
        Emu.until(5000, () -> state() == 106 && (Boolean) Emu.get("paused"));
        Emu.tap(Emu.FIRE);
        Emu.until(8000, () -> state() == 1 && (Boolean) Emu.get("drawing"));
    }

    static int state() {
        return (Integer) Emu.get("gameState");
    }

    /** Play, Stage 1, Level 1: the demo asks through 43. */
    static void ask() {
        MenuScreensTest.pick(1013, 13);
        Emu.tap(Emu.FIRE);
        Emu.tap(Emu.FIRE);
        Emu.until(2000, () -> state() == 43);
    }

    static void opened(String url) {
        Emu.until(2000, () -> requests.stream().anyMatch(t -> t.endsWith(" " + url)));
    }

    @Test
    public void usedUpDemoRefusesToStartALevel() throws Exception {
        boot("ms-demoMode: 1\nGlu-Demo-Play-Limit: 1\n");
        // Buy, Demo Info, then Play; no upsell item without ms-upSell
        assertArrayEquals(new int[] { 1107, 1108, 1013 }, Arrays.copyOf((int[]) Emu.get("messageFlags"), 3));
        ask();
        assertEquals("Plays left: 1. Play now?", MenuScreensTest.body());
        Emu.tap(Emu.LEFT, Emu.FIRE); // Yes uses the play
        SaveTest.playing();
        assertArrayEquals(new byte[] { 0 }, (byte[]) Emu.call("loadRecordBytes", 1, 1));

        Emu.restart();
        menu();
        assertEquals("the counter is read back", 0, Emu.get("ackCounter"));
        ask();
        assertEquals(MenuScreensTest.text(Emu.call("loadCharArray", 1644102030)), MenuScreensTest.body().replace('\n', ' '));
        Emu.tap(Emu.LEFT, Emu.FIRE); // Yes: no play left, notice 41 instead of a level
        Emu.until(2000, () -> state() == 41);
        assertEquals(1, Emu.get("nextState"));
    }

    @Test
    public void timeLimitEndsTheGameAt45WhichOpensTheBuyLink() throws Exception {
        boot("ms-demoMode: 2\nms-demoUrl: http://buy.example/full\nGlu-Demo-Time-Limit: 300\n");
        Emu.tap(Emu.FIRE); // the menu's Buy Full Game
        opened("http://buy.example/full");
        requests.clear();
        ask();
        Emu.tap(Emu.LEFT, Emu.FIRE);
        SaveTest.playing();
        Emu.until(3000, () -> state() == 45);
        Emu.tap(Emu.FIRE);
        opened("http://buy.example/full");
    }

    @Test
    public void gameLimitEndsTheGameAt45() throws Exception {
        boot("ms-demoMode: 1\nGlu-Demo-Game-Limit: 1\nGlu-Cheats-Enable: 1\n");
        ask();
        Emu.tap(Emu.LEFT, Emu.FIRE);
        SaveTest.playing();
        Emu.tap(Emu.POUND); // finishes the level: loading the next one is a second game
        Emu.until(8000, () -> { // the level-end dialogs, then 45
            if ((Boolean) Emu.get("paused") && (Integer) Emu.get("nextState") == 2) Emu.tap(Emu.FIRE);
            return state() == 45;
        });
    }

    @Test
    public void upsellItemOpensTheJadUrl() throws Exception {
        boot("ms-upSell: 2\nms-upSellUrl: http://more.example/games\n");
        assertEquals(-3, ((int[]) Emu.get("messageFlags"))[0]);
        Emu.tap(Emu.FIRE);
        opened("http://more.example/games");
    }
}

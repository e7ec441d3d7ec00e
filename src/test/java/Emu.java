import java.awt.image.BufferedImage;
import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs target/brick.jad in MicroEmulator inside the test JVM: headless, record stores in memory, the
 * MIDlet's classes loaded by MicroEmulator's MIDletClassLoader (so "/".getClass().getResourceAsStream
 * reads the JAR). Never name GameMidlet in a test: reach it through get/set/call.
 */
public final class Emu {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    public static final int STAR = '*', POUND = '#';
    /** GameMidlet as MicroEmulator loaded it (a new Class, with fresh statics, on every start). */
    public static Class<?> game;
    static Common common;
    static volatile Throwable crash;

    /** Starts GameMidlet from the JAD with empty record stores; a running one is destroyed first. */
    public static MIDlet start() { return launch(true); }
    /** Starts a new GameMidlet (new class loader, fresh statics) on the SAME in-memory record stores. */
    public static MIDlet restart() { return launch(false); }

    static MIDlet launch(boolean wipe) {
        System.setProperty("java.awt.headless", "true");
        crash = null;
        if (common == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { crash = e; e.printStackTrace(); });
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--logCallLocation", "false"));
            for (String a : System.getProperty("emu.args", "").split(" ")) if (!a.isEmpty()) args.add(a); // e.g. a device
            args.add(System.getProperty("brick.jad", "target/brick.jad"));
            Headless.main(args.toArray(new String[0]));
            common = (Common) get(Common.class, null, "instance");
        } else {
            if (wipe) ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
            common.initMIDlet(true); // reopens the JAD with a new MIDletClassLoader, destroys the old MIDlet
        }
        MIDlet m = midlet();
        if (m == null || !m.getClass().getName().equals("GameMidlet")) throw new AssertionError("GameMidlet did not start: " + m, crash);
        game = m.getClass();
        return m;
    }

    /** Destroys the running MIDlet as the phone would (destroyApp(true)); the emulator's launcher becomes current. */
    public static void stop() {
        MIDlet m = midlet();
        if (m != null && m.getClass() == game) common.notifyDestroyed(MIDletBridge.getMIDletContext(m));
    }

    public static MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }
    static DisplayAccess display() { return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess(); }

    /** The Displayable on screen. */
    public static Displayable current() { return display().getCurrent(); }

    /** Field of GameMidlet (static, or of the running instance). */
    public static Object get(String field) { return get(game, midlet(), field); }

    public static void set(String field, Object v) {
        try { Field f = field(game, field); f.set(Modifier.isStatic(f.getModifiers()) ? null : midlet(), v); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** Any class the game loaded, by name: Emu.type("GameCanvas"). */
    public static Class<?> type(String name) {
        try { return Class.forName(name, false, game.getClassLoader()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    static Object get(Class<?> c, Object obj, String field) {
        try { Field f = field(c, field); return f.get(Modifier.isStatic(f.getModifiers()) ? null : obj); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Calls a method of GameMidlet (static, or on the running instance) chosen by name and arguments. */
    public static Object call(String method, Object... args) { return callOn(game, midlet(), method, args); }

    public static Object callOn(Class<?> c, Object obj, String method, Object... args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Method m : k.getDeclaredMethods()) if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
                m.setAccessible(true);
                try { return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : obj, args); }
                catch (ReflectiveOperationException e) { throw new AssertionError(method, e.getCause() != null ? e.getCause() : e); }
            }
        throw new AssertionError("no method " + c.getName() + "." + method);
    }

    static boolean fits(Class<?>[] p, Object[] a) {
        if (p.length != a.length) return false;
        for (int i = 0; i < p.length; i++)
            if (a[i] == null ? p[i].isPrimitive() : !MethodType.methodType(p[i]).wrap().returnType().isInstance(a[i])) return false;
        return true;
    }

    /** Presses and releases each key on the current Displayable (MIDP codes: FIRE, LEFT, '5', STAR …), then sync(). */
    public static void key(int... codes) {
        for (int c : codes) { display().keyPressed(c); display().keyReleased(c); }
        sync();
    }

    /** Presses each key in a frame of its own (the game reads its keys once a frame, ~33 ms). */
    public static void tap(int... codes) {
        for (int c : codes) { key(c); sleep(150); }
    }

    /** Holds a key down for ms milliseconds. */
    public static void hold(int code, long ms) { display().keyPressed(code); sleep(ms); display().keyReleased(code); sync(); }

    /** Waits until the event thread has handled every event queued so far; fails if it died or something threw. */
    public static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(done::countDown);
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!done.await(10, TimeUnit.MILLISECONDS))
                if (crash != null || System.currentTimeMillis() > end) throw new AssertionError("event thread dead or stuck", crash);
        } catch (InterruptedException e) { throw new AssertionError(e); }
        if (crash != null) throw new AssertionError("uncaught exception", crash);
    }

    public static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); } }

    /** Waits at most ms milliseconds for cond; fails with a message if it never holds. */
    public static void until(long ms, BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); sleep(10)) {
            if (crash != null) throw new AssertionError("uncaught exception", crash);
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + ms + " ms");
        }
    }

    /** The emulated screen as last painted (null before the first paint). */
    public static BufferedImage screen() {
        sync();
        J2SEMutableImage img = (J2SEMutableImage) ((EmulatorContext) get(Common.class, common, "emulatorContext")).getDisplayComponent().getDisplayImage();
        return img == null ? null : (BufferedImage) img.getImage();
    }
}

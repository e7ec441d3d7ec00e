import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A fixed 176x208 canvas that draws each frame to an offscreen image before copying it to the
 * screen.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    protected static boolean running;
    // Android-style targets: GameMidlet gives the soft commands swapped priorities.
    static boolean android;
    // True when the left and right soft keys trade places (property ms-skPos).
    static boolean softKeysSwapped;
    private static Image backgroundImage = Image.createImage(176, 208);
    private static Graphics offscreenGraphics = backgroundImage.getGraphics();

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        if (!GameMidlet.ignoreNotify) {
            GameMidlet.stopSound();
            GameMidlet.pauseGame();
        }
    }

    public final void showNotify() {
        if (!GameMidlet.ignoreNotify) {
            GameMidlet.resumeGame();
        }
    }

    public final void keyPressed(int keyCode) {
        if (GameMidlet.handleSoftKey(keyCode)) return;

        int action = mapKeyCode(keyCode);

        GameMidlet.setPendingFlag(action);
        GameMidlet.addKeyFlag(action);
    }

    public final void keyReleased(int keyCode) {
        mapKeyCode(keyCode);
        GameMidlet.clearPressedFlags();
    }

    private int mapKeyCode(int keyCode) {
        // The back key is checked before the digit table, so it wins even if it shares a code with
        // a digit. Digit codes 2, 4, 5, 6 and 8 also set the matching direction or fire bit.
        if (keyCode == GameMidlet.backKeyCode) return 35651584;

        switch (keyCode) {
            case '0': return 1048576;
            case '1': return 524288;
            case '2': return 262400;
            case '3': return 131072;
            case '4': return 65600;
            case '5': return 32784;
            case '6': return 16416;
            case '7': return 8192;
            case '8': return 4224;
            case '9': return 2048;
            case '*': return 512;
            case '#': return 1024;
        }

        // getGameAction may throw for unknown codes; the key then maps to 0 (no action).
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
        }

        switch (gameAction) {
            case UP: return 256;
            case LEFT: return 64;
            case DOWN: return 128;
            case RIGHT: return 32;
            case FIRE: return 16;
            case GAME_A: return 8;
            case GAME_B: return 4;
            case GAME_C: return 2;
            case GAME_D: return 1;
        }

        return 0;
    }

    protected static void setRunning(boolean val) {
        running = val;
    }

    static void setSoftKeyPosition(boolean swapped) {
        softKeysSwapped = swapped;
    }

    /**
     * Pauses the engine once currentTime passes the deadline. GameMidlet keeps none, so this
     * never pauses.
     */
    protected static void checkTimer(long currentTime) {
        if (currentTime > Long.MAX_VALUE) {
            GameMidlet.pauseGame();
        }
    }

    public static void startThread(MIDlet midlet, String request) {
        try {
            Thread thread = new Thread(new LaunchTask(midlet, request));
            thread.start();
        } catch (Exception ex) {
        }
    }

    public final void run() {
        GameMidlet.runGameLoop();
    }

    public final void paint(Graphics g) {
        try {
            GameMidlet.paint(offscreenGraphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The image is copied as it is: the canvas reports 176x208, and the phone shows no
            // more than that, so a copy stretched to 208 wide would lose its right edge.
            g.drawImage(backgroundImage, 0, 0, 0);
        } catch (Exception ex) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        GameMidlet.handleCommand(command);
    }

    public final void sizeChanged(int w, int h) {
    }

    // Opens a URL through the platform, off the UI thread.
    static final class LaunchTask implements Runnable {
        private final MIDlet midlet;
        private final String url;

        LaunchTask(MIDlet midlet, String url) {
            this.midlet = midlet;
            this.url = url;
        }

        public final void run() {
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException ex) {
            }
        }
    }

    /**
     * The size is fixed at 176x208 whatever the screen size, to match the offscreen image.
     */
    public final int getHeight() {
        return 208;
    }

    public final int getWidth() {
        return 176;
    }
}

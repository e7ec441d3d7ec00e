/*
 * Serves as the MIDlet entry point: the constructor hands itself to GameEngine and gets the
 * canvas, reporting any startup failure. startApp fetches the Display once and shows the canvas,
 * and on later calls restores the last shown screen; pauseApp stops the loop before pausing the
 * engine.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game_BREAKOUT extends MIDlet implements Runnable {
    private static GameCanvas canvas;
    private static Displayable mainScreen;

    public Game_BREAKOUT() {
        try {
            GameEngine.midlet = this;
            canvas = GameEngine.createCanvas();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report("Ex in Control.event() [startup] (trace=\"" + ErrorReporter.trace() + "\"): " + ex.toString(), true);
        }
    }

    public void destroyApp(boolean unconditional) {}

    public void pauseApp() {
        GameLoop.stop();
        GameEngine.pause();
    }

    /**
     * Until GameEngine reports the display ready, the screen is only queued and not remembered as
     * mainScreen.
     */
    private static void setScreen(Displayable screen) {
        if (screen != null) {
            if (GameEngine.displayReady) {
                mainScreen = screen;
                GameEngine.display.setCurrent(screen);
            } else {
                GameEngine.queuedDisplay = screen;
            }
        }
    }

    public void startApp() {
        if (GameEngine.display == null) {
            GameEngine.display = Display.getDisplay(this);
            setScreen(canvas);
        } else if (mainScreen != null && GameEngine.display.getCurrent() != mainScreen) {
            setScreen(mainScreen);
        }
        GameEngine.resume();
    }

    public void run() {
        try {
            GameState.run();
        } catch (Exception ex) {
        }
    }
}

/*
 * The MIDlet entry point. The first startApp builds the PokerCanvas, shows it and starts its
 * thread, and later calls only show the same canvas again. destroyApp stops that thread, and
 * exitGame does so before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PokerMillion2 extends MIDlet {
    private PokerCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            canvas = new PokerCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stopThread();
        }
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}

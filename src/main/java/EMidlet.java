import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It builds the game canvas once, shows it and starts its loop;
 * a later startApp, after a pause, shows the same canvas again.
 */
public class EMidlet extends MIDlet {

    private AmbulanceGameCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            canvas = new AmbulanceGameCanvas(this);
        }
        // Runs on every startApp, resume included, so startThread is reached again after each
        // pause.
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}

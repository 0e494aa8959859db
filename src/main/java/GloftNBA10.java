import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftNBA10 extends MIDlet {
    static Display display;
    static String infoText;

    protected void startApp() {
        // The canvas sets itself current and starts its own threads; a resume keeps it.
        if (display == null) {
            display = Display.getDisplay(this);
            infoText = getAppProperty("MIDlet-Version");
            new GameCanvas(this);
        }
    }

    protected void pauseApp() {
    }

    // Called by GameCanvas.run() on exit, which then calls notifyDestroyed() itself.
    protected void destroyApp(boolean unconditional) {
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Stand-in for the outside add-on module's set-up call (GameCanvas.loadMenu). It is
// not part of this game and is not supported here, so it does nothing.
final class DisplayHelper {
    static void init(MIDlet midlet, Display display, int width, int height) {
    }
}

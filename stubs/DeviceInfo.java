import javax.microedition.lcdui.Graphics;

// Stand-in for the outside add-on module (main menu items 85/90, screen 31). It is not part of
// this game and is not supported here: the main menu shows row 2 of menuTable without its items.
final class DeviceInfo {
    static boolean isSupported() {
        return false;
    }

    static boolean isEnabled() {
        return false;
    }

    static boolean isReady() {
        return false;
    }

    static boolean canDelete() {
        return false;
    }

    static void append(String text, int mode) {
    }

    static void backspace() {
    }

    static void drawPrompt(Graphics g) {
    }

    static int getState() {
        return 0;
    }

    // True hands screen 31 back to the main menu at once.
    static boolean acceptKey(int key) {
        return true;
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the phone. Starts the MIDlet from target/classes in MicroEmulator's headless mode, as the
 * emulator loads a jar (its MIDlet class loader), presses keys on the canvas and reads the game's statics
 * through that class loader.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = '*', POUND = '#';
    static final int FRAME = 100;
    static Canvas canvas;
    static MIDlet midlet;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() {
        // src/test/resources/GloftNBA10.jad: the attributes the jar's manifest gives the MIDlet (pom.xml)
        Headless.main(new String[] {"--propertiesjad", "target/test-classes/GloftNBA10.jad",
                "--appclasspath", "target/classes", "GloftNBA10"});
        waitFor("the canvas", 20000, new Condition() {
            public boolean holds() {
                midlet = MIDletBridge.getCurrentMIDlet();
                Object d = midlet == null ? null : javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
                canvas = d instanceof Canvas ? (Canvas) d : null;
                return canvas != null;
            }
        });
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get("GameCanvas", name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : type("GameCanvas").getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs c on the emulator's event thread, between two paints (as the phone delivers keys), and waits. */
    static boolean serially(final Condition c) throws Exception {
        final Object[] result = new Object[1];
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                Object r;
                try {
                    r = c.holds();
                } catch (Exception e) {
                    r = e;
                }
                synchronized (result) {
                    result[0] = r;
                    result.notify();
                }
            }
        });
        synchronized (result) {
            while (result[0] == null) {
                result.wait();
            }
        }
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (Boolean) result[0];
    }

    static void key(final int key, final boolean down) throws Exception {
        serially(() -> call(down ? "keyPressed" : "keyReleased", key) == null);
    }

    static void press(final int key) throws Exception {
        // the canvas ignores keys while it counts down delayFrames after a screen change (set late in the
        // frame that changes the screen): check and press between two frames
        waitFor("the key delay", 5000, () -> serially(() -> getInt("delayFrames") == 0
                && call("keyPressed", key) == null));
        final int mask = (Integer) call("keyToMask", key);
        try {
            waitFor("the key to latch", 4 * FRAME, new Condition() {
                public boolean holds() throws Exception {
                    return (getInt("heldKeys") & mask) != 0;
                }
            });
        } catch (AssertionError handledAndCleared) {
            // a screen that handles a key may clear the latch in the same frame
        }
        sleep(FRAME);
        key(key, false);
        sleep(2 * FRAME);
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void waitForScreen(final int screenId, long ms) {
        waitFor("screen " + screenId, ms, new Condition() {
            public boolean holds() throws Exception {
                return getInt("screenId") == screenId;
            }
        });
    }

    static void waitFor(String what, long ms, Condition c) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " (screen "
                            + (midlet == null ? -1 : getInt("screenId")) + ")");
                }
                sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Boot loader, "enable sound?" (answered yes or no), title, main menu. */
    static void startToMainMenu(boolean sound) throws Exception {
        start();
        waitForScreen(2, 60000);
        if (getInt("cursor") != (sound ? 0 : 1)) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen(29, 60000);
        press(FIRE);
        waitForScreen(3, 10000);
    }
}

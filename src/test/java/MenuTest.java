import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main menu, options, help pages, credits and exit from the pause menu, on one phone (the tests run in
 * name order, each from the main menu back to it; the last one ends the MIDlet).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int[] ITEMS = {77, 78, 79, 80, 81, 82, 83, 92};
    static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        // paint catches and prints its exceptions: keep a copy of what goes to System.err
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                errors.write(b);
                err.write(b);
            }
        }, true));
        Phone.startToMainMenu(true);
    }

    @After
    public void paintedWithoutExceptions() {
        String printed = errors.toString();
        errors.reset();
        assertFalse(printed, printed.contains("at GameCanvas."));
    }

    static byte[] save() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "saveData");
    }

    /** What the next start reads: the save array emptied, then read back from the record store. */
    static byte[] stored() throws Exception {
        Phone.set("GameCanvas", "saveData", new byte[save().length]);
        Phone.call("syncSave", false);
        return save();
    }

    /** From the top of the main menu: down to item i, confirm. */
    static void open(int i) throws Exception {
        assertEquals(3, Phone.getInt("screenId"));
        Phone.press(Phone.DOWN, i);
        assertEquals(ITEMS[i], Phone.getInt("selectedItemId"));
        Phone.press(Phone.FIRE);
    }

    static void back(int screenId) throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(screenId, 3000);
        // the frame that left the screen has ended (options save after leaving) once the menu is drawn
        Phone.waitFor("the menu", 3000, () -> Phone.getInt("selectedItemId") != -1);
    }

    @Test
    public void a1OptionsAreSaved() throws Exception {
        open(4);
        Phone.waitForScreen(36, 3000);
        assertEquals(1, save()[2]);
        Phone.press(Phone.FIRE);
        assertEquals(0, save()[2]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get("GameCanvas", "soundOn"));
        assertNull(Phone.get("SoundPlayer", "player"));
        // a first start has no progress: two rows, no "reset progress"
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("cursor"));
        back(3);
        assertEquals(0, stored()[2]);
    }

    @Test
    public void a2MainMenuWrapsAndOpensEachItem() throws Exception {
        Phone.press(Phone.DOWN, ITEMS.length);
        assertEquals(77, Phone.getInt("selectedItemId"));
        Phone.press(Phone.UP);
        assertEquals(92, Phone.getInt("selectedItemId"));
        Phone.press(Phone.DOWN);
        int[] screens = {0, 17, 6, 10, 36, 50, 25};
        for (int i = 1; i < screens.length; i++) {
            open(i);
            Phone.waitForScreen(screens[i], 3000);
            back(3);
        }
        open(7);
        assertEquals(13, Phone.getInt("currentScene"));
        Phone.press(Phone.FIRE);
        assertEquals(27, Phone.getInt("currentScene"));
    }

    @Test
    public void a3HiddenSequenceUnlocksTheContestLevels() throws Exception {
        Phone.press(Phone.STAR);
        Phone.press(Phone.POUND);
        Phone.press('4');
        Phone.press('6');
        Phone.press(Phone.POUND);
        byte[] s = stored();
        assertEquals(5, s[14]);
        assertEquals(8, s[15]);
    }

    @Test
    public void b1ResetProgressAfterItsConfirmation() throws Exception {
        save()[6] = 1; // progress, as the tutorial offer of a quick match leaves it
        open(4);
        Phone.waitForScreen(36, 3000);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.getInt("currentScene"));
        Phone.press(Phone.FIRE); // no
        assertEquals(29, Phone.getInt("currentScene"));
        assertEquals(1, save()[6]);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // yes
        assertEquals(29, Phone.getInt("currentScene"));
        back(3);
        byte[] s = stored();
        assertEquals(0, s[6]);
        assertEquals(0, s[14]);
        assertEquals(1, s[2]);
    }

    @Test
    public void c1HelpPagesTurnBothWays() throws Exception {
        open(5);
        Phone.waitForScreen(50, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(26, 3000);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt("cursor"));
        Phone.press(Phone.LEFT, 2);
        assertEquals(6, Phone.getInt("cursor")); // the last of 7 pages
        back(50);
        back(3);
    }

    /** Ticks of the block entering the credits per frame, over about 12 frames. */
    static double creditsSpeed() throws Exception {
        long t0 = ((Number) Phone.get("GameCanvas", "animTick")).longValue();
        int b = Phone.getInt("creditIndex");
        int p0 = ((int[][]) Phone.get("GameCanvas", "creditLines"))[b][4];
        Phone.sleep(12 * 85);
        long t1 = ((Number) Phone.get("GameCanvas", "animTick")).longValue();
        assertEquals(b, Phone.getInt("creditIndex"));
        return (((int[][]) Phone.get("GameCanvas", "creditLines"))[b][4] - p0) / (double) (t1 - t0);
    }

    @Test
    public void c2CreditsScrollFasterWithDownAndShowTheVersion() throws Exception {
        open(6);
        Phone.waitForScreen(25, 3000);
        assertEquals("1.0.0", Phone.get("GloftNBA10", "infoText"));
        double slow = creditsSpeed();
        Phone.key(Phone.DOWN, true);
        double fast = creditsSpeed();
        Phone.key(Phone.DOWN, false);
        assertTrue(slow + " " + fast, slow > 0 && fast > 2 * slow);
        back(3);
    }

    @Test
    public void z1ExitFromThePauseMenu() throws Exception {
        open(0); // quick match: the tutorial offer, then the match
        Phone.waitForScreen(21, 3000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loaded match", 60000, () -> {
            Phone.press(Phone.FIRE);
            return Phone.getInt("screenId") == 35;
        });
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the pause menu", 20000, () -> {
            Phone.press(Phone.SOFT_LEFT);
            return Phone.getInt("screenId") == 33;
        });
        Phone.press(Phone.UP);
        assertEquals(92, Phone.getInt("selectedItemId"));
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.getInt("currentScene"));
        Phone.press(Phone.FIRE); // no
        assertEquals(23, Phone.getInt("currentScene"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // yes
        Phone.waitFor("the MIDlet to end", 5000, () -> Phone.get("GameCanvas", "game") == null);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Contests (main menu item 80) on one phone with sound on (its contest loop starts sound 0 every
 * frame), in name order, each from the main menu: the timed
 * shooting contest (mode 8) failed, retried and won, which opens and saves level 2; the two-player
 * contest (mode 16) after its first-time tutorial, skipped, won, which opens level 2. The ends of
 * the contests are keyed with the game's own sequences (clock out; "* # 5 6 #" a winning score).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContestTest {
    static int i(String field) throws Exception {
        return Phone.getInt(field);
    }

    static int unit(int n, String field) throws Exception {
        return Phone.type("Actor").getField(field).getInt(Array.get(Phone.get("GameCanvas", "units"), n));
    }

    static byte[] save() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "saveData");
    }

    static void keys(int... keys) throws Exception {
        for (int k : keys) {
            Phone.press(k);
        }
    }

    static void waitUnit(int n, final int phase, long ms) {
        Phone.waitFor("unit " + n + " in phase " + phase, ms, () -> unit(n, "phase") == phase);
    }

    /** The contest waits for FIRE once its opening sequence is over. */
    static void waitStart(int n) {
        Phone.waitFor("the start", 10000, () -> unit(n, "phase") == 0 && i("sequence") == 0);
    }

    /** Main menu: contests, the contest at row c, the first player of the first team. */
    static void choosePlayer(int c) throws Exception {
        Phone.waitFor("the menu", 5000, () -> i("selectedItemId") == 77);
        Phone.press(Phone.DOWN, 3);
        assertEquals(80, i("selectedItemId"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(10, 5000);
        assertEquals(9, i("currentScene"));
        Phone.press(Phone.DOWN, c);
        Phone.press(Phone.FIRE);
        assertEquals(c == 0 ? 8 : 16, i("gameMode"));
        assertEquals(4, i("currentScene"));
        keys(Phone.RIGHT, Phone.LEFT);
        assertEquals(0, i("viewedTeam"));
    }

    /** Loading done, FIRE: the contest screen. */
    static void loadingToPlay() throws Exception {
        Phone.waitForScreen(4, 10000);
        Phone.waitFor("the contest loaded", 60000, () -> i("loadStep") == 27 + i("loadingExtra"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 5000);
    }

    /** Mode 8: FIRE starts the racks; '0' shoots (the clock runs); the clock is keyed out; FIRE takes the result. */
    static void shootAndEnd(int... sequence) throws Exception {
        waitStart(0);
        Phone.press(Phone.FIRE);
        waitUnit(0, 101, 20000);
        Phone.press('0');
        Phone.waitFor("the shot", 10000, () -> ((Number) Phone.get("Actor", "attemptsLeft")).intValue() == 24);
        assertTrue(Phone.getInt("clock") < 108000);
        keys(sequence);
        waitUnit(0, 104, 20000);
        Phone.press(Phone.FIRE);
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(true);
    }

    @Test
    public void a_shootingContestFailedRetriedAndWon() throws Exception {
        choosePlayer(0);
        Phone.press(Phone.FIRE);
        assertEquals(44, i("currentScene"));
        assertEquals(1, i("visibleRows"));
        Phone.press(Phone.FIRE);
        assertEquals(0, i("contestLevel"));
        loadingToPlay();
        assertEquals(108000, i("clock"));

        // the clock runs out ("6 # 5 * 6") short of the target: the retry question
        shootAndEnd('6', Phone.POUND, '5', Phone.STAR, '6');
        Phone.waitForScreen(51, 20000);
        assertTrue(((short[]) Phone.get("GameCanvas", "teamStats"))[0] < 8);
        assertEquals(0, save()[15]);

        // retry: the same level afresh
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 5000);
        assertEquals(108000, i("clock"));
        assertEquals(25, ((Number) Phone.get("Actor", "attemptsLeft")).intValue());
        assertEquals(0, ((short[]) Phone.get("GameCanvas", "teamStats"))[0]);

        // "* # 5 6 #": 99 points, past the target: back to the levels, level 2 open, saved and marked new
        shootAndEnd(Phone.STAR, Phone.POUND, '5', '6', Phone.POUND);
        Phone.waitForScreen(8, 20000);
        Phone.waitFor("the level list", 20000, () -> i("screenId") == 10 && i("currentScene") == 44);
        Phone.press(Phone.DOWN);
        assertEquals(1, i("cursor"));
        assertEquals(1, save()[17]);
        Phone.set("GameCanvas", "saveData", new byte[save().length]);
        Phone.call("syncSave", false);
        assertEquals(1, save()[15]);

        // back steps: levels, players, contests, main menu
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, i("currentScene"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(9, i("currentScene"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(3, 5000);
    }

    @Test
    public void b_dunkContestAfterItsTutorialWon() throws Exception {
        choosePlayer(1);
        Phone.press(Phone.FIRE);
        assertEquals(46, i("currentScene"));
        assertEquals(1, i("visibleRows"));
        Phone.press(Phone.FIRE);

        // first time: the tutorial is offered; yes, then skipped with the right soft key
        Phone.waitForScreen(21, 5000);
        Phone.press(Phone.FIRE);
        assertEquals(1, save()[10]);
        assertEquals(13, i("tutorialStep"));
        loadingToPlay();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the contest", 5000, () -> i("tutorialStep") == 0 && i("screenId") == 5);
        assertEquals(16, i("gameMode"));

        // FIRE starts; the opponent jumps first, then the player: FIRE charges, a direction runs, '0' jumps
        waitStart(5);
        Phone.press(Phone.FIRE);
        waitUnit(0, 114, 60000);
        assertTrue(((int[]) Phone.get("Actor", "scores"))[7] > 0);
        keys(Phone.FIRE, Phone.FIRE, Phone.LEFT, '0');
        waitUnit(0, 110, 5000);
        assertTrue(((int[]) Phone.get("Actor", "scores"))[2] > 0);

        // "* # 5 6 #": the player's total wins; back to the levels, level 2 open
        keys(Phone.STAR, Phone.POUND, '5', '6', Phone.POUND);
        Phone.waitFor("the result", 30000, () -> unit(0, "timer") >= 90);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8, 20000);
        Phone.waitFor("the level list", 20000, () -> i("screenId") == 10 && i("currentScene") == 46);
        Phone.press(Phone.DOWN);
        assertEquals(1, i("cursor"));
        assertEquals(1, save()[14]);
        assertEquals(1, save()[16]);
    }
}

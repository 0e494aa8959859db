import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tutorials on one phone, in name order: from the help menu the contest tutorial (mode 16, steps 13,
 * 14 and the closing prompt, back to the choice) and the match tutorial (mode 32: pass, move, pass,
 * shoot, guard, steal, score, guard, steal, choose and pass, lob back, score; the closing prompt, back
 * to the choice); then the first-time offer before a quick match, taken and skipped with the right soft
 * key, which starts the quick match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    static int i(String field) throws Exception {
        return Phone.getInt(field);
    }

    static void step(final int n) {
        Phone.waitFor("tutorial step " + n, 30000, () -> i("tutorialStep") == n);
    }

    /** Presses the key until the script moves on to step n (a player reads the prompt, then acts). */
    static void pressTo(final int key, final int n) {
        Phone.waitFor("tutorial step " + n, 30000, () -> {
            Phone.press(key);
            return i("tutorialStep") == n;
        });
    }

    /** Walks player 0 to the ball handler, player 5, until the script moves on to step n. */
    static void guardTo(final int n) {
        Phone.waitFor("tutorial step " + n, 30000, () -> {
            int dx = InMatchTest.of(5, "posX") - InMatchTest.of(0, "posX");
            int dy = InMatchTest.of(5, "posY") - InMatchTest.of(0, "posY");
            Phone.press(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? Phone.LEFT : Phone.RIGHT) : dy < 0 ? Phone.UP : Phone.DOWN);
            return i("tutorialStep") == n;
        });
    }

    static void loadingToPlay() throws Exception {
        Phone.waitForScreen(4, 10000);
        Phone.waitFor("the loader", 60000, () -> i("loadStep") == 27 + i("loadingExtra"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 5000);
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(false);
    }

    @Test
    public void a_helpMenuTutorials() throws Exception {
        Phone.press(Phone.DOWN, 5);
        assertEquals(82, i("selectedItemId"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(50, 5000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(49, 5000);

        // contest tutorial: FIRE charges the meter, a direction runs up; at the mark the script waits for '0'
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(16, i("gameMode"));
        assertEquals(13, i("tutorialStep"));
        loadingToPlay();
        Phone.press(Phone.SOFT_RIGHT); // no skip in a tutorial chosen from the help menu
        assertEquals(13, i("tutorialStep"));
        InMatchTest.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT);
        Phone.waitFor("the mark", 30000, () -> {
            Phone.press(Phone.FIRE);
            return i("tutorialStep") == 14;
        });
        Phone.press('0');
        step(12);
        Phone.waitFor("the end of the tutorial", 20000, () -> { // FIRE shows the whole prompt, then closes it
            Phone.press(Phone.FIRE);
            return i("screenId") != 5;
        });
        Phone.waitForScreen(49, 20000);

        // match tutorial
        assertEquals(0, i("cursor"));
        Phone.press(Phone.FIRE);
        assertEquals(32, i("gameMode"));
        loadingToPlay();
        step(1);
        pressTo(Phone.FIRE, 2); // pass
        Phone.key(Phone.RIGHT, true); // move past the half-way line
        step(3);
        Phone.key(Phone.RIGHT, false);
        Phone.waitFor("the pass back", 30000, () -> { // FIRE until the ball flies to player 0: one more would pass it on
            Phone.press(Phone.FIRE);
            return InMatchTest.of(-1, "state") == 5 || InMatchTest.of(-1, "holder") == 0;
        });
        step(4);
        Phone.press('0'); // shoot
        guardTo(6); // guard the ball handler
        Phone.press(Phone.FIRE); // steal
        step(7);
        Phone.press('0'); // shoot, and it goes in
        guardTo(9); // back on defence: guard the ball handler again
        pressTo('0', 10); // steal; player 0 walks up, his team-mates come over
        Phone.waitFor("a receiver", 10000, () -> { // '*' picks a receiver, FIRE passes to him
            Phone.press(Phone.STAR);
            return InMatchTest.of(0, "team") > 0;
        });
        Phone.press(Phone.FIRE);
        step(11);
        Phone.key(Phone.DOWN, true); // the receiver dribbles to the corner
        Phone.waitFor("the corner", 10000, () -> (Integer) Phone.get("Actor", "ballZone") == 15);
        Phone.key(Phone.DOWN, false);
        Phone.press(Phone.FIRE); // the lob back to player 0
        Phone.waitFor("the catch", 10000, () -> InMatchTest.of(-1, "holder") == 0 && InMatchTest.of(-1, "state") == 1);
        Phone.press('0'); // he shoots, and it goes in
        step(12);
        Phone.waitFor("the end of the tutorial", 20000, () -> {
            Phone.press(Phone.FIRE);
            return i("screenId") != 5;
        });
        Phone.waitForScreen(49, 20000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(50, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(3, 5000);
    }

    @Test
    public void b_quickMatchOfferSkipped() throws Exception {
        Phone.waitFor("the menu", 5000, () -> i("selectedItemId") == 77);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(21, 5000);
        int home = i("homeTeam");
        int away = i("awayTeam");
        Phone.press(Phone.FIRE);
        assertEquals(1, ((byte[]) Phone.get("GameCanvas", "saveData"))[6]);
        assertEquals(32, i("gameMode"));
        loadingToPlay();
        step(1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(35, 5000);
        assertEquals(2, i("gameMode"));
        assertEquals(home, i("homeTeam"));
        assertEquals(away, i("awayTeam"));
        assertTrue((Boolean) Phone.get("GameCanvas", "userIsHome"));
    }
}

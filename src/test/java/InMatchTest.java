import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * In a quick match, as a player: line-up swap and strategy before the tip-off; moving, passing and the
 * play call; the pause menu and each of its pages; a rule that is on stopping play, the substitution made
 * at the stoppage, an instant replay skipped; on defence a foul-out and the forced substitution; the
 * hidden sequences that end periods (the clock; a tie; the away side ahead, which ends the match); the
 * box score between periods and after the match; the player of the game.
 */
public class InMatchTest {
    static int i(String field) throws Exception {
        return Phone.getInt(field);
    }

    static boolean b(String field) throws Exception {
        return (Boolean) Phone.get("GameCanvas", field);
    }

    /** A member of units[index] (index -1: the ball). */
    static int of(int index, String member) throws Exception {
        Object o = index < 0 ? Phone.get("GameCanvas", "ball") : ((Object[]) Phone.get("GameCanvas", "units"))[index];
        return o.getClass().getField(member).getInt(o);
    }

    /** The last period over: the match-end banner, the box score, the player of the game, the main menu. */
    static void matchEndToMenu() throws Exception {
        assertEquals(3, i("period"));
        Phone.waitForScreen(8, 60000);
        Phone.waitForScreen(9, 30000);
        assertEquals(2, i("boxScoreMode"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(22, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3, 30000);
    }

    static int score(int side) throws Exception {
        return ((short[]) Phone.get("GameCanvas", "teamStats"))[side];
    }

    static void keys(int... keys) throws Exception {
        for (int k : keys) {
            Phone.press(k);
        }
    }

    /** Main menu item 77 (or 78), then no tutorial, then the loading screen. */
    static void menuToLoading() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the tutorial offer or the loader", 10000, () -> i("screenId") == 21 || i("screenId") == 4);
        if (i("screenId") == 21) {
            keys(Phone.DOWN, Phone.FIRE);
        }
        Phone.waitForScreen(4, 10000);
    }

    /** Loading done, FIRE: the line-up. */
    static void loadingToLineUp() throws Exception {
        Phone.waitFor("the match loaded", 60000, () -> i("loadStep") == 27 + i("loadingExtra"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(35, 5000);
    }

    static void pause() throws Exception {
        Phone.waitFor("the pause menu", 30000, () -> {
            if (i("screenId") == 5 && b("pauseAllowed")) {
                Phone.press(Phone.SOFT_LEFT);
            }
            return i("screenId") == 33;
        });
    }

    /** Pause menu item at row n, opened with FIRE (keys are dropped while the menu slides in). */
    static void pauseItem(int n, int textId) throws Exception {
        for (int k = 0; k < n + 3 && i("selectedItemId") != textId; k++) {
            settled(Phone.DOWN);
        }
        assertEquals(textId, i("selectedItemId"));
        settled(Phone.FIRE);
    }

    static void settled(int key) throws Exception {
        Phone.waitFor("the menu in place", 5000, () -> !b("sceneOpening"));
        Phone.press(key);
    }

    /** The period-end message, confirmed: the box score. */
    static void periodEndToBoxScore() throws Exception {
        Phone.waitFor("the period-end message", 60000, () -> b("showingPeriodEnd"));
        Phone.waitFor("the box score", 20000, () -> {
            if (b("showingPeriodEnd")) {
                Phone.press(Phone.FIRE);
            }
            return i("screenId") == 9;
        });
    }

    @Test
    public void lineUpPlayPauseAndPeriodsToTheEnd() throws Exception {
        Phone.startToMainMenu(false);
        ((byte[]) Phone.get("GameCanvas", "saveData"))[13] = 1; // long periods: the clock ends none by itself
        menuToLoading();
        loadingToLineUp();

        // line-up: court row 0 (an injured starter) and bench row 6 swap at once before the match; the
        // player coming on carries no injury mark
        Object starter = ((Object[]) Phone.get("GameCanvas", "rosterActors"))[0];
        Field injured = starter.getClass().getField("injured");
        injured.setBoolean(starter, true);
        keys(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, 6);
        Phone.press(Phone.FIRE);
        byte[] rows = (byte[]) Phone.get("GameCanvas", "lineupOrder");
        assertEquals(6, rows[0]);
        assertEquals(0, rows[6]);
        assertEquals(6, of(0, "rosterIndex"));
        assertEquals(0, ((byte[]) Phone.get("GameCanvas", "lineupMarks"))[0]);
        injured.setBoolean(starter, false);

        // strategy: rows 0-2 and 5-8 are groups, row 3 toggles alone
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(34, 5000);
        keys(Phone.DOWN, Phone.RIGHT);
        assertEquals(2, i("homeTactics") & 7);
        keys(Phone.DOWN, Phone.DOWN);
        int set = i("homeTactics");
        Phone.press(Phone.RIGHT);
        assertEquals(set ^ 8, i("homeTactics"));
        keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT);
        assertEquals(64, i("homeTactics") & 0x1E0);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 5000);

        // play: the controlled player runs with the arrow keys
        Phone.waitFor("the controlled player moving", 60000, () -> {
            int me = i("userPlayer");
            int x = of(me, "posX");
            Phone.call("keyPressed", Phone.LEFT);
            Phone.sleep(500);
            Phone.call("keyReleased", Phone.LEFT);
            return i("userPlayer") == me && of(me, "posX") < x;
        });
        // '#' changes the play call (the defensive set or the offensive play)
        Phone.waitFor("a new play call", 60000, () -> {
            int call = i("homeDefense") * 10 + i("homeFormation");
            if (i("screenId") == 5 && b("clockRunning") && !b("replaying")) {
                Phone.press(Phone.POUND);
            }
            return i("homeDefense") * 10 + i("homeFormation") != call;
        });
        // with the ball, FIRE passes
        Phone.waitFor("a pass by the controlled player", 90000, () -> {
            int me = of(-1, "holder");
            if (me >= 0 && me < 5 && me == i("userPlayer") && of(-1, "state") == 1) {
                Phone.press(Phone.FIRE);
                return of(-1, "state") == 5 || of(-1, "holder") != me;
            }
            return false;
        });

        // pause: resume with back, then with the first item
        pause();
        assertEquals(110, i("selectedItemId"));
        settled(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5, 5000);
        pause();
        settled(Phone.FIRE);
        Phone.waitForScreen(5, 5000);
        pause();
        pauseItem(1, 112);
        Phone.waitForScreen(34, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(33, 5000);
        // a substitution during play waits for a stoppage
        pauseItem(2, 364);
        Phone.waitForScreen(35, 5000);
        keys(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        byte[] marks = (byte[]) Phone.get("GameCanvas", "lineupMarks");
        assertEquals(1, marks[1]);
        assertEquals(2, marks[5]);
        assertEquals(1, rows[1]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(33, 5000);
        // box score: '*' shows the other team
        pauseItem(3, 372);
        Phone.waitForScreen(9, 5000);
        int team = i("boxScoreTeam");
        Phone.press(Phone.STAR);
        assertNotEquals(team, i("boxScoreTeam"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(33, 5000);
        // options: instant replays on
        pauseItem(4, 81);
        Phone.waitForScreen(36, 5000);
        if (((byte[]) Phone.get("GameCanvas", "saveData"))[2] != 1) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(1, ((byte[]) Phone.get("GameCanvas", "saveData"))[2]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(33, 5000);
        // help: pages turn with left/right
        pauseItem(5, 82);
        assertEquals(22, i("currentScene"));
        settled(Phone.RIGHT);
        assertEquals(1, i("cursor"));
        settled(Phone.SOFT_RIGHT);
        assertEquals(23, i("currentScene"));
        // quit and exit: answering no stays in the pause menu
        pauseItem(6, 111);
        assertEquals(8, i("currentScene"));
        settled(Phone.FIRE);
        assertEquals(23, i("currentScene"));
        pauseItem(7, 92);
        assertEquals(13, i("currentScene"));
        settled(Phone.FIRE);
        assertEquals(23, i("currentScene"));
        settled(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5, 5000);

        // play on: a rule that is on stops play; the substitution is made at the stoppage
        final int[] seen = {-1};
        Phone.waitFor("a violation and the substitution", 180000, () -> {
            int kind = i("stoppageBanner");
            if ((kind >= 0 && kind <= 3 || kind == 8) && seen[0] < 0) {
                seen[0] = kind;
            }
            return seen[0] >= 0 && marks[1] == 0;
        });
        assertEquals(0, ((byte[]) Phone.get("GameCanvas", "rules"))[seen[0]]);
        assertEquals(5, rows[1]);
        assertEquals(5, of(1, "rosterIndex"));

        // a basket (the shot is made to go in) is replayed; right soft skips the replay
        final int points = score(0) + score(31);
        Phone.waitFor("a basket", 60000, () -> {
            if (i("screenId") == 5 && b("clockRunning") && of(-1, "holder") >= 0 && of(-1, "state") == 1) {
                Object ball = Phone.get("GameCanvas", "ball");
                Object shooter = ((Object[]) Phone.get("GameCanvas", "units"))[of(-1, "holder")];
                shooter.getClass().getField("hasBall").setBoolean(shooter, false);
                ball.getClass().getMethod("shootAt", int.class).invoke(ball,
                        (shooter.getClass().getField("attacksRight").getBoolean(shooter) ? 1 : 0) | 2);
                Phone.sleep(3000);
            }
            return score(0) + score(31) > points;
        });
        Phone.waitFor("the replay", 20000, () -> b("replaying"));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("replay skipped", !b("replaying"));

        // the other side's ball: on defence, '0' next to the ball handler reaches in: a foul. Given five
        // fouls each (box score column 19), the first of the five to foul fouls out, and the substitution
        // screen comes up at once: a bench player must come in
        short[] box = (short[]) Phone.get("GameCanvas", "playerStats");
        short[] fouls = new short[5];
        for (int r = 0; r < 5; r++) {
            fouls[r] = box[rows[r] * 31 + 19];
            box[rows[r] * 31 + 19] = 5;
        }
        final int[] held = {0};
        Phone.waitFor("a foul-out", 240000, () -> {
            int h = of(-1, "holder");
            int me = i("userPlayer");
            int key = 0;
            if (i("screenId") == 5 && h >= 5 && me < 5 && of(-1, "state") == 1) {
                int dx = of(h, "posX") - of(me, "posX");
                int dy = of(h, "posY") - of(me, "posY");
                if (Math.abs(dx) < 3200 && Math.abs(dy) < 3200) {
                    key = '0';
                } else {
                    key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Phone.RIGHT : Phone.LEFT) : (dy > 0 ? Phone.DOWN : Phone.UP);
                }
            }
            if (key != held[0] && held[0] != 0) {
                Phone.call("keyReleased", held[0]);
                held[0] = 0;
            }
            if (key == '0') {
                Phone.press(key);
            } else if (key != held[0]) {
                Phone.call("keyPressed", key);
                held[0] = key;
            }
            return i("screenId") == 35;
        });
        assertTrue(b("foulOutSubstitution"));
        int out = 0;
        while (marks[out] != 4) {
            out++;
        }
        for (int r = 0; r < 5; r++) {
            if (r != out) {
                box[rows[r] * 31 + 19] = fouls[r];
            }
        }
        for (int k = 0; k < 9 && i("cursor") + i("menuScroll") != 7; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        for (int k = 0; k < 9 && i("cursor") + i("menuScroll") != out; k++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertEquals(1, marks[out]);
        assertEquals(2, marks[7]);
        int incoming = rows[7];
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(5, 5000);
        final int row = out;
        Phone.waitFor("the player out replaced", 30000, () -> rows[row] == incoming);
        assertEquals(incoming, of(row, "rosterIndex"));
        assertEquals(3, marks[7]);

        // "6 # 5 * 6" ends the period
        keys('6', Phone.POUND, '5', Phone.STAR, '6');
        assertTrue(((Long) Phone.get("GameCanvas", "clock")) <= 1000);
        periodEndToBoxScore();
        assertEquals(1, i("boxScoreMode"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the second period", 10000, () -> i("period") == 1);

        // "4 # * * 6" ties the score and ends the period
        keys('4', Phone.POUND, Phone.STAR, Phone.STAR, '6');
        assertEquals(score(0), score(31));
        periodEndToBoxScore();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the third period", 10000, () -> i("period") == 2);

        // "# 6 5 # *": the away side leads in the last period, and the match ends
        keys(Phone.POUND, '6', '5', Phone.POUND, Phone.STAR);
        assertTrue(score(31) > score(0));
        matchEndToMenu();
    }
}

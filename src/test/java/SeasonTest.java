import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The season (main menu item 79): setup, hub, calendar, standings, roster, awards, playoffs, events, saving and
 * continuing. One game runs through all steps in order; each step starts where the one before ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest {
    static final int TEAM = 3;
    static final int KEY1 = '1', KEY3 = '3', KEY5 = '5', KEY6 = '6', KEY7 = '7', KEY8 = '8', KEY9 = '9';

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMainMenu(false);
    }

    static int get(String field) throws Exception {
        return Phone.getInt(field);
    }

    static byte[] save() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "saveData");
    }

    static int day() throws Exception {
        return get("seasonDay");
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.press(code);
        }
    }

    /** Main menu -> season setup (the third item). */
    static void openSeason() throws Exception {
        keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(6, 5000);
    }

    /** Hub icon i (the hub opens with the cursor on icon 0). */
    static void hubIcon(int i) throws Exception {
        assertEquals(37, get("screenId"));
        Phone.press(Phone.RIGHT, i);
        Phone.press(Phone.FIRE);
    }

    /** Calendar on today: confirm the day, then simulate today's game; ends on the day's results. */
    static void simulateToday() throws Exception {
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(1, get("menuState"));
        keys(Phone.DOWN, Phone.FIRE);
        assertEquals(4, get("menuState"));
    }

    static void assertOn(int screen, int scene) throws Exception {
        assertEquals(screen, get("screenId"));
        assertEquals(scene, get("currentScene"));
    }

    @Test
    public void a_newSeasonSetup() throws Exception {
        openSeason();
        assertEquals(2, get("seasonSetupStep")); // no season saved: straight to the team choice
        keys(Phone.LEFT);
        assertEquals(29, get("homeTeam"));
        keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(3, get("seasonSetupStep"));
        keys(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
        assertEquals(0, save()[43]); // the playoffs option off ...
        keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE); // ... and on again; row 4 opens the rules
        Phone.waitForScreen(16, 5000);
        keys(Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(6, get("screenId"));
        assertEquals(1, save()[28]);
        Phone.press(Phone.SOFT_LEFT);
        assertOn(37, 34);
        byte[] s = save();
        assertEquals(0, day());
        assertEquals(Arrays.toString(new int[] {TEAM, 1, 1, 1, 0}),
                Arrays.toString(new int[] {s[40], s[41], s[42], s[43], s[2]}));
    }

    @Test
    public void b_hubIcons() throws Exception {
        hubIcon(1); // standings, division tables and awards stay shut before the first days
        hubIcon(1);
        hubIcon(2);
        assertEquals(37, get("screenId"));
        keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE); // 0: own calendar
        assertOn(38, 36);
        assertEquals(0, get("calendarMode"));
        keys(Phone.SOFT_RIGHT);
        hubIcon(3); // league schedule
        assertOn(38, 36);
        assertEquals(1, get("calendarMode"));
        keys(Phone.SOFT_RIGHT);
        hubIcon(5); // own roster
        assertOn(43, 41);
        assertEquals(TEAM, get("viewedTeam"));
        keys(Phone.SOFT_RIGHT);
        assertOn(37, 34);
    }

    @Test
    public void c_calendar() throws Exception {
        hubIcon(0);
        keys(Phone.RIGHT, KEY3); // a day on, then to the first of the next month
        assertEquals(5, get("cursor"));
        keys(KEY1, Phone.RIGHT, Phone.RIGHT, Phone.STAR); // back a month, two days on, jump to today
        assertEquals(0, get("cursor"));
        simulateToday();
        assertEquals(1, day());
        byte[] s = save();
        for (int g = 0; g < 15; g++) { // every game of day 0 got a score
            assertTrue(s[163 + 2 * g] != s[164 + 2 * g]);
        }
        keys(Phone.FIRE);
        assertEquals(0, get("menuState"));
        keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE); // simulate up to day 3
        for (int d = 1; d <= 3; d++) {
            assertEquals(1, get("menuState")); // today's game: play or simulate
            keys(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        }
        assertEquals(0, get("menuState"));
        assertEquals(4, day());
        keys(Phone.LEFT, Phone.FIRE); // a past game's details
        assertOn(38, 43);
        assertEquals(2, get("menuState"));
        keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        hubIcon(3);
        keys(Phone.LEFT, Phone.FIRE); // a day's results in the league schedule
        assertOn(38, 45);
        assertEquals(3, get("menuState"));
        keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertOn(37, 34);
    }

    @Test
    public void d_playTodaysGame() throws Exception {
        hubIcon(0);
        keys(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE); // play
        Phone.waitForScreen(21, 5000); // the tutorial offer: no
        keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the line-up", 60000, () -> {
            Phone.press(Phone.FIRE);
            return get("screenId") == 35;
        });
        keys(Phone.SOFT_LEFT, Phone.SOFT_LEFT); // line-up, strategy, tip-off
        Phone.waitForScreen(5, 5000);
        keys(Phone.STAR, Phone.POUND, KEY5, KEY6, Phone.POUND); // the hidden sequence: we lead, the match ends
        Phone.waitForScreen(9, 60000); // the box score; the day moves on and the result is stored
        Phone.waitFor("the next day", 2000, () -> day() == 5);
        int[] game = (int[]) Phone.call("findTeamGame", 4, TEAM);
        assertEquals(1, game[5]); // stored as won
        keys(Phone.FIRE, Phone.FIRE, Phone.FIRE); // box score, player of the game, the day's results
        assertOn(38, 36);
        keys(Phone.SOFT_RIGHT);
    }

    @Test
    public void e_savedAndContinued() throws Exception {
        keys(Phone.SOFT_RIGHT); // main menu; exit, yes
        keys(Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE);
        Phone.waitFor("the game to end", 5000, () -> Phone.get("GameCanvas", "game") == null);
        final MIDlet old = Phone.midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true); // the same emulator and record store
        Phone.waitFor("the game to start again", 20000, () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            Object d = m == null || m == old ? null : Display.getDisplay(m).getCurrent();
            if (d instanceof Canvas) {
                Phone.midlet = m;
                Phone.canvas = (Canvas) d;
            }
            return d instanceof Canvas;
        });
        Phone.waitForScreen(2, 60000);
        if (get("cursor") != 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(29, 60000);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3, 10000);
        openSeason();
        assertEquals(0, get("seasonSetupStep")); // continue or new
        keys(Phone.DOWN, Phone.FIRE); // new: the overwrite question, answered no
        assertEquals(1, get("seasonSetupStep"));
        assertEquals(1, get("cursor"));
        keys(Phone.FIRE);
        assertEquals(0, get("seasonSetupStep"));
        keys(Phone.UP, Phone.FIRE);
        assertOn(37, 34);
        assertEquals(TEAM, get("homeTeam"));
        assertEquals(5, day());
        assertEquals(1, ((int[]) Phone.call("findTeamGame", 4, TEAM))[5]);
    }

    @Test
    public void f_specialDays() throws Exception {
        keys(Phone.STAR, Phone.POUND, KEY1, KEY3, KEY9); // simulates up to the day before the first contest
        assertEquals(get("threePointContestDay") - 1, day());
        hubIcon(0);
        simulateToday();
        keys(Phone.FIRE);
        for (int kind = 1; kind <= 2; kind++) { // the two contest days: skip
            keys(Phone.FIRE, Phone.UP, Phone.FIRE);
            assertOn(38, 8);
            assertEquals(7, get("menuState"));
            keys(Phone.DOWN, Phone.FIRE);
            assertEquals(45, get("screenId"));
            assertEquals(7, get("seasonEvent"));
            keys(Phone.FIRE);
        }
        assertEquals(get("allStarGameDay"), day()); // the all-star game: simulate
        simulateToday();
        keys(Phone.FIRE);
        assertEquals(45, get("screenId"));
        assertEquals(8, get("seasonEvent"));
        assertEquals(1, save()[18]);
        keys(Phone.FIRE);
        assertOn(38, 36);
        assertEquals(get("allStarGameDay") + 1, day());
        keys(Phone.SOFT_RIGHT);
    }

    @Test
    public void g_standingsTablesAwards() throws Exception {
        hubIcon(1); // standings: two conferences
        assertOn(39, 38);
        keys(Phone.RIGHT);
        assertEquals(1, get("cursor"));
        keys(Phone.SOFT_RIGHT);
        hubIcon(4); // division tables
        assertOn(42, 39);
        keys(Phone.LEFT);
        assertEquals(5, get("cursor"));
        keys(Phone.SOFT_RIGHT);
        hubIcon(2); // the two award players
        assertOn(43, 40);
        byte[] s = save();
        int first = get("viewedTeam");
        keys(Phone.RIGHT);
        assertNotEquals(first, get("viewedTeam"));
        assertTrue((s[144] & 0x80) == 0 && (s[146] & 0x80) == 0);
        keys(Phone.SOFT_RIGHT);
        hubIcon(5); // roster, another team, a player card
        keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertOn(43, 40);
        assertEquals(TEAM + 1, get("viewedTeam"));
        assertEquals(1, get("cursor"));
        keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertOn(37, 34);
    }

    @Test
    public void h_wholeSeasonPlayoffsTitle() throws Exception {
        keys(KEY8, Phone.STAR, Phone.POUND, Phone.POUND, KEY6); // simulates (and wins) every remaining day
        assertEquals(get("regularSeasonDays"), day());
        byte[] s = save();
        // teams tied on a rule, at the end of the order, are ordered by the next rule (the points balance)
        int[] balance = new int[30];
        for (int t = 0; t < 30; t++) {
            int[] won = (int[]) Phone.call("countMatches", t, 0, day(), 0, 0, 1);
            balance[t] = won[0] - won[1];
        }
        int other = 2;
        while (balance[other] == balance[1]) {
            other++;
        }
        int high = balance[1] > balance[other] ? 1 : other;
        byte[] tied = {0, (byte) (1 + other - high), (byte) high};
        Phone.call("sortByKeys", tied, new byte[] {1, 0, 0}, 0, 3, day(), 4);
        assertEquals(high, tied[1]);
        byte[] results = Arrays.copyOfRange(s, 296, 311); // scores of the season's fifth day
        for (int c = 0; c < 2; c++) { // standings per conference; the first 8 are seeded
            boolean[] seen = new boolean[15];
            for (int i = 0; i < 15; i++) {
                seen[s[77 + c * 15 + i] - c * 15] = true;
                assertEquals(i < 8 ? s[77 + c * 15 + i] : -1, s[107 + c * 15 + i]);
            }
            assertTrue(Arrays.toString(seen).indexOf("false") < 0);
        }
        // your team (it won every simulated game; the one played game may be lost) is seeded in its conference
        assertTrue(Arrays.asList(s[77], s[78], s[79], s[80], s[81], s[82], s[83], s[84]).contains((byte) TEAM));
        Phone.press(Phone.FIRE); // the '8' and '6' moved the cursor to icon 4: the bracket now
        assertOn(44, 47);
        keys(Phone.FIRE, Phone.RIGHT);
        assertOn(44, 48);
        assertEquals(1, get("cursor"));
        keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        List<Integer> events = new ArrayList<Integer>();
        for (int i = 0; i < 500; i++) { // play out the playoffs, simulating every game
            int screen = get("screenId"), state = get("menuState"), cursor = get("cursor");
            if (screen == 45) {
                int e = get("seasonEvent");
                events.add(e);
                if (e == 2 || e == 5 || e == 6) {
                    break;
                }
                Phone.press(Phone.FIRE); // won or lost a series: go on following the season
            } else if (screen == 38 && state == 0) {
                Phone.press(cursor < get("lastSelectableDay") ? KEY3 : Phone.FIRE); // simulate up to the last day known
            } else if (screen == 38 && state == 5) {
                Phone.press(cursor == 1 ? Phone.UP : Phone.FIRE);
            } else if (screen == 38 && state == 1) {
                Phone.press(cursor == 0 ? Phone.DOWN : Phone.FIRE);
            } else {
                Phone.press(Phone.FIRE); // hub, day results, our series
            }
        }
        int title = events.get(events.size() - 1);
        // the finals count their own player-of-the-game titles (bytes 148-162), at most one a game
        s = save();
        int titles = 0;
        for (int i = 148; i < 163; i++) {
            titles += s[i];
        }
        assertTrue(titles <= 7);
        assertEquals(Arrays.toString(results), Arrays.toString(Arrays.copyOfRange(s, 296, 311)));
        assertTrue(events.toString(), events.get(0) == 1 || events.get(0) == 4);
        int champion = s[44];
        assertTrue(champion == s[121] || champion == s[136]);
        assertEquals(title == 2, champion == TEAM);
        for (byte[] seed : (byte[][]) Phone.get("GameCanvas", "playoffTable")) { // the final: best of seven
            if (seed[0] == s[121] || seed[0] == s[136]) {
                assertEquals(4, seed[0] == champion ? seed[8] : seed[9]); // 4 wins, or 4 losses
            }
        }
        Phone.press(Phone.FIRE); // the season ends
        assertEquals(3, get("screenId"));
        assertEquals(30, save()[40]);
        assertEquals(-1, save()[44]);
    }

    @Test
    public void i_madePlayoffsAndOverwrite() throws Exception {
        openSeason();
        assertEquals(2, get("seasonSetupStep"));
        keys(Phone.FIRE, Phone.SOFT_LEFT); // team 0
        keys(Phone.STAR, Phone.POUND, KEY1, KEY3, KEY7); // simulates up to the last regular day
        assertEquals(get("regularSeasonDays") - 1, day());
        hubIcon(0);
        simulateToday();
        keys(Phone.FIRE); // the final standings, then the award player, then the message
        assertOn(39, 38);
        keys(Phone.FIRE);
        assertOn(43, 40);
        int rank = (Integer) Phone.call("indexOfValue", 0, 0, null);
        keys(Phone.FIRE);
        assertEquals(45, get("screenId"));
        assertEquals(rank < 8 ? 0 : 3, get("seasonEvent"));
        keys(Phone.FIRE); // go on following the season
        assertOn(37, 34);
        keys(Phone.SOFT_RIGHT);
        openSeason();
        keys(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE); // new season, overwrite: yes
        assertEquals(2, get("seasonSetupStep"));
        byte[] s = save();
        assertEquals(30, s[40]);
        assertEquals(-1, s[37]);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * From the main menu, as a player: exhibition (team select, match settings, rules, the first-time
 * tutorial question) and its match, ended by "* # 5 6 #" with the home side ahead; quick match (teams
 * from the pools, settings from the save) to the tip-off, quit to the main menu; and exit from the pause menu.
 */
public class ExhibitionTest {
    static int i(String field) throws Exception {
        return Phone.getInt(field);
    }

    static byte[] save() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "saveData");
    }

    static void toPlay() throws Exception {
        InMatchTest.loadingToLineUp();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(34, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5, 5000);
    }

    @Test
    public void exhibitionQuickMatchQuitAndExit() throws Exception {
        Phone.startToMainMenu(false);
        Phone.press(Phone.DOWN);
        assertEquals(78, i("selectedItemId"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(17, 5000);

        // team select: up/down cycle 30 teams, 32 with the all-star teams; left/right pick the slot
        assertEquals(0, i("homeTeam"));
        Phone.press(Phone.DOWN);
        assertEquals(29, i("homeTeam"));
        save()[18] = 1;
        Phone.press(Phone.UP);
        assertEquals(30, i("homeTeam"));
        Phone.press(Phone.DOWN);
        save()[18] = 0;
        Phone.press(Phone.UP);
        assertEquals(0, i("homeTeam"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals(0, i("awayTeam"));
        Phone.press(Phone.FIRE); // the same team twice: no
        assertEquals(17, i("screenId"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(2, i("awayTeam"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(14, 5000);

        // match settings
        int difficulty = i("difficulty");
        int replays = save()[2];
        Phone.press(Phone.RIGHT);
        assertEquals((difficulty + 1) % 3, i("difficulty"));
        InMatchTest.keys(Phone.DOWN, Phone.RIGHT);
        assertEquals(1 - replays, save()[2]);
        int length = i("matchLength");
        InMatchTest.keys(Phone.DOWN, Phone.RIGHT);
        assertEquals(1 - length, i("matchLength"));
        InMatchTest.keys(Phone.DOWN, Phone.RIGHT);
        assertTrue(!(Boolean) Phone.get("GameCanvas", "userIsHome"));

        // rules: nine on/off flags, saved on the way back
        InMatchTest.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(16, 5000);
        byte[] flags = (byte[]) Phone.get("GameCanvas", "rules");
        byte[] before = flags.clone();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 8);
        Phone.press(Phone.LEFT);
        assertEquals(1 - before[0], flags[0]);
        assertEquals(1 - before[8], flags[8]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(14, 5000);
        assertEquals(Arrays.toString(flags), Arrays.toString(Arrays.copyOfRange(save(), 19, 28)));

        // start (left soft): the settings are saved; the first time the tutorial is offered
        Phone.press(Phone.UP);
        save()[7] = 0;
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(21, 5000);
        assertEquals(i("difficulty"), save()[0]);
        assertEquals(i("matchLength"), save()[13]);
        assertEquals(i("awayTeam"), i("currentTeam"));
        InMatchTest.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(4, 5000);
        assertEquals(1, save()[7]);
        assertEquals(1, i("gameMode"));
        toPlay();

        // "* # 5 6 #": the home side leads in the last period, and the match ends
        InMatchTest.keys(Phone.STAR, Phone.POUND, '5', '6', Phone.POUND);
        assertTrue(InMatchTest.score(0) > InMatchTest.score(31));
        InMatchTest.matchEndToMenu();

        // quick match: random teams from the two pools, difficulty and period length from the save
        assertEquals(77, i("selectedItemId"));
        InMatchTest.menuToLoading();
        assertEquals(2, i("gameMode"));
        final int home = i("homeTeam"), away = i("awayTeam");
        assertTrue(Arrays.stream((int[]) Phone.get("GameCanvas", "quickMatchHomeTeams")).anyMatch(t -> t == home));
        assertTrue(Arrays.stream((int[]) Phone.get("GameCanvas", "quickMatchAwayTeams")).anyMatch(t -> t == away));
        assertNotEquals(home, away);
        assertEquals(save()[0], i("difficulty"));
        assertEquals(save()[13], i("matchLength"));
        toPlay();
        final long full = ((int[]) Phone.get("GameCanvas", "periodLengths"))[i("matchLength")];
        Phone.waitFor("the tip-off and the clock", 60000,
                () -> InMatchTest.of(-1, "holder") >= 0 && (Long) Phone.get("GameCanvas", "clock") < full);

        // pause, quit: yes goes back to the main menu
        InMatchTest.pause();
        InMatchTest.pauseItem(6, 111);
        InMatchTest.settled(Phone.UP);
        InMatchTest.settled(Phone.FIRE);
        Phone.waitForScreen(3, 30000);

        // pause, exit: yes ends the MIDlet
        InMatchTest.menuToLoading();
        toPlay();
        InMatchTest.pause();
        InMatchTest.pauseItem(7, 92);
        InMatchTest.settled(Phone.UP);
        InMatchTest.settled(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5000, () -> Phone.get("GameCanvas", "game") == null);
    }
}

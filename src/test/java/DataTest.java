/*
 * Checks the canvas's loaders against the resource files: the string table's length comes from the
 * file's leading count, non-empty strings name existing resources, and team and player records
 * match the packed data named by strings 4 and 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The data files, read through the canvas's own readers once the loaders have run. */
public class DataTest {
    @Test
    public void theCanvasReadsTheStringTableAndTheRecords() throws Exception {
        Phone.startToMainMenu(false);
        String[] strings = (String[]) Phone.call("loadStrings", "/0str.bin");
        DataInputStream file = new DataInputStream(DataTest.class.getResourceAsStream("/0str.bin"));
        assertEquals(file.readUnsignedShort(), strings.length);
        // Entries 0 to 54 are checked; empty ones are skipped, and any other must open as a
        // resource.
        for (int i = 0; i <= 54; i++) {
            if (strings[i].length() > 0) {
                assertNotNull(strings[i], DataTest.class.getResourceAsStream(strings[i]));
            }
        }
        int[] menu = ((int[][]) Phone.get("GameCanvas", "menuTable"))[Phone.getInt("menuId")];
        for (int i = 3; i < menu.length; i++) {
            assertTrue(strings[menu[i]].length() > 0);
        }
        // Each team record is 19 bytes and each player record 12, laid end to end in these
        // entries.
        byte[] teams = SpriteTest.packEntry(strings[4], 0);
        byte[] players = SpriteTest.packEntry(strings[5], 0);
        int[] sizes = (int[]) Phone.get("GameCanvas", "teamSizes");
        int playerCount = 0;
        for (int t = 0; t < sizes.length; t++) {
            byte[] team = (byte[]) Phone.call("getTeamRecord", t);
            for (int i = 0; i < 19; i++) {
                assertEquals(teams[t * 19 + i], team[i]);
            }
            playerCount += sizes[t];
        }
        // The player data must hold exactly the sum of teamSizes; two teams of 12 would give 288
        // bytes.
        assertEquals(playerCount * 12, players.length);
        // The last player's index is playerCount - 1, so its record must equal the final 12 bytes.
        byte[] last = (byte[]) Phone.call("getPlayerRecord", playerCount - 1);
        byte[] expected = new byte[12];
        System.arraycopy(players, players.length - 12, expected, 0, 12);
        assertArrayEquals(expected, last);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: the MIDlet starts the canvas; boot loader, sound question, title, main menu; exit. */
public class StartupTest {
    @Test
    public void startsToTheMainMenuAndExits() throws Exception {
        Phone.startToMainMenu(false);
        assertEquals(2, Phone.getInt("menuId"));
        // Exit is the last item: up from the first item wraps to it; confirm opens the dialog.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.getInt("currentScene"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.get("GameCanvas", "game") == null;
            }
        });
        assertTrue(!((Boolean) Phone.get("GameCanvas", "running")));
    }
}

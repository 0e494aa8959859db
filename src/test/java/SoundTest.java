import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Sound: "yes" starts the menu music and clicks, a sound without data none; the options' sound toggle turns it off. */
public class SoundTest {
    static int current() throws Exception {
        return (Integer) Phone.get("SoundPlayer", "currentSound");
    }

    @Test
    public void theSoundSettingDecidesWhetherSoundsStart() throws Exception {
        Phone.startToMainMenu(true);
        Phone.waitFor("the menu music", 5000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return current() == 5;
            }
        });
        // a looping sound whose data did not load starts no player, and the caller goes on
        ((byte[][]) Phone.get("SoundPlayer", "soundBytes"))[0] = null;
        final Method start = Phone.type("SoundPlayer").getDeclaredMethod("startSound", int.class, boolean.class);
        start.setAccessible(true);
        assertTrue(Phone.serially(() -> start.invoke(null, 0, true) == null && current() == -1));
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(36, 5000);
        assertEquals(7, current());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.get("GameCanvas", "soundOn"));
        assertEquals(-1, current());
        // with sound off, the click of the replay toggle starts no player
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(-1, current());
    }
}

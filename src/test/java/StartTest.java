/*
 * Boots the phone and checks what loading leaves: five language names taken at boot, a 240 by 320
 * screen, a font, six backgrounds, a card count of 40 and eight tracks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsThroughTheLoadingIntoTheLanguageMenu() throws Exception {
        Phone.boot();
        assertArrayEquals(new String[]{"English", "Français", "Italiano", "Deutsch", "Español"}, Phone.bootLanguages);
        assertEquals(240, Phone.num("PokerCanvas.screenWidth"));
        assertEquals(320, Phone.num("PokerCanvas.screenHeight"));
        assertNotNull(Phone.get("PokerCanvas.font"));
        assertEquals(6, ((Object[]) Phone.get("PokerCanvas.backgroundImages")).length);
        assertEquals(40, Phone.num("BlackjackTable.totalCardCount"));
        assertEquals(8, ((Object[]) Phone.get("SoundManager.tracks")).length);
    }
}

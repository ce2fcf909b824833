/*
 * Drives the game's menus by simulated key presses inside the emulator. Each test starts from the
 * main menu, moves with the arrow keys, FIRE and the soft keys, waits for a numbered menu to
 * appear and then checks game fields read by name through Phone. Some tests exit and restart the
 * game to check what survives in the record stores.
 */
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

// The menus, used by keys in the real game booted in MicroEmulator.
public class MenusTest {
    @Before
    public void toMainMenu() throws Exception {
        Phone.mainMenu();
    }

    // from the main menu: down to an item and select it
    private static void open(int item, int menu) throws Exception {
        for (int i = 0; i != item; i++)
            Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(menu), 3000);
    }

    private static String dialog() {
        // Joins the dialog's wrapped lines with spaces so one check can span several lines.
        return String.join(" ", (String[]) Phone.get(Phone.get("PokerCanvas.dialog"), "lines"));
    }

    @Test
    public void eachLanguageLoadsItsTexts() throws Exception {
        String[] folders = {"english", "french", "italian", "german", "spanish"};
        // Runs down to index 0, english, so the game is left in that language for the other tests.
        for (int language = 4; language >= 0; language--) {
            Phone.pause();
            // The language menu 20 is reached by calling goToMenu directly, with the game paused
            // around the call.
            Phone.call(Phone.canvas(), "goToMenu", 20);
            Phone.resume();
            Phone.waitFor(() -> Phone.inMenu(20), 3000);
            for (int i = 0; i != language; i++)
                Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            Phone.waitFor(() -> Phone.inMenu(0) || Phone.inMenu(28), 3000);
            // Menu 28 is the sound question asked on a first run; when it comes up here, FIRE
            // answers it.
            if (Phone.inMenu(28))
                Phone.key(Phone.FIRE);
            List<String> white = Files.readAllLines(Paths.get("src/main/text", folders[language], "text_white.txt"), StandardCharsets.UTF_8);
            List<String> header = Files.readAllLines(Paths.get("src/main/text", folders[language], "text_header.txt"), StandardCharsets.UTF_8);
            assertEquals(377, ((String[]) Phone.get("PokerCanvas.languageStrings")).length);
            assertEquals(white.get(206), Phone.text(206));
            assertEquals(header.get(0), ((String[]) Phone.get("PokerCanvas.headerStrings"))[0]);
        }
    }

    @Test
    public void optionsSwitchSoundAndSpeed() throws Exception {
        open(1, 1);
        boolean sound = (Boolean) Phone.get("PokerCanvas.soundEnabled");
        Phone.key(Phone.FIRE);
        assertEquals(!sound, Phone.get("PokerCanvas.soundEnabled"));
        byte[] options = (byte[]) Phone.get(((Object[]) Phone.get("PokerCanvas.menuItems"))[1], "options");
        // The sound item's label id follows the new state: 7 once sound is off, 6 once it is on.
        assertEquals(sound ? 7 : 6, options[0]);
        // The cursor is still on sound for the first FIRE; DOWN then FIRE steps the speed, which
        // reads 0 after that press and 2 after two more.
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(0, Phone.num("PokerCanvas.speedLevel"));
        options = (byte[]) Phone.get(((Object[]) Phone.get("PokerCanvas.menuItems"))[1], "options");
        assertEquals(18, options[1]);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(2, Phone.num("PokerCanvas.speedLevel"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(0), 3000);
    }

    @Test
    public void highScoresShowThreeTables() throws Exception {
        open(2, 25);
        for (int page = 0; page != 3; page++) {
            if (page > 0)
                Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            Phone.waitFor(() -> Phone.inMenu(19), 3000);
            assertEquals(page, Phone.num("PokerCanvas.highScoreList"));
            Phone.key(Phone.DOWN);
            // DOWN inside a table moves the selection to 1, except in table 1 where it stays at 0.
            assertEquals(page == 1 ? 0 : 1, Phone.num("PokerCanvas.selectedItem"));
            Phone.key(Phone.SOFT_LEFT);
            Phone.waitFor(() -> Phone.inMenu(25), 3000);
        }
        short[] chips = (short[]) Phone.get(Phone.canvas(), "highScoreChips");
        assertTrue(chips[0] >= chips[1] && chips[1] >= chips[4]);
    }

    @Test
    public void charactersGalleryBrowsesAllForty() throws Exception {
        open(3, 2);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(27), 3000);
        assertEquals(Phone.text(275), Phone.get(Phone.get("PokerCanvas.previewCharacter"), "name"));
        // Forty RIGHT presses from the first character stop on the last, index 39, so the gallery
        // does not wrap.
        for (int i = 0; i != 40; i++)
            Phone.key(Phone.RIGHT);
        assertEquals(39, Phone.num(((Object[]) Phone.get("PokerCanvas.menuItems"))[27], "selected"));
        assertEquals(Phone.text(314), Phone.get(Phone.get("PokerCanvas.previewCharacter"), "name"));
        // Each character's description is the string at 62 plus its index.
        assertTrue(dialog().contains(Phone.text(62 + 39)));
        Phone.key(Phone.DOWN);
        assertFalse((Boolean) Phone.get("PokerCanvas.previewVisible"));
    }

    @Test
    public void helpPagesShowTheirTexts() throws Exception {
        open(3, 2);
        // Menu 2 keeps its cursor after a SOFT_LEFT back, so the later DOWN presses reach items
        // further down: item 1 opens 10, item 3 opens 8, item 4 opens 13.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(10), 3000);
        // Help text begins with the \c command, which wrapText keeps on a line of its own.
        assertTrue(dialog().startsWith("\\c"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num(Phone.get("PokerCanvas.dialog"), "currentPage"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(2), 3000);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(8), 3000);
        Phone.keys(Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.num("PokerCanvas.selectedItem"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(2), 3000);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(13), 3000);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("PokerCanvas.selectedItem"));
        assertArrayEquals(new int[]{1, 5, 10, 25}, ((int[][]) Phone.get("ChipStack.presetGrid"))[0]);
    }

    @Test
    public void tutorialPlaysTheDemoHand() throws Exception {
        open(3, 2);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(11), 5000);
        assertEquals(5, Phone.num(Phone.canvas(), "screen"));
        assertTrue(dialog().startsWith(Phone.text(212).substring(0, 10)));
        // Presses FIRE through tutorial menus 11 and 30 and whenever seat 0 is to act at the
        // table, until the demo hand returns to menu 2; the limit is 180000.
        Phone.waitFor(() -> {
            boolean myTurn = !(Boolean) Phone.get(Phone.canvas(), "inMenu") && Phone.num("BlackjackTable.screenState") == 0
                    && Phone.num("BlackjackTable.activeSeatIndex") == 0;
            if (Phone.inMenu(11) || Phone.inMenu(30) || myTurn)
                Phone.key(Phone.FIRE);
            return Phone.inMenu(2);
        }, 180000);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        open(4, 4);
        assertTrue(dialog().startsWith(Phone.text(44) + " 1.0.0"));
    }

    // Exit from the main menu, confirmed
    private static void exit() throws Exception {
        Phone.mainMenu();
        // UP then FIRE picks Exit; menu 29 asks to confirm it.
        Phone.keys(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(29), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> !org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("PokerMillion2"), 5000);
    }

    @Test
    public void exitSavesAndTheSettingsStayAfterARestart() throws Exception {
        open(1, 1);
        // Flips sound before exiting so that a change, not just a default, must survive the
        // restart.
        Phone.key(Phone.FIRE);
        boolean sound = (Boolean) Phone.get("PokerCanvas.soundEnabled");
        String name = (String) Phone.get("PokerCanvas.playerName");
        String best = ((String[][]) Phone.get(Phone.canvas(), "highScoreNames"))[1][0];
        exit();
        Phone.restart();
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(0), 5000);
        assertEquals(name, Phone.get("PokerCanvas.playerName"));
        assertEquals(sound, Phone.get("PokerCanvas.soundEnabled"));
        assertEquals(best, ((String[][]) Phone.get(Phone.canvas(), "highScoreNames"))[1][0]);
    }

    @Test
    public void firstRunAsksAboutSound() throws Exception {
        exit();
        // Deleting the SETTINGS record store makes the next start behave as a first run.
        javax.microedition.rms.RecordStore.deleteRecordStore("SETTINGS");
        Phone.restart();
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(28), 5000);
        // The second answer to the sound question turns sound off.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(0), 3000);
        assertFalse((Boolean) Phone.get("PokerCanvas.soundEnabled"));
    }
}

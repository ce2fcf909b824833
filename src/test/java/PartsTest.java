/*
 * Checks three game objects built inside the booted phone: a shuffled deck against an unshuffled
 * one, a chip stack's balance through a save and load round trip, and the large font's line
 * wrapping and page counting. Every object is made, read and called through Phone's reflection,
 * because the game classes live in the emulator's MIDlet class loader. The game mode one test
 * writes is a static field, so it stays set for any test that runs after it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

// The deck, the chips, the font's text wrapping and its pages, as the booted game holds them.
public class PartsTest {
    /**
     * Runs once before all tests. It boots the phone on the first call, then goes to the main menu
     * with the game loop running, so the static fields such as the large font are in place.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.mainMenu();
    }

    @Test
    public void aShuffledDeckDealsEveryCardOnce() {
        Object deck = Phone.make("Deck", true);
        Phone.call(deck, "shuffle");
        // A second deck is left unshuffled to give the order each dealt card is compared with. One
        // difference in position is enough to show that the shuffle moved something.
        Object unshuffled = Phone.make("Deck", true);
        Set<Integer> dealt = new HashSet<>();
        int moved = 0;
        // Counts down from 52 so that i equals the number of cards left before each draw.
        for (int i = 52; i > 0; i--) {
            assertEquals(i, Phone.num(deck, "deck"));
            Object card = Phone.call(deck, "draw");
            assertFalse((Boolean) Phone.get(card, "revealed"));
            // suit*13+rank gives each card an id, so 52 distinct ids after 52 draws means no card
            // was dealt twice.
            int id = Phone.num(card, "suit") * 13 + Phone.num(card, "rank");
            dealt.add(id);
            Object inOrder = Phone.call(unshuffled, "draw");
            if (id != Phone.num(inOrder, "suit") * 13 + Phone.num(inOrder, "rank"))
                moved++;
        }
        assertEquals(52, dealt.size());
        assertTrue(moved > 0);
        assertEquals(0, Phone.num(deck, "deck"));
    }

    @Test
    public void aBalanceIsHeldAsChipsAndKeptBySaveAndLoad() {
        Phone.set("PokerCanvas.gameMode", 1);
        Object stack = Phone.make("ChipStack");
        Phone.call(stack, "setBalance", 1735);
        assertArrayEquals(new int[]{2, 1, 2, 3}, (int[]) Phone.get(stack, "chips"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes written by save are the only input to the fresh stack's load, so both the
        // balance and the chip counts must be rebuilt from the stream.
        Phone.call(stack, "save", new DataOutputStream(bytes));
        Object loaded = Phone.make("ChipStack");
        Phone.call(loaded, "load", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1735, Phone.num(loaded, "balance"));
        assertArrayEquals(new int[]{2, 1, 2, 3}, (int[]) Phone.get(loaded, "chips"));
    }

    @Test
    public void wrappedTextKeepsWithinTheWidthAndCommandsOnTheirOwnLines() {
        Object font = Phone.get("PokerCanvas.largeFont");
        // In this text \N ends a line and is dropped, while \c and \l come out as lines of their
        // own. The lone space between two \N markers becomes the line " ".
        String text = "\\c Title\\N \\N\\l The quick brown fox jumps over the lazy dog again and again\\NEnd";
        String[] lines = (String[]) Phone.call(font, "wrapText", text, 100);
        assertEquals("\\c", lines[0]);
        assertEquals("Title", lines[1]);
        assertEquals(" ", lines[2]);
        assertEquals("\\l", lines[3]);
        assertEquals("End", lines[lines.length - 1]);
        StringBuilder words = new StringBuilder();
        // The lines between \l and End hold the wrapped sentence. Each must fit within 100, and
        // joined with spaces they must give back the sentence, so no word is lost, split or
        // repeated.
        for (int i = 4; i != lines.length - 1; i++) {
            assertTrue(lines[i], (Integer) Phone.call(font, "stringWidth", lines[i]) <= 100);
            words.append(lines[i]).append(' ');
        }
        assertEquals("The quick brown fox jumps over the lazy dog again and again ", words.toString());
        StringBuilder pages = new StringBuilder();
        // Twenty-five one-line pages, each closed by \p, must give a pageCount of 25.
        for (int i = 0; i != 25; i++)
            pages.append("Page\\N\\p");
        assertEquals(25, Phone.num(Phone.make("PagedText", pages.toString(), null, 100, 100, font), "pageCount"));
    }
}

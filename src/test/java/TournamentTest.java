/*
 * Each test starts a tournament from the main menu, often at a chosen round, and steers it with
 * keys while waitFor polls the menu id and the table state. To settle a round quickly,
 * decideTheRound stops the loop at the human's turn and empties the other seats, or the human's
 * own, before a key plays the hand out. The tests check the blinds, the stacks, the story status
 * keys, the saved-tournament flag and the result screens. The last test undoes the table options
 * it unlocks.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The tournament, played by keys in the real game booted in MicroEmulator.
public class TournamentTest {
    /**
     * Runs before each test, so a test left mid-tournament does not carry over into the next one.
     */
    @Before
    public void toMainMenu() throws Exception {
        Phone.mainMenu();
    }

    // from the main menu to the first round's table, past the look and the story screens
    private static void startTournament(int round) throws Exception {
        Phone.newGame(1);
        Phone.waitFor(() -> Phone.inMenu(22), 3000);
        // Written while the look screen, menu 22, is up, so that FIRE starts the chosen round.
        Phone.set("PokerCanvas.roundIndex", round);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(14), 3000);
        passStory();
    }

    private static void passStory() throws Exception {
        // The condition presses FIRE itself while the story state 14 or menu 30 is showing. It
        // returns once the table reaches state 0 or 1, allowing up to a minute.
        Phone.waitFor(() -> {
            if (Phone.atTable(14) || Phone.inMenu(30))
                Phone.key(Phone.FIRE);
            return Phone.atTable(1) || Phone.atTable(0);
        }, 60000);
    }

    // every other seat out of the hand and out of money (or the human, when lose is set)
    private static void decideTheRound(boolean lose) throws Exception {
        Phone.awaitMyTurn();
        Phone.pause();
        Object[] seats = (Object[]) Phone.get("BlackjackTable.seats");
        // With lose false this covers seats 1 to the end; with lose true it covers only seat 0.
        // Each seat taken out of the hand also lowers seatsLeft, so that count stays in step with
        // the active flags.
        for (int i = lose ? 0 : 1; i != (lose ? 1 : seats.length); i++) {
            Phone.set(Phone.get(seats[i], "bank"), "balance", 0);
            if (!lose && (Boolean) Phone.get(seats[i], "active")) {
                Phone.set(seats[i], "active", false);
                Phone.set("BlackjackTable.seatsLeft", Phone.num("BlackjackTable.seatsLeft") - 1);
            }
        }
        Phone.resume();
        if (lose)
            Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT);
        else
            Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(24) || Phone.atTable(15), 90000);
    }

    @Test
    public void startsWithYourLookAndTheStory() throws Exception {
        Phone.newGame(1);
        Phone.waitFor(() -> Phone.inMenu(22), 3000);
        // After DOWN and RIGHT, rankIndex must be 1, and rankTable at the current cardCount must
        // also hold 1.
        Phone.keys(Phone.DOWN, Phone.RIGHT);
        assertEquals(1, Phone.num("PokerCanvas.rankIndex"));
        assertEquals(1, ((byte[]) Phone.get("BlackjackTable.rankTable"))[Phone.num("BlackjackTable.cardCount")]);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(14), 3000);
        // A first start shows status key 355, while a retry after a loss shows 362.
        assertEquals(355, Phone.num("BlackjackTable.statusKey"));
        passStory();
        Object[] seats = (Object[]) Phone.get("BlackjackTable.seats");
        assertEquals(10, seats.length);
        assertEquals(1, Phone.num("BlackjackTable.smallBlind"));
        assertEquals(2, Phone.num("BlackjackTable.bigBlind"));
        // Some seat other than the human's must hold the cardIndex named by deckOrder[0].
        int featured = ((byte[]) Phone.get("BlackjackTable.deckOrder"))[0];
        boolean seated = false;
        for (Object seat : seats) {
            // Adding roundBet counts the blinds already posted, so every one of the ten seats
            // started with 100.
            assertEquals(100, Phone.balance(seat) + Phone.num(seat, "roundBet"));
            seated |= Phone.num(seat, "cardIndex") == featured && seat != seats[0];
        }
        assertTrue(seated);
        assertTrue((Boolean) Phone.get("PokerCanvas.tournamentSaved"));
    }

    @Test
    public void winningARoundLeadsToTheNextRound() throws Exception {
        startTournament(0);
        decideTheRound(false);
        // After a win, betStep is 1 and the dialog contains language string 52. Menus 16 and 23
        // follow, and totalWinnings must be above zero before round 1 begins.
        assertEquals(1, Phone.num(Phone.table(), "betStep"));
        String result = String.join(" ", (String[]) Phone.get(Phone.get("PokerCanvas.dialog"), "lines"));
        assertTrue(result.contains(Phone.text(52)));
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(16), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(23), 3000);
        assertTrue(Phone.num("BlackjackTable.totalWinnings") > 0);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(14), 3000);
        assertEquals(1, Phone.num("PokerCanvas.roundIndex"));
        passStory();
        // In round 1 the small blind is 5 and the stacks start at 500.
        assertEquals(5, Phone.num("BlackjackTable.smallBlind"));
        assertEquals(500, Phone.balance(Phone.seat(3)) + Phone.num(Phone.seat(3), "roundBet"));
    }

    @Test
    public void losingARoundIsRetriedFromTheSavedGame() throws Exception {
        startTournament(2);
        decideTheRound(true);
        assertTrue(Phone.num(Phone.table(), "betStep") > 1);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(16), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(23), 3000);
        Phone.key(Phone.FIRE);
        // After the loss, FIRE is pressed until the main menu appears. FIRE, DOWN, FIRE then
        // reaches menu 5, where FIRE resumes the saved round.
        Phone.waitFor(() -> Phone.atTable(14) && Phone.num("BlackjackTable.statusKey") == 362, 5000);
        Phone.waitFor(() -> {
            Phone.key(Phone.FIRE);
            return Phone.inMenu(0);
        }, 30000);
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(5), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(14), 5000);
        passStory();
        // The retry is still round 2, with a small blind of 10 and the human's stack back at 1000.
        assertEquals(2, Phone.num("PokerCanvas.roundIndex"));
        assertEquals(10, Phone.num("BlackjackTable.smallBlind"));
        assertEquals(1000, Phone.balance(Phone.seat(0)) + Phone.num(Phone.seat(0), "roundBet"));
    }

    @Test
    public void blindsGoUpEverySevenHands() throws Exception {
        startTournament(0);
        Phone.awaitMyTurn();
        Phone.pause();
        // With roundCount at 6, one more hand, ended by keys until table state 11, must double the
        // blinds from 1 and 2 to 2 and 4.
        Phone.set("BlackjackTable.roundCount", 6);
        Phone.resume();
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.atTable(11), 60000);
        assertEquals(2, Phone.num("BlackjackTable.smallBlind"));
        assertEquals(4, Phone.num("BlackjackTable.bigBlind"));
    }

    @Test
    public void winningTheFinalMakesYouChampion() throws Exception {
        startTournament(5);
        // The round chosen here has six seats. Winning it and pressing SOFT_RIGHT until menu 16
        // must clear tournamentSaved and set tableOptionsUnlocked.
        assertEquals(6, ((Object[]) Phone.get("BlackjackTable.seats")).length);
        decideTheRound(false);
        Phone.waitFor(() -> Phone.atTable(15), 3000);
        Phone.waitFor(() -> {
            Phone.key(Phone.SOFT_RIGHT);
            return Phone.inMenu(16);
        }, 10000);
        assertFalse((Boolean) Phone.get("PokerCanvas.tournamentSaved"));
        assertTrue((Boolean) Phone.get(Phone.canvas(), "tableOptionsUnlocked"));
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(23), 3000);
        assertEquals(0, ((byte[]) Phone.get("BlackjackTable.savedSeatFlags"))[2]);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(0), 3000);
        // On the main menu the first high score must equal totalWinnings.
        int[] money = (int[]) Phone.get(Phone.canvas(), "highScoreMoney");
        assertEquals(Phone.num("BlackjackTable.totalWinnings"), money[0]);
        // The unlock is cleared with the loop stopped, so later tests start with the options
        // locked.
        Phone.pause();
        Phone.set(Phone.canvas(), "tableOptionsUnlocked", false);
        Phone.resume();
    }
}

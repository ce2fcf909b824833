/*
 * Plays the normal game through key presses in the emulator, pausing it around any direct change
 * to seat balances or flags. Tests start a game with newGame(0), wait for seat 0, the human's
 * seat, to act, and then check chips, counters, saving and the end-of-game menus. money sums every
 * chip at the table, and the six seats start with 6000 of them.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The normal game, played by keys in the real game booted in MicroEmulator.
public class NormalGameTest {
    @Before
    public void toMainMenu() throws Exception {
        Phone.mainMenu();
    }

    private static int money() {
        // Pot plus every seat's balance; with no seat replaced this stays at 6000.
        int total = Phone.pot();
        for (Object seat : (Object[]) Phone.get("BlackjackTable.seats"))
            total += Phone.balance(seat);
        return total;
    }

    // every computer player but one out of the hand and out of money, so that the hand ends at once
    private static void emptyTheTableBut(int keep) {
        Object[] seats = (Object[]) Phone.get("BlackjackTable.seats");
        for (int i = 1; i != seats.length; i++) {
            if (i == keep)
                continue;
            Phone.set(Phone.get(seats[i], "bank"), "balance", 0);
            // seatsLeft is lowered only for a seat that was still active, so it keeps matching the
            // active flags.
            if ((Boolean) Phone.get(seats[i], "active")) {
                Phone.set(seats[i], "active", false);
                Phone.set("BlackjackTable.seatsLeft", Phone.num("BlackjackTable.seatsLeft") - 1);
            }
        }
    }

    @Test
    public void playsAHandWithBlindsAndAFold() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        assertEquals(6, ((Object[]) Phone.get("BlackjackTable.seats")).length);
        assertEquals(6000, money());
        // A copy of the seat references, compared after the hand to find seats given to new
        // players.
        Object[] seated = ((Object[]) Phone.get("BlackjackTable.seats")).clone();
        assertTrue(Phone.pot() >= 75);
        String[] labels = (String[]) Phone.get(Phone.table(), "actionLabels");
        assertEquals(Phone.text(186), labels[0]);
        int hands = Phone.num("BlackjackTable.roundCount");
        // LEFT twice then FIRE picks the fold; folding before the flop counts in both folds and
        // preFlopEnds.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        Phone.waitFor(() -> !(Boolean) Phone.get(Phone.seat(0), "active"), 5000);
        assertEquals(1, Phone.num(Phone.seat(0), "folds"));
        assertEquals(1, Phone.num(Phone.seat(0), "preFlopEnds"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.num("BlackjackTable.roundCount") == hands + 1, 30000);
        Phone.waitFor(() -> Phone.atTable(1) || Phone.atTable(0), 30000);
        // each computer player who went broke in that hand gives his seat to a new one with $1000
        Object[] seats = (Object[]) Phone.get("BlackjackTable.seats");
        int joined = 0;
        for (int i = 0; i != seats.length; i++)
            if (seats[i] != seated[i])
                joined++;
        assertEquals(6000 + 1000 * joined, money());
        assertTrue((Boolean) Phone.get("PokerCanvas.normalSaved"));
    }

    @Test
    public void raisesAndGoesAllInWithTheAmountPicker() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        // RIGHT twice then FIRE opens the amount picker, table state 10.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(10), 3000);
        int before = Phone.num(Phone.table(), "dragValue");
        // clampBet brings an amount one increment below the start back up to it, so the picker
        // cannot go lower.
        assertEquals(before, Phone.call(Phone.table(), "clampBet", before - Phone.num("BlackjackTable.betIncrement")));
        Phone.key(Phone.RIGHT);
        assertEquals(before + Phone.num("BlackjackTable.betIncrement"), Phone.num(Phone.table(), "dragValue"));
        // Key 42, the star key, adds four more increments, five in all; key 35, the pound key,
        // jumps to the whole balance.
        Phone.key(42);
        assertEquals(before + 5 * Phone.num("BlackjackTable.betIncrement"), Phone.num(Phone.table(), "dragValue"));
        Phone.key(35);
        int balance = Phone.balance(Phone.seat(0));
        assertEquals(balance, Phone.num(Phone.table(), "dragValue"));
        int pot = Phone.pot();
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.balance(Phone.seat(0)) == 0, 5000);
        assertEquals(pot + balance, Phone.pot());
        // Going all in above the current bet makes this seat's roundBet the new currentBet, and
        // Player.play counts it in allIns.
        assertEquals(Phone.num(Phone.seat(0), "roundBet"), Phone.num("BlackjackTable.currentBet"));
        assertEquals(1, Phone.num(Phone.seat(0), "allIns"));
    }

    @Test
    public void continuesTheSavedGameFromTheMainMenu() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        StringBuilder names = new StringBuilder();
        for (Object seat : (Object[]) Phone.get("BlackjackTable.seats"))
            names.append(Phone.get(seat, "name")).append(',');
        // SOFT_RIGHT opens pause menu 7; UP then FIRE there leaves for the main menu.
        Phone.keys(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.inMenu(7), 3000);
        Phone.keys(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(0), 3000);
        // FIRE twice from the main menu reaches menu 5, and FIRE there restores the saved table.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(5), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(0), 10000);
        StringBuilder loaded = new StringBuilder();
        for (Object seat : (Object[]) Phone.get("BlackjackTable.seats"))
            loaded.append(Phone.get(seat, "name")).append(',');
        // Same names in the same seat order and the same 6000 chips show the table was restored.
        assertEquals(names.toString(), loaded.toString());
        assertEquals(6000, money());
    }

    @Test
    public void pauseMenuShowsStatisticsAndTheTable() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.inMenu(7), 3000);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(31), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(16), 3000);
        // Joined with | so the round count check cannot match across two lines.
        String stats = String.join("|", (String[]) Phone.get(Phone.get("PokerCanvas.dialog"), "lines"));
        assertTrue(stats.contains(Phone.text(43) + " : " + Phone.num("BlackjackTable.roundCount")));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(31), 3000);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(27), 3000);
        // The character preview opened from the pause menu shows seat 1's player first.
        assertEquals(Phone.get(Phone.seat(1), "name"), Phone.get(Phone.get("PokerCanvas.previewCharacter"), "name"));
        Phone.keys(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(7), 3000);
        Phone.keys(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(3), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(30), 3000);
        assertTrue(Phone.text(61).contains(((String[]) Phone.get(Phone.get("PokerCanvas.dialog"), "lines"))[1]));
        Phone.keys(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(7), 3000);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(0), 3000);
    }

    @Test
    public void tableKeysCycleTheInfoBarAndTheOverview() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        // Key 42 switches the info bar to banner state 1, key 48 sets pauseFlag, and keys 55 then
        // 57 leave activeSeat at 5.
        Phone.key(42);
        assertEquals(1, Phone.num("BlackjackTable.bannerState"));
        Phone.key(48);
        assertTrue((Boolean) Phone.get("BlackjackTable.pauseFlag"));
        Phone.keys(55, 57);
        assertEquals(5, Phone.num("BlackjackTable.activeSeat"));
    }

    @Test
    public void brokePlayerLeavesAndANewOneJoins() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        Phone.pause();
        Object leaving = Phone.seat(2);
        // Seat 2 is made broke and taken out of the hand, with seatsLeft lowered to match, before
        // the game resumes.
        Phone.set(Phone.get(leaving, "bank"), "balance", 0);
        if ((Boolean) Phone.get(leaving, "active")) {
            Phone.set(leaving, "active", false);
            Phone.set("BlackjackTable.seatsLeft", Phone.num("BlackjackTable.seatsLeft") - 1);
        }
        Phone.resume();
        // Seat 0 folds and SOFT_LEFT moves on; table state 12 is allowed 60000 to appear.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.atTable(12), 60000);
        // The newcomer is a new object with 1000 chips and the name Player gives its card slot.
        Phone.waitFor(() -> Phone.seat(2) != leaving, 20000);
        assertEquals(1000, Phone.balance(Phone.seat(2)));
        assertEquals(Phone.text(275 + Phone.num(Phone.seat(2), "cardIndex")), Phone.get(Phone.seat(2), "name"));
    }

    @Test
    public void winningAllTheChipsEndsTheGameWithABestChipsScore() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        Phone.pause();
        // Only seat 0 keeps money and stays in, so FIRE ends the hand and the game at once.
        emptyTheTableBut(0);
        Phone.set(Phone.get(Phone.seat(0), "bank"), "balance", 9000);
        Phone.resume();
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(12), 30000);
        assertFalse((Boolean) Phone.get("PokerCanvas.normalSaved"));
        short[] chips = (short[]) Phone.get(Phone.canvas(), "highScoreChips");
        assertTrue(chips[0] >= 9000);
        // Table 1 of highScoreNames holds the best chips scores, now topped by the player's name.
        assertEquals(Phone.get("PokerCanvas.playerName"), ((String[][]) Phone.get(Phone.canvas(), "highScoreNames"))[1][0]);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(16), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(0), 3000);
    }

    @Test
    public void goingBrokeEndsTheGame() throws Exception {
        Phone.newGame(0);
        Phone.awaitMyTurn();
        Phone.pause();
        // Seat 0 is left with nothing; after folding the hand out, menu 14 must come.
        Phone.set(Phone.get(Phone.seat(0), "bank"), "balance", 0);
        Phone.resume();
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.inMenu(14), 60000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(16), 3000);
    }

    @Test
    public void tableOptionsOnceUnlocked() throws Exception {
        Phone.pause();
        Phone.set(Phone.canvas(), "tableOptionsUnlocked", true);
        Phone.resume();
        Phone.keys(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(18), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(5) || Phone.inMenu(6), 3000);
        // When menu 5 shows, its second item and then SOFT_RIGHT on menu 21 lead on to menu 6.
        if (Phone.inMenu(5)) {
            Phone.keys(Phone.DOWN, Phone.FIRE);
            Phone.waitFor(() -> Phone.inMenu(21), 3000);
            Phone.key(Phone.SOFT_RIGHT);
        }
        Phone.waitFor(() -> Phone.inMenu(6), 3000);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.inMenu(26), 3000);
        // In menu 26 FIRE turns on the bet limit, the next item the timer, and the item two
        // further down starts the game.
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) Phone.get("BlackjackTable.betLimitOn"));
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertTrue((Boolean) Phone.get("BlackjackTable.timerEnabled"));
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.atTable(1) || Phone.atTable(0), 5000);
        // With the limit on, autoBet is 2500, the amount betLimit adds above the call.
        assertEquals(25 * 100, Phone.num("BlackjackTable.autoBet"));
        Phone.awaitMyTurn();
        // Waits until seat 0's action is no longer -1 without any key being pressed.
        Phone.waitFor(() -> Phone.num(Phone.seat(0), "action") != -1, 10000);
        Phone.pause();
        // These flags outlive the test inside the running game, so they are turned off again for
        // the tests that follow.
        Phone.set(Phone.canvas(), "tableOptionsUnlocked", false);
        Phone.set("BlackjackTable.betLimitOn", false);
        Phone.set("BlackjackTable.timerEnabled", false);
        Phone.resume();
    }
}

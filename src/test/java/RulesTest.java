/*
 * Tests the table's betting, blinds, computer choices, showdown, hand evaluation and save/load by
 * calling its methods directly. Before any test, a normal game is run to the human's betting turn,
 * the game loop is stopped and autoSeat is set to -1. The tests can then write seat balances,
 * bets, the board and the pot themselves without the loop moving on. The table's state is static
 * and shared, so each test first sets what it reads through seatUp, me and river. Afterwards
 * mainMenu leaves the game and starts the loop again.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the hands rest on, through the table of a normal game held still at the human's turn.
public class RulesTest {
    @BeforeClass
    public static void holdATable() throws Exception {
        Phone.mainMenu();
        Phone.newGame(0);
        Phone.awaitMyTurn();
        Phone.pause();
        Phone.set("BlackjackTable.autoSeat", -1);
    }

    @AfterClass
    public static void leave() throws Exception {
        Phone.mainMenu();
    }

    /**
     * Readies a seat to act: it sets the seat's bank balance and round bet, marks it active and
     * clears its raises for this round. Without this, leftovers from an earlier test could change
     * which actions are offered.
     */
    private static void seatUp(Object seat, int balance, int roundBet) {
        Phone.set(Phone.get(seat, "bank"), "balance", balance);
        Phone.set(seat, "roundBet", roundBet);
        Phone.set(seat, "active", true);
        Phone.set(seat, "raisesThisRound", 0);
    }

    /**
     * Starts the seat's turn and copies the static Player.actionStates array. The copy keeps the
     * result from changing when a later beginTurn rewrites that array.
     */
    private static byte[] offered(Object seat) {
        Phone.call(seat, "beginTurn");
        return ((byte[]) Phone.get("Player.actionStates")).clone();
    }

    // the human's seat, with $1000 and the turn
    private static Object me() {
        Object me = Phone.seat(0);
        seatUp(me, 1000, 0);
        Phone.set("BlackjackTable.activeSeatIndex", 0);
        return me;
    }

    // the river: these five cards on the board
    private static void river(int[][] cards) {
        // Array.newInstance builds a real array of the game's Card class. Phone.make matches a
        // constructor only by argument count, and the HandEquity constructor's parameter has that
        // array type, so a plain Object[] would not be accepted.
        Object[] board = (Object[]) java.lang.reflect.Array.newInstance(Phone.cls("Card"), 5);
        for (int i = 0; i != 5; i++)
            board[i] = card(cards[i][0], cards[i][1]);
        Phone.set("BlackjackTable.cardPile", Phone.make("HandEquity", board, 5));
        Phone.set("BlackjackTable.shoe", Phone.make("Deck", true));
        Phone.set("BlackjackTable.gameMode", 3);
    }

    private static Object card(int suit, int number) {
        Object card = Phone.make("Card", suit, number);
        // Each card is set revealed, which a freshly drawn card is not; the board is read back
        // through getRevealedCards.
        Phone.set(card, "revealed", true);
        return card;
    }

    @Test
    public void actionsOnOfferFollowWhatIsToCall() {
        Object seat = Phone.seat(1);
        seatUp(seat, 1000, 0);
        Phone.set("BlackjackTable.currentBet", 0);
        // With nothing to call the offer is {2,1,0}. With 50 to call and the money to cover it,
        // the offer is {2,3,4} and wager becomes 50 - 0 = 50. With only 40 in the bank, the third
        // action changes to 6.
        assertArrayEquals(new byte[]{2, 1, 0}, offered(seat));
        Phone.set("BlackjackTable.currentBet", 50);
        assertArrayEquals(new byte[]{2, 3, 4}, offered(seat));
        assertEquals(50, Phone.num(seat, "wager"));
        seatUp(seat, 40, 0);
        assertArrayEquals(new byte[]{2, 3, 6}, offered(seat));
        // For the human at 40 against 50, showHint labels the second action with language string
        // 215 and leaves the third without a label.
        Object me = Phone.seat(0);
        seatUp(me, 40, 0);
        Phone.set("BlackjackTable.activeSeatIndex", 0);
        offered(me);
        Phone.call(Phone.table(), "showHint");
        String[] labels = (String[]) Phone.get(Phone.table(), "actionLabels");
        assertEquals(Phone.text(215), labels[1]);
        assertNull(labels[2]);
    }

    @Test
    public void aBlindTakesAtMostTheBalance() {
        Object seat = Phone.seat(2);
        seatUp(seat, 30, 0);
        // A blind of 50 against a balance of 30 posts only 30. The return value, the emptied
        // balance and the round bet all show that capped amount.
        assertEquals(30, Phone.call(seat, "postBlind", 50));
        assertEquals(0, Phone.balance(seat));
        assertEquals(30, Phone.num(seat, "roundBet"));
    }

    @Test
    public void aRaiseReachesThePotAndTheLevelToMatch() {
        Object me = me();
        Phone.set("BlackjackTable.currentBet", 50);
        Phone.call(Phone.get("BlackjackTable.bank"), "setBalance", 75);
        offered(me);
        // Action 4 with dragValue 150 pays 150. The pot goes from 75 to 225, the balance from 1000
        // to 850, and the level to match becomes 150, with seat 0 as lastSeatIndex.
        Phone.set(me, "action", 4);
        Phone.set(Phone.table(), "dragValue", 150);
        Phone.call(me, "play", 0);
        assertEquals(225, Phone.pot());
        assertEquals(150, Phone.num("BlackjackTable.currentBet"));
        assertEquals(850, Phone.balance(me));
        assertEquals(0, Phone.num("BlackjackTable.lastSeatIndex"));
        assertEquals(1, Phone.num(me, "raises"));
        // The seat already has 150 in this round, so paying 300 more lifts it to 450, which
        // becomes currentBet. The pot goes from 225 to 525, and reRaises counts this second raise.
        Phone.set("BlackjackTable.currentBet", 300);
        offered(me);
        Phone.set(Phone.table(), "dragValue", 300);
        Phone.call(me, "play", 0);
        assertEquals(525, Phone.pot());
        assertEquals(450, Phone.num("BlackjackTable.currentBet"));
        assertEquals(1, Phone.num(me, "reRaises"));
    }

    @Test
    public void computerPlayersPlayByTheirCards() {
        // Four board cards share suit 3 with ranks 12 down to 9, and seat 1's first hole card adds
        // suit 3 rank 8 to that run. Seat 2's cards, of suits 2 and 0 with ranks 1 and 2, share no
        // suit and no rank with the board.
        river(new int[][]{{3, 12}, {3, 11}, {3, 10}, {3, 9}, {1, 0}});
        Object strong = Phone.seat(1);
        Object weak = Phone.seat(2);
        Object[] hands = {Phone.make("HandEquity", 2), Phone.make("HandEquity", 2)};
        Phone.call(hands[0], "add", card(3, 8));
        Phone.call(hands[0], "add", card(0, 7));
        Phone.call(hands[1], "add", card(2, 1));
        Phone.call(hands[1], "add", card(0, 2));
        Phone.set(strong, "hand", hands[0]);
        Phone.set(weak, "hand", hands[1]);
        // Each case is repeated forty times so that a choice that varies between calls would show.
        // Facing 2000 to call into a pot of 500, seat 1 must never take action 2 and seat 2 must
        // take it every time.
        for (int trial = 0; trial != 40; trial++) {
            for (int i = 1; i <= 2; i++) {
                Object seat = Phone.seat(i);
                seatUp(seat, 10000, 0);
                Phone.call("BlackjackTable", "evaluateHands", true);
                Phone.set("BlackjackTable.activeSeatIndex", i);
                Phone.set("BlackjackTable.currentBet", 2000);
                Phone.call(Phone.get("BlackjackTable.bank"), "setBalance", 500);
                offered(seat);
                Phone.call(seat, "play", i);
                int action = Phone.num(seat, "action");
                if (i == 1)
                    assertNotEquals(2, action);
                else
                    assertEquals(2, action);
            }
        }
    }

    @Test
    public void aTiedShowdownSplitsThePot() throws Exception {
        // All five board cards share suit 2 and run through ranks 12 to 8, and the test expects
        // the two active seats, 2 and 4, to tie on it.
        river(new int[][]{{2, 12}, {2, 11}, {2, 10}, {2, 9}, {2, 8}});
        Object[] seats = (Object[]) Phone.get("BlackjackTable.seats");
        for (int i = 0; i != seats.length; i++) {
            seatUp(seats[i], 500, 0);
            Phone.set(seats[i], "active", i == 2 || i == 4);
        }
        Phone.set("BlackjackTable.seatsLeft", 2);
        Phone.call(Phone.get("BlackjackTable.bank"), "setBalance", 300);
        Phone.call("BlackjackTable", "evaluateHands", true);
        // changeState(8) must lead to screenState 16, with the 300 pot split as 150 per hand.
        Phone.call(Phone.table(), "changeState", 8);
        assertEquals(16, Phone.num("BlackjackTable.screenState"));
        assertEquals(150, Phone.num(Phone.table(), "perHandBet"));
        // The stopped loop is replaced by at most 50 manual ticks while the state stays 16.
        // setWaitTime(-1) and moveState 1 are written before every tick.
        for (int step = 0; step < 50 && Phone.num("BlackjackTable.screenState") == 16; step++) {
            Phone.call("PokerCanvas", "setWaitTime", -1);
            Phone.set("BlackjackTable.moveState", 1);
            Phone.call(Phone.table(), "tick");
        }
        // Each winner ends with 500 + 150 = 650 and the pot is emptied.
        assertEquals(650, Phone.balance(seats[2]));
        assertEquals(650, Phone.balance(seats[4]));
        assertEquals(0, Phone.pot());
    }

    // two hole cards and the river: each card of the made hand is one of the seven, with its own suit
    @Test
    public void aMadeHandHoldsTheSuitsOfItsCards() {
        // Each deal is two hole cards followed by five board cards, with its expected category at
        // the same index in categories. Every deal has cards of one rank in several suits, so a
        // made hand that gives a card the wrong suit fails.
        int[][][] deals = {
                {{1, 0}, {2, 0}, {3, 12}, {0, 11}, {3, 7}, {2, 7}, {1, 5}},
                {{1, 0}, {2, 0}, {3, 12}, {0, 11}, {3, 7}, {2, 7}, {1, 7}},
                {{1, 3}, {2, 3}, {3, 12}, {0, 11}, {0, 3}, {2, 1}, {1, 0}},
                {{1, 3}, {2, 3}, {3, 3}, {0, 3}, {3, 12}, {2, 1}, {1, 0}}};
        int[] categories = {2, 6, 3, 7};
        for (int d = 0; d != deals.length; d++) {
            river(Arrays.copyOfRange(deals[d], 2, 7));
            Object hand = Phone.make("HandEquity", 2);
            Phone.call(hand, "add", card(deals[d][0][0], deals[d][0][1]));
            Phone.call(hand, "add", card(deals[d][1][0], deals[d][1][1]));
            Phone.call(hand, "evaluate", Phone.call(Phone.get("BlackjackTable.cardPile"), "getRevealedCards"), 0, 45, false);
            assertEquals(categories[d], Phone.num(hand, "category"));
            byte[] suits = (byte[]) Phone.get(hand, "suits");
            byte[] ranks = (byte[]) Phone.get(hand, "ranks");
            Set<Integer> made = new HashSet<>();
            for (int i = 0; i != 5; i++) {
                // A made card must be one of the deal's seven cards and appear only once among the
                // five.
                int id = suits[i] * 13 + ranks[i];
                boolean dealt = false;
                for (int[] c : deals[d])
                    dealt |= c[0] * 13 + c[1] == id;
                assertTrue("deal " + d + " card " + i, dealt && made.add(id));
            }
        }
    }

    @Test
    public void aFoldCountsOnItsStreet() {
        Object me = me();
        // With gameMode 2, action 2 must clear active and add one to both folds and turnEnds. Both
        // counts are compared with their values before the fold, so earlier tests don't affect
        // them.
        Phone.set("BlackjackTable.gameMode", 2);
        int folds = Phone.num(me, "folds");
        int turn = Phone.num(me, "turnEnds");
        offered(me);
        Phone.set(me, "action", 2);
        Phone.call(me, "play", 0);
        assertFalse((Boolean) Phone.get(me, "active"));
        assertEquals(folds + 1, Phone.num(me, "folds"));
        assertEquals(turn + 1, Phone.num(me, "turnEnds"));
    }

    @Test
    public void aSavedTableLoadsTheSameSeats() {
        Phone.set(Phone.get(Phone.seat(4), "bank"), "balance", 777);
        Phone.set(Phone.seat(0), "checks", 5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // save is called statically on the class while load goes to the table instance. Load must
        // build a new seats array that matches the old seats one by one, keeping both marked
        // values.
        Phone.call("BlackjackTable", "save", new DataOutputStream(bytes));
        Object[] before = (Object[]) Phone.get("BlackjackTable.seats");
        Phone.call(Phone.table(), "load", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        Object[] after = (Object[]) Phone.get("BlackjackTable.seats");
        assertNotSame(before, after);
        assertEquals(before.length, after.length);
        for (int i = 0; i != before.length; i++) {
            assertEquals(Phone.get(before[i], "name"), Phone.get(after[i], "name"));
            assertEquals(Phone.balance(before[i]), Phone.balance(after[i]));
            assertEquals(Phone.num(before[i], "cardIndex"), Phone.num(after[i], "cardIndex"));
        }
        assertEquals(777, Phone.balance(after[4]));
        assertEquals(5, Phone.num(after[0], "checks"));
    }
}

/*
 * Models one seat at the poker table: its chips, hand equity, betting state for the current round
 * and running statistics. beginTurn fills the shared actionStates with the moves open to the seat.
 * play then takes the amount from the table's dragValue for type 0 or from think for other types,
 * pays it through putIn, updates the counters and passes the move to the table through
 * applyAction. save and load write and read the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Player {
    // the actions on offer to the seat about to act: {fold, check or call, bet or raise (6: none)}
    public static byte[] actionStates = new byte[3];
    /**
     * Shared by every seat: play passes each move to it and takes a type 0 seat's amount from its
     * dragValue.
     */
    public static BlackjackTable table;

    public String name;
    public int cardIndex;
    private int type;
    public int posX;
    public int posY;
    public ChipStack bank;
    public HandEquity hand;
    public boolean seated;
    public boolean active;
    public long value;
    public long potential;
    /**
     * Move codes as play reads them: 0 bet, 1 check, 2 fold, 3 call, 4 raise.
     */
    public int action;
    public int actionIndex;
    /**
     * Raised on each bet or raise; think stops raising at two, and play counts a reRaise when it
     * is already above zero.
     */
    public int raisesThisRound;
    public int roundBet;
    public int wager;
    public int resultCode;
    public int handsWon;
    public int flopsSeen;
    public int stayedToEnd;
    public int showdownWins;
    public boolean isSmallBlind;
    public boolean isBigBlind;
    public boolean allIn;
    public boolean showsBeatenHand;
    public int actionCount;
    public int folds;
    public int checks;
    public int bets;
    public int calls;
    public int raises;
    public int allIns;
    public int reRaises;   // a raise by a seat that already raised this round
    public int preFlopEnds;
    public int flopEnds;
    public int turnEnds;
    public int riverEnds;

    public Player() {
        bank = new ChipStack();
        hand = new HandEquity(2);
    }

    public Player(int cardIndex, int type, int posX, int posY) {
        // The name is the language string at 275 plus the card slot, so a slot always gets the
        // same name in the current language.
        this(PokerCanvas.languageStrings[275 + cardIndex], cardIndex, type, posX, posY);
    }

    public Player(String name, int cardIndex, int type, int posX, int posY) {
        this();
        this.name = name;
        this.cardIndex = cardIndex;
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        seated = true;
        // the hard players muck a beaten hand, the others show a hand of the winner's kind
        showsBeatenHand = BlackjackTable.groupOf(cardIndex) != 2;
    }

    public static void log(String line) {
        System.out.println(line);
    }

    public void setCardSlot(int slot) {
        cardIndex = slot;
    }

    // the most this seat may put in now: the call and a raise of at most the table's bet limit
    public int betLimit() {
        // With currentBet 100, roundBet 40 and autoBet 50 the limit is 110.
        return BlackjackTable.currentBet - roundBet + BlackjackTable.autoBet;
    }

    private int toCall() {
        int amount = BlackjackTable.currentBet - roundBet;
        return amount > 0 ? amount : 0;
    }

    public void beginTurn() {
        // Must run before play, since think reads actionStates[2] to see whether a bet or raise is
        // on offer.
        wager = toCall();
        actionStates[0] = 2;
        actionStates[1] = (byte) (wager == 0 ? 1 : 3);
        // A seat that can only just cover the call, or less, gets no bet or raise choice.
        if (bank.balance <= wager)
            actionStates[2] = 6;
        else if (BlackjackTable.currentBet == 0)
            actionStates[2] = 0;
        else
            actionStates[2] = 4;
    }

    public int postBlind(int blind) {
        // A short stack posts what it has: a blind of 50 with 30 left posts 30 and goes all in.
        int amount = blind < bank.balance ? blind : bank.balance;
        putIn(amount);
        return amount;
    }

    private void putIn(int amount) {
        bank.setBalance(bank.balance - amount);
        roundBet += amount;
        allIn = bank.balance == 0;
    }

    public void play(int seatIndex) {
        int owed = toCall();
        int total = type == 0 ? table.dragValue : think(seatIndex, owed);
        if (total > bank.balance)
            total = bank.balance;
        actionCount++;
        if (action == 2) {
            folds++;
            if (BlackjackTable.gameMode == 0)
                preFlopEnds++;
            else if (BlackjackTable.gameMode == 1)
                flopEnds++;
            else if (BlackjackTable.gameMode == 2)
                turnEnds++;
            else
                riverEnds++;
            table.applyAction(2, 0);
            return;
        }
        if (action == 1) {
            checks++;
            table.applyAction(1, 0);
            return;
        }
        if (action == 3) {
            // A call ignores total and pays the amount owed, or the whole balance when that is
            // smaller.
            total = owed < bank.balance ? owed : bank.balance;
            putIn(total);
            if (bank.balance == 0)
                allIns++;
            else
                calls++;
            table.applyAction(3, total);
            return;
        }
        putIn(total);
        if (bank.balance == 0)
            allIns++;
        else if (action == 0)
            bets++;
        else if (raisesThisRound > 0)
            reRaises++;
        else
            raises++;
        raisesThisRound++;
        if (action == 0) {
            table.applyAction(0, total);
        } else {
            // the part that calls goes into the pot here, the raise through applyAction
            int callPart = owed < total ? owed : total;
            // With 50 owed and a total of 150, 50 goes to the pot here and applyAction gets 100 as
            // the raise.
            BlackjackTable.bank.setBalance(BlackjackTable.bank.balance + callPart);
            BlackjackTable.totalEarned += callPart;
            table.applyAction(4, total - callPart);
        }
    }

    // a 0..100 measure of the hand: before the flop by the hole cards (a pair 60..90, else by the high
    // card), then against what the board gives everyone (50: as good as an average hand)
    private int strength() {
        if (BlackjackTable.gameMode == 0) {
            // Example: value 12000 gives v 375, above 365, so strength 65; v 65 gives 50.
            int v = (int) (value >> 5);
            return v >= 365 ? 60 + (v - 365) / 2 : v * 50 / 65;
        }
        // A value equal to the board's handValue gives about 50, one three times as large about
        // 75.
        int strength = (int) (100 * value / (value + BlackjackTable.handValue + 1));
        if (BlackjackTable.gameMode < 3)
            strength = (strength * 2 + (int) (100 * potential / (potential + BlackjackTable.handPotential + 1))) / 3;
        return strength;
    }

    // a computer player's choice: sets action and returns what a bet or raise puts in
    private int think(int seatIndex, int owed) {
        int group = BlackjackTable.groupOf(cardIndex);
        int pot = BlackjackTable.bank.balance;
        // The random part is scaled by group plus one, so seats in higher groups vary more from
        // hand to hand.
        int nerve = strength() + PokerCanvas.randomInt(100) * (group + 1) / 10;
        if (seatIndex == BlackjackTable.autoSeat)
            nerve += 25;
        int bold = 70 + (2 - group) * 5;
        if (owed == 0) {
            // With nothing owed, bet or raise when one is offered and nerve beats bold less 10;
            // otherwise check.
            action = actionStates[2] != 6 && nerve > bold - 10 ? actionStates[2] : 1;
        } else {
            // The call's share of the pot after calling: 50 owed into a pot of 100 gives 33, so a
            // group 1 seat folds below a nerve of 34.
            int cost = owed * 100 / (pot + owed);
            if (nerve < cost * 3 / 4 + 5 + group * 5)
                action = 2;
            else if (actionStates[2] == 4 && raisesThisRound < 2 && nerve > bold)
                action = 4;
            else
                action = 3;
        }
        // One betIncrement per ten points of nerve above bold, plus one: owed 50, increment 25,
        // nerve 95 and bold 75 give 125.
        int total = owed + BlackjackTable.betIncrement * (1 + (nerve - bold) / 10);
        // Floor of one increment over the call, which also covers nerve below bold making the
        // factor zero or negative.
        if (total < owed + BlackjackTable.betIncrement)
            total = owed + BlackjackTable.betIncrement;
        int limit = betLimit();
        return total > limit ? limit : total;
    }

    public void save(DataOutputStream out) {
        try {
            // load reads these fields in this very order, so the two must change together.
            out.writeUTF(name);
            out.writeByte(cardIndex);
            out.writeByte(type);
            out.writeShort(posX);
            out.writeShort(posY);
            out.writeBoolean(seated);
            out.writeBoolean(showsBeatenHand);
            bank.save(out);
            out.writeInt(handsWon);
            out.writeInt(flopsSeen);
            out.writeInt(stayedToEnd);
            out.writeInt(showdownWins);
            out.writeInt(actionCount);
            out.writeInt(folds);
            out.writeInt(checks);
            out.writeInt(bets);
            out.writeInt(calls);
            out.writeInt(raises);
            out.writeInt(allIns);
            out.writeInt(reRaises);
            out.writeInt(preFlopEnds);
            out.writeInt(flopEnds);
            out.writeInt(turnEnds);
            out.writeInt(riverEnds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream in) {
        try {
            name = in.readUTF();
            cardIndex = in.readByte();
            type = in.readByte();
            posX = in.readShort();
            posY = in.readShort();
            seated = in.readBoolean();
            showsBeatenHand = in.readBoolean();
            bank.load(in);
            handsWon = in.readInt();
            flopsSeen = in.readInt();
            stayedToEnd = in.readInt();
            showdownWins = in.readInt();
            actionCount = in.readInt();
            folds = in.readInt();
            checks = in.readInt();
            bets = in.readInt();
            calls = in.readInt();
            raises = in.readInt();
            allIns = in.readInt();
            reRaises = in.readInt();
            preFlopEnds = in.readInt();
            flopEnds = in.readInt();
            turnEnds = in.readInt();
            riverEnds = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

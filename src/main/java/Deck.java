/**
 * Holds up to 52 cards, with deck counting those left. A full deck is filled suit by suit, shuffle
 * swaps each remaining position with one picked by PokerCanvas.randomInt, and draw takes index
 * deck-1, so deck must be above zero.
 */
public class Deck {
    public int deck;
    private Card[] cards;

    public Deck(boolean full) {
        cards = new Card[52];
        deck = 0;
        if (full) {
            for (int suit = 0; suit != 4; suit++) {
                for (int number = 0; number != 13; number++) {
                    cards[deck++] = new Card(suit, number);
                }
            }
        }
    }

    public void shuffle() {
        for (int i = deck - 1; i > 0; i--) {
            int j = PokerCanvas.randomInt(i + 1);
            Card swap = cards[i];
            cards[i] = cards[j];
            cards[j] = swap;
        }
    }

    public Card draw() {
        return cards[--deck];
    }
}

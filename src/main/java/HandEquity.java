/*
 * Scores a hand by combining the best hand already made from the held cards plus the board with
 * weighted chances of completing stronger hands on the remaining draws. It also keeps the chosen
 * five cards, a category, rank, kicker and a description built from PokerCanvas.languageStrings.
 * evaluate merges and sorts the known cards, counts unseen cards per rank and suit in static
 * tables, then walks categories 0 to 8; for each target it asks weightedCount, through
 * countMissing and choose, how many needed cards are missing and how likely the draws supply them.
 * Those static tables and step/offset are shared by every instance, so evaluate and its helpers
 * must run for one hand at a time. compareTo orders two evaluated hands, writeTo and readFrom
 * store and restore the chosen cards with their score fields, and paint draws the held cards in a
 * row.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class HandEquity {
    /**
     * Score increment per target within a category and the gap added between categories; both are
     * static, so each evaluate call overwrites them for all instances.
     */
    public static int step = 0;
    public static int offset = 0;
    /**
     * Indexed by BlackjackTable.gameMode minus one, with mode 0 sharing index 0 with mode 1; for
     * example mode 2 gives step 9 and offset 302.
     */
    public static short[] stepTable = {5, 9, 13}; 
    public static short[] offsetTable = {300, 302, 305}; 

    /**
     * add and clear keep cardCount equal to the vector size; setCard replaces in place, so it
     * leaves the count unchanged.
     */
    public Vector cards;
    public int cardCount;
    /**
     * Sum of target values times a 0..32 weight; a made hand sets it to value times 32, and draws
     * to later targets are added on top.
     */
    public long score;
    /**
     * 0 high card, 1 pair, 2 two pair, 3 three of a kind, 4 straight, 5 flush, 6 full house, 7
     * four of a kind, 8 straight flush, 9 a straight flush topped by rank 12; -1 until something
     * is made.
     */
    public byte category;
    /**
     * rank is the main rank of the made hand, or the top card for high card and flush; kicker is
     * the lower pair rank for two pair and full house, and the suit for flush and straight flush,
     * otherwise -1.
     */
    public byte rank;
    public byte kicker;
    /**
     * The chosen cards, at most five, with the matched cards first and the highest remaining cards
     * after them; suits[i] belongs to ranks[i].
     */
    public byte[] ranks;
    public byte[] suits;
    public String description;
    
    /**
     * Counts of unseen cards per suit and per rank, plus the known cards sorted by falling rank;
     * countMissing and weightedCount read them after evaluate fills them.
     */
    private static byte[] suitsLeft = new byte[4];
    private static byte[] ranksLeft = new byte[13];
    private static byte[] sortedSuits;
    private static byte[] sortedRanks;
    
    /**
     * Leaves cards null, so add or clear would fail until readFrom creates the vector.
     */
    public HandEquity() {
        category = -1;
        rank = -1;
        kicker = -1;
    }    
    
    public HandEquity(int capacity) {
        cardCount = 0;
        cards = new Vector(capacity);
        category = -1;
        rank = -1;
        kicker = -1;
    }

    /**
     * The vector holds references to the given cards; capacity is only the initial vector size.
     */
    public HandEquity(Card[] aCards, int capacity) {
        cardCount = aCards.length;
        cards = new Vector(capacity);
        
        for (int i = 0; i != cardCount; i++) {
            cards.addElement(aCards[i]);
        }
        
        category = -1;
        rank = -1;
        kicker = -1;
    }    

    /**
     * drawCount is how many cards are still to come and deckSize how many they are drawn from;
     * with revealedOnly, only as many held cards as are revealed are counted.
     */
    public void evaluate(Card[] boardCards, int drawCount, int deckSize,
                                 boolean revealedOnly) {
        if (BlackjackTable.gameMode == 0) {
            step = stepTable[0];
            offset = offsetTable[0];
        } else {
            step = stepTable[BlackjackTable.gameMode - 1];
            offset = offsetTable[BlackjackTable.gameMode - 1];
        }
    
        score = 0;
    
        // Cards are taken from the front of the vector, so ownCount decides how many held cards
        // join the board cards.
        int ownCount = cardCount;
    
        if (revealedOnly) {
            ownCount = 0;
    
            for (int i = 0; i != cardCount; i++) {
                if (((Card)cards.elementAt(i)).revealed) {
                    ownCount++;
                }                
            }        
        }
    
        // Needs at least one card in total, since later steps read sortedRanks[0].
        sortedSuits = new byte[ownCount + boardCards.length];
        sortedRanks = new byte[ownCount + boardCards.length];
    
        int handCount = sortedSuits.length;
    
        // Hands are judged on five cards at most; with fewer known cards, ranks and suits stay
        // shorter and the descriptions list fewer kickers.
        if (handCount > 5) {
            handCount = 5;
        }
    
        ranks = new byte[handCount];
        suits = new byte[handCount];
    
        for (int i = 0; i != ownCount; i++) {
            sortedSuits[i] = ((Card)cards.elementAt(i)).suit;
            sortedRanks[i] = ((Card)cards.elementAt(i)).rank;
        }
        
        for (int i = 0; i != boardCards.length; i++) {
            sortedSuits[ownCount + i] = boardCards[i].suit;
            sortedRanks[ownCount + i] = boardCards[i].rank;
        }
    
        // A bubble sort by falling rank that swaps the suit with its rank, so sortedRanks[0] is
        // the highest card and later loops can take kickers front to back.
        for (int k = 0; k != sortedRanks.length; k++) {
            for (int i = 0; i != sortedRanks.length - 1; i++) {
                if (sortedRanks[i] < sortedRanks[i + 1]) {
                    byte tempRank = sortedRanks[i];
                    byte tempSuit = sortedSuits[i];
                    sortedRanks[i] = sortedRanks[i + 1];
                    sortedSuits[i] = sortedSuits[i + 1];
                    sortedRanks[i + 1] = tempRank;
                    sortedSuits[i + 1] = tempSuit;
                }
            }
        }

        // Start from a full 52-card deck, 13 per suit and 4 per rank, then remove every known
        // card; suits must be 0..3 and ranks 0..12.
        for (int i = 0; i != suitsLeft.length; i++) {
            suitsLeft[i] = 13;
        }

        for (int i = 0; i != ranksLeft.length; i++) {
            ranksLeft[i] = 4;
        }

        for (int i = 0; i != sortedSuits.length; i++) {
            suitsLeft[sortedSuits[i]]--;
        } 
        
        for (int i = 0; i != sortedRanks.length; i++) {
            ranksLeft[sortedRanks[i]]--;
        }
    
        // Running top of the score scale; each category starts above the previous one, so a made
        // hand in a higher category always outscores one in a lower category.
        long scoreOffset = 0;
        byte[] matchRanks = new byte[6];
        byte[] matchValues = new byte[6];
    
        // Ordered ways to deal the draws, deckSize times deckSize-1 and so on, drawCount factors;
        // for example deckSize 47 and drawCount 2 give 47 times 46 = 2162, and drawCount 0 gives
        // 1.
        int left = deckSize;
        int drawOrders = 1;
    
        for (int i = 0; i != drawCount; i++) {
            drawOrders *= left;
            left--;
        }
        
        // Categories run from weakest to strongest, so a made hand found later overwrites
        // category, rank, ranks, suits and description.
        for (int cat = 0; cat < 9; cat++) {
            byte low = 0;
            byte high = 0;
    
            for (int i = 0; i != 6; i++) {
                matchRanks[i] = 0;
            }
    
            for (int i = 0; i != 6; i++) {
                matchValues[i] = 0;
            }
    
            // High card: rank i is worth (i+1)*step; with step 5 and an ace as rank 12,
            // scoreOffset reaches 65 and score is 65*32 = 2080.
            if (cat == 0) {
                rank = -1;
    
                for (byte i = 0; i != 13; i++) {
                    scoreOffset += step;
    
                    if (i == sortedRanks[0]) {
                        rank = i;
                        score = scoreOffset * 32;
    
                        for (int k = 0; k != ranks.length; k++) {
                            ranks[k] = sortedRanks[k];
                            suits[k] = sortedSuits[k];
                        }
                    }
                } 

                category = 0;
                kicker = -1;
    
                StringBuffer sBuffer = new StringBuffer();
                // Entry 233+rank names the top card; kickers of rank 0..8 print as their face
                // number rank+2, ranks 9..12 use entries 229..232.
                sBuffer.append(PokerCanvas.languageStrings[233 + rank] + ", ");
        
                for (int k = 1; k != ranks.length; k++) {
                    if (ranks[k] < 9) {
                        sBuffer.append((ranks[k] + 2));
                    } else {
                        sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                    }
                    
                    if (k < ranks.length - 1) {
                        sBuffer.append(",");
                    }
                }
        
                description = sBuffer.toString();
            } else if (cat == 1) {
                // Each pair rank from low to high gets its own value, step apart, starting offset
                // above the high-card band.
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                matchValues[0] = 2;
    
                for (; low < 13; low++) {
                    matchRanks[0] = low;
                    int innerCount = weightedCount(matchValues, matchRanks, drawCount, 
                                                   deckSize, drawOrders, false);
                    // A weight of 32 means countMissing found nothing missing, so the target is
                    // already made.
                    if (innerCount == 32) {
                    
                        category = 1;
                        rank = low;
                        kicker = -1;
                        ranks[0] = low;
                        ranks[1] = low;
    
                        byte matchIndex = 0;
                        int kickerIndex = 2;

                        // Cards of the pair rank fill suits 0 and 1, the remaining cards in
                        // falling order fill positions 2 onward until ranks is full.
                        for (int k = 0; k != sortedRanks.length; k++){
                            if (sortedRanks[k] != low) {
                                if (kickerIndex < ranks.length) {
                                    ranks[kickerIndex] = sortedRanks[k];
                                    suits[kickerIndex] = sortedSuits[k];
                                    kickerIndex++;
                                }
                            } else {
                                suits[matchIndex] = sortedSuits[k];
                                matchIndex++;
                            }
                        }
    
                        // Made hands replace the accumulated draw weights rather than adding to
                        // them.
                        score = scoreInit * 32;
                        
                        StringBuffer sBuffer = new StringBuffer();
                        sBuffer.append(PokerCanvas.languageStrings[216 + rank]);
                        
                        if (ranks.length > 2) {
                            sBuffer.append(", ");
                            
                            for (int k = 2; k != ranks.length; k++) {
                                if (ranks[k] < 9) {
                                    sBuffer.append((ranks[k] + 2));
                                } else {
                                    sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                                }
                                
                                if (k < ranks.length - 1) {
                                    sBuffer.append(",");
                                }
                            }
                        }        
    
                        description = sBuffer.toString();
                    } else {
                        // Not made yet: add this target's value times its chance, scaled by 32.
                        score += scoreInit * innerCount;
                    }
    
                    scoreInit += step;
                    iter++;
                }
    
                // The loop adds step once more after the last target, so it is taken back to leave
                // scoreOffset at the highest value used.
                scoreOffset = scoreInit - step;
            } else if (cat == 2) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                matchValues[0] = 2;
                matchValues[1] = 2;
    
                for (; low < 13; low++) {
                    // Only high below low is scored, so each two pair is counted once with low as
                    // the upper pair; at high equal to low, high is skipped, and high above low
                    // ends the loop.
                    for (; high < 13; high++) {
                        if (high == low) {
                            continue;
                        } else if (high > low) {
                            break;
                        } else {
                            matchRanks[0] = low;
                            matchRanks[1] = high;
    
                            int innerCount = weightedCount(matchValues, matchRanks, 
                                                           drawCount, deckSize, 
                                                           drawOrders, false);
    
                            if (innerCount == 32) {
                                category = 2;
                                rank = low;
                                kicker = high;
                                ranks[0] = low;
                                ranks[1] = low;
                                ranks[2] = high;
                                ranks[3] = high;
    
                                int kickerIndex = 4;

                                for (int k = 0; k != sortedRanks.length; k++) {
                                    // Kickers are rank values other than both pair ranks, taken in
                                    // falling order until the fifth slot.
                                    if (kickerIndex == ranks.length) {
                                        break;
                                    } else if (sortedRanks[k] != low
                                            && sortedRanks[k] != high) {
                                        ranks[kickerIndex] = sortedRanks[k];
                                        suits[kickerIndex] = sortedSuits[k];
                                        kickerIndex++;
                                    }
                                }
                        
                                int j = 0;
                                int secondPairIndex = 2;
    
                                // Upper pair suits go to positions 0 and 1, lower pair suits to 2
                                // and 3, capped by the length of suits.
                                for (int k = 0; k != sortedRanks.length; k++) {
                                    if (sortedRanks[k] == low) {
                                        suits[j] = sortedSuits[k];
                                        j++;
                                    } else if (sortedRanks[k] == high) {
                                        if (secondPairIndex < suits.length) {
                                            suits[secondPairIndex] = sortedSuits[k];
                                            secondPairIndex++;
                                        }
                                    }
                                }
                        
                                StringBuffer sBuffer = new StringBuffer();
        
                                sBuffer.append(PokerCanvas.languageStrings[216 + rank] 
                                             + ", " + PokerCanvas.languageStrings[216 + kicker]);
        
                                if (ranks.length > 4) {
                                    sBuffer.append(", ");
        
                                    for (int k = 4; k != ranks.length; k++) {
                                        if (ranks[k] < 9) {
                                            sBuffer.append((ranks[k] + 2));
                                        } else {
                                            sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                                        }
        
                                        if (k < ranks.length - 1) {
                                            sBuffer.append(",");
                                        }
                                    }
                                }        
        
                                description = sBuffer.toString();
                                score = scoreInit * 32;
                            } else {
                                score += scoreInit * innerCount;
                            }
        
                            scoreInit += step;
                            iter++;
                        }
                    }
    
                    high = 0;
                }
    
                scoreOffset = scoreInit - step;
            } else if (cat == 3) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                // Three of a kind: three cards of rank low, with up to two kickers filling
                // positions 3 and 4.
                matchValues[0] = 3;
    
                for (; low < 13; low++) {
                    matchRanks[0] = low;
                    int innerCount = weightedCount(matchValues, matchRanks, drawCount, 
                                                   deckSize, drawOrders, false);
    
                    if (innerCount == 32) {
                        category = 3;
                        rank = low;
                        kicker = -1;
                        ranks[0] = low;
                        ranks[1] = low;
                        ranks[2] = low;
        
                        byte matchIndex = 0;
                        int j = 3;
        
                        for (int k = 0; k != sortedRanks.length; k++){
                            if (sortedRanks[k] != low) {
                                if (j < ranks.length) {
                                    ranks[j] = sortedRanks[k];
                                    suits[j] = sortedSuits[k];
                                    j++;
                                }
                            } else {
                                suits[matchIndex] = sortedSuits[k];
                                matchIndex++;
                            }
                        }
        
                        StringBuffer sBuffer = new StringBuffer();
                    
                        sBuffer.append(PokerCanvas.languageStrings[216 + rank]);
        
                        if (ranks.length > 3) {
                            sBuffer.append(", ");
        
                            for (int k = 3; k != ranks.length; k++) {
                                if (ranks[k] < 9) {
                                    sBuffer.append((ranks[k] + 2));
                                } else {
                                    sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                                }
        
                                if (k < ranks.length - 1) {
                                    sBuffer.append(",");
                                }
                            }
                        }        
        
                        description = sBuffer.toString();
                        score = scoreInit * 32;
                    } else {
                        score += scoreInit * innerCount;
                    }
    
                    scoreInit += step;
                    iter++;
                }
    
                scoreOffset = scoreInit - step;
            } else if (cat == 4) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                // Straight: one card each of five ranks; the lowest high card is rank 3, the
                // five-high straight.
                matchValues[0] = 1;
                matchValues[1] = 1;
                matchValues[2] = 1;
                matchValues[3] = 1;
                matchValues[4] = 1;
    
                if (low < 3) {
                    low = 3;
                }
    
                for (; low < 13; low++) {
                    int j = 0;
    
                    // Targets the five ranks low-4..low; for low 3 that gives -1..3, and -1 is
                    // replaced by 12 so the ace counts as low.
                    for (int k = low - 4; k != low + 1; k++) {
                        matchRanks[j] = (byte)k;
                        j++;
                    }
    
                    if (low == 3) {
                        matchRanks[0] = 12;
                    }
    
                    int innerCount = weightedCount(matchValues, matchRanks, drawCount, 
                                                   deckSize, drawOrders, false);
                    if (innerCount == 32) {
                        category = 4;
                        rank = low;
                        kicker = -1;
        
                        for (int k = 0; k != ranks.length; k++) {
                            // Lists ranks from low downward; a negative rank wraps to 12, so low 3
                            // gives 3,2,1,0,12; each suit comes from the first known card of that
                            // rank.
                            ranks[k] = (byte)(low - k);
        
                            if (ranks[k] < 0) {
                                ranks[k] = 12;
                            }
        
                            for (int k2 = 0; k2 != sortedRanks.length; k2++) {
                                if (sortedRanks[k2] == ranks[k]) {
                                    suits[k] = sortedSuits[k2];
                                    break;
                                }
                            }
                        }
        
                        StringBuffer sBuffer = new StringBuffer();
        
                        sBuffer.append(PokerCanvas.languageStrings[233 + rank] + ", ");
        
                        // Lists the four ranks under the top card; k of -1 uses entry 232, the
                        // same entry rank 12 gets through 229+(12-9).
                        for (int k = low - 1; k != low - 5; k--) {
                            if (k < 9) {
                                if (k != -1) {
                                    sBuffer.append((k + 2));
                                } else {
                                    sBuffer.append(PokerCanvas.languageStrings[232]);
                                }
                            } else {
                                sBuffer.append(PokerCanvas.languageStrings[229 + (k - 9)]);
                            }
                    
                            if (k > low - 4) {
                                sBuffer.append(",");
                            }
                        }        
        
                        description = sBuffer.toString();
                        score = scoreInit * 32;
                    } else {
                        score += scoreInit * innerCount;
                    }
    
                    scoreInit += step;
                    iter++;
                }
    
                scoreOffset = scoreInit - step;
            } else if (cat == 5) {
                // Flush shares one value for all four suits, and scoreOffset is not stepped
                // afterwards, so the next category starts offset above it.
                scoreOffset += offset;
                int iter = 0;
                // Slot 5 holds a suit target instead of a rank: five cards of suit low.
                matchValues[5] = 5;
    
                for (; low < 4; low++) {
                    matchRanks[5] = low;
                    int innerCount = weightedCount(matchValues, matchRanks, drawCount, 
                                                   deckSize, drawOrders, false);
                    if (innerCount == 32) {
                        category = 5;
                        int rankIndex = 0;
        
                        // Takes the highest cards of that suit, since sortedSuits follows the
                        // falling rank order.
                        for (int k = 0; k != sortedRanks.length; k++) {
                            if (rankIndex == ranks.length) {
                                break;
                            } else if (sortedSuits[k] == low) {
                                ranks[rankIndex] = sortedRanks[k];
                                suits[rankIndex] = sortedSuits[k];
                                rankIndex++;
                            }
                        }
        
                        rank = ranks[0];
                        kicker = low;
        
StringBuffer sBuffer = new StringBuffer();
        
                        sBuffer.append(PokerCanvas.languageStrings[233 + rank] + ", ");
        
                        for (int k = 1; k < ranks.length; k++) {
                            if (ranks[k] < 9) {
                                sBuffer.append((ranks[k] + 2));
                            } else {
                                sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                            }
            
                            if (k < ranks.length - 1) {
                                sBuffer.append(",");
                            }
                        }
            
                        description = sBuffer.toString();
                        score = scoreOffset * 32;
                    } else {
                        score += scoreOffset * innerCount;
                    }
    
                    iter++;
                }  
            } else if (cat == 6) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                matchValues[0] = 3;
                matchValues[1] = 2;
    
                // Full house tries every ordered pair of different ranks, low for the three and
                // high for the two, so 156 targets each get their own value.
                for (; low < 13; low++) {
                    for (; high < 13; high++) {
                        if (high == low) {
                            continue;
                        } else {
                            matchRanks[0] = low;
                            matchRanks[1] = high;
    
                            int innerCount = weightedCount(matchValues, matchRanks, 
                                                           drawCount, deckSize, 
                                                           drawOrders, false);
                            if (innerCount == 32) {
                                category = 6;
                                rank = low;
                                kicker = high;
                                ranks[0] = low;
                                ranks[1] = low;
                                ranks[2] = low;
                                ranks[3] = high;
                                ranks[4] = high;
        
                                int j = 0;
                                int j1 = 3;
        
                                for (int k = 0; k != sortedRanks.length; k++) {
                                    if (sortedRanks[k] == low) {
                                        suits[j] = sortedSuits[k];
                                        j++;
                                    } else if (sortedRanks[k] == high) {
                                        if (j1 < ranks.length) {
                                            suits[j1] = sortedSuits[k];
                                            j1++;
                                        }
                                    }
                                }
        
                                // Only the two ranks are named; a full house has no kickers.
                                description = PokerCanvas.languageStrings[216 + rank]
                                        + ", " + PokerCanvas.languageStrings[216 + kicker];
                                score = scoreInit * 32;
                            } else {
                                score += scoreInit * innerCount;
                            }
        
                            scoreInit += step;
                            iter++;
                        }
                    }
    
                    high = 0;
                }
    
                scoreOffset = scoreInit - step;
            } else if (cat == 7) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                // Four of a kind, with one kicker at position 4 when five cards are known.
                matchValues[0] = 4;
    
                for (; low < 13; low++) {
                    matchRanks[0] = low;
                    int innerCount = weightedCount(matchValues, matchRanks, drawCount, 
                                                   deckSize, drawOrders, false);
                    if (innerCount == 32) {
                        category = 7;
                        rank = low;
                        kicker = -1;
                        ranks[0] = low;
                        ranks[1] = low;
                        ranks[2] = low;
                        ranks[3] = low;
        
                        byte matchIndex = 0;
                        int j = 4;
        
                        for (int k = 0; k != sortedRanks.length; k++) {
                            if (sortedRanks[k] != low) {
                                if (j < ranks.length) {
                                    ranks[j] = sortedRanks[k];
                                    suits[j] = sortedSuits[k];
                                    j++;
                                }
                            } else {
                                suits[matchIndex] = sortedSuits[k];
                                matchIndex++;
                            }
                        }
        
                        StringBuffer sBuffer = new StringBuffer();
                        
                        sBuffer.append(PokerCanvas.languageStrings[216 + rank]);
        
                        if (ranks.length > 4) {
                            sBuffer.append(", ");
        
                            for (int k = 4; k != ranks.length; k++) {
                                if (ranks[k] < 9) {
                                    sBuffer.append((ranks[k] + 2));
                                } else {
                                    sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                                }
        
                                if (k < ranks.length - 1) {
                                    sBuffer.append(",");
                                }
                            }
                        }        
        
                        description = sBuffer.toString();
                        score = scoreInit * 32;
                    } else {
                        score += scoreInit * innerCount;
                    }
    
                    scoreInit += step;
                    iter++;
                }
    
                scoreOffset = scoreInit - step;
            } else if (cat == 8) {
                long scoreInit = scoreOffset + offset;
                int iter = 0;
                // Straight flush: the same five-rank targets as the straight, with the suit in
                // slot 5 and isFlush set so each rank needs that exact suited card.
                matchValues[0] = 1;
                matchValues[1] = 1;
                matchValues[2] = 1;
                matchValues[3] = 1;
                matchValues[4] = 1;
    
                if (low < 3) {
                    low = 3;
                }
    
                for (; low < 13; low++) {
                    // All four suits of one top rank share scoreInit, which steps only in the
                    // outer loop.
                    for (byte suit = 0; suit != 4; suit++) {
                        matchRanks[5] = suit;
                        int j = 0;
    
                        for (int k = low - 4; k != low + 1; k++) {
                            matchRanks[j] = (byte)k;
                            j++;
                        }
    
                        if (low == 3) {
                            matchRanks[0] = 12;
                        }
    
                        int innerCount = weightedCount(matchValues, matchRanks, 
                                                       drawCount, deckSize,
                                                       drawOrders, true);
                        if (innerCount == 32) {
                            category = 8;
                            rank = low;
                            kicker = suit;
        
                            // A top rank of 12 is stored as category 9 but keeps the same score as
                            // category 8 at that rank.
                            if (rank == 12) {
                                category = 9;
                            }
        
                            for (int k = 0; k < ranks.length; k++) {
                                ranks[k] = (byte)(low - k);
        
                                if (ranks[k] < 0) {
                                    ranks[k] = 12;
                                }
        
                                suits[k] = kicker;
                            }
        
StringBuffer sBuffer = new StringBuffer();
        
                            sBuffer.append(PokerCanvas.languageStrings[233 + rank] + ", ");
        
                            for (int k = 1; k < ranks.length; k++) {
                                if (ranks[k] < 9) {
                                    sBuffer.append((ranks[k] + 2));
                                } else {
                                    sBuffer.append(PokerCanvas.languageStrings[229 + (ranks[k] - 9)]);
                                }
            
                                if (k < ranks.length - 1) {
                                    sBuffer.append(",");
                                }
                            }   
            
                            description = sBuffer.toString();
                            score = scoreInit * 32;
                        } else {
                            score += scoreInit * innerCount;
                        }
    
                        iter++;
                    }
    
                    scoreInit += step;
                }
    
                scoreOffset = scoreInit - step;
            }
        }
    }

    /**
     * Fills missing[i] with how many cards of target i are still needed and returns their sum;
     * counts[i] of zero or less leaves missing[i] at 0.
     */
    private int countMissing(byte[] counts, byte[] matches, byte[] missing,
                             boolean isFlush) {
        int matchCount = 0;

        for (int i = 0; i != 6; i++) {
            int iter = counts[i];
    
            if (iter > 0) {
                // Flush mode ignores the suit slot and asks, per rank, whether the exact card of
                // that rank and the suit in matches[5] is known; if so none is needed, otherwise
                // one.
                if (isFlush) {
                    if (i == 5) {
                        continue;
                    } else {
                        for (int j = 0; j != sortedRanks.length; j++) {
                            if (sortedRanks[j] == matches[i] && sortedSuits[j] == matches[5]){
                                iter = 0;
                            }
                        }
                    }                
                } else {
                    // Subtracts the known cards of the target suit or rank from the required
                    // count; for example a pair target with one card of that rank held needs
                    // 2-(4-3) = 1.
                    if (i == 5) { 
                        iter -= (13 - suitsLeft[matches[i]]);
                    } else {
                        iter -= (4 - ranksLeft[matches[i]]);
                    }
                }
    
                // Holding more than required, such as three cards for a pair target, must not make
                // the need negative.
                if (iter < 0) {
                    iter = 0;
                }
     
                matchCount += iter;
            }
    
            missing[i] = (byte)iter;   
        }
    
        return matchCount;
    }

    // Returns 32 when nothing is missing, otherwise the chance of completing scaled by 32.
    private int weightedCount(byte[] counts, byte[] matches, int drawCount, 
                              int deckSize, long drawOrders, boolean isFlush) {        
        byte[] missing = new byte[6];
        // Zero missing means the target is already in the known cards.
        int matchCount = countMissing(counts, matches, missing, isFlush);
    
        if (matchCount == 0) {
            return 32;
        }
    
        // More cards needed than draws remain makes the target impossible, so it adds nothing to
        // the score.
        if (drawCount < matchCount) {
            return 0;
        }

        // Number of draw positions that the needed cards can occupy among all draws.
        int combinations = choose(drawCount, matchCount);
        long wCount = 1;
        int available = 0;

        // For each group still missing, multiplies the ordered ways to draw those cards from the
        // unseen cards of that rank or suit, and adds the group's pool size to available.
        for (int i = 0; i != 6; i++) {
            if (missing[i] != 0) {
                int v;

                if (isFlush) {
                    if (i == 5) {
                        continue;
                    }

                    // In flush mode each needed card is one exact card, so its pool is 1.
                    v = 1;
                } else if (i == 5) {
                    v = suitsLeft[matches[i]];
                } else {
                    v = ranksLeft[matches[i]];
                }

                available += v;

                for (int x = 0; x != missing[i]; x++) {
                    wCount *= v;
                    v--;

                    if (v == 0) {
                        break;
                    }
                }
            }
        }

        // Remaining draws must come from cards outside every needed pool, giving a falling product
        // of deckSize minus available.
        if (drawCount > matchCount) {
            int rest = deckSize - available;

            for (int x = matchCount; x != drawCount; x++) {
                wCount *= rest;
                rest--;

                if (rest == 0) {
                    break;
                }
            }
        }
 
        // Example: one card of a pair rank held, drawCount 2, deckSize 47: combinations 2, wCount
        // 3*44 = 132, drawOrders 2162, result 132*2*32/2162 = 3 after integer division.
        return (int)(wCount * combinations * 32L / drawOrders);
    }

    /**
     * Binomial coefficient from factorials; choose(2,1) = 2/(1*1) = 2.
     */
    private int choose(int n, int k) {
        return factorial(n) / (factorial(n - k) * factorial(k));
    }

    /**
     * Returns 1 for n of 0 or 1; the product stays within an int only up to n = 12.
     */
    private int factorial(int n) {
        int v = 1;
    
        while (n > 1) {
            v *= n;
            n--;
        }    
    
        return v;
    }

    /**
     * The array length equals the number of cards whose revealed flag is set; cards are copied
     * from the front of the vector in hand order.
     */
    public Card[] getRevealedCards() {
        int count = 0;
    
        for (int i = 0; i != cardCount; i++) {
            if (((Card)cards.elementAt(i)).revealed) {
                count++;
            }
        }
    
        Card[] aCards = new Card[count];
    
        for (int i = 0; i != aCards.length; i++) {
            aCards[i] = (Card)cards.elementAt(i);
        }
    
        return aCards;
    }    
    
    /**
     * Sized by the vector itself rather than cardCount.
     */
    public Card[] getAllCards() {
        Card[] aCards = new Card[cards.size()];
    
        for (int i = 0; i != aCards.length; i++) {
            aCards[i] = (Card)cards.elementAt(i);
        }
    
        return aCards;
    }

    public Card card(int index) {
        return (Card)cards.elementAt(index);
    }    

    /**
     * Removing then inserting at the same index replaces the card while keeping the order of the
     * others.
     */
    public void setCard(int index, Card c) {
        cards.removeElementAt(index);
        cards.insertElementAt(c, index);
    }    
    
    public void add(Card c) {
        cards.addElement(c);
        cardCount++;                      
    }

    /**
     * Clears category, rank and kicker along with the cards; score, ranks, suits and description
     * keep their last values.
     */
    public void reset() {
        category = -1;
        rank = -1;
        kicker = -1;
    
        clear();    
    }

    public void clear() {
        while (cards.size() > 0) {
            cards.removeElementAt(0);
        }
    
        cardCount = 0;
    }    
    
    /**
     * Cards are drawn 26 pixels apart and drawing stops at the first card whose draw returns
     * false; when not aligned left the row starts 51 pixels further left, and the return value is
     * the x after the last drawn card.
     */
    public int paint(Graphics g, int cardX, int cardY, boolean alignLeft,
                      boolean faceUp) {
        if (!alignLeft) {
            cardX -= 51;
        }
    
        for (int i = 0; i != cardCount; i++) {
            if (((Card)cards.elementAt(i)).draw(g, 
                                                        cardX, cardY, faceUp)) {
                cardX += 26;
            } else {
                break;
            }
        }    
    
        return cardX;
    }

    /**
     * Returns 1 if this hand is stronger, -1 if weaker, 0 if equal; both hands must already be
     * evaluated or read, since it uses category, rank, kicker and ranks.
     */
    public int compareTo(HandEquity other) {
        if (other.category > category) {
            return -1;
        } else if (other.category < category) {
            return 1;
        }
       
        if (rank > other.rank) {
            return 1;
        } else if (rank < other.rank) {
            return -1;
        }
       
        // Straights and straight flushes are decided by their top rank alone.
        if (category == 8) {
            return 0;
        } else if (category == 4) {
            return 0;
        } else if (category == 2 || category == 6) {
            if (kicker > other.kicker) {
                return 1;
            } else if (kicker < other.kicker) {
                return -1;
            }
        
            if (category == 6) {
                return 0; 
            }
        }
    
        // Starts the kicker comparison after the cards the category already compared: 1 for high
        // card and flush, 2 for pair, 3 for three of a kind, 4 for two pair and four of a kind, 0
        // for any other category.
        int i = 0;
    
        if (category == 0) {
            i = 1;
        } else if (category == 1) {
            i = 2;
        } else if (category == 2) {
            i = 4;
        } else if (category == 3) {
            i = 3;
        } else if (category == 5) {
            i = 1;
        } else if (category == 7) {
            i = 4;
        }
       
        // Indexes other.ranks with this hand's positions, so both hands need ranks arrays at least
        // as long as this one.
        for (; i != ranks.length; i++) {
            if (i >= ranks.length) {
                return 0;
            } else if (ranks[i] > other.ranks[i]) {
                return 1;
            } else if (ranks[i] < other.ranks[i]) {
                return -1;
            }
        }
    
        return 0;
    }

    /**
     * Writes the chosen-card count, each chosen card as a Card built from its suit and rank, then
     * score, category, rank and kicker; any exception is printed and the stream may hold a partial
     * record.
     */
    public void writeTo(DataOutputStream outputStream) {  
        try {
            outputStream.writeByte(ranks.length);
        
            for (int i = 0; i != ranks.length; i++) {
                Card c1 = new Card(suits[i], ranks[i]);
                c1.save(outputStream);
            }
           
            outputStream.writeLong(score);
            outputStream.writeByte(category);
            outputStream.writeByte(rank);
            outputStream.writeByte(kicker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout writeTo produces and rebuilds cards, ranks and suits from the stored chosen
     * cards, so afterwards the vector holds those cards rather than the original hand; description
     * is not restored.
     */
    public void readFrom(DataInputStream inputStream) {  
        try {   
            cardCount = inputStream.readByte();        
            cards = new Vector(cardCount);
        
            ranks = new byte[cardCount];
            suits = new byte[cardCount];
        
            for (int i = 0; i != cardCount; i++) {        
                Card c1 = new Card();
                c1.load(inputStream);
                cards.addElement(c1);
            
                ranks[i] = c1.rank;
                suits[i] = c1.suit;
            }
        
            score = inputStream.readLong();
            category = inputStream.readByte();  
            rank = inputStream.readByte();
            kicker = inputStream.readByte();                
        } catch (Exception e) {
            e.printStackTrace();
        }        
    } 
}

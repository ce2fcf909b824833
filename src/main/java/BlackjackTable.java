/*
 * Runs a hold'em-style poker table: two private cards per seat, up to five shared cards dealt in
 * stages, blinds, betting turns round the table, and a showdown that splits the pot among the best
 * hands. PokerCanvas calls tick every frame to advance a state machine held in screenState and
 * stateStep, and calls paint to draw the scrolling table for that state. changeState prepares a
 * state once and resets stateStep; updateState then steps through it, mostly waiting on
 * PokerCanvas.setWaitTime, the camera scroll or the banner slide. loadGraphics and loadCharacters
 * must run before setupGame or load, because seat drawing and opponent picking read the tables
 * they fill.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static and the constructor stores its canvas in the static game field, so a
 * second instance would share and overwrite the first one's table.
 */
public class BlackjackTable {
    /**
     * Nothing here changes it; while it is zero, the constructor sets the card counts and
     * setupGame builds a fresh shared-card pile.
     */
    public static int frameCounter = 0;

    /**
     * These positions are fixed when the class is initialised, from PokerCanvas.screenWidth and
     * screenHeight, so those must already hold the real screen size before this class is first
     * used.
     */
    public final static int bannerLeft = PokerCanvas.screenWidth - 26;
    public final static int bottomMarginY = PokerCanvas.screenHeight - 5;
    public final static int headerY = PokerCanvas.screenHeight - 42;
    /**
     * Derived from the height, and seatPosY returns it as the y position of seat 0; sideOffset
     * repeats the same value.
     */
    public final static int seatSideX = PokerCanvas.screenHeight - 155;
    public final static int statusY = PokerCanvas.screenHeight - 46;
    public final static int sideOffset = seatSideX;
    public final static int buttonY = PokerCanvas.screenHeight - 41;
    public final static int shadowY = PokerCanvas.screenHeight - 57;
    public final static int chipRowX = PokerCanvas.screenWidth - 6;
    public final static int infoY = PokerCanvas.screenHeight - 30;
    public final static int buttonRowY = PokerCanvas.screenHeight - 16;
    public final static int betRowY = PokerCanvas.screenHeight - 18;
    public final static int footerY = PokerCanvas.screenHeight - 1;
    /**
     * Left x that centres a 129-pixel-wide strip on screen; paintTable places the shared-card pile
     * here and also takes the pile as 129 pixels wide when keeping it inside the table.
     */
    public final static int centerX = (PokerCanvas.screenWidth - 129) >> 1;
    /**
     * Indexed by stage frame 0 to 5 on the story screens to choose between a portrait at the left
     * edge with its text to the right, or the reverse.
     */
    public static boolean[] portraitOnLeft = {true, false, true, false, true, false};
    public static int panelOffset;
    public static int stepX;
    /**
     * Remaining distance below which a camera scroll starts braking; the static block sets it to
     * the distance covered while braking from full speed.
     */
    public static int moveThreshold;
    public static int cardStepX;
    public static int cardWidth;
    public static int cardCount;
    public static int sliderStartX;
    public static int scrollX;
    public static int zoomScale;
    public static int slotCount;
    public static int seatWidthMax;
    public static int cardSpacing;
    public static int headerBandY;
    public static int scaleFactor;
    public static int viewCenterX;
    public static int viewLeftX;
    public static int viewRightX;
    public static int moveSpeed;
    /**
     * Camera phase read by updateScroll: 3 waits 250 ms before moving, 0 is moving, 2 has arrived
     * and waits 400 ms, 1 is settled. isScrollDone tests for 1 and isScrolling for 0.
     */
    public static int moveState;
    public static int targetX;
    public static int tableWidth;
    public static int tableRightEdge;
    public static int tableLimit;
    public static int activeSeat;
    public static long tickDeadline;
    public static boolean moveFlag;
    public static int totalCardCount;
    public static byte[] rankTable;
    public static byte[] suitTable;
    public static byte[] valueTable;
    public static byte[] colorTable;
    public static byte[] cardIndexTable;
    public static byte[] suitIndexTable;
    public static byte[] deckOrder;
    public static Image[] bodyImages;
    public static Image[] headImages;
    public static Image[] faceImages;
    public static Image[] extraImages;
    public static Image[] mirroredBodies;
    public static Image[] mirroredHeads;
    public static Image[] mirroredFaces;
    public static Image[] mirroredExtras;
    public static short[] offsetXTable;
    public static short[] offsetYTable;
    public static short[] offsetXTable2;
    public static short[] offsetYTable2;
    public static short[] shadowXTable;
    public static short[] shadowYTable;
    public static short[] fanXTable;
    public static short[] fanYTable;
    public static Image bannerImage;
    public static Image tableBackground;
    public static Image bannerLeftImage;
    public static Image bannerTileImage;
    public static Image bannerEndImage;
    public static int bannerWidth;
    public static int bannerX;
    public static int bannerSlideSpeed;
    public static boolean bannerActive = false;
    public static long bannerDeadline;
    public static String bannerText;
    public static String bannerSubtext;
    public static int targetSeat;
    public static int sliderTargetX;
    public static int sliderY;
    public static int seatTargetX;
    public static int seatTargetY;
    public static int sliderFrameIndex;
    public static int slideStage;
    public static Image seatMarker;
    public static Image[] sliderFrames;
    public static Image decorImage;
    public static int dealerSlideX;
    public static Image dealerImage;
    /**
     * The shared cards in the middle of the table; evaluateHands scores them and paintTable draws
     * them.
     */
    public static HandEquity cardPile;
    public static Image tableOverlay;
    public static Image chipMarker;
    public static Image arrowLeft;
    public static Image arrowRight;
    public static int bannerState;
    /**
     * The human's share, in percent, of the summed hand scores from evaluateHands; paintInfoBar
     * mode 2 shows it only when it is above 0.
     */
    public static int payoutPercent;
    public static int selectedSeat;
    public static int pendingSeat;
    /**
     * One flag per loaded character, set when pickCard gives that character to a seat so that no
     * two seats share one; save and load keep it.
     */
    public static boolean[] seatDealt;
    public static PagedText textRenderer;
    public static boolean pauseFlag;
    public static boolean blinkFlag;
    public static long timerDeadline;
    public static boolean timerEnabled;
    public static boolean slideFlag;
    /**
     * The human's finishing place when a session ends: 1 for a win, otherwise seatsPlaying + 1.
     */
    public static int betStep;
    public static int bestPayout;
    public static int dealIndex;
    public static Image[] stageImagesA;
    public static Image[] stageImagesB;
    public static int stageX;
    public static int stageX2;
    public static int stageSpeed;
    public static int stageSpeed2;
    public static int stageFrame;
    public static int stageFrame2;
    public static int statusKey;
    public static PagedText farewellText;
    public static PagedText greetingText;
    public static PagedText roundText;
    public static int totalWinnings;
    public static int totalBet;
    public static byte[] savedSeatFlags;
    public static short[] sparkX;
    public static short[] sparkY;
    public static int[] sparkColor;
    public static boolean wildPlayerOn;
    public static boolean betLimitOn;
    /**
     * Set by dealHand: a random seated opponent when hasAutoSeat holds, else -1.
     */
    public static int autoSeat;
    public static int autoBet;
    public static int handSize;
    public static int maxHands;
    public static int seatsMax;
    public String[] actionLabels;
    public byte[] actionCodes;
    public static int dealerPadding;
    public static int dealerPad2;
    public static int seatY;
    public static int seatBaseY;
    public static int smallBlind;
    public static int bigBlind;
    /**
     * Small and big blind for every mode except career (PokerCanvas.gameMode 0).
     */
    public final byte[] betChoices = {25, 50};
    /**
     * Small and big blind for each career round, indexed by PokerCanvas.roundIndex; setupGame also
     * gives each career seat 100 small blinds to start, for example 10 × 100 = 1000 chips in round
     * 2.
     */
    public final static short[][] blindTable = {
            {1, 2}, {5, 10}, {10, 20},
            {25, 50}, {50, 100}, {100, 200}
    };
    /**
     * The pot: blind amounts and applyAction payouts are added to it, and state 8 divides it among
     * the winners.
     */
    public static ChipStack bank;
    public int perHandBet;
    public int[] seatChips;
    public short[] seatWins;
    public short[] seatTotals;
    /**
     * Seat indexes of the hand's winners, built in changeState(8); more than one means a split
     * pot, which state 16 pays out.
     */
    public static byte[] activeSeats;
    public long hintDeadline;
    /**
     * While the human is choosing it cycles 1, 2, 1, 2 every 1.5 s; showHint resets it to 0 when
     * hints are switched back on.
     */
    private int hintPhase = 0;
    private boolean hintEnabled = true;
    /**
     * The deck for the current hand; newHand replaces it with a freshly shuffled one.
     */
    public static Deck shoe;
    public int dealCount;
    public static Card[] dealerHand;
    public static long handValue;
    public static long handPotential;
    public static Player[] seats;
    /**
     * The seat whose turn it is, or whose hand is being revealed; lastSeatIndex is the seat at
     * which the current betting round closes.
     */
    public static int activeSeatIndex;
    public static int dealerSeatIndex;
    public static int seatCount;
    public static int maxSeatCount;
    public static int lastSeatIndex;
    /**
     * Seats still holding cards this hand; applyAction lowers it on folds and mucks, and a value
     * of 1 ends the hand at once.
     */
    public static int seatsLeft;
    public static int seatsPlaying;
    /**
     * Seats left with no chips during the hand; seatsLeft - bustCount below 2 means nobody can
     * bet, so the remaining shared cards are dealt straight out.
     */
    public static int bustCount;
    public static String[] seatMessages;
    public static long[] seatMessageTimes;
    public static int blinkPhase;
    public static int lastActiveSeat;
    public boolean firstDealDone;
    public int dragValue;
    /**
     * State number run by updateState and drawn by paint; it is normally set through changeState,
     * but updateState also writes it directly in two places.
     */
    public static int screenState;
    public static int previousScreenState;
    /**
     * Sub-step within the current state; changeState zeroes it.
     */
    public static int stateStep;
    public static int actionIndex;
    public static int totalEarned;
    /**
     * The amount every seat must match in the current betting stage; betIncrement is the minimum
     * raise step.
     */
    public static int currentBet;
    public static int betIncrement;
    public static int doubleCount;
    public static int roundCount;
    public boolean gameSetUp;
    public boolean fieldB;
    public static long playTime;
    public static long playTimeAccum;
    public static long playStart;
    public static int backgroundIndex;
    public static boolean fastForward;
    public HandEquity activeHandPile;
    public boolean dealerSkip = false;
    public int minutesPlayed;
    public String timeText;
    public static int pendingWin;
    /**
     * The betting stage of the current hand, distinct from PokerCanvas.gameMode: newHand sets 0
     * and each changeState(5) adds one, so stage 1 deals three shared cards and stage 3 is the
     * last before showdown.
     */
    public static int gameMode;
    public static PokerCanvas game;
    public final static int saveKeyA = 1001124;
    public final static int saveKeyB = 2752668;

    static {
        // Sum of the speeds while braking by 6 from 32: 32 + 26 + 20 + 14 + 8 + 2 = 102 pixels, so
        // a scroll that starts braking at this gap arrives without overshooting far.
        moveThreshold = 0;
        for (int threshold = 32; threshold > 0; threshold -= 6)
            moveThreshold += threshold;

        blinkFlag = false;
        fastForward = false;
    }

    /**
     * Creates an empty pot and the three action slots and starts in screen state 3; seats are only
     * built later, by setupGame or load.
     */
    public BlackjackTable(PokerCanvas game) {
        BlackjackTable.game = game;
        seatCount = 0;
        gameSetUp = false;
        fieldB = false;
        bank = new ChipStack();
        actionLabels = new String[3];
        actionCodes = new byte[3];
        blinkPhase = 0;
        screenState = 3;
        // handSize is the number of private cards per seat, maxHands the number of cards in the
        // first shared deal, and seatsMax - handSize the size of the shared pile.
        if (frameCounter == 0) {
            handSize = 2;
            maxHands = 3;
            seatsMax = 7;
        }
        // seatBaseY is the y at which the human's cards are out of sight; paint draws them only
        // while dealerSlideX is above it.
        seatBaseY = PokerCanvas.screenHeight - (dealerPad2 + dealerPadding);
        // The shift binds after the subtraction, so half of (dealerPadding - lineHeight) is added,
        // centring a text line within the padding band.
        seatY = game.getHeight() - (dealerPad2 + dealerPadding) + (dealerPadding - PokerCanvas.lineHeight >> 1);
    }

    /**
     * blinkPhase runs 0, 1, 2 and back to 0, and paintSeat shows a winner's cards whenever it is
     * above 0, that is on two ticks out of three; blinkFlag simply alternates.
     */
    public void advanceBlink() {
        blinkPhase++;
        if (blinkPhase > 2)
            blinkPhase = 0;
        blinkFlag = !blinkFlag;
    }

    /**
     * Bounds a proposed bet for the human in seat 0. The optional per-player cap applies first; a
     * value above the stack becomes the stack (all-in); otherwise it is raised to at least the
     * call amount plus one betIncrement. Example: currentBet 100, roundBet 40 and betIncrement 50
     * give a minimum of 110, so 80 becomes 110, unless the stack is only 90, in which case 90 is
     * returned.
     */
    public int clampBet(int bet) {
        int value = bet;
        if (hasBetLimit()) {
            int bound = seats[0].betLimit();
            if (value > bound)
                value = bound;
        }
        if (value > seats[0].bank.balance)
            value = seats[0].bank.balance;
        else {
            int minBet = (currentBet - seats[0].roundBet) + betIncrement;
            if (value < minBet) {
                value = minBet;
                if (value > seats[0].bank.balance)
                    value = seats[0].bank.balance;
            }
        }
        return value;
    }

    /**
     * Snaps the camera straight to a seat with no animation; an index past the last seat is
     * ignored, so the 7 and 9 keys can ask for seats that only a ten-seat table has.
     */
    public static void jumpToSeat(int seatIndex) {
        if (seatIndex >= seatCount)
            return;
        activeSeat = seatIndex;
        centerOn(seats[seatIndex].posX);
    }

    public static void prepareRound() {
    }

    /**
     * Reuses scrollToX only to clamp x into the table, then places the view there at once and
     * marks the scroll as settled, so nothing animates.
     */
    public static void centerOn(int x) {
        scrollToX(x);
        moveSpeed = 0;
        viewCenterX = targetX;
        moveState = 1;
        viewLeftX = viewCenterX - PokerCanvas.halfScreenWidth;
        viewRightX = viewLeftX + PokerCanvas.screenWidth;
    }

    /**
     * Starts an animated scroll: the camera waits 250 ms in state 3 and then moves in
     * updateScroll. With fastForward on, tickDeadline is not renewed, so the wait lasts only until
     * the deadline already stored.
     */
    public static void scrollToX(int targetX) {
        if (moveState != 0)
            moveSpeed = 0;
        moveState = 3;
        moveFlag = true;
        if (!fastForward)
            tickDeadline = System.currentTimeMillis() + 250L;
        // Keeps the view from showing past either end of the table: the centre stays between
        // halfScreenWidth and tableRightEdge + 23 - halfScreenWidth, and tableRightEdge + 23
        // equals tableWidth in every layout setupGame picks. Example: a 176-pixel screen on the
        // 378-wide table allows centres from 88 to 290.
        if (targetX - PokerCanvas.halfScreenWidth < 0)
            targetX = PokerCanvas.halfScreenWidth;
        else if (targetX + PokerCanvas.halfScreenWidth > tableRightEdge + 23)
            targetX = tableRightEdge + 23 - PokerCanvas.halfScreenWidth;
        BlackjackTable.targetX = targetX;
    }

    /**
     * Scrolls so that a seat is in view. Outside the finale (state 15), seat 0 never scrolls
     * because paintTable draws it only in the finale, and a seat already fully inside the view
     * leaves the camera where it is. Otherwise the camera goes to a representative seat of the
     * group: 1 for seats 1 to 3, 5 for 4 to 6, 9 above that. For example, focusing seat 3 scrolls
     * to seat 1's x if seat 1 is seated, and to seat 3 itself if it is not.
     */
    public static void focusSeat(int seatIndex) {
        Player seat = seats[seatIndex];
        int originalIndex = seatIndex;
        if (screenState != 15) {
            if (seatIndex == 0)
                return;
            // Half of the widest seat body on each side of the seat's x gives the span that must
            // lie strictly inside the view.
            int seatLeft = seat.posX - (seatWidthMax >> 1);
            int seatRight = seatLeft + seatWidthMax;
            if (seatLeft > viewLeftX && seatRight < viewRightX)
                return;
            if (seatIndex < 4)
                seatIndex = 1;
            else if (seatIndex < 7)
                seatIndex = 5;
            else
                seatIndex = 9;
        }
        if (originalIndex != seatIndex) {
            if (!seats[seatIndex].seated)
                seatIndex = originalIndex;
        }
        activeSeat = seatIndex;
        scrollToX(seats[seatIndex].posX);
    }

    public static boolean isScrollDone() {
        return moveState == 1;
    }

    public static boolean isScrolling() {
        return moveState == 0;
    }

    /**
     * Advances the camera one frame. While moving, speed rises by 6 per frame up to 32 until the
     * gap falls to moveThreshold, then drops by 6 to a floor of 6; once the gap is no larger than
     * the speed, the view snaps to the target and waits 400 ms before it counts as settled.
     * moveFlag stays cleared until the next scrollToX, so braking never turns back into
     * acceleration. Example: from a 300-pixel gap the steps are 6, 12, 18 and so on, and braking
     * starts when 102 or fewer pixels remain.
     */
    public static void updateScroll() {
        int gap;
        if (moveState == 0) {
            gap = Math.abs(targetX - viewCenterX);
            if (gap <= moveThreshold)
                moveFlag = false;
            if (moveFlag) {
                if (moveSpeed < 32) {
                    moveSpeed += 6;
                    if (moveSpeed > 32)
                        moveSpeed = 32;
                }
            } else if (moveSpeed > 6) {
                moveSpeed -= 6;
                if (moveSpeed < 6)
                    moveSpeed = 6;
            } else
                moveSpeed = 6;
            if (gap <= moveSpeed) {
                viewCenterX = targetX;
                moveState = 2;
                if (!fastForward)
                    tickDeadline = System.currentTimeMillis() + 400L;
                moveSpeed = 0;
            } else if (targetX > viewCenterX)
                viewCenterX += moveSpeed;
            else
                viewCenterX -= moveSpeed;
            // The visible window is recomputed on every moving frame; focusSeat and the seat
            // painting read it.
            viewLeftX = viewCenterX - PokerCanvas.halfScreenWidth;
            viewRightX = viewLeftX + PokerCanvas.screenWidth;
        } else if (moveState == 2) {
            if (tickDeadline <= System.currentTimeMillis())
                moveState = 1;
        } else if (moveState == 3 && tickDeadline <= System.currentTimeMillis())
            moveState = 0;
    }

    /**
     * Scores the shared cards and every seat still in the hand, then sets payoutPercent to the
     * human's share of the summed seat scores; scores of 30, 50 and 20 give seat 0 a 30 percent
     * share. With progress true it also stores handPotential and each seat's potential, passing
     * the evaluator the number of cards still to come, for a seat seatsMax - handSize - revealed,
     * e.g. 7 - 2 - 3 = 2 after three shared cards. At stage 3 the share is reset to 0, which hides
     * it in paintInfoBar.
     */
    public static void evaluateHands(boolean progress) {
        dealerHand = cardPile.getRevealedCards();
        if (progress) {
            cardPile.evaluate(new Card[]{}, seatsMax - dealerHand.length, shoe.deck, true);
            handPotential = cardPile.score;
            cardPile.evaluate(new Card[]{}, handSize, shoe.deck, true);
            handValue = cardPile.score;
        }
        payoutPercent = 0;
        for (int i = 0; i != seatCount; i++) {
            if (seats[i].active) {
                if (progress) {
                    seats[i].hand.evaluate(dealerHand, seatsMax - handSize - dealerHand.length, shoe.deck, false);
                    seats[i].potential = seats[i].hand.score;
                }
                seats[i].hand.evaluate(dealerHand, 0, shoe.deck, false);
                seats[i].value = seats[i].hand.score;
                payoutPercent = (int) (payoutPercent + seats[i].value);
            }
        }
        if (gameMode == 3)
            payoutPercent = 0;
        else
            payoutPercent = (int) seats[0].value * 100 / payoutPercent;
    }

    /**
     * Reads the seat artwork: offset tables from the given stream, then four image groups (bodies,
     * heads, faces, extras) whose images arrive through PokerCanvas.readImage and readByteArray.
     * In each group the trailing images are also decoded a second time by
     * PokerCanvas.decodeImage(data, 2) into the mirrored arrays that paintSeat uses for the last
     * seat. Any exception is printed and loading stops, leaving the later arrays unset.
     */
    public static void loadGraphics(DataInputStream carddeck) {
        try {
            // Six shorts per row, indexed in paintSeat by rank / 6 to place the body, the face and
            // the head relative to the seat.
            int imgCount = carddeck.readByte();
            int backs = imgCount - 6;
            offsetXTable = new short[imgCount];
            offsetYTable = new short[imgCount];
            offsetXTable2 = new short[imgCount];
            offsetYTable2 = new short[imgCount];
            shadowXTable = new short[imgCount];
            shadowYTable = new short[imgCount];
            int offset;
            for (offset = 0; offset != imgCount; offset++) {
                offsetXTable[offset] = carddeck.readShort();
                offsetYTable[offset] = carddeck.readShort();
                offsetXTable2[offset] = carddeck.readShort();
                offsetYTable2[offset] = carddeck.readShort();
                shadowXTable[offset] = carddeck.readShort();
                shadowYTable[offset] = carddeck.readShort();
            }
            // The last six bodies are stored twice, plain and in mirroredBodies, which paintSeat
            // indexes with rank - 18. seatWidthMax, which focusSeat uses as the seat width, is
            // taken only over the bodies read through readImage.
            imgCount = carddeck.readByte();
            backs = imgCount - 6;
            bodyImages = new Image[imgCount];
            mirroredBodies = new Image[6];
            seatWidthMax = 0;
            for (offset = 0; offset != imgCount; offset++) {
                if (offset >= backs) {
                    byte[] data = PokerCanvas.readByteArray();
                    bodyImages[offset] = Image.createImage(data, 0, data.length);
                    mirroredBodies[offset - backs] = PokerCanvas.decodeImage(data, 2);
                } else {
                    bodyImages[offset] = PokerCanvas.readImage();
                    if (bodyImages[offset].getWidth() > seatWidthMax)
                        seatWidthMax = bodyImages[offset].getWidth();
                }
            }
            imgCount = carddeck.readByte();
            backs = imgCount - 6;
            headImages = new Image[imgCount];
            mirroredHeads = new Image[6];
            for (offset = 0; offset != imgCount; offset++) {
                if (offset >= backs) {
                    byte[] data = PokerCanvas.readByteArray();
                    headImages[offset] = Image.createImage(data, 0, data.length);
                    mirroredHeads[offset - backs] = PokerCanvas.decodeImage(data, 2);
                } else
                    headImages[offset] = PokerCanvas.readImage();
            }
            // With n faces read, the array has room for n + n/2; the last quarter (from 3n/4) also
            // goes into mirroredFaces, and then three plain images and one mirrored one are
            // appended at n to n + 3, the mirrored copy taking the last mirroredFaces slot.
            // Example n = 8: faces 6 and 7 become mirroredFaces 0 and 1, and the appended four
            // fill 8 to 11 plus mirroredFaces[2]; paintSeat's face override uses 8 to 11 and that
            // last mirrored face.
            imgCount = carddeck.readByte();
            faceImages = new Image[imgCount + (imgCount >> 1)];
            mirroredFaces = new Image[(imgCount / 4) + 1];
            backs = (imgCount / 4) * 3;
            for (offset = 0; offset != imgCount; offset++) {
                if (offset >= backs) {
                    byte[] data = PokerCanvas.readByteArray();
                    faceImages[offset] = Image.createImage(data, 0, data.length);
                    mirroredFaces[offset - backs] = PokerCanvas.decodeImage(data, 2);
                } else
                    faceImages[offset] = PokerCanvas.readImage();
            }
            faceImages[imgCount] = PokerCanvas.readImage();
            faceImages[imgCount + 1] = PokerCanvas.readImage();
            faceImages[imgCount + 2] = PokerCanvas.readImage();
            byte[] data = PokerCanvas.readByteArray();
            faceImages[imgCount + 3] = Image.createImage(data, 0, data.length);
            mirroredFaces[imgCount / 4] = PokerCanvas.decodeImage(data, 2);
            // Each extra has its own x/y offset pair read before its image, and the last third
            // (from 2m/3) is mirrored too; paintSeat chooses one by the character's color value,
            // where -1 means none.
            imgCount = carddeck.readByte();
            extraImages = new Image[imgCount];
            fanXTable = new short[imgCount];
            fanYTable = new short[imgCount];
            mirroredExtras = new Image[imgCount / 3];
            backs = (imgCount / 3) << 1;
            for (offset = 0; offset != imgCount; offset++) {
                fanXTable[offset] = carddeck.readShort();
                fanYTable[offset] = carddeck.readShort();
                if (offset >= backs) {
                    byte[] d = PokerCanvas.readByteArray();
                    extraImages[offset] = Image.createImage(d, 0, d.length);
                    mirroredExtras[offset - backs] = PokerCanvas.decodeImage(d, 2);
                } else
                    extraImages[offset] = PokerCanvas.readImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the character tables: an int that is skipped, three group sizes summed into
     * totalCardCount, two bytes per character (the first indexes the look tables), the featured
     * order deckOrder, then four look tables. Each look table has one spare slot at index
     * cardCount, which load fills with the human's custom look and paintSeat reads for seat 0.
     * Errors are printed and leave the rest unread.
     */
    public void loadCharacters(DataInputStream stream) {
        try {
            stream.readInt();
            totalCardCount = stream.readByte() + stream.readByte() + stream.readByte();
cardIndexTable = new byte[totalCardCount];
            suitIndexTable = new byte[totalCardCount];
            for (int i = 0; i != totalCardCount; i++) {
                cardIndexTable[i] = stream.readByte();
                suitIndexTable[i] = stream.readByte();
            }
            // One featured character per career round, read by setupGame as deckOrder[roundIndex].
            deckOrder = new byte[stream.readByte()];
            for (int i = 0; i != deckOrder.length; i++)
                deckOrder[i] = stream.readByte();
            cardCount = totalCardCount;
            rankTable = new byte[totalCardCount + 1];
            suitTable = new byte[totalCardCount + 1];
            valueTable = new byte[totalCardCount + 1];
            colorTable = new byte[totalCardCount + 1];
            for (int i = 0; i != totalCardCount; i++)
                rankTable[i] = stream.readByte();
            for (int i = 0; i != totalCardCount; i++)
                suitTable[i] = stream.readByte();
            for (int i = 0; i != totalCardCount; i++)
                valueTable[i] = stream.readByte();
            for (int i = 0; i != totalCardCount; i++)
                colorTable[i] = stream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tick() {
        updateState(screenState);
    }

    /**
     * Per-frame step of the state machine. The camera and banner animations advance first on every
     * call, then the global keys, then the block for opcode, the current screenState. Some blocks
     * change state part way through; the final block tests screenState rather than opcode, so a
     * switch to state 8 made earlier in the call runs on the same frame.
     */
    private void updateState(int opcode) {
        updateScroll();
        updateBanner();
        // Star cycles the info bar through modes 0 to 3, except in the bet picker (state 10),
        // where the picker block uses it to raise by four increments.
        if (PokerCanvas.starPressed && opcode != 10) {
            bannerState++;
            if (bannerState > 3)
                bannerState = 0;
            PokerCanvas.starPressed = false;
        }
        // Digit 0 toggles the opponent overview, which paint shows instead of the info bar.
        if (PokerCanvas.digitKey == 0)
            pauseFlag = !pauseFlag;
        // Digits 7 and 9 page the camera to the previous or next group of seats. Example: from
        // seat 8, 7 jumps to seat 5 and 9 does nothing; from seat 2, 9 jumps to seat 5. On a
        // six-seat table jumpToSeat ignores a jump to seat 8.
        if (PokerCanvas.digitKey == 7) {
            int i = -1;
            if (activeSeat > 6)
                i = 5;
            else if (activeSeat > 3)
                i = 2;
            if (i != -1)
                jumpToSeat(i);
        } else if (PokerCanvas.digitKey == 9) {
            int i = -1;
            if (activeSeat < 4)
                i = 5;
            else if (activeSeat < 7)
                i = 8;
            if (i != -1)
                jumpToSeat(i);
        }
        // Pays a split pot one winner at a time: once the camera settles, the winner and share are
        // shown for 1250 ms, then perHandBet moves from the pot to that winner. After the last
        // winner screenState is set to 8 at step 2 directly, not through changeState, so the
        // winner search in changeState(8) does not run again, state 8's own payout steps are
        // skipped, and the final block continues on this same call.
        if (opcode == 16) {
            if (!PokerCanvas.isWaitOver())
                return;
            Player winner = seats[activeSeats[dealIndex]];
            if (stateStep == 0) {
                if (isScrollDone()) {
                    showBannerLines(PokerCanvas.languageStrings[363], winner.name + " - " + formatMoney(perHandBet));
                    PokerCanvas.setWaitTime(1250);
                    stateStep++;
                }
            } else if (stateStep == 1) {
                bank.balance -= perHandBet;
                bank.update();
                winner.bank.balance += perHandBet;
                winner.bank.update();
                game.playSound(4);
                dealIndex++;
                if (dealIndex == activeSeats.length) {
                    screenState = 8;
                    stateStep = 2;
                } else {
                    focusSeat(activeSeats[dealIndex]);
                    stateStep = 0;
                }
            }
        } else if (opcode == 15) {
            if (!PokerCanvas.isWaitOver())
                return;
            if (stateStep == 0) {
                focusSeat(0);
                stateStep++;
            } else if (PokerCanvas.rightSoftPressed) {
                PokerCanvas.tournamentSaved = false;
                game.tableOptionsUnlocked = true;
                game.saveSettings();
                game.goToMenu(16);
                game.stopMusic();
                return;
            }
        }
        // Story screens between career rounds, drawn by paint state 14. Fire or right soft skips
        // the current wait and moves step 1 to 2 (rounds up to 5) or step 5 to 6. Step 0 starts a
        // 5.6 s wait; step 1 waits for a key and goes to the scrolling step 8 once roundIndex is
        // above 5; steps 2 and 3 show the round text, and a lost career returns to menu 0 on a
        // key; step 4 slides the next image in; steps 5 to 7 add the title and greeting; step 7
        // deals the round's first hand on a key.
        if (opcode == 14) {
            if (PokerCanvas.fireKeyPressed || PokerCanvas.rightSoftPressed) {
                PokerCanvas.setWaitTime(-1);
                if (stateStep == 1 && PokerCanvas.roundIndex <= 5) stateStep = 2;
                if (stateStep == 5) stateStep = 6;
            }
            // Step 8 animates on every frame; only the other steps pause for the wait timer.
            if (stateStep != 8 && !PokerCanvas.isWaitOver())
                return;
            if (stateStep == 0) {
                PokerCanvas.setWaitTime(5600);
                stateStep = 1;
            } else if (stateStep == 1) {
                if (PokerCanvas.fireKeyPressed || PokerCanvas.rightSoftPressed) {
                    if (PokerCanvas.roundIndex > 5) {
                        PokerCanvas.setWaitTime(8000);
                        stateStep = 8;
                    } else {
                        PokerCanvas.setWaitTime(1000);
                        stateStep = 2;
                    }
                }
            } else if (stateStep == 2) {
                if (!PokerCanvas.roundLost)
                    PokerCanvas.setWaitTime(6200);
                stateStep = 3;
            } else if (stateStep == 3) {
                if (PokerCanvas.roundLost) {
                    if (PokerCanvas.fireKeyPressed || PokerCanvas.rightSoftPressed) {
                        game.goToMenu(0);
                        game.inMenu = true;
                        return;
                    }
                } else if (PokerCanvas.fireKeyPressed || PokerCanvas.rightSoftPressed)
                    stateStep = 4;
            } else if (stateStep == 4) {
                // Slides the incoming image from -cardSpacing to 0, speeding up by 8 per frame up
                // to 52, then snaps it to 0. Example with cardSpacing 176: -156, -128, -92, -48,
                // then +4, which snaps to 0.
                stageX += stageSpeed;
                if (stageX < 0) {
                    stageSpeed += 8;
                    if (stageSpeed > 52)
                        stageSpeed = 52;
                } else {
                    stageX = 0;
                    stageSpeed = 20;
                    PokerCanvas.setWaitTime(2200);
                    stateStep = 5;
                }
            } else if (stateStep == 5) {
                PokerCanvas.setWaitTime(3800);
                stateStep = 6;
            } else if (stateStep == 6)
                stateStep = 7;
            else if (stateStep == 7) {
                if (PokerCanvas.fireKeyPressed || PokerCanvas.rightSoftPressed) {
                    // continueGame true keeps dealerSeatIndex where it is, and the story texts are
                    // released for the garbage collector.
                    dealHand(true, false);
                    farewellText = null;
                    greetingText = null;
                    System.gc();
                }
            }
            // Two strips scroll in opposite directions; when one has moved a whole cardSpacing it
            // is shifted back by that amount and its first frame steps by 2 (down wrapping to 5,
            // or up wrapping to 0), so the tiling looks endless. Both speeds grow by 8 per frame
            // up to 26, and the finale follows once the 8 s wait ends.
            if (stateStep == 8) {
                stageX += stageSpeed;
                stageX2 -= stageSpeed2;
                if (stageX >= PokerCanvas.screenWidth) {
                    stageX -= cardSpacing;
                    stageFrame -= 2;
                    if (stageFrame < 0)
                        stageFrame = 5;
                }
                if (stageX2 + cardSpacing <= 0) {
                    stageX2 += cardSpacing;
                    stageFrame2 += 2;
                    if (stageFrame2 > 5)
                        stageFrame2 = 0;
                }
                int maxSpeed = 26;
                stageSpeed2 += 8;
                stageSpeed += 8;
                if (stageSpeed2 > maxSpeed)
                    stageSpeed2 = maxSpeed;
                if (stageSpeed > maxSpeed)
                    stageSpeed = maxSpeed;
                if (PokerCanvas.isWaitOver())
                    changeState(15);
            }
            // The blocks below do not handle the story screens, so they are skipped.
            return;
        }
        // Shows the text of the character whose seat was just emptied, for 3 s and then 0.8 s. In
        // career mode that character's flag is cleared and the next empty seat whose character is
        // still flagged is shown the same way; when none is left the next hand is dealt and the
        // game is saved unless game.screen is 5. In mode 1, removeBrokePlayers has already cleared
        // the flag and state 12 seats a replacement.
        if (opcode == 13) {
            if (!PokerCanvas.isWaitOver())
                return;
            if (stateStep == 0) {
                PokerCanvas.setWaitTime(3000);
                stateStep++;
            } else if (stateStep == 1) {
                PokerCanvas.setWaitTime(800);
                stateStep++;
            } else if (stateStep == 2) {
                textRenderer = null;
                System.gc();
                if (PokerCanvas.gameMode != 1) {
                    seatDealt[seats[selectedSeat].cardIndex] = false;
                    int next = -1;
                    // The scan starts at seat 1, so the human's seat is never presented here.
                    for (int seatIdx = 1; seatIdx != seatCount; seatIdx++) {
                        if (!seats[seatIdx].seated) {
                            if (seatDealt[seats[seatIdx].cardIndex]) {
                                next = seatIdx;
                                break;
                            }
                        }
                    }
                    if (next != -1) {
                        selectedSeat = next;
                        changeState(13);
                    } else {
                        dealHand(false, false);
                        if (game.screen != 5)
                            PokerCanvas.saveGame();
                    }
                } else
                    changeState(12);
            }
        }
        // Seats the opponent chosen in changeState(12) at selectedSeat with 1000 chips and marks
        // its character taken. If another seat is empty it becomes selectedSeat, and once the
        // banner has gone state 13 presents it, which leads back here; otherwise step 1, reached
        // on this same call, deals the next hand.
        if (opcode == 12) {
            if (!PokerCanvas.isWaitOver())
                return;
            if (stateStep == 0) {
                seatDealt[pendingSeat] = true;
                seats[selectedSeat] = new Player(pendingSeat, 1, seatX(selectedSeat), seatPosY(selectedSeat));
                seats[selectedSeat].handsWon = 0;
                seats[selectedSeat].bank.balance = 1000;
                seats[selectedSeat].bank.update();
                seatsPlaying++;
                PokerCanvas.setWaitTime(1500);
                int foundIndex = -1;
                for (int i = 1; i != seatCount; i++) {
                    if (!seats[i].seated) {
                        foundIndex = i;
                        break;
                    }
                }
                if (foundIndex != -1) {
                    selectedSeat = foundIndex;
                    PokerCanvas.setWaitTime(0);
                    stateStep = 2;
                } else
                    stateStep++;
            }
            if (stateStep == 1)
                dealHand(false, false);
            if (stateStep == 2 && !bannerActive)
                changeState(13);
        }
        // Deal and blinds. A card sprite flies from the table centre to each seated opponent in
        // turn (stepSlider); each pass of the dealer seat counts one round of cards, and after two
        // rounds the human's cards start rising from seatBaseY. Meanwhile steps 0 to 3 post the
        // small blind, move on, post the big blind and pick the first player to act. When the rise
        // reaches screenHeight - 67, betting starts in state 0.
        if (opcode == 1) {
            // Without PokerCanvas.hasSaveData the canvas is sent to menu 30; paint also draws
            // nothing for this state in that case.
            if (!PokerCanvas.hasSaveData) {
                game.goToMenu(30);
                return;
            }
            int delay = 800;
            if (slideStage < 2 && stateStep > 0) {
                if (stepSlider()) {
                    // Seat 0 gets no flying card, since scrollToSeat(0) sets no path, so the loop
                    // keeps stepping until it lands on an opponent or the second pass of the
                    // dealer seat ends it.
                    do {
                        if (targetSeat == dealerSeatIndex) {
                            slideStage++;
                            if (slideStage == 2) {
                                PokerCanvas.setWaitTime(delay);
                                dealerSlideX = seatBaseY;
                                break;
                            } else
                                scrollToSeat(nextActiveSeat(targetSeat));
                        } else
                            scrollToSeat(nextActiveSeat(targetSeat));
                    } while (targetSeat == 0);
                }
            } else if (slideStage == 2) {
                // The human's cards rise 7 pixels per frame; the frame on which they arrive
                // returns early, so state 0 begins on a later frame.
                int limit = PokerCanvas.screenHeight - 67;
                if (dealerSlideX > limit) {
                    dealerSlideX -= 7;
                    if (dealerSlideX <= limit) {
                        dealerSlideX = limit;
                        return;
                    }
                }
            }
            if (!PokerCanvas.isWaitOver())
                return;
            if (stateStep == 0) {
                if (isScrollDone()) {
                    showBanner(PokerCanvas.languageStrings[19]);
                    PokerCanvas.setWaitTime(2500);
                    // The amount postBlind returns goes into the pot and totalEarned; a seat left
                    // with under one chip counts as busted for the rest of the hand.
                    int won = seats[activeSeatIndex].postBlind(smallBlind);
                    if (won > 0) game.playSound(4);
                    if (seats[activeSeatIndex].bank.balance < 1) bustCount++;
                    totalEarned += won;
                    bank.setBalance(bank.balance + won);
                    scrollToSeat(activeSeatIndex);
                    PokerCanvas.setWaitTime(delay);
                    stateStep++;
                }
            } else if (stateStep == 1) {
                focusSeat(nextActiveSeat(activeSeatIndex));
                stateStep++;
            } else if (stateStep == 2) {
                if (isScrollDone()) {
                    activeSeatIndex = nextActiveSeat(activeSeatIndex);
                    showBanner(PokerCanvas.languageStrings[20]);
                    int won = seats[activeSeatIndex].postBlind(bigBlind);
                    if (won > 0) game.playSound(4);
                    if (seats[activeSeatIndex].bank.balance < 1) bustCount++;
                    totalEarned += won;
                    bank.setBalance(bank.balance + won);
                    // After the big blind, both the amount to call and the minimum raise step
                    // equal it.
                    currentBet = bigBlind;
                    betIncrement = bigBlind;
                    PokerCanvas.setWaitTime(2500);
                    stateStep++;
                }
            } else if (stateStep == 3) {
                if (!bannerActive) {
                    // Action opens at the first seat after the big blind that is in the hand and
                    // has chips; passing activeSeatIndex as the stop ends the search after one
                    // full circle. That seat also becomes lastSeatIndex, where the round closes if
                    // nobody raises.
                    activeSeatIndex = nextPlayableSeat(activeSeatIndex, activeSeatIndex);
                    focusSeat(activeSeatIndex);
                    lastSeatIndex = activeSeatIndex;
                    stateStep++;
                }
            } else if (dealerSlideX == PokerCanvas.screenHeight - 67) {
                changeState(0);
                evaluateHands(false);
            }
        }
        // Blind-increase notice: after its 4 s wait the hand is dealt with noConfirm true, because
        // newHand already ran and doubled the blinds before this state was entered.
        if (opcode == 11) {
            if (PokerCanvas.isWaitOver())
                dealHand(false, true);
            return;
        }
        // Bet amount picker for the human. Left lowers the amount by one increment, right raises
        // it by one, star by four, and pound sets it to the whole stack; each result goes through
        // clampBet. When the turn timer runs out, screenState and the local opcode are both set to
        // 0 without changeState, so the betting block below runs on this same frame and, unless a
        // key already chose an action, makes the timed-out default choice.
        if (opcode == 10) {
            if (!PokerCanvas.rightPressed && !PokerCanvas.poundPressed && !PokerCanvas.starPressed) {
                if (PokerCanvas.leftPressed) {
                    dragValue = dragValue - betIncrement;
                    dragValue = clampBet(dragValue);
                } else if (hasTurnTimer()) {
                    long currentTime = System.currentTimeMillis();
                    if (timerDeadline < currentTime)
                        opcode = screenState = 0;
                }
            } else {
                if (PokerCanvas.rightPressed)
                    dragValue += betIncrement;
                else if (PokerCanvas.starPressed)
                    dragValue += (betIncrement * 4);
                else if (PokerCanvas.poundPressed)
                    dragValue = seats[0].bank.balance;
                dragValue = clampBet(dragValue);
            }
        }
        // One betting turn per ready frame. An opponent's turn waits for the wait timer and every
        // turn waits for the camera to settle; the human's turn ignores the timer and waits for
        // input.
        if (opcode == 0) {
            if (!PokerCanvas.isWaitOver() && activeSeatIndex != 0)
                return;
            if (!isScrollDone())
                return;
            if (stateStep == 0) {
                // Human turn: firstDealDone forces the action in slot 2; left and right move
                // between the labelled actions, and fire or right soft confirms. Action type 6 is
                // ignored, and types 0 and 4 open the amount picker instead of acting. If nothing
                // was chosen, an expired turn timer picks slot 1 when its type is 1, otherwise
                // slot 0.
                if (activeSeatIndex == 0) {
                    if (hintEnabled && hintDeadline < System.currentTimeMillis()) {
                        hintPhase++;
                        if (hintPhase > 2)
                            hintPhase = 1;
                        hintDeadline = System.currentTimeMillis() + 1500L;
                    }
                    boolean acted = false;
                    if (firstDealDone) {
                        firstDealDone = false;
                        seats[0].action = Player.actionStates[2];
                        acted = true;
                    } else if (!PokerCanvas.fireKeyPressed && !PokerCanvas.rightSoftPressed) {
                        if (PokerCanvas.leftPressed) {
                            actionIndex--;
                            if (actionIndex < 0)
                                actionIndex = 0;
                        } else if (PokerCanvas.rightPressed) {
                            actionIndex++;
                            if (actionIndex == actionLabels.length)
                                actionIndex--;
                            if (actionLabels[actionIndex] == null)
                                actionIndex--;
                        }
                    } else {
                        byte actionType = Player.actionStates[actionIndex];
                        if (actionType != 6) {
                            // raise and bet open the amount picker
                            if (actionType == 0 || actionType == 4) {
                                changeState(10);
                                return;
                            }
                            seats[0].action = actionType;
                            acted = true;
                        }
                    }
                    if (!acted) {
                        long ctime = System.currentTimeMillis();
                        if (!hasTurnTimer() || timerDeadline >= ctime)
                            return;
                        int choice = 0;
                        if (Player.actionStates[1] == 1)
                            choice = 1;
                        seats[0].action = Player.actionStates[choice];
                    }
                    hintEnabled = false;
                }
                // Player.play carries out the turn for any seat; for seat 0 the choice made above
                // has already been stored in seats[0].action.
                seats[activeSeatIndex].play(activeSeatIndex);
                if (seatsLeft == 1) {
                    changeState(8);
                    return;
                }
                // Moves to the next seat that is in and has chips, stopping at lastSeatIndex.
                // Reaching that seat closes the round: with one player left the hand ends (state
                // 8), at stage 3 a 1.5 s wait leads to the showdown through step 1, and earlier
                // stages go to state 5 to deal more shared cards.
                activeSeatIndex = nextPlayableSeat(activeSeatIndex, lastSeatIndex);
                if (activeSeatIndex == 0)
                    timerDeadline = System.currentTimeMillis() + 5000L;
                if (activeSeatIndex == lastSeatIndex) {
                    if (seatsLeft == 1)
                        changeState(8);
                    else {
                        if (gameMode == 3) {
                            PokerCanvas.setWaitTime(1500);
                            stateStep++;
                            return;
                        }
                        changeState(5);
                    }
                } else {
                    // A message time just in the past hides any old message on the seat about to
                    // act. The wait before its turn depends on the speed setting: 2 s, 1.4 s or
                    // 0.8 s, while other speed levels keep whatever wait is already running.
                    seatMessageTimes[activeSeatIndex] = System.currentTimeMillis() - 1;
                    seats[activeSeatIndex].beginTurn();
                    if (activeSeatIndex == 0)
                        showHint();
                    if (PokerCanvas.speedLevel == 0)
                        PokerCanvas.setWaitTime(2000);
                    else if (PokerCanvas.speedLevel == 1 || game.screen == 5)
                        PokerCanvas.setWaitTime(1400);
                    else if (PokerCanvas.speedLevel == 2)
                        PokerCanvas.setWaitTime(800);
                    focusSeat(activeSeatIndex);
                }
            } else if (stateStep == 1) {
                if (PokerCanvas.isWaitOver())
                    changeState(7);
            }
        }
        // Showdown reveal, one seat at a time from the seat after the dealer, 2 s each. A seat
        // shows its cards if it is the human, if activeHandPile (the first hand shown, set in
        // changeState(7)) does not compare above it, if it is all-in, or if showsBeatenHand is set
        // and both hands share a category above 1; otherwise applyAction(5, 666) mucks it. The
        // banner names the hand category and description, or gives the muck message.
        if (opcode == 7) {
            if (stateStep == 0) {
                PokerCanvas.setWaitTime(1000);
                stateStep++;
            }
            if (stateStep == 1) {
                if (PokerCanvas.isWaitOver()) {
                    Player seat = seats[activeSeatIndex];
                    PokerCanvas.setWaitTime(2000);
                    boolean dealerTurn = false;
                    if (activeSeatIndex != 0) {
                        if (activeHandPile.compareTo(seat.hand) == 1) {
                            if (seat.allIn)
                                dealerTurn = true;
                            else if ((seat.showsBeatenHand && seat.hand.category == activeHandPile.category) && activeHandPile.category > 1)
                                dealerTurn = true;
                        } else
                            dealerTurn = true;
                    } else
                        dealerTurn = true;
                    if (dealerTurn) {
                        game.playSound(1);
                        for (int i = 0; i != handSize; i++)
                            seat.hand.card(i).revealed = true;
                    } else
                        applyAction(5, 666);
                    if (dealerTurn) {
                        if (activeSeatIndex == 0)
                            showBannerLines(PokerCanvas.languageStrings[247] + " - " + PokerCanvas.languageStrings[189 + seat.hand.category], seat.hand.description);
                        else
                            showBannerLines(seat.name + " - " + PokerCanvas.languageStrings[189 + seat.hand.category], seat.hand.description);
                    } else
                        showBanner(seat.name + " - " + PokerCanvas.languageStrings[214]);
                    stateStep++;
                }
            }
            if (stateStep == 2) {
                if (PokerCanvas.isWaitOver()) {
                    // The reveal ends after the dealer seat. The dealer seat is also the stop for
                    // nextSeatWithCards, so when it has folded the 0.5 s wait starts without
                    // showing it.
                    if (activeSeatIndex == dealerSeatIndex) {
                        stateStep = 3;
                        PokerCanvas.setWaitTime(500);
                    } else {
                        stateStep = 0;
                        activeSeatIndex = nextSeatWithCards(activeSeatIndex, dealerSeatIndex);
                        if (activeSeatIndex == dealerSeatIndex && !seats[activeSeatIndex].active) {
                            stateStep = 3;
                            PokerCanvas.setWaitTime(500);
                        } else
                            focusSeat(activeSeatIndex);
                    }
                }
            }
            if (stateStep == 3) {
                if (PokerCanvas.isWaitOver())
                    changeState(8);
            }
        }
        // Deals shared cards for the stage that changeState(5) has just counted up. Stage 1 deals
        // three cards 350 ms apart until dealCount reaches maxHands; later stages deal one. Every
        // hand is then rescored with look-ahead and logged. If fewer than two seats can still bet
        // (seatsLeft - bustCount < 2), betting is skipped: state 5 runs again to deal the next
        // stage, and after stage 3 the showdown follows. Example: three players with two all-in
        // give 3 - 2 = 1.
        if (opcode == 5) {
            if (!PokerCanvas.isWaitOver())
                return;
            // No card is dealt while the camera is still moving.
            if (isScrolling())
                return;
            if (stateStep == 0) {
                if (PokerCanvas.isWaitOver()) {
                    if (gameMode == 1) {
                        PokerCanvas.setWaitTime(250);
                        stateStep++;
                    } else {
                        game.playSound(1);
                        Card card = shoe.draw();
                        card.revealed = true;
                        cardPile.setCard(dealCount, card);
                        dealCount++;
                        PokerCanvas.setWaitTime(1200);
                        stateStep = 2;
                    }
                }
            }
            if (stateStep == 1) {
                if (PokerCanvas.isWaitOver()) {
                    game.playSound(1);
                    Card card = shoe.draw();
                    card.revealed = true;
                    cardPile.setCard(dealCount, card);
                    dealCount++;
                    if (dealCount == maxHands) {
                        PokerCanvas.setWaitTime(1200);
                        stateStep++;
                    } else
                        PokerCanvas.setWaitTime(350);
                }
            }
            if (stateStep == 2) {
                if (!fastForward)
                    game.flushScreen();
                evaluateHands(true);
                Player.log("");
                Player.log("MiddleCards");
                Player.log("hand value     : " + handValue);
                Player.log("hand potential : " + handPotential);
                Player.log("");
                stateStep++;
            }
            if (stateStep == 3) {
                if (PokerCanvas.isWaitOver()) {
                    if (seatsLeft - bustCount < 2) {
                        if (gameMode == 3)
                            changeState(7);
                        else
                            changeState(5);
                    } else
                        changeState(0);
                }
            }
        }
        // End of hand, tested on screenState rather than opcode so that state 16 can pass straight
        // to step 2 on its last payout frame. Step 0 removes perHandBet times the number of
        // winners from the pot, step 1 pays each winner, and step 2 records play time, empties
        // broke seats and either ends the session or carries on. Integer division can leave chips
        // behind: a pot of 1001 for two winners pays 500 each and 1 stays in the pot.
        if (screenState == 8) {
            if (stateStep == 0) {
                if (PokerCanvas.isWaitOver()) {
                    bank.balance -= perHandBet * activeSeats.length;
                    bank.update();
                    System.gc();
                    stateStep++;
                    PokerCanvas.setWaitTime(1000);
                }
            } else if (stateStep == 1) {
                if (PokerCanvas.isWaitOver()) {
                    boolean playerWon = false;
                    for (int h = 0; h != activeSeats.length; h++) {
                        if (activeSeats[h] == 0)
                            playerWon = true;
                        seats[activeSeats[h]].bank.balance += perHandBet;
                        seats[activeSeats[h]].bank.update();
                    }
                    PokerCanvas.setWaitTime(1000);
                    stateStep++;
                    if (PokerCanvas.dirty)
                        game.flushScreen();
                    // This sound plays only when the human is not among the winners; a sole human
                    // win already got sound 5 in changeState(8).
                    if (!playerWon)
                        game.playSound(4);
                }
            } else if (stateStep == 2) {
                if (PokerCanvas.isWaitOver()) {
                    // playStart is set whenever a hand is dealt, so this adds the length of the
                    // hand to the running play time.
                    playTimeAccum += System.currentTimeMillis() - playStart;
                    playTime += playTimeAccum;
                    removeBrokePlayers();
                    if (PokerCanvas.gameMode == 1) {
                        if (seats[0].bank.balance > bestPayout)
                            bestPayout = seats[0].bank.balance;
                    }
                    // The session ends when only one seat is left or the human is out. Play time
                    // is shown as hours and minutes, e.g. 135 minutes becomes 2 hours 15 minutes;
                    // betStep records the human's finishing place, 1 for a win or seatsPlaying + 1
                    // when knocked out, and changeState(2) reads it.
                    if (seatsPlaying == 1 || !seats[0].seated) {
                        int minutes = 0, hours = 0;
                        minutes = (int) (playTime / 60000L);
                        if (minutes < 0)
                            minutes = 0;
                        minutesPlayed = minutes;
                        while (minutes > 59) {
                            hours++;
                            minutes -= 60;
                        }
                        timeText = minutes + PokerCanvas.languageStrings[208];
                        if (hours > 0)
                            timeText = hours + PokerCanvas.languageStrings[207] + " " + timeText;
                        timeText = PokerCanvas.languageStrings[209] + " : " + timeText;
                        if (!seats[0].seated) {
                            lastActiveSeat = -1;
                            activeSeatIndex = 0;
                            betStep = seatsPlaying + 1;
                        } else
                            betStep = 1;
                        changeState(2);
                    } else {
                        // Otherwise a seat emptied this hand is first presented through state 13,
                        // unless game.screen is 5 or no seat went broke.
                        if (game.screen != 5 && selectedSeat != -1)
                            changeState(13);
                        else {
                            dealHand(false, false);
                            if (game.screen != 5)
                                PokerCanvas.saveGame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a seat's move: the result code, a message shown for 2.5 s, a sound, and the effect
     * on the pot. Codes 0 and 4 add payout to both the pot and currentBet and make the seat
     * lastSeatIndex, so betting must come round to it again; code 4 also counts in doubleCount.
     * Code 3 adds payout to the pot only. Codes 2 and 5 take the seat out of the hand and turn its
     * cards face down. A message wider than 78 pixels loses its amount, and a seat left with no
     * chips gets the zero-stack message unless it mucked.
     */
    public void applyAction(int result, int payout) {
        seats[activeSeatIndex].resultCode = result;
        seatMessageTimes[activeSeatIndex] = System.currentTimeMillis() + 2500;
        if (result == 0) {
            game.playSound(4);
            seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[184] + " " + formatMoney(payout));
            if (PokerCanvas.largeFont.stringWidth(seatMessages[activeSeatIndex]) > 78)
                seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[184]);
            lastSeatIndex = activeSeatIndex;
            currentBet += payout;
            totalEarned += payout;
            bank.setBalance(bank.balance + payout);
        } else if (result == 1) {
            game.playSound(0);
            seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[185]);
        } else if (result == 5) {
            game.playSound(2);
            seatsLeft--;
            seatMessages[activeSeatIndex] = PokerCanvas.languageStrings[214];
            for (int h = 0; h != handSize; h++)
                seats[activeSeatIndex].hand.card(h).revealed = false;
            seats[activeSeatIndex].active = false;
        } else if (result == 2) {
            game.playSound(2);
            seatsLeft--;
            if (activeSeatIndex != 0)
                seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[186]);
            else
                seatMessageTimes[activeSeatIndex] = 0;
            for (int h = 0; h != handSize; h++)
                seats[activeSeatIndex].hand.card(h).revealed = false;
            seats[activeSeatIndex].active = false;
        } else if (result == 3) {
            game.playSound(4);
            seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[187]);
            totalEarned += payout;
            bank.setBalance(bank.balance + payout);
        } else if (result == 4) {
            game.playSound(4);
            seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[188] + " " + formatMoney(payout));
            if (PokerCanvas.largeFont.stringWidth(seatMessages[activeSeatIndex]) > 78)
                seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[188]);
            lastSeatIndex = activeSeatIndex;
            currentBet += payout;
            totalEarned += payout;
            bank.setBalance(bank.balance + payout);
            doubleCount++;
        }
        if (seats[activeSeatIndex].bank.balance < 1)
            bustCount++;
        if (result != 5 && seats[activeSeatIndex].bank.balance == 0)
            seatMessages[activeSeatIndex] = new String(PokerCanvas.languageStrings[215]);
    }

    /**
     * Table x of each seat: seat 1 sits 23 pixels from the left end, the last seat 23 from the
     * right end, and the others 74 apart starting at 113. Example on the 683-wide table: seat 2 is
     * at 113, seat 8 at 113 + 6 × 74 = 557 and seat 9 at 660. Seat 0 gets a screen-relative x
     * instead.
     */
    public static int seatX(int seatIndex) {
        if (seatIndex == 0)
            return (PokerCanvas.screenWidth >> 2) - 15;
        else if (seatIndex == 1)
            return 23;
        else if (seatIndex == seatCount - 1)
            return tableWidth - 23;
        else {
            seatIndex -= 2;
            return 113 + (seatIndex * 74);
        }
    }

    /**
     * The two end seats sit 20 pixels higher than the middle ones; seat 0 uses seatSideX.
     */
    public static int seatPosY(int seatIndex) {
        if (seatIndex == 0)
            return seatSideX;
        else if ((seatIndex != 1) && (seatIndex != seatCount - 1))
            return 168;
        else
            return 148;
    }

    /**
     * Returns the next seated seat after seatIndex, wrapping to 0; at least one seat must be
     * seated or the loop never ends.
     */
    private static int nextActiveSeat(int seatIndex) {
        do {
            seatIndex++;
            if (seatIndex == seatCount)
                seatIndex = 0;
        } while (!seats[seatIndex].seated);
        return seatIndex;
    }

    /**
     * Returns the next seat still in the hand, wrapping round, but stops at stopIndex as soon as
     * it is reached even if that seat has folded; -1 never matches, so it never stops the search
     * early.
     */
    public int nextSeatWithCards(int seatIndex, int stopIndex) {
        do {
            seatIndex++;
            if (seatIndex == seatCount)
                seatIndex = 0;
            if (seatIndex == stopIndex)
                return seatIndex;
        } while (!seats[seatIndex].active);
        return seatIndex;
    }

    /**
     * Like nextSeatWithCards, but it also skips seats with no chips left, since those cannot act.
     */
    private int nextPlayableSeat(int seatIndex, int stopIndex) {
        do {
            seatIndex++;
            if (seatIndex == seatCount)
                seatIndex = 0;
            if (seatIndex == stopIndex)
                return seatIndex;
        } while ((!seats[seatIndex].active) || (seats[seatIndex].bank.balance <= 0));
        return seatIndex;
    }

    /**
     * Fills the three action labels for the human's turn from Player.actionStates. Slot 1 shows
     * the amount still owed or, when that is the whole stack or more, the zero-stack text; slot 2
     * is the amount-picker entry for types 0 and 4, or empty, in which case the right arrow stops
     * at slot 1. The default selection is slot 1; when slot 2 is empty it is slot 1 only if that
     * slot's type is 3, else slot 0. The hint animation restarts after 5 s, or after 12 s once
     * hints had been switched off by a finished turn.
     */
    private void showHint() {
        String dollar = " $";
        if (hintEnabled)
            hintDeadline = System.currentTimeMillis() + 5000L;
        else {
            hintDeadline = System.currentTimeMillis() + 12000L;
            hintPhase = 0;
            hintEnabled = true;
        }
        actionIndex = 1;
        actionLabels[0] = PokerCanvas.languageStrings[186];
        if (Player.actionStates[1] == 1)
            actionLabels[1] = PokerCanvas.languageStrings[185];
        else {
            // Example: currentBet 200 with 50 already put in gives 150 owed; with a stack of 150
            // or less the label becomes the zero-stack text.
            int dblPot = currentBet - seats[activeSeatIndex].roundBet;
            if (dblPot >= seats[0].bank.balance)
                actionLabels[1] = PokerCanvas.languageStrings[215];
            else
                actionLabels[1] = PokerCanvas.languageStrings[187] + dollar + formatAmount(dblPot);
        }
        if (Player.actionStates[2] == 0)
            actionLabels[2] = PokerCanvas.languageStrings[184] + "...";
        else if (Player.actionStates[2] == 4)
            actionLabels[2] = PokerCanvas.languageStrings[188] + "...";
        else {
            if (Player.actionStates[1] == 3)
                actionIndex = 1;
            else
                actionIndex = 0;
            actionLabels[2] = null;
        }
    }

    /**
     * Values below 9999, negatives included, print plainly; larger ones get a comma every three
     * digits, inserted from the right so that each insertion leaves lower positions unchanged.
     * Example 1234567: insertions at 4 and then 1 give $1,234,567, and 9999 itself prints as
     * $9,999.
     */
    public static String formatMoney(int value) {
        if (value < 9999)
            return "$" + value;
        StringBuffer sb = new StringBuffer("" + value);
        for (int p = (sb.length() - 1) - 2; p > 0; p -= 3)
            sb.insert(p, ",");
        return "$" + sb.toString();
    }

    /**
     * The same text as formatShortMoney, without the leading dollar sign.
     */
    public static String formatAmount(int value) {
        String ret = formatShortMoney(value);
        return ret.substring(1, ret.length());
    }

    /**
     * Values below 1000 print plainly, as do 1000 to 9998 through formatMoney; exactly one million
     * prints as $1m.
     */
    public static String formatShortMoney(int value) {
        if (value < 1000)
            return "$" + value;
        else if (value == 1000000)
            return "$1m";
        else
            return formatMoney(value);
    }

    /**
     * Starts a career round from the story screens, saving unless the round is being resumed.
     */
    public void startNewRound(boolean resume) {
        setupGame(resume, true);
    }

    /**
     * Builds or restores the table for a session. Without resume it clears the character flags,
     * sizes the table, creates the opponents with their starting stacks and sets the blinds; with
     * resume it keeps the seats that load read and only derives the table size from seatCount.
     * Career mode (PokerCanvas.gameMode 0) takes its layout, blinds and opponents from roundIndex;
     * other modes use a six-seat table with random opponents and 1000 chips each. A new game is
     * saved unless save is false or game.screen is 5.
     */
    public void setupGame(boolean resume, boolean save) {
        centerOn(0);
        bannerState = 0;
        if (!resume) {
            seatDealt = new boolean[totalCardCount];
            for (int i = 0; i != totalCardCount; i++)
                seatDealt[i] = false;
        }
        pauseFlag = false;
        slideFlag = false;
        PokerCanvas.roundLost = false;
        if (PokerCanvas.gameMode == 0) {
            Player player = seats[0];
            player.seated = true;
backgroundIndex = PokerCanvas.roundIndex;
            if (backgroundIndex >= PokerCanvas.backgroundImages.length)
                backgroundIndex = PokerCanvas.backgroundImages.length - 1;
            if (!resume) {
                PokerCanvas.spareCounter = 0;
                PokerCanvas.restarting = false;
                // Round 5 is played on the six-seat table and the others on ten seats; both
                // layouts keep tableRightEdge = tableWidth - 23 and tableLimit = tableWidth - 46.
                if (PokerCanvas.roundIndex == 5) {
                    maxSeatCount = 6;
                    seatCount = 6;
                    tableWidth = 378;
                    tableRightEdge = 355;
                    tableLimit = 332;
                } else {
                    maxSeatCount = 10;
                    seatCount = 10;
                    tableWidth = 683;
                    tableRightEdge = 660;
                    tableLimit = 637;
                }
                seats = new Player[seatCount];
                seats[0] = player;
                seats[0].handsWon = 0;
                // seatCounts[i - 1] will hold the character for seat i; bcounts says how many of
                // the seatCount - 1 opponents come from each of the three character groups, all
                // from one group chosen by the round.
                byte[] seatCounts = new byte[seatCount - 1];
                byte[] bcounts;
                if (PokerCanvas.roundIndex == 0)
                    bcounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                else if (PokerCanvas.roundIndex == 1)
                    bcounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                else if (PokerCanvas.roundIndex == 2)
                    bcounts = new byte[]{0, (byte) (seatCount - 1), 0};
                else if (PokerCanvas.roundIndex == 3)
                    bcounts = new byte[]{0, (byte) (seatCount - 1), 0};
                else if (PokerCanvas.roundIndex == 4)
                    bcounts = new byte[]{0, 0, (byte) (seatCount - 1)};
                else
                    bcounts = new byte[]{0, 0, (byte) (seatCount - 1)};
                // The round's featured character. A boss-ranked one (rank 18 or more) takes seat
                // 1; any other takes list slot seatCount >> 1, and seat 1 gets a boss-ranked
                // character from the same group. Seat 1 and the last seat are drawn in the side
                // layout, and the last seat from the six mirrored images indexed by rank - 18, so
                // both are filled through pickCard with value true.
                byte card = deckOrder[PokerCanvas.roundIndex];
                int position = groupOf(card);
                int bossSlot;
                // the round's featured opponent takes the first seat or the middle one
                if (isBossCharacter(card)) {
                    seatCounts[0] = card;
                    bossSlot = 0;
                    seatDealt[card] = true;
                } else {
                    bossSlot = seatCount >> 1;
                    seatCounts[bossSlot] = card;
                    seatDealt[card] = true;
                    seatCounts[0] = pickCard(position, true);
                    bcounts[position]--;
                }
                // The featured character's group always loses one place; the non-boss branch has
                // also paid for seat 1's pick from the same group.
                bcounts[position]--;
                int count;
                do
                    count = PokerCanvas.randomInt(bcounts.length);
                while (bcounts[count] < 1);
                // The last seat gets a boss-ranked character from a random group that still has
                // places.
                seatCounts[seatCount - 2] = pickCard(count, true);
                bcounts[count]--;
                // The remaining list slots from 1 upward are filled group by group, jumping over
                // the featured slot. Example for a non-boss featured character in round 0 on ten
                // seats: 9 places, minus 2 for seat 1 and the featured slot and 1 for the last
                // seat, leaves 6 for slots 1 to 4, 6 and 7.
                int seatIdx = 1;
                int group = 0;
                do {
                    while (bcounts[group] > 0) {
                        if (seatIdx == bossSlot) seatIdx++;
                        seatCounts[seatIdx] = pickCard(group, false);
                        bcounts[group]--;
                        seatIdx++;
                    }
                    group++;
                } while (group < 3);
                // Every seat, the human included, starts with 100 small blinds; totalBet sums the
                // chips brought to the table.
                int currentBank = blindTable[PokerCanvas.roundIndex][0] * 100;
                totalBet = 0;
                for (int i = 0; i != seatCount; i++) {
                    if (i > 0) {
                        seats[i] = new Player(seatCounts[i - 1], 1, seatX(i), seatPosY(i));
                    }
                    seats[i].handsWon = 0;
                    seats[i].bank.balance = currentBank;
                    totalBet += currentBank;
                    seats[i].bank.update();
                }
            } else {
                // On resume the story frames are cleared and the table size follows the loaded
                // seatCount.
                stageFrame = -1;
                stageFrame2 = -1;
                if (seatCount == 10) {
                    tableWidth = 683;
                    tableRightEdge = 660;
                    tableLimit = 637;
                } else {
                    tableWidth = 378;
                    tableRightEdge = 355;
                    tableLimit = 332;
                }
            }
        } else {
            tableWidth = 378;
            tableRightEdge = 355;
            tableLimit = 332;
if (!resume) {
                // A quick game picks a random background among the savedOption + 1 unlocked ones,
                // capped at the last image.
                backgroundIndex = PokerCanvas.randomInt(PokerCanvas.savedOption + 1);
                if (backgroundIndex >= PokerCanvas.backgroundImages.length)
                    backgroundIndex = PokerCanvas.backgroundImages.length - 1;
                maxSeatCount = 6;
                seatCount = 6;
                bestPayout = 0;
                seats = new Player[seatCount];
                byte[] cardCounts;
                // The five opponents split 1, 2, 2 or 2, 2, 1 over the three groups; as in career
                // mode, seat 1 and the last seat get boss-ranked characters, seat 1's from any
                // group and counted against its own group.
                if (PokerCanvas.randomInt(100) < 50)
                    cardCounts = new byte[]{1, 2, 2};
                else
                    cardCounts = new byte[]{2, 2, 1};
                byte[] list = new byte[seatCount - 1];
                list[0] = pickCard(-1, true);
                cardCounts[groupOf(list[0])]--;
                int count;
                do
                    count = PokerCanvas.randomInt(cardCounts.length);
                while (cardCounts[count] < 1);
                list[seatCount - 2] = pickCard(count, true);
                cardCounts[count]--;
                int slot = 1;
                int group = 0;
                do {
                    while (cardCounts[group] > 0) {
                        list[slot] = pickCard(group, false);
                        cardCounts[group]--;
                        slot++;
                    }
                    group++;
                } while (group < 3);
                seats[0] = new Player(PokerCanvas.playerName, 0, 0, seatX(0), seatPosY(0));
                seats[0].handsWon = 0;
                for (int i = 0; i != seatCount; i++) {
                    if (i > 0)
                        seats[i] = new Player(list[i - 1], 1, seatX(i), seatPosY(i));
                    seats[i].handsWon = 0;
                    seats[i].bank.balance = 1000;
                    seats[i].bank.update();
                }
            }
        }
        // The shared pile holds seatsMax - handSize cards, five with the constructor's values.
        if (frameCounter == 0) {
            cardPile = new HandEquity(seatsMax - handSize);
        }
        seatCount = seats.length;
        seatMessages = new String[seatCount];
        seatMessageTimes = new long[seatCount];
        // A new game also resets the counters, puts the dealer at seat 0, empties the pot and sets
        // the blinds; a resumed game keeps what load read.
        if (!resume) {
            seatsPlaying = seatCount;
            roundCount = 0;
            playTime = 0L;
            dealerSeatIndex = 0;
            bank = new ChipStack();
            if (PokerCanvas.gameMode == 0) {
                smallBlind = blindTable[PokerCanvas.roundIndex][0];
                bigBlind = blindTable[PokerCanvas.roundIndex][1];
            } else {
                smallBlind = betChoices[0];
                bigBlind = betChoices[1];
            }
        }
        // Per-stage pot statistics, indexed by the betting stage (gameMode 0 to 3) in
        // changeState(5).
        seatTotals = new short[6];
        seatWins = new short[6];
        seatChips = new int[6];
        for (int i = 0; i != 4; i++) {
            seatTotals[i] = 0;
            seatWins[i] = 0;
            seatChips[i] = 0;
        }
        gameSetUp = true;
        firstDealDone = false;
        if (!resume && save && game.screen != 5)
            PokerCanvas.saveGame();
    }

    /**
     * The three optional rules apply only outside career mode and when game.screen is not 5.
     */
    public static boolean hasAutoSeat() {
        return (wildPlayerOn && PokerCanvas.gameMode != 0) && game.screen != 5;
    }

    public static boolean hasBetLimit() {
        return (betLimitOn && PokerCanvas.gameMode != 0) && game.screen != 5;
    }

    public static boolean hasTurnTimer() {
        return (timerEnabled && PokerCanvas.gameMode != 0) && game.screen != 5;
    }

    /**
     * A boss-ranked character has rank 18 or more in the look table it maps to.
     */
    public static boolean isBossCharacter(int card) {
        if (rankTable[cardIndexTable[card]] < 18)
            return false;
        else
            return true;
    }

    /**
     * Picks a random unused character and marks it used. value true restricts ranks to 18 to 23
     * and false to 0 to 17; set restricts the group unless it is -1. It keeps drawing until a
     * candidate fits, so at least one unused match must exist or it never returns.
     */
    public static byte pickCard(int set, boolean value) {
        int lowRank = 0;
        int highRank = 18;
        if (value) {
            lowRank = 18;
            highRank = 24;
        }
        do {
            int pos = PokerCanvas.randomInt(totalCardCount);
            int idx = cardIndexTable[pos];
            int rank = rankTable[idx];
            if ((!seatDealt[pos])
                    && (rank < highRank)
                    && (rank >= lowRank)) {
                if ((set != -1) && (groupOf(pos) != set))
                    continue;
                seatDealt[pos] = true;
                return (byte) pos;
            }
        } while (true);
    }

    /**
     * Character index ranges: 0 to 11 form group 0, 12 to 27 group 1, and the rest group 2.
     */
    public static int groupOf(int set) {
        if (set < 12)
            return 0;
        else if (set < 28)
            return 1;
        else
            return 2;
    }

    /**
     * Empties every seated seat with a zero stack and counts it out of seatsPlaying; selectedSeat
     * becomes the lowest such seat, or -1 if none. Outside career mode an opponent's character
     * flag is cleared at once so it can be dealt again; in career mode state 13 clears it later.
     */
    public void removeBrokePlayers() {
        selectedSeat = -1;
        for (int i = 0; i != seatCount; i++) {
            if (seats[i].seated) {
                if (seats[i].bank.balance == 0) {
                    if ((PokerCanvas.gameMode != 0) && (i != 0))
                        seatDealt[seats[i].cardIndex] = false;
                    seats[i].seated = false;
                    seats[i].active = false;
                    seatsPlaying--;
                    if (selectedSeat == -1)
                        selectedSeat = i;
                }
            }
        }
    }

    /**
     * Starts the flying-card sprite for the deal at the table centre, slotCount - 44 high, aimed
     * at the seat. The sprite frame moves from the middle one by up to three steps toward the
     * seat, judged by horizontal distance against a third, a fifth and a seventh of tableLimit.
     * Example on ten seats: centre 341, seat 1 at 23, distance 318 is above 212, so three frames
     * toward the left. For seat 0 only the target is recorded and no path starts.
     */
    public static void scrollToSeat(int seat) {
        targetSeat = seat;
        if (seat == 0)
            return;
        sliderY = slotCount - 44;
        sliderTargetX = tableWidth >> 1;
        seatTargetX = seats[targetSeat].posX;
        seatTargetY = seats[targetSeat].posY;
        sliderFrameIndex = sliderFrames.length >> 1;
        int dist = sliderTargetX - seatTargetX;
        int dirX = 1;
        if (dist > 0)
            dirX = -1;
        int distx = Math.abs(dist);
        if (distx > tableLimit / 3)
            sliderFrameIndex += (dirX * 3);
        else if (distx > tableLimit / 5)
            sliderFrameIndex += (dirX * 2);
        else if (distx > tableLimit / 7)
            sliderFrameIndex += (dirX * 1);
        stepSlider();
    }

    /**
     * Moves the sprite 16 pixels up per call and closes the horizontal gap in proportion: with a
     * 100-pixel x gap and an 80-pixel y gap it moves 20 toward the seat, the divisor being
     * negative because the sprite starts below its target. Returns true once it reaches or passes
     * the seat's y, snapping to it; the check for unequal y keeps the divisor from being zero.
     */
    public static boolean stepSlider() {
        if (sliderY != seatTargetY) {
            sliderTargetX += ((sliderTargetX - seatTargetX) * 16) / (seatTargetY - sliderY);
            sliderY -= 16;
        }
        if (sliderY <= seatTargetY) {
            sliderY = seatTargetY;
            return true;
        }
        return false;
    }

    /**
     * Draws the top bar for bannerState 1 to 3, except while dealing, revealing, presenting seats
     * or paused. Mode 1 names the human's hand once its cards have risen, dropping the description
     * when the text is wider than 84% of the screen; mode 2 shows payoutPercent; mode 3 shows the
     * pot against the human's wager as a whole ratio, e.g. 600 against 50 gives 12 : 1. The bar
     * background is drawn even when there is no text.
     */
    public static void paintInfoBar(Graphics g) {
        if (screenState == 7)
            return;
        if ((screenState == 1) || (screenState == 12) || (screenState == 13))
            return;
        if (pauseFlag) return;
        String text = null;
        if (bannerState == 1) {
            if (dealerSlideX < seatBaseY) {
                if (seats[0].active) {
                    text = PokerCanvas.languageStrings[189 + seats[0].hand.category] + " - " + seats[0].hand.description;
                    if (PokerCanvas.largeFont.stringWidth(text) > (PokerCanvas.screenWidth * 84) / 100)
                        text = PokerCanvas.languageStrings[189 + seats[0].hand.category];
                }
            }
        } else if (bannerState == 2) {
            if (payoutPercent > 0)
                text = PokerCanvas.languageStrings[249] + " - " + payoutPercent + "%";
        } else if (bannerState == 3) {
            if (seats[0].wager > 0) {
                int percent = bank.balance / seats[0].wager;
                text = PokerCanvas.languageStrings[248] + " - " + percent + " : 1";
            } else
                text = PokerCanvas.languageStrings[248] + " - " + "0 : 0";
        }
        if (text != null) {
            if (tableBackground != null) {
                g.drawImage(tableBackground, PokerCanvas.halfScreenWidth, 0, 17);
                PokerCanvas.largeFont.drawString(g, text, PokerCanvas.halfScreenWidth, 6, 17);
            } else {
                paintBarBackground(g);
                PokerCanvas.largeFont.drawString(g, text, PokerCanvas.halfScreenWidth, 6, 17);
            }
        } else if (tableBackground == null)
            paintBarBackground(g);
        else
            g.drawImage(tableBackground, PokerCanvas.halfScreenWidth, 0, 17);
    }

    public static void paintBarBackground(Graphics g) {
    }

    /**
     * Draws the banner at bannerX, either as one image or as a left cap, ten tiles and an end cap
     * laid out from bannerX plus the cap width, skipping caps and tiles whose x is not above 0.
     * Text appears only once the slide has finished at bannerX 0: one line at y 20, or two at 14
     * and 27.
     */
    public static void paintBanner(Graphics g) {
        if ((bannerImage != null) || (bannerLeftImage != null)) {
            if (bannerLeftImage != null) {
                int width = bannerLeftImage.getWidth();
                int dx = bannerX + width;
                if (dx > 0)
                    g.drawImage(bannerLeftImage, dx, 3, 24);
                width = bannerTileImage.getWidth();
                dx += width;
                for (int i = 0; i != 10; i++) {
                    if (dx > 0)
                        g.drawImage(bannerTileImage, dx, 3, 24);
                    dx += width;
                }
                g.drawImage(bannerEndImage, dx - width, 3, 20);
            } else
                g.drawImage(bannerImage, bannerX, 3, 20);
            if (bannerX == 0) {
                if (bannerSubtext == null)
                    PokerCanvas.largeFont.drawString(g, bannerText, bannerX + 43, 20, 20);
                else {
                    PokerCanvas.largeFont.drawString(g, bannerText, bannerX + 43, 14, 20);
                    PokerCanvas.largeFont.drawString(g, bannerSubtext, bannerX + 43, 27, 20);
                }
            }
        }
    }

    public static void showBanner(String header) {
        showBannerLines(header, null);
    }

    /**
     * A banner already showing just swaps its text and restarts its 2.4 s display without sliding
     * in again; otherwise it starts off screen at -bannerWidth with speed 22.
     */
    public static void showBannerLines(String header, String subtext) {
        bannerText = header;
        bannerSubtext = subtext;
        if (bannerActive) {
            bannerDeadline = System.currentTimeMillis() + 2400L;
        } else {
            bannerActive = true;
            bannerX = -bannerWidth;
            bannerSlideSpeed = 22;
        }
    }

    /**
     * Slides the banner in, speeding up by 8 per frame to 38 (first step 30), starts the 2.4 s
     * display when it reaches 0, and switches it off after that time.
     */
    public static void updateBanner() {
        if (!bannerActive)
            return;
        if (bannerX < 0) {
            if (bannerSlideSpeed < 38) {
                bannerSlideSpeed += 8;
                if (bannerSlideSpeed > 38)
                    bannerSlideSpeed = 38;
            }
            bannerX += bannerSlideSpeed;
            if (bannerX >= 0) {
                bannerX = 0;
                bannerDeadline = System.currentTimeMillis() + 2400L;
            }
        } else if (bannerDeadline < System.currentTimeMillis())
            bannerActive = false;
    }

    /**
     * Places a spark at a random x above the screen, up to 125 pixels above in the finale and 50
     * otherwise, with one of three colours chosen with roughly equal odds.
     */
    public void resetSpark(int i) {
        PokerCanvas.randomInt(100);
        sparkX[i] = (short) PokerCanvas.randomInt(PokerCanvas.screenWidth);
        int range;
        if (screenState == 15)
            range = 125;
        else
            range = 50;
        sparkY[i] = (short) (-PokerCanvas.randomInt(range));
        int random = PokerCanvas.randomInt(100);
        if (random < 33)
            sparkColor[i] = 16777215;
        else if (random < 67)
            sparkColor[i] = 16776960;
        else
            sparkColor[i] = 16755366;
    }

    /**
     * Enters a state: clears pending keys, remembers the previous state (changeState(8) checks it
     * to count showdown wins), zeroes stateStep and runs the set-up for the new state. State 11
     * returns straight after its set-up; several set-ups call focusSeat, scrollToX or setWaitTime,
     * which updateState then waits on.
     */
    public void changeState(int opcode) {
        PokerCanvas.clearKeys();
        previousScreenState = screenState;
        screenState = opcode;
        stateStep = 0;
        // State 2 ends the session; in career mode a win (betStep 1) adds the human's stack to
        // totalWinnings and writes savedSeatFlags entries chosen by the round, and reaching a new
        // round raises the saved unlock level.
        if (screenState == 2) {
            if (PokerCanvas.gameMode == 0) {
                if (betStep == 1) {
                    totalWinnings += seats[0].bank.balance;
                    int i = -1;
                    if (PokerCanvas.roundIndex == 1)
                        i = 0;
                    else if (PokerCanvas.roundIndex == 2) {
                        savedSeatFlags[0] = 0;
                        i = 1;
                    } else if (PokerCanvas.roundIndex == 3)
                        i = 2;
                    else if (PokerCanvas.roundIndex == 4) {
                        savedSeatFlags[1] = 0;
                        i = 3;
                    } else if (PokerCanvas.roundIndex == 5)
                        savedSeatFlags[2] = 0;
                    if (i != -1)
                        savedSeatFlags[3] = (byte) i;
                }
                if (PokerCanvas.roundIndex > PokerCanvas.savedOption) {
                    PokerCanvas.savedOption = PokerCanvas.roundIndex;
                    game.saveSettings();
                }
            }
        } else if (screenState == 16) {
            dealIndex = 0;
            activeSeatIndex = activeSeats[dealIndex];
            focusSeat(activeSeatIndex);
        } else if (screenState == 15) {
            slideFlag = true;
            seats[0].posX = seatX(seatCount >> 1);
            seats[0].posY = seatPosY(seatCount >> 1);
            centerOn(0);
            PokerCanvas.setWaitTime(1000);
            sparkX = new short[125];
            sparkY = new short[125];
            sparkColor = new int[125];
            for (int i = 0; i != 125; i++)
                resetSpark(i);
            game.playSound(6);
        } else if (screenState == 14) {
            stageX = -cardSpacing;
            stageX2 = -cardSpacing;
            stageSpeed = 20;
            stageSpeed2 = 20;
            stageFrame = stageFrame2;
            stageFrame2 = PokerCanvas.roundIndex;
            if (PokerCanvas.roundIndex > 5) {
                stageX2 = PokerCanvas.screenWidth;
                stageFrame2 = PokerCanvas.randomInt(2);
                PokerCanvas.newRound = false;
            } else {
                PokerCanvas.setWaitTime(1000);
                boolean b1 = true;
                if (PokerCanvas.roundLost) {
                    statusKey = 362;
                    b1 = false;
                } else {
                    statusKey = 355 + PokerCanvas.roundIndex;
                    if (PokerCanvas.roundIndex == 0)
                        b1 = false;
                }
                if (b1 && (stageFrame != -1)) {
                    String s = PokerCanvas.languageStrings[267 + stageFrame];
                    farewellText = new PagedText(s, null, 164, 100, PokerCanvas.largeFont);
                } else {
                    stageFrame = -1;
                    stateStep = 2;
                }
                String s2 = PokerCanvas.languageStrings[261 + stageFrame2];
                greetingText = new PagedText(s2, null, 164, 100, PokerCanvas.largeFont);
                if (PokerCanvas.newRound) {
                    if (!PokerCanvas.roundLost) {
                        startNewRound(!PokerCanvas.newRound);
                        PokerCanvas.newRound = false;
                    }
                }
                roundText = new PagedText(PokerCanvas.languageStrings[statusKey], null, PokerCanvas.screenWidth - 12, PokerCanvas.screenHeight, PokerCanvas.largeFont);
                if (PokerCanvas.restarting) {
                    stateStep = 4;
                    PokerCanvas.restarting = false;
                }
            }
        } else if (screenState == 13) {
            // The character's text is language string 315 plus its character index, laid out to
            // the screen width less 8.
            scrollToX(seats[selectedSeat].posX);
            int textIndex = 315 + seats[selectedSeat].cardIndex;
            String s = PokerCanvas.languageStrings[textIndex];
            textRenderer = new PagedText(s, null, PokerCanvas.screenWidth - 8, PokerCanvas.screenHeight, PokerCanvas.largeFont);
            PokerCanvas.setWaitTime(800);
        }
        // Seat 1 and the last seat need a boss-ranked character, as in setupGame, so pickCard is
        // asked for one there.
        if (screenState == 12) {
            boolean suitFilter = false;
            if (selectedSeat == 1 || selectedSeat == seatCount - 1)
                suitFilter = true;
            pendingSeat = pickCard(-1, suitFilter);
            scrollToX(seatX(selectedSeat));
            showBannerLines(PokerCanvas.languageStrings[251], PokerCanvas.languageStrings[275 + pendingSeat]);
            PokerCanvas.setWaitTime(1500);
        }
        if (screenState == 11) {
            showBannerLines(PokerCanvas.languageStrings[366], "$" + smallBlind + ", $" + bigBlind);
            PokerCanvas.setWaitTime(4000);
            return;
        }
        // The picker opens at the smallest legal raise, the call amount plus one increment,
        // clamped to the stack.
        if (screenState == 10) {
            dragValue = currentBet - seats[0].roundBet + betIncrement;
            dragValue = clampBet(dragValue);
        }
        // Dealing gives two cards to each seated seat, then the sprite starts at the seat after
        // the dealer.
        if (screenState == 1) {
            actionIndex = 0;
            for (int i = 0; i != seatCount; i++) {
                if (seats[i].seated) {
                    seats[i].hand.add(shoe.draw());
                    seats[i].hand.add(shoe.draw());
                }
            }
            slideStage = 0;
            targetSeat = activeSeatIndex = nextActiveSeat(dealerSeatIndex);
            focusSeat(activeSeatIndex);
        }
        // The showdown starts at the first seat still in after the dealer, and that hand is the
        // one the others are compared with. With exactly two players left, the part of the larger
        // bet the other could not match goes back from the pot to its owner: 300 against an all-in
        // 200 returns 100.
        if (screenState == 7) {
            PokerCanvas.setWaitTime(1000);
            activeSeatIndex = nextSeatWithCards(dealerSeatIndex, dealerSeatIndex);
            focusSeat(activeSeatIndex);
            activeHandPile = seats[activeSeatIndex].hand;
            if (seatsLeft == 2) {
                int money = 0;
                int idx = -1;
                for (int i = 0; i != seatCount; i++) {
                    if (!seats[i].active)
                        continue;
                    if (seats[i].roundBet > money) {
                        money = seats[i].roundBet;
                        idx = i;
                    }
                }
                // return the uncalled part of the higher bet
                for (int i = 0; i != seatCount; i++) {
                    if (!seats[i].active)
                        continue;
                    if ((seats[i].roundBet < money) && seats[idx].active)
                        if (i != idx) {
                            if (seats[idx].roundBet == money) {
                                int difference = money - seats[i].roundBet;
                                seats[idx].bank.balance += difference;
                                seats[idx].bank.update();
                                bank.balance -= difference;
                                bank.update();
                                break;
                            }
                        }
                }
            }
        }
        // New betting stage. From stage 1 on, bets restart at 0 and action opens at the first seat
        // after the dealer that can act (stop -1 means no early stop); before any shared cards the
        // order and currentBet come from the blinds in state 1. Every seat's per-round action data
        // is cleared, and the wait follows the speed setting.
        if (screenState == 0) {
            doubleCount = 0;
            if (PokerCanvas.speedLevel == 0) {
                PokerCanvas.setWaitTime(2000);
            } else if ((PokerCanvas.speedLevel != 1) && (game.screen != 5)) {
                if (PokerCanvas.speedLevel == 2)
                    PokerCanvas.setWaitTime(800);
            } else
                PokerCanvas.setWaitTime(1400);
            if (gameMode != 0) {
                totalEarned = 0;
                currentBet = 0;
                activeSeatIndex = nextPlayableSeat(dealerSeatIndex, -1);
                lastSeatIndex = activeSeatIndex;
                betIncrement = bigBlind;
                for (int i = 0; i != seatCount; i++)
                    seats[i].roundBet = 0;
            } else
                betIncrement = bigBlind;
            seats[activeSeatIndex].beginTurn();
            if (activeSeatIndex == 0) {
                showHint();
                timerDeadline = System.currentTimeMillis() + 5000L;
            }
            for (int i = 0; i != seatCount; i++) {
                seats[i].action = -1;
                seats[i].actionIndex = -1;
                seats[i].raisesThisRound = 0;
            }
            focusSeat(activeSeatIndex);
        }
        // End of a betting stage: the pot size is added to that stage's total and average, and
        // gameMode moves to the next stage; reaching stage 1 counts one flop seen for every seat
        // still in.
        if (screenState == 5) {
            seatTotals[gameMode] += bank.balance;
            seatWins[gameMode]++;
            seatChips[gameMode] = (short) (seatTotals[gameMode] / seatWins[gameMode]);
            PokerCanvas.setWaitTime(500);
            gameMode++;
            if (gameMode == 1) {
                for (int i = 0; i != seatCount; i++) {
                    if (seats[i].active)
                        seats[i].flopsSeen++;
                }
            }
        }
        // Finds the winners: starting after the dealer, each seat with cards is compared with the
        // best hand so far; a better hand restarts the list and an equal one joins it, up to the
        // dealer seat, which is skipped if it folded. With one seat left it wins without
        // comparison. perHandBet is each winner's share; a single winner gets the banner and, for
        // the human, a recorded score once shared cards have been dealt; several winners go to
        // state 16.
        if (screenState == 8) {
            for (int i = 0; i != seatCount; i++) {
                if (seats[i].active)
                    seats[i].stayedToEnd++;
            }
            activeSeatIndex = nextSeatWithCards(dealerSeatIndex, -1);
            HandEquity hand = seats[activeSeatIndex].hand;
            activeSeats = new byte[1];
            activeSeats[0] = (byte) activeSeatIndex;
            if (seatsLeft != 1) {
                do {
                    activeSeatIndex = nextSeatWithCards(activeSeatIndex, dealerSeatIndex);
                    if (activeSeatIndex != dealerSeatIndex || seats[dealerSeatIndex].active) {
                        int compare = seats[activeSeatIndex].hand.compareTo(hand);
                        if (compare == 1) {
                            activeSeats = new byte[1];
                            activeSeats[0] = (byte) activeSeatIndex;
                            hand = seats[activeSeatIndex].hand;
                        } else if (compare == 0) {
                            byte[] copy = activeSeats;
                            activeSeats = new byte[activeSeats.length + 1];
                            for (int i = 0; i != copy.length; i++)
                                activeSeats[i] = copy[i];
                            activeSeats[copy.length] = (byte) activeSeatIndex;
                        }
                    }
                } while (activeSeatIndex != dealerSeatIndex);
            }
            perHandBet = bank.balance / activeSeats.length;
            if (activeSeats.length == 1) {
                lastActiveSeat = activeSeats[0];
                activeSeatIndex = lastActiveSeat;
            } else
                activeSeatIndex = activeSeats[0];
            PokerCanvas.setWaitTime(1000);
            boolean playerWon = false;
            for (int i = 0; i != activeSeats.length; i++) {
                seats[activeSeats[i]].handsWon++;
                if (previousScreenState == 7)
                    seats[activeSeats[i]].showdownWins++;
                if (activeSeats[i] == 0)
                    playerWon = true;
            }
            roundCount++;
            if (activeSeats.length == 1) {
                focusSeat(activeSeatIndex);
                showBanner(seats[activeSeatIndex].name + " " + PokerCanvas.languageStrings[246] + " " + formatMoney(perHandBet));
                if (playerWon) {
                    if (gameMode >= 1)
                        game.recordScore(0, seats[0].hand);
                    game.playSound(5);
                }
            } else
                changeState(16);
        }
    }

    /**
     * Resets everything for the next hand and returns whether the blinds just doubled. In career
     * mode they double whenever roundCount reaches a multiple of seven, at most seven times: 1/2
     * becomes 2/4 after 7 hands and 4/8 after 14. A shuffled deck is made, the dealer moves on
     * unless continueGame, the two seats after the dealer get the blind flags, the shared pile is
     * refilled with blank cards and the human's cards are hidden below seatBaseY.
     */
    public boolean newHand(boolean continueGame) {
        payoutPercent = 0;
        boolean doubled = false;
        if (PokerCanvas.gameMode == 0) {
            if (PokerCanvas.spareCounter < 7) {
                int value = roundCount / 7;
                // blinds double every seven hands
                if (value > 0 && (value * 7 == roundCount)) {
                    smallBlind <<= 1;
                    bigBlind = smallBlind << 1;
                    doubled = true;
                    PokerCanvas.spareCounter++;
                }
            }
        }
        shoe = new Deck(true);
        shoe.shuffle();
        if (!continueGame)
            dealerSeatIndex = nextActiveSeat(dealerSeatIndex);
        activeSeatIndex = nextActiveSeat(dealerSeatIndex);
        bank.update();
        // Chips still in the pot, such as a split remainder, carry into the new hand.
        totalEarned = bank.balance;
        seatsLeft = seatsPlaying;
        bustCount = 0;
        for (int i = 0; i != seatCount; i++) {
            seats[i].hand.reset();
            seats[i].roundBet = 0;
            seats[i].wager = 0;
            seatMessages[i] = null;
            seatMessageTimes[i] = 0L;
            if (seats[i].seated) seats[i].active = true;
            seats[i].isSmallBlind = false;
            seats[i].isBigBlind = false;
        }
        seats[activeSeatIndex].isSmallBlind = true;
        int second = nextActiveSeat(activeSeatIndex);
        seats[second].isBigBlind = true;
        dealCount = 0;
        Card[] cards = new Card[seatsMax - handSize];
        for (int i = 0; i != cards.length; i++)
            cards[i] = new Card();
        cardPile = new HandEquity(cards, cards.length);
        dealerHand = new Card[]{};
        dealerSlideX = seatBaseY;
        gameMode = 0;
        return doubled;
    }

    /**
     * Starts a hand. When newHand doubles the blinds the deal waits in state 11, which calls back
     * with noConfirm true so that newHand does not run twice. Otherwise play timing restarts, a
     * random seated opponent is chosen when the auto-seat option applies, the per-hand cap is 100
     * small blinds when the bet limit applies, and dealing begins in state 1.
     */
    public void dealHand(boolean continueGame, boolean noConfirm) {
        if (!noConfirm && newHand(continueGame)) {
            changeState(11);
            return;
        }
        playTimeAccum = 0L;
        playStart = System.currentTimeMillis();
        prepareRound();
        if (hasAutoSeat()) {
            do {
                // Opponents are seats 1 to seatCount - 1; at least one must be seated or this loop
                // never ends.
                autoSeat = 1 + PokerCanvas.randomInt(seatCount - 1);
            } while (!seats[autoSeat].seated);
        } else
            autoSeat = -1;
        if (hasBetLimit())
            autoBet = smallBlind * 100;
        else
            autoBet = 10000000;
        changeState(1);
    }

    /**
     * Writes the session in a fixed order that load reads back: seat counters and blinds, then a
     * part that depends on PokerCanvas.gameMode (mode 1 writes the background and best stack,
     * other modes career progress and the custom look), then the character flags, the pot and
     * every seat. Errors are printed and leave the stream partly written.
     */
    public static void save(DataOutputStream carddeck) {
        try {
            carddeck.writeByte(activeSeatIndex);
            carddeck.writeByte(dealerSeatIndex);
            carddeck.writeByte(seatCount);
            carddeck.writeByte(maxSeatCount);
            carddeck.writeByte(seatsPlaying);
            carddeck.writeByte(bustCount);
            carddeck.writeShort(roundCount);
            carddeck.writeLong(playTime);
            carddeck.writeShort(smallBlind);
            carddeck.writeShort(bigBlind);
            if (PokerCanvas.gameMode == 1) {
                carddeck.writeByte(backgroundIndex);
                carddeck.writeShort(bestPayout);
            } else {
                carddeck.writeByte((byte) PokerCanvas.spareCounter);
                carddeck.writeInt(totalWinnings);
                carddeck.writeInt(totalBet);
                carddeck.writeBoolean(PokerCanvas.restarting);
                carddeck.writeByte((byte) savedSeatFlags.length);
                for (int i = 0; i != savedSeatFlags.length; i++)
                    carddeck.writeByte(savedSeatFlags[i]);
                carddeck.writeByte(PokerCanvas.roundIndex);
                carddeck.writeByte((byte) PokerCanvas.colorIndex);
                carddeck.writeByte((byte) PokerCanvas.rankIndex);
                carddeck.writeByte((byte) PokerCanvas.suitValue);
                carddeck.writeByte((byte) PokerCanvas.suitIndex);
            }
            for (int i = 0; i != totalCardCount; i++)
                carddeck.writeBoolean(seatDealt[i]);
            bank.save(carddeck);
            for (int i = 0; i != seatCount; i++)
                seats[i].save(carddeck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads what save wrote, in the same order, and must run under the same PokerCanvas.gameMode.
     * loadCharacters must have run first, because the custom-look bytes go into the spare slot at
     * cardCount of its tables and the flag array is sized by totalCardCount. Seats are rebuilt
     * from the stream and the player name is taken from seat 0.
     */
    public void load(DataInputStream carddeck) {
        try {
            activeSeatIndex = carddeck.readByte();
            dealerSeatIndex = carddeck.readByte();
            seatCount = carddeck.readByte();
            maxSeatCount = carddeck.readByte();
            seatsPlaying = carddeck.readByte();
            bustCount = carddeck.readByte();
            roundCount = carddeck.readShort();
            playTime = carddeck.readLong();
            smallBlind = carddeck.readShort();
            bigBlind = carddeck.readShort();
            if (PokerCanvas.gameMode == 1) {
                backgroundIndex = carddeck.readByte();
                bestPayout = carddeck.readShort();
            } else {
                PokerCanvas.spareCounter = carddeck.readByte();
                totalWinnings = carddeck.readInt();
                totalBet = carddeck.readInt();
                PokerCanvas.restarting = carddeck.readBoolean();
                savedSeatFlags = new byte[carddeck.readByte()];
                for (int i = 0; i != savedSeatFlags.length; i++)
                    savedSeatFlags[i] = carddeck.readByte();
                PokerCanvas.roundIndex = carddeck.readByte();
                PokerCanvas.colorIndex = carddeck.readByte();
                PokerCanvas.rankIndex = carddeck.readByte();
                PokerCanvas.suitValue = carddeck.readByte();
                PokerCanvas.suitIndex = carddeck.readByte();
                suitTable[cardCount] = (byte) PokerCanvas.colorIndex;
                rankTable[cardCount] = (byte) PokerCanvas.rankIndex;
                valueTable[cardCount] = (byte) PokerCanvas.suitValue;
                colorTable[cardCount] = (byte) PokerCanvas.suitIndex;
            }
            seatDealt = new boolean[totalCardCount];
            for (int i = 0; i != totalCardCount; i++)
                seatDealt[i] = carddeck.readBoolean();
            bank = new ChipStack();
            bank.load(carddeck);
            seats = new Player[seatCount];
            for (int i = 0; i != seatCount; i++) {
                seats[i] = new Player();
                seats[i].load(carddeck);
            }
            PokerCanvas.playerName = seats[0].name;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one seat at its table x minus the view's left x: the character, the dealer marker,
     * revealed cards at showdown, the turn or winner marker and a label. In menu 27 it draws
     * PokerCanvas.previewCharacter instead. Empty seats are hidden, except a career seat whose
     * character is being presented in state 13 and, outside career mode, any empty seat other than
     * the one being refilled in state 12 step 0.
     */
    public static void paintSeat(Graphics g, int idx, int x) {
        Player seat;
        if (PokerCanvas.menuId == 27)
            seat = PokerCanvas.previewCharacter;
        else {
            seat = seats[idx];
            if (!seat.seated && idx != 0) {
                if (PokerCanvas.gameMode == 0) {
                    if (screenState != 13)
                        return;
                    if (screenState == 13) {
                        if (!seatDealt[seat.cardIndex])
                            return;
                    }
                } else if (screenState == 12 && (stateStep == 0) && idx == selectedSeat) return;
            }
        }
        int pos = seat.cardIndex;
        int dx = seat.posX;
        int dy = seat.posY;
        int look;
        // Seat 0's index points straight into the look tables, reaching the custom-look slot,
        // while an opponent's goes through cardIndexTable.
        if (idx == 0)
            look = pos;
        else
            look = cardIndexTable[pos];
        boolean side = (idx == 1) || (idx == (seatCount - 1));
        byte rank = rankTable[look];
        byte suit = suitTable[look];
        int value = valueTable[look];
        byte color = colorTable[look];
        // rank / 6 picks the row of the offset tables; ranks 18 to 23 give row 3.
        int w = rank / 6;
        boolean back = idx == (seatCount - 1);
        if (PokerCanvas.menuId == 27) {
            back = false;
            side = w == 3;
            if (side) {
                dx = dx - panelOffset - 0;
                dy -= 20;
            }
        }
        // While the camera is not moving on the single winner in state 8, or is centred on the
        // human in the finale, the face is replaced by one of the appended faces: values 0–1
        // become 8, 2–3 become 9, 4–5 become 10 and higher values 11, and the last seat uses the
        // last mirrored face.
        if (((screenState == 8) && (lastActiveSeat == idx) && moveState != 0)
                || ((screenState == 15) && (viewCenterX == seats[0].posX))) {
            if (back)
                value = 6 + (mirroredFaces.length - 1);
            else {
                if (value < 2)
                    value = 8;
                else if (value < 4)
                    value = 9;
                else if (value < 6)
                    value = 10;
                else
                    value = 11;
            }
        }
        // The last seat is drawn from the mirrored images with horizontal offsets subtracted
        // instead of added; its indexes rank - 18 and suit - 18 need those values to be 18 or
        // more, and its extras use color - 6.
        if (back) {
            int faceX = dx - x - offsetXTable[w];
            int faceY = dy - offsetYTable[w];
            int faceBase = 18;
            int chipBase = 6;
            g.drawImage(mirroredBodies[rank - faceBase], faceX, faceY, 40);
            g.drawImage(mirroredFaces[value - chipBase], faceX - shadowXTable[w], faceY + shadowYTable[w], 24);
            faceX -= offsetXTable2[w];
            faceY += offsetYTable2[w];
            g.drawImage(mirroredHeads[suit - faceBase], faceX, faceY, 33);
            if (color > -1) {
                chipBase = 6;
                int fanX = faceX - fanXTable[color];
                int fanY = faceY + fanYTable[color];
                g.drawImage(mirroredExtras[color - chipBase], fanX, fanY - 1, 40);
            }
        } else {
            int cardX = dx - x + offsetXTable[w];
            int cardY = dy - offsetYTable[w];
            g.drawImage(bodyImages[rank], cardX, cardY, 36);
            g.drawImage(faceImages[value], cardX + shadowXTable[w], cardY + shadowYTable[w], 20);
            cardX += offsetXTable2[w];
            cardY += offsetYTable2[w];
            g.drawImage(headImages[suit], cardX, cardY, 33);
            if (color > -1) {
                int fanX = cardX + fanXTable[color];
                int fanY = cardY + fanYTable[color];
                g.drawImage(extraImages[color], fanX, fanY - 1, 36);
            }
        }
        // Side seats put their marker and label 39 pixels lower and 22 pixels toward the middle of
        // the table.
        if (side) {
            dy += 39;
            if (back)
                dx -= 22;
            else
                dx += 22;
        }
        if (screenState == 4 || screenState == 15)
            return;
        if (!seat.seated) return;
        if (idx == dealerSeatIndex)
            g.drawImage(seatMarker, dx - x - 30, dy + 14, 20);
        // At showdown and payout, face-up cards take the place of the label; during payout the
        // current winner's cards blink with blinkPhase in steps 0 and 1.
        if (screenState == 7 || screenState == 8) {
            Card first = seat.hand.card(0);
            if (first != null && first.revealed && (screenState == 7 || (blinkPhase > 0) || (screenState == 8 && (activeSeatIndex != idx || stateStep > 1))))
                seat.hand.paint(g, dx - 25 - x, dy - 19, true, true);
        }
        // The marker goes on the other winners during payout, and on the seat whose turn it is
        // while betting, picking an amount, dealing or in the first two reveal steps.
        byte notify = 0;
        if (screenState == 8) {
            if (activeSeatIndex != idx) {
                for (int i2 = 0; i2 != activeSeats.length; i2++) {
                    if (activeSeats[i2] == idx) {
                        notify = 1;
                        break;
                    }
                }
            }
        }
        if ((activeSeatIndex == idx) || (notify != 0)) {
            if ((screenState == 10)
                    || (screenState == 0) && (stateStep != 1)
                    || (screenState == 1)
                    || (screenState == 7 && (stateStep < 2)))
                notify = 1;
        }
        if (notify != 0)
            g.drawImage(chipMarker, dx - x, dy + 2, 17);
        // The label is the empty-seat text, the fold text for an opponent that folded without
        // mucking, a message still within its display time, or else the stack.
        String text;
        if (!seat.seated)
            text = PokerCanvas.languageStrings[204];
        else if (!seat.active && idx != 0 && seat.resultCode != 5)
            text = PokerCanvas.languageStrings[186];
        else if (seatMessageTimes[idx] > System.currentTimeMillis())
            text = seatMessages[idx];
        else
            text = formatMoney(seat.bank.balance);
        if (seat.active && ((screenState == 7) || (screenState == 8))) return;
        int textTop = 5789784;
        int top = 17;
        int x2 = dx - x;
        // A side seat's label is pinned to the table edge when centring it would cross that edge.
        if (side) {
            int w2 = PokerCanvas.largeFont.stringWidth(text) >> 1;
            if (dx - w2 <= 0) {
                x2 = 1 - x;
                top = 20;
            } else if (dx + w2 >= tableWidth) {
                x2 = tableWidth - 1 - x;
                top = 24;
            }
        }
        drawLabel(g, text, x2, dy - 8, textTop, top);
    }

    /**
     * Draws one 9-pixel square per opponent, coloured by whether it is still in the hand, 18
     * pixels apart and centred; ten-seat tables add a 9-pixel gap after seats 3 and 6. Example
     * with ten seats: 81 + 72 + 18 = 171 pixels wide.
     */
    public static void paintSeatOverview(Graphics g) {
        if ((screenState == 7)
                || (screenState == 1)
                || (screenState == 12)
                || (screenState == 13))
            return;
        int gap = 0;
        if (maxSeatCount == 10)
            gap = 9;
        if (tableBackground == null)
            paintBarBackground(g);
        else
            g.drawImage(tableBackground, PokerCanvas.halfScreenWidth, 0, 17);
        int tx = PokerCanvas.halfScreenWidth;
        int len = (9 * (maxSeatCount - 1)) + (9 * (maxSeatCount - 2));
        len += gap << 1;
        tx -= len >> 1;
        for (int i = 1; i != maxSeatCount; i++) {
            int color;
            if (seats[i].active)
                color = 16777215;
            else
                color = 16203583;
            g.setColor(color);
            g.fillRect(tx, 7, 9, 9);
            tx += 18;
            if (i == 3 || i == 6)
                tx += gap;
        }
    }

    /**
     * Treats x as the left edge, the centre (style 17) or the right edge (style 24) of the text
     * and skips text lying wholly off screen. A color other than -1 first fills a box one pixel
     * larger all round; the text is then drawn from the adjusted left x.
     */
    public static void drawLabel(Graphics g, String s, int x, int y, int color, int style) {
        int length = PokerCanvas.largeFont.stringWidth(s);
        if (style == 17)
            x -= length >> 1;
        else if (style == 24)
            x -= length;
        if (x >= PokerCanvas.screenWidth || (x + length <= 0)) return;
        if (color != -1) {
            g.setColor(color);
            g.fillRect(x - 1, y - 1, length + 2, PokerCanvas.lineHeight + 2);
        }
        PokerCanvas.largeFont.drawString(g, s, x, y, 20);
    }

    /**
     * Draws the visible part of the table: background, rail with end pieces when a table end is in
     * view, centre frame or frames, deal sprite, the opponent seats near the view, shared cards
     * and pot label. Table positions become screen positions by subtracting viewLeftX.
     */
    public static void paintTable(Graphics g, int leftY) {
        boolean leftEdge = false;
        boolean rightEdge = false;
        int pxl;
        // pxl becomes the screen x at which the left end piece, or else the right one, is drawn; 0
        // means only plain rail tiles are visible.
        if (viewLeftX < (23 + panelOffset)) {
            leftEdge = true;
            pxl = -(panelOffset - (23 + panelOffset - viewLeftX));
            if (viewRightX > (tableRightEdge - panelOffset))
                rightEdge = true;
        } else if (viewRightX > (tableRightEdge - panelOffset)) {
            rightEdge = true;
            pxl = PokerCanvas.screenWidth - (panelOffset - (tableRightEdge - viewRightX));
        } else
            pxl = 0;
        if (backgroundIndex > -1)
            g.drawImage(PokerCanvas.backgroundImages[backgroundIndex], viewLeftX * scaleFactor / zoomScale, 0, 20);
        else {
            g.setColor(2823256);
            g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        }
        if (leftEdge && rightEdge) {
            g.drawImage(PokerCanvas.titleOverlay, pxl, 168, 20);
            int tx = pxl + (-1 + panelOffset + stepX);
            int right2 = PokerCanvas.screenWidth - (viewRightX - (tableRightEdge - panelOffset));
            while (tx < right2) {
                g.drawImage(PokerCanvas.tableEdge, tx, 168, 24);
                tx += stepX;
            }
            g.drawImage(PokerCanvas.tableEdge, right2, 168, 24);
            g.drawImage(PokerCanvas.titleBanner, right2, 168, 20);
        } else if (rightEdge) {
            g.drawImage(PokerCanvas.titleBanner, pxl, 168, 20);
            while (pxl > 0) {
                g.drawImage(PokerCanvas.tableEdge, pxl, 168, 24);
                pxl -= stepX;
            }
        } else {
            if (leftEdge) {
                g.drawImage(PokerCanvas.titleOverlay, pxl, 168, 20);
                pxl += -1 + panelOffset;
            }
            while (pxl < PokerCanvas.screenWidth) {
                g.drawImage(PokerCanvas.tableEdge, pxl, 168, 20);
                pxl += stepX;
            }
        }
        // A six-seat table has one centre frame; a ten-seat table tiles three frames from
        // sliderStartX, each drawn only when one of its edges lies inside the view.
        if (seatCount < 10) {
            g.drawImage(PokerCanvas.frameImage, (tableWidth >> 1) - viewLeftX, 195, 17);
            if (screenState == 15) {
                int tx = (tableWidth >> 1) - viewLeftX;
                int ty = 195 + (PokerCanvas.frameImage.getHeight() >> 1);
                PokerCanvas.smallFont.drawString(g, PokerCanvas.playerName, tx, ty, 3);
                if (decorImage != null)
                    g.drawImage(decorImage, tx - ((PokerCanvas.screenWidth * 3) / 10), ty, 3);
                else
                    g.drawImage(PokerCanvas.statusIcons[2], tx - ((PokerCanvas.screenWidth * 3) / 10), ty, 3);
                g.drawImage(PokerCanvas.statusIcons[2], tx + ((PokerCanvas.screenWidth * 3) / 10), ty, 3);
            }
        } else {
            int fx = sliderStartX;
            for (int i = 0; i != 3; i++) {
                if (((fx > viewLeftX) && (fx < viewRightX)) || ((fx + cardWidth > viewLeftX) && (fx + cardWidth < viewRightX)))
                    g.drawImage(PokerCanvas.frameImage, fx - viewLeftX, 195, 20);
                fx += cardStepX;
            }
        }
        if (screenState == 1) {
            if (slideStage < 2 && stateStep > 0)
                g.drawImage(sliderFrames[sliderFrameIndex], sliderTargetX - viewLeftX, sliderY, 17);
            g.drawImage(sliderFrames[sliderFrames.length >> 1], (tableWidth >> 1) - viewLeftX, slotCount - 44, 17);
        } else if (screenState == 15) {
            paintSeat(g, 0, viewLeftX);
            return;
        }
        int prevSeatX = -1;
        int nextSeatX = -1;
        // A seat outside the view is still drawn when a neighbour is near it; the scan stops once
        // the previous seat is itself past the right edge, and a seat left of the view is skipped
        // when the next one is also left of it.
        for (int seatIndex = 1; seatIndex < seatCount; seatIndex++) {
            int seatX = seatX(seatIndex);
            if (seatX < viewLeftX || seatX > viewRightX) {
                if (seatIndex > 1)
                    prevSeatX = seatX(seatIndex - 1);
                if (seatIndex < seatCount - 1)
                    nextSeatX = seatX(seatIndex + 1);
                if (seatX > viewRightX) {
                    if (prevSeatX >= viewRightX)
                        break;
                } else if (seatX < viewLeftX) {
                    if (nextSeatX <= viewLeftX)
                        continue;
                }
            }
            paintSeat(g, seatIndex, viewLeftX);
        }
        if ((screenState == 11) || (screenState == 13) || (screenState == 12))
            return;
        // The shared-card pile follows the screen centre but stays at least 23 plus two thirds of
        // panelOffset from each table end. The pot label is centred on screen while the first
        // shared card is face down, otherwise it is right-aligned just left of the pile, or placed
        // after srcWidth + 2 when that would fall left of a quarter of the screen.
        int pileX = viewLeftX + centerX;
        int offset = 23 + ((panelOffset * 2) / 3);
        if (pileX < offset)
            pileX = offset - viewLeftX;
        else if (pileX + 129 > tableWidth - offset)
            pileX = pileX - ((pileX + 129) - (tableWidth - offset)) - viewLeftX;
        else
            pileX = centerX;
        int srcWidth = cardPile.paint(g, pileX, 203, true, false);
        int textSide;
        if (!cardPile.card(0).revealed) {
            pileX = PokerCanvas.halfScreenWidth;
            textSide = 17;
        } else {
            pileX -= 2;
            if (pileX < PokerCanvas.screenWidth >> 2) {
                pileX = srcWidth + 2;
                textSide = 20;
            } else
                textSide = 24;
        }
        if (bank.balance > 0)
            drawLabel(g, formatMoney(bank.balance), pileX, 215, -1, textSide);
    }

    /**
     * Draws and moves all 125 sparks: each frame a spark takes a random shape (short vertical
     * line, cross or short horizontal line), then falls 15 pixels or is respawned above the
     * screen. Outside the finale 10% respawn at random; in the finale a spark below y 168 respawns
     * with 35% chance or when it reaches five sixths of the screen height.
     */
    public void paintSparks(Graphics g) {
        int floor;
        if (screenState == 15)
            floor = PokerCanvas.screenHeight * 5 / 6;
        else
            floor = PokerCanvas.screenHeight - 40;
        for (int i = 0; i != 125; i++) {
            g.setColor(sparkColor[i]);
            int shape = PokerCanvas.randomInt(100);
            if (shape < 50)
                g.fillRect(sparkX[i], sparkY[i] - 1, 1, 3);
            else if (shape > 80) {
                g.setColor(16777215);
                int shift = 0;
                g.fillRect(sparkX[i] + shift, sparkY[i] - 2, 1, 5);
                g.fillRect(sparkX[i] + shift - 2, sparkY[i], 5, 1);
            } else
                g.fillRect(sparkX[i] - 1, sparkY[i], 3, 1);
            boolean falling = true;
            if (screenState == 15) {
                if (sparkY[i] > 168 && (PokerCanvas.randomInt(100) < 35 || sparkY[i] >= floor)) {
                    resetSpark(i);
                    falling = false;
                }
            } else if (PokerCanvas.randomInt(100) < 10 || sparkY[i] >= floor) {
                resetSpark(i);
                falling = false;
            }
            if (falling)
                sparkY[i] += 15;
        }
    }

    /**
     * Draws the whole screen for the current state: the finale and the story screens have their
     * own branches, and every other state draws the table, the human's stack and chips, the turn
     * timer, one top overlay, the human's hand and the action or amount selector.
     */
    public void paint(Graphics g) {
        if (screenState == 15) {
            g.setColor(0);
            g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            paintTable(g, viewCenterX);
            if (stateStep != 0) {
                paintSparks(g);
                g.drawImage(PokerCanvas.buttonIcons[0], PokerCanvas.screenWidth - 2, bottomMarginY, 40);
            }
            return;
        }
        if (screenState == 14) {
            g.setColor(0);
            g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            // Step 8 tiles stageImagesA across the top from stageX leftwards and along the bottom
            // from stageX2 rightwards, stepping frames by 2 as updateState does, then writes two
            // header lines on a filled band between the strips.
            if (stateStep == 8) {
                int sx = stageX;
                int frame = stageFrame;
                do {
                    g.drawImage(stageImagesA[frame], sx, 0, 20);
                    sx -= cardSpacing;
                    frame -= 2;
                    if (frame < 0)
                        frame = 5;
                } while (sx + cardSpacing > 0);
                int sx2 = stageX2;
                int frame2 = stageFrame2;
                do {
                    g.drawImage(stageImagesA[frame2], sx2, PokerCanvas.screenHeight, 36);
                    sx2 += cardSpacing;
                    frame2 += 2;
                    if (frame2 > 5)
                        frame2 = 0;
                } while (sx2 < PokerCanvas.screenWidth);
                int midY = PokerCanvas.halfScreenHeight;
                int gap = 3;
                g.setColor(16777215);
                g.fillRect(0, headerBandY, PokerCanvas.screenWidth, PokerCanvas.screenHeight - (headerBandY << 1));
                PokerCanvas.smallFont.drawString(g, PokerCanvas.headerStrings[42], PokerCanvas.halfScreenWidth, midY - gap, 33);
                PokerCanvas.smallFont.drawString(g, PokerCanvas.headerStrings[43], PokerCanvas.halfScreenWidth, midY, 17);
                return;
            }
            // Steps 0 and 1 show the outgoing character's portrait, with the farewell text from
            // step 1; portraitOnLeft chooses the side.
            if (stateStep < 2) {
                int top = headerBandY;
                int imgX;
                int textX;
                if (portraitOnLeft[stageFrame]) {
                    imgX = 0;
                    textX = PokerCanvas.screenWidth - 170;
                } else {
                    if (stageImagesB != null)
                        imgX = PokerCanvas.screenWidth - stageImagesB[stageFrame].getWidth();
                    else
                        imgX = 0;
                    textX = 6;
                }
                g.drawImage(stageImagesB[stageFrame], imgX, top, 36);
                if (stateStep == 1)
                    farewellText.paint(g, textX, 6);
            } else if (stateStep == 3) {
                roundText.paint(g, 6, 6);
                if (PokerCanvas.roundLost)
                    g.drawImage(PokerCanvas.buttonIcons[0], PokerCanvas.screenWidth - 0, PokerCanvas.screenHeight, 40);
            } else {
                // Later steps show the sliding incoming image, add the title band from step 5
                // (rounds 0 to 3 numbered, rounds 4 and 5 with their own headers), the portrait
                // and greeting from step 6, and the continue button at step 7.
                g.drawImage(stageImagesA[stageFrame2], stageX, 0, 20);
                int pad = 0;
                int top = headerBandY;
                int bottom = PokerCanvas.screenHeight - (headerBandY + pad);
                if (stateStep > 4) {
                    g.setColor(16777215);
                    g.fillRect(0, top, PokerCanvas.screenWidth, bottom - top);
                    int gap = 3;
                    String title;
                    if (PokerCanvas.roundIndex < 4)
                        title = PokerCanvas.headerStrings[41] + " " + (PokerCanvas.roundIndex + 1);
                    else if (PokerCanvas.roundIndex == 4)
                        title = PokerCanvas.headerStrings[39];
                    else
                        title = PokerCanvas.headerStrings[40];
                    int midY = top + (bottom - top >> 1) + 1;
                    PokerCanvas.smallFont.drawString(g, title, PokerCanvas.halfScreenWidth, midY - gap, 33);
                    PokerCanvas.smallFont.drawString(g, PokerCanvas.headerStrings[32 + PokerCanvas.roundIndex], PokerCanvas.halfScreenWidth, midY, 17);
                }
                if (stateStep > 5) {
                    int imgX;
                    int textX;
                    if (portraitOnLeft[stageFrame2]) {
                        imgX = 0;
                        textX = PokerCanvas.screenWidth - 170;
                    } else {
                        imgX = PokerCanvas.screenWidth - stageImagesB[stageFrame2].getWidth();
                        textX = 6;
                    }
                    g.drawImage(stageImagesB[stageFrame2], imgX, PokerCanvas.screenHeight, 36);
                    greetingText.paint(g, textX, bottom + 6);
                }
                if (stateStep == 7) {
                    boolean showButton = true;
                    // No continue button after the last round, nor in round 4 when the human was
                    // knocked out (betStep above 1).
                    if (PokerCanvas.roundIndex >= 4) {
                        if (PokerCanvas.roundIndex > 5)
                            showButton = false;
                        else if (PokerCanvas.roundIndex == 4 && betStep > 1)
                            showButton = false;
                    }
                    int buttonX = 0;
                    int buttonLift = 0;
                    if (showButton)
                        g.drawImage(PokerCanvas.buttonIcons[2], buttonX, PokerCanvas.screenHeight - buttonLift, 36);
                }
            }
            if (stateStep == 7 || stateStep == 1 || stateStep == 3)
                g.drawImage(PokerCanvas.buttonIcons[0], PokerCanvas.screenWidth - 0, PokerCanvas.screenHeight - 0, 40);
            return;
        }
        if (screenState == 1 && !PokerCanvas.hasSaveData)
            return;
        boolean showCursor = screenState == 13 && stateStep == 1;
        g.setColor(0);
        g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        paintTable(g, viewCenterX);
        int labelColor = 4726153;
        drawLabel(g, formatMoney(seats[0].bank.balance), 8, buttonY, labelColor, 20);
        seats[0].bank.paint(g, false, chipRowX, infoY, true);
        // Seconds left are rounded up for display: 4300 ms shows 5, and after the deadline the
        // count runs down to 0.
        if (hasTurnTimer() && (screenState == 0 || screenState == 10) && activeSeatIndex == 0) {
            int seconds = (int) (timerDeadline - System.currentTimeMillis()) / 1000;
            if (++seconds < 0)
                seconds = 0;
            drawLabel(g, PokerCanvas.languageStrings[260] + " " + seconds, 8, shadowY, labelColor, 20);
        }
        // Only one top overlay is drawn, in order of priority: banner, then paused overview, then
        // info bar.
        if (bannerActive)
            paintBanner(g);
        else if (pauseFlag)
            paintSeatOverview(g);
        else if (bannerState > 0)
            paintInfoBar(g);
        if (dealerSeatIndex == 0)
            g.drawImage(seatMarker, 74, headerY, 20);
        // The human's cards sit at dealerSlideX; after a fold they slide back down 7 pixels per
        // drawn frame until they are hidden below seatBaseY, and this motion is advanced here in
        // paint, not in updateState.
        if (seats[0].active) {
            if (dealerSlideX < seatBaseY) {
                seats[0].hand.paint(g, 90, dealerSlideX, true, true);
                g.drawImage(dealerImage, 133, dealerSlideX + 10, 20);
            }
        } else if (dealerSlideX < seatBaseY) {
            dealerSlideX += 7;
            seats[0].hand.paint(g, 90, dealerSlideX, true, true);
            g.drawImage(dealerImage, 133, dealerSlideX + 10, 20);
        }
        if (tableOverlay != null)
            g.drawImage(tableOverlay, PokerCanvas.halfScreenWidth, PokerCanvas.screenHeight, 33);
        // Human's turn: the selected action label, with an arrow on each side where another
        // labelled action exists.
        if (screenState == 0 && activeSeatIndex == 0) {
            boolean showLeft = false;
            boolean showRight = false;
            PokerCanvas.largeFont.drawString(g, actionLabels[actionIndex], PokerCanvas.halfScreenWidth, buttonRowY, 17);
            int halfWidth = PokerCanvas.largeFont.stringWidth(actionLabels[actionIndex]) >> 1;
            if (actionIndex > 0)
                showLeft = true;
            if (actionIndex < actionLabels.length - 1 && actionLabels[actionIndex + 1] != null)
                showRight = true;
            int arrowWidth = arrowLeft.getWidth();
            if (showLeft)
                g.drawImage(arrowLeft, PokerCanvas.halfScreenWidth - (halfWidth + arrowWidth), betRowY, 24);
            if (showRight)
                g.drawImage(arrowRight, PokerCanvas.halfScreenWidth + (halfWidth + arrowWidth), betRowY, 20);
        } else if (screenState == 10) {
            boolean showLeft = false;
            boolean showRight = false;
            String value = formatMoney(dragValue);
            PokerCanvas.largeFont.drawString(g, value, PokerCanvas.halfScreenWidth, buttonRowY, 17);
            int halfWidth = PokerCanvas.largeFont.stringWidth(value) >> 1;
            if (clampBet(dragValue - betIncrement) < dragValue)
                showLeft = true;
            if (clampBet(dragValue + betIncrement) > dragValue)
                showRight = true;
            int arrowWidth = arrowLeft.getWidth();
            g.setColor(0);
            g.fillRect(0, PokerCanvas.screenHeight - 5, 12, 5);
            g.fillRect(PokerCanvas.screenWidth - 12, PokerCanvas.screenHeight - 5, 12, 5);
            g.drawImage(PokerCanvas.buttonIcons[2], 1, footerY, 36);
            g.drawImage(PokerCanvas.buttonIcons[0], PokerCanvas.screenWidth - 1, footerY, 40);
            if (showLeft)
                g.drawImage(arrowLeft, PokerCanvas.halfScreenWidth - (halfWidth + arrowWidth), betRowY, 24);
            if (showRight)
                g.drawImage(arrowRight, PokerCanvas.halfScreenWidth + (halfWidth + arrowWidth), betRowY, 20);
        } else if (game.screen != 5) {
            PokerCanvas.largeFont.drawString(g, PokerCanvas.languageStrings[42], PokerCanvas.screenWidth - 20, buttonRowY, 24);
            if (!seats[0].active && ((screenState == 0) || (screenState == 5)))
                PokerCanvas.largeFont.drawString(g, PokerCanvas.languageStrings[250], 20, buttonRowY, 20);
        }
        // The presentation text is drawn only in state 13 step 1.
        if (showCursor)
            textRenderer.drawPage(g, 4, 4, 0);
    }

}

/*
 * Runs the whole MIDP game from one Canvas. A background thread started by startThread runs a
 * fixed-rate loop: it repaints, then advances either the open menu (updateMenu) or the current
 * screen (updateGameState), then clears the key flags that keyPressed and commandAction set.
 * Screens 1, 6 and 7 form a timed start-up chain that reads settings and loads images, fonts,
 * sounds and strings in a fixed order; screens 2 and 5 hand play to the shared BlackjackTable.
 * switchMenu prepares each menu's text and state, and paint draws either the active Menu with
 * hand-drawn extras or the current screen. Settings, high scores and saved games are written to
 * record stores as byte streams, and a PNG byte rewriter builds mirrored images at load time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Key flags set by keyPressed and commandAction live in static fields. The run loop reads them
 * once per frame and then clears them.
 */
public class PokerCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Number of loading stages finished on screen 7, from 0 to 4; paint scales the progress bar by
     * loadProgress / 4.
     */
    private int loadProgress = 0;
    public static int screenHeight;
    public static int screenWidth;
    public static int halfScreenHeight;
    public static int halfScreenWidth;
    /**
     * A value of 1 selects the GAME_NORMAL save and the chip high-score path; any other value, set
     * to 0 from menu 18, selects the GAME_TOURNAMENT save, roundIndex progress and the round
     * summary in menu 24.
     */
    public static int gameMode;
    /**
     * Target loop period in milliseconds, set to 60 in run; the loop sleeps for whatever part of
     * it the frame did not use.
     */
    private int frameTime;
    /**
     * Period of table.advanceBlink calls, set to 125 ms in run and kept separate from the frame
     * period.
     */
    private int updateInterval;
    /**
     * Once writeRecord sets this after a failure or a too-small store, every later writeRecord
     * returns false at once, until run starts again and resets it.
     */
    public static boolean storeFull;
    /**
     * Set by writeRecord together with storeFull; the run loop checks it after each frame's sleep
     * and opens menu 15.
     */
    public static boolean pendingError;
    public static boolean running;
    /**
     * True when SETTINGS loaded at start-up. When false, initGame seeds defaults, menu 0 writes
     * fresh settings, and confirming menu 30 starts play.
     */
    public static boolean hasSaveData;
    public static boolean firstRun;
    public static Random random;
    private Thread thread = null;
    public static PokerMillion2 midlet;
    public static String languageStrings[];
    public static String headerStrings[];
    /**
     * Current screen id: 1, 6 and 7 are the start-up chain, and 2 and 5 run the table;
     * updateGameState handles each one.
     */
    public int screen;
    /**
     * Sub-step within the current screen. changeScreen resets it to 0, so each start-up screen's
     * one-time setup runs on its first update and later frames only wait.
     */
    public int screenStep;
    public int previousScreen;
    public static int panelOffset;
    /**
     * Index into menuItems and menuIconMap of the menu shown while inMenu. Screen 7 sets it to -1
     * just before the first switchMenu, so no previous menu is recorded then.
     */
    public static int menuId;
    public static int nameCursor;
    /**
     * Shared cursor whose meaning depends on the menu: a list row in menus 8, 13 and 19, the step
     * counter on screen 5 (kept across switches to menu 11), and the falling chip's y position in
     * menu 12.
     */
    public static int selectedItem;
    public static int scrollOffset;
    public static int previousMenuId;
    /**
     * Browsing mode of menu 27: 0 browses card entries from 0, any other value browses seats from
     * 1. switchMenu(7) sets it to 7 and switchMenu(0) sets it to 0, and back from menu 25 returns
     * to menu viewMode.
     */
    public static int viewMode;
    public static int topMargin;
    public static int gridTop;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * selectedItem value carried into menu 6 and stored again when the name is confirmed; it is
     * persisted in SETTINGS as a short.
     */
    public static int savedSelection;
    /**
     * Chooses between menu handling and screen handling in both run and paint. switchMenu sets it;
     * changeScreen and confirming menu 11 clear it.
     */
    public boolean inMenu;
    /**
     * When true, confirming a name in gameMode 1 passes through menu 26's table options before
     * dealing; persisted in SETTINGS.
     */
    public boolean tableOptionsUnlocked;
    public static Menu menuItems[];
    public static Menu previousMenu = null;
    public static PagedText dialog;
    public static PagedText spareDialog;
    /**
     * Ten fixed example hands, built in initGame and shown one at a time in menu 8 at index
     * selectedItem 0 to 9.
     */
    private HandEquity handOptions[];
    private String pendingText;
    /**
     * Chip grid for menu 12, indexed [column][row], with rows counted upward from gridBottom. A
     * cell is -1 when empty, or holds the fallingChip value that landed there.
     */
    private byte chipStacks[][];
    private int gridLeft;
    private int gridBottom;
    /**
     * Vertical speed of the falling chip in pixels per frame; it grows by 1 each frame and is
     * reversed and cut to a third on a bounce.
     */
    private int dropVelocity;
    private int fallingChip;
    /**
     * True while no chip is moving. The next chip is started only when this is set and the shared
     * wait has expired.
     */
    private boolean chipLanded;
    /**
     * Three five-row lists kept in parallel: names[0] goes with highScoreHands and
     * highScoreHandNames, names[1] with highScoreChips, and names[2] with highScoreMoney and
     * highScoreCards. Row 0 is the best, and recordScore keeps each list sorted.
     */
    public String highScoreNames[][];
    public HandEquity highScoreHands[];
    public String highScoreHandNames[];
    public short highScoreChips[];
    public int highScoreMoney[];
    public byte highScoreCards[][];
    /**
     * Five indexes into alphabet that form the name being edited in menu 6.
     */
    private byte nameIndices[];
    /**
     * 29 single-character strings built in initGame: A to Z, then space, dot and dash.
     */
    private String alphabet[];
    public static String playerName;
    /**
     * Look chosen in menu 22. With styleA, rankIndex and colorIndex run from 0 to 11 and suitIndex
     * from 0 to 2; without it they run from 12 to 17 and from 3 to 5. A suitIndex of -1 is one
     * extra position in that cycle.
     */
    public static int colorIndex;
    public static int rankIndex;
    public static int suitIndex;
    /**
     * valueTable entry of the first card entry whose rankTable value equals rankIndex; it keeps
     * its old value when no entry matches.
     */
    public static int suitValue;
    public static boolean styleA;
    /**
     * Player shown above menu 27's text, rebuilt by showHandInfo each time the browsed entry
     * changes.
     */
    public static Player previewCharacter;
    public static boolean previewVisible;
    public BlackjackTable table = null;
    public static boolean defaultBackground = true;
    /**
     * Tournament progress flags. newRound and roundIndex advance when menu 24 is confirmed after a
     * won round, and roundLost marks a round that menu 23's confirm must restart.
     */
    public static boolean newRound;
    public static boolean roundLost;
    public static boolean restarting;
    /**
     * Count of cleared tournament rounds, starting at 0. Menu 24 labels rounds 0 to 3 by number
     * and rounds 4 and 5 with their own strings.
     */
    public static int roundIndex;
    public static int spareCounter;
    public static Image backgroundImages[];
    public static Image scrollUpImage;
    public static Image scrollDownImage;
    public static Image buttonIcons[];
    public static Image loadingBackground;
    public static Image introImage;
    public static Image titleImage;
    public static Image feltImage;
    public static Image suitIcons[];
    public static Image cardImages[][];
    public static Image titleBanner;
    public static Image titleOverlay;
    public static Image tableEdge;
    public static Image frameImage;
    public static Image backgroundCover;
    public static Image backgroundOverlay;
    public static Image backgroundOverlayAlt;
    public static Image rankIcons[];
    public static Image statusIcons[];
    public static Image emptyIcon;
    /**
     * Icon heights and widths cached after loading, for the layout arithmetic in paint.
     */
    public static int rankIconHeight;
    public static int statusIconHeight;
    public static int buttonIconHeight;
    public static int buttonIconWidth;
    public static Image tabImages[][];
    public static boolean soundEnabled;
    public static boolean normalSaved;
    public static boolean tournamentSaved;
    /**
     * Speed setting 0, 1 or 2, cycled by menu 1; it defaults to 2 when no settings exist.
     */
    public static int speedLevel;
    public static int savedOption;
    public static BitmapFont largeFont;
    public static BitmapFont smallFont;
    public static int lineHeight;
    /**
     * Which list menu 19 shows, set from menu 25's selection: 0 for hands, 1 for chips, 2 for
     * money.
     */
    public static int highScoreList;
    /**
     * Key flags. The run loop clears them after each update, except that up and down stay set
     * while held in menu 6 or in table state 10, until keyReleased clears them.
     */
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean fireKeyPressed;
    public static boolean leftSoftPressed;
    public static boolean rightSoftPressed;
    public static boolean starPressed;
    public static boolean poundPressed;
    /**
     * Last digit key 0 to 9 pressed, or -1 after clearKeys.
     */
    public static int digitKey;
    /**
     * Raw key codes treated as the two soft keys; initGame sets them to -6 and -7.
     */
    private int leftSoftKeyCode;
    private int rightSoftKeyCode;
    /**
     * Frame counter from 0 to 3 that limits held up/down in name entry to one letter change per
     * four frames. keyPressed resets it, so a fresh press acts on the very next frame.
     */
    public static int inputTick = 0;
    // soft-key icon indices per menu: {left, right}, -1 for none
    public static final byte menuIconMap[][] = {
        {-1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, -1}, {1, 0}, {1, 0}, {1, 0},
        {1, -1}, {1, -1}, {1, -1}, {2, 0}, {-1, 0}, {1, -1}, {-1, 0}, {-1, 0},
        {1, -1}, {1, -1}, {1, 0}, {1, -1}, {-1, 0}, {2, 0}, {1, 0}, {-1, 0},
        {-1, 0}, {1, 0}, {1, 0}, {1, -1}, {-1, 0}, {1, 0}, {1, -1}, {1, 0}
    };
    public long startTime;
    public static boolean paused = false;
    public static boolean dirty = false;
    public static Font font;
    /**
     * The single canvas, stored by the constructor.
     */
    public static PokerCanvas instance;
    /**
     * Remembers across menu 1's sound toggle whether track 7 was in state 400, so that turning
     * sound back on restarts it.
     */
    private static boolean titleMusicWasPlaying;
    /**
     * Becomes true the first time menu 22 opens without keepState. After that, menu 6 reopens menu
     * 22 with keepState, so the previous look is kept.
     */
    private static boolean lookChosen;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Single shared deadline behind setWaitTime and isWaitOver. Each setWaitTime replaces the
     * previous deadline, so only the latest call counts for every screen, menu and table check.
     */
    private static long waitUntil;
    /**
     * Set by showNotify; the next flushScreen turns it into a full redraw of the current menu.
     */
    public boolean repaintRequested;
    /**
     * Set by hideNotify when a tracked music track was playing; showNotify then replays
     * SoundManager.currentTrack once and clears it.
     */
    public static boolean resumeOnShow;
    /**
     * Lookup table for writeCrc32, with one entry per byte value; it is filled on first use, and
     * crcReady records that it has been filled.
     */
    private static int crcTable[];
    private static boolean crcReady;
    public boolean menuChanged;
    public boolean menuPending;
    /**
     * The one open resource. openResource replaces it and closeResource closes it and sets it to
     * null, so resources must be read one at a time.
     */
    public static DataInputStream resourceStream;

    static {
        // Shared by randomInt, which picks chip columns and chip images in menu 12.
        random = new Random();
        titleMusicWasPlaying = false;
        lookChosen = false;
        resumeOnShow = false;
        crcTable = new int[256];
        crcReady = false;
    }

    public PokerCanvas(PokerMillion2 midlet) {
        instance = this;
        // Full-screen mode is set here, before any size is read; screen 1 reads getWidth and
        // getHeight on its first update.
        setFullScreenMode(true);
        PokerCanvas.midlet = midlet;
        font = Font.getDefaultFont();
        clearKeys();
        // Only switches to screen 1. The loading happens once run calls updateGameState on the
        // game thread.
        changeScreen(1);
        loadingBackground = null;
    }

    /**
     * Advances the current non-menu screen by one frame. Start-up screens 1, 6 and 7 do their
     * loading in step 0 and move on when the shared wait expires. Screens 2 and 5 route soft keys
     * and fire into BlackjackTable and open menus when the table reaches particular screenState
     * values. The start-up checks read the screen field and the table checks read screenId; run
     * passes screen for both.
     */
    private void updateGameState(int screenId) {
        if (screen == 1) {
            if (screenStep == 0) {
                // Screen 1 lasts at least 4.3 s, counted from before its own loading, so loading
                // time is included in that period.
                setWaitTime(4300);
                screenHeight = getHeight();
                screenWidth = getWidth();
                halfScreenHeight = screenHeight >> 1;
                halfScreenWidth = screenWidth >> 1;
                // Settings load before any image, so hasSaveData is known when initGame chooses
                // defaults and when screen 7 decides whether to play track 7.
                hasSaveData = true;
                if (!loadSettings())
                    hasSaveData = false;
                loadImages(0);
                screenStep++;
            }
            if (screenStep == 1 && isWaitOver())
                changeScreen(6);
        }
        if (screen == 6) {
            if (screenStep == 0) {
                // The title is painted once, then titleImage is released and the garbage collector
                // runs before the fonts and stage-1 graphics are read.
                flushScreen();
                titleImage = null;
                System.gc();
                loadImages(1);
                screenStep++;
            }
            if (screenStep == 1 && isWaitOver())
                changeScreen(7);
        }
        if (screen == 7) {
            if (screenStep == 0) {
                // Each loading step is followed by flushScreen, so the progress bar in paint
                // visibly grows from 1 to 4 quarters.
                flushScreen();
                loadingBackground = null;
                System.gc();
                loadImages(2);
                loadProgress = 1;
                flushScreen();
                // loadImages(2) leaves /g2 open and loadImages(3) continues reading card images
                // from that same stream, so these two calls must stay adjacent and in this order.
                loadImages(3);
                loadProgress = 2;
                flushScreen();
                loadSounds();
                Thread.yield();
                // Track 7 plays only for returning players whose saved settings have sound on; on
                // a first run, menu 28 asks first.
                if (hasSaveData && soundEnabled)
                    playSound(7);
                loadProgress = 3;
                flushScreen();
                // initGame needs largeFont and ChipStack's cell sizes, both set by loadImages(1)
                // on screen 6.
                initGame();
                loadProgress = 4;
                flushScreen();
                loadingBackground = null;
                System.gc();
                screenStep++;
            }
            if (screenStep == 1 && isWaitOver()) {
                System.gc();
                // With menuId set to -1, switchMenu records no previous menu. Menu 20 is where the
                // language is chosen, and it is the only menu opened before headerStrings exists.
                menuId = -1;
                goToMenu(20);
                return;
            }
        }
        // When the table reports screenState 2, the result decides what comes next. gameMode 1
        // opens menu 12 when betStep is 1 and menu 14 otherwise. In a tournament, round 5 with
        // betStep 1 moves the table to state 15 instead of opening a menu; every other case opens
        // the summary menu 24.
        if (screenId == 2) {
            if (table.screenState == 2)
                if (gameMode == 1)
                    goToMenu(table.betStep == 1 ? 12 : 14);
                else
                if (roundIndex == 5 && table.betStep == 1)
                    table.changeState(15);
                else
                    goToMenu(24);
            else
            if (leftSoftPressed && screen != 5) {
                // Left soft in state 10 leaves it without dealing and sets table.hintDeadline 12
                // 000 ms ahead.
                if (table.screenState == 10) {
                    table.screenState = 0;
                    table.hintDeadline = System.currentTimeMillis() + 12000L;
                } else
                if (table.screenState == 14) {
                    // In state 14, left soft acts only at stateStep 7: it drops the farewell and
                    // greeting texts and returns to menu 0.
                    if (table.stateStep == 7) {
                        table.farewellText = null;
                        table.greetingText = null;
                        System.gc();
                        goToMenu(0);
                    }
                } else if (!table.seats[0].active) {
                    table.fastForward = true;
                    while (table.screenState != 8 && table.screenState != 7) {
                        setWaitTime(-1);
                        sleepMillis(-1);
                        table.tick();
                    }
                    table.fastForward = false;
                }
                leftSoftPressed = false;
            } else if (rightSoftPressed || fireKeyPressed) {
                // Right soft or fire in state 10 starts the first deal: the previous state is
                // recorded as 10, firstDealDone is set, and the table ticks once right away.
                if (table.screenState == 10) {
                    rightSoftPressed = false;
                    fireKeyPressed = false;
                    table.previousScreenState = 10;
                    table.screenState = 0;
                    table.firstDealDone = true;
                    table.tick();
                    return;
                }
                // Right soft opens menu 7, except in states 14 and 15. The time since playStart is
                // added to playTimeAccum, and menu 7 resets playStart when play resumes.
                if (rightSoftPressed && table.screenState != 14 && table.screenState != 15) {
                    table.playTimeAccum += System.currentTimeMillis() - table.playStart;
                    goToMenu(7);
                } else if (!table.dealerSkip) {
                    table.tick();
                }
            } else
            if (!table.dealerSkip)
                table.tick();
        }
        // Screen 5 plays a guided hand. Each frame ticks the table, and selectedItem counts steps
        // 0 to 5. Each step waits for a table condition and then opens menu 11 with the next text
        // page; confirming that page returns here with a 2 s wait.
        if (screenId == 5) {
            // State 10 accepts the same keys as on screen 2: right soft or fire starts the first
            // deal, and left soft skips it with a 12 s hint deadline.
            if (table.screenState == 10) {
                if (rightSoftPressed || fireKeyPressed) {
                    rightSoftPressed = false;
                    fireKeyPressed = false;
                    table.previousScreenState = 10;
                    table.screenState = 0;
                    table.firstDealDone = true;
                    table.tick();
                    return;
                }
                if (leftSoftPressed) {
                    table.screenState = 0;
                    table.hintDeadline = System.currentTimeMillis() + 12000L;
                    leftSoftPressed = false;
                    return;
                }
            }
            // Any other right soft press is dropped before the table ticks.
            rightSoftPressed = false;
            table.tick();
            // Step 0 waits for table state 0.
            if (selectedItem == 0) {
                if (table.screenState == 0) {
                    selectedItem++;
                    goToMenu(11);
                }
            } else
            if (selectedItem == 1) {
                // Steps 1 to 3 wait for state 5 with table.gameMode 1, 2 and 3 respectively. The
                // frame is flushed and held for 800 ms, so the table's latest state is on screen
                // before the text page opens.
                if (table.gameMode == 1 && table.screenState == 5) {
                    flushScreen();
                    sleepMillis(800);
                    selectedItem++;
                    goToMenu(11);
                }
            } else
            if (selectedItem == 2) {
                if (table.gameMode == 2 && table.screenState == 5) {
                    flushScreen();
                    sleepMillis(800);
                    selectedItem++;
                    goToMenu(11);
                }
            } else
            if (selectedItem == 3) {
                if (table.gameMode == 3 && table.screenState == 5) {
                    flushScreen();
                    sleepMillis(800);
                    selectedItem++;
                    goToMenu(11);
                }
            } else
            if (selectedItem == 4) {
                // Step 4 waits until the table reaches state 8 or 7.
                if (table.screenState == 8 || table.screenState == 7) {
                    selectedItem++;
                    goToMenu(11);
                }
            } else
            if (selectedItem == 5 && (table.gameMode == 0 || table.screenState == 2)) {
                selectedItem++;
                switchMenu(2, true);
            }
        }
    }

    /**
     * Handles one frame of input for the open menu; run passes menuId as index. Up and down move
     * the Menu selection. Left soft goes back to a target that depends on menuId. With no soft
     * key, per-menu code handles left/right changes and animations. Fire or right soft confirms
     * the selected option.
     */
    private void updateMenu(int index) {
        if (upPressed) {
            menuItems[index].moveSelection(true);
        } else if (downPressed) {
            menuItems[index].moveSelection(false);
        }
        // Confirming takes priority over going back: left soft is only checked when neither fire
        // nor right soft is set.
        if (!fireKeyPressed && !rightSoftPressed) {
            if (leftSoftPressed) {
                // Going back mostly uses previousMenuId, which holds only the single menu before
                // this one; a menu reached through several switches needs a fixed target, as
                // several of these have.
                if (menuId == 29) {
                    switchMenu(0, true);
                } else
                if (menuId == 1) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 22) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 2) {
                    switchMenu(0, true);
                } else
                if (menuId == 3) {
                    switchMenu(7, true);
                } else
                if (menuId == 4) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 5) {
                    switchMenu(18, true);
                } else
                if (menuId == 21) {
                    goToMenu(5);
                } else
                if (menuId == 6) {
                    // Back from name entry goes to menu 5 only when the current mode has a save,
                    // because switchMenu(5) would otherwise forward straight back to menu 6.
                    if (gameMode == 1) {
                        if (normalSaved) {
                            switchMenu(5, true);
                        } else {
                            switchMenu(18, true);
                        }
                    } else if (tournamentSaved) {
                        switchMenu(5, true);
                    } else {
                        switchMenu(18, true);
                    }
                } else
                if (menuId == 7) {
                    // Left soft in menu 7 resumes play, and playStart restarts the timer that
                    // opening menu 7 stopped.
                    changeScreen(2);
                    table.playStart = System.currentTimeMillis();
                } else
                if (menuId == 8) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 9) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 10) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 11) {
                    switchMenu(2, true);
                } else
                if (menuId == 13) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 15) {
                    goToMenu(0);
                } else
                if (menuId == 16) {
                    // Back from menu 16 works only outside state 15 and only when menu 16 was
                    // opened from 7 or 31, which matches the icons switchMenu puts into
                    // menuIconMap[16].
                    if (table.screenState != 15) {
                        if (previousMenuId == 7) {
                            goToMenu(7);
                        } else if (previousMenuId == 31) {
                            goToMenu(31);
                        }
                    }
                } else
                if (menuId == 17) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 18) {
                    // Going back to menu 0 from menu 18 passes keepState false, so menu 0 opens
                    // with its state reset.
                    switchMenu(0, false);
                } else
                if (menuId == 25) {
                    switchMenu(viewMode, true);
                } else
                if (menuId == 19) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 26) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 27) {
                    switchMenu(previousMenuId, true);
                } else
                if (menuId == 31) {
                    goToMenu(7);
                } else
                if (menuId == 30 && hasSaveData) {
                    switchMenu(previousMenuId, true);
                }
            } else {
                if (menuId == 23) {
                    // Left and right move through rank icons 0 to savedSeatFlags[3], clamped at
                    // both ends; -1 there disables the keys. Example: with a maximum of 2 and the
                    // selection at 2, right keeps 2.
                    byte maxIndex = table.savedSeatFlags[3];
                    if (maxIndex != -1) {
                        Menu menu = menuItems[menuId];
                        int position = menu.selected;
                        if (rightPressed) {
                            if (++position > maxIndex)
                                position = maxIndex;
                            menu.drawnIndex = -1;
                        } else if (leftPressed) {
                            if (--position < 0)
                                position = 0;
                            menu.drawnIndex = -1;
                        }
                        menu.selected = position;
                    }
                } else
                if (menuId == 27) {
                    // Left and right step through entries: in viewMode 0 from 0 to
                    // totalCardCount-1, otherwise from 1 to seatCount-1. Only a real change
                    // rebuilds the text, so pushing against an end does nothing. Example:
                    // seatCount 4 at entry 3, right gives 4, which is clamped back to 3.
                    int selected = menuItems[menuId].selected;
                    int newValue = selected;
                    if (leftPressed) {
                        newValue--;
                        if (viewMode == 0) {
                            if (newValue < 0)
                                newValue = 0;
                        } else if (newValue < 1) {
                            newValue = 1;
                        }
                    } else if (rightPressed) {
                        newValue++;
                        if (viewMode == 0) {
                            if (newValue == table.totalCardCount)
                                newValue = table.totalCardCount - 1;
                        } else if (newValue == table.seatCount) {
                            newValue = table.seatCount - 1;
                        }
                    }
                    if (selected != newValue) {
                        showHandInfo(newValue);
                        menuItems[menuId].selected = newValue;
                        menuItems[menuId].drawnIndex = -1;
                    }
                } else
                if (menuId == 22) {
                    // Up and down wrap over the four rows (style, rank, colour, suit slot); left
                    // and right change the value on the selected row.
                    int selected = menuItems[menuId].selected;
                    if (upPressed) {
                        if (--selected < 0)
                            selected = 3;
                        menuItems[menuId].selected = selected;
                    } else if (downPressed) {
                        if (++selected == 4)
                            selected = 0;
                        menuItems[menuId].selected = selected;
                    } else if (selected == 0) {
                        // Row 0 switches between the two style ranges and resets all three values
                        // to that range's start: 0, 0 and 2 with styleA, otherwise 12, 12 and 5.
                        // suitValue then follows the first entry with the new rankIndex.
                        if (leftPressed || rightPressed) {
                            styleA = !styleA;
                            if (styleA) {
                                colorIndex = 0;
                                rankIndex = 0;
                                suitIndex = 2;
                            } else {
                                colorIndex = 12;
                                rankIndex = 12;
                                suitIndex = 5;
                            }
                            for (int i = 0; i != table.totalCardCount; i++) {
                                if (table.rankTable[i] != rankIndex)
                                    continue;
                                suitValue = table.valueTable[i];
                                break;
                            }

                        }
                    } else if (selected == 1) {
                        // Row 1 cycles rankIndex within [lo, hi) and wraps. Example: with styleA
                        // at 11, right gives 12, which equals hi, so it becomes 0. suitValue is
                        // looked up again only when the index actually changed.
                        int lo = (styleA ? 0 : 12);
                        int hi = (styleA ? 12 : 18);
                        int oldRankIndex = rankIndex;
                        if (rightPressed) {
                            rankIndex++;
                            if (rankIndex == hi)
                                rankIndex = lo;
                        } else if (leftPressed) {
                            rankIndex--;
                            if (rankIndex < lo)
                                rankIndex = hi - 1;
                        }
                        if (oldRankIndex != rankIndex) {
                            for (int k = 0; k != table.totalCardCount; k++) {
                                if (table.rankTable[k] != rankIndex)
                                    continue;
                                suitValue = table.valueTable[k];
                                break;
                            }

                        }
                    } else if (selected == 2) {
                        // Row 2 cycles colorIndex over the same range as rankIndex, wrapping the
                        // same way.
                        int lo = (styleA ? 0 : 12);
                        int hi = (styleA ? 12 : 18);
                        if (rightPressed) {
                            colorIndex++;
                            if (colorIndex == hi)
                                colorIndex = lo;
                        } else if (leftPressed) {
                            colorIndex--;
                            if (colorIndex < lo)
                                colorIndex = hi - 1;
                        }
                    } else if (selected == 3) {
                        // Row 3 cycles suitIndex through lo to hi-1 plus the extra -1 position.
                        // Example with styleA: right from 2 gives 3, which equals hi, so -1; right
                        // again gives 0; left from -1 gives 2.
                        int lo = (styleA ? 0 : 3);
                        int hi = (styleA ? 3 : 6);
                        if (rightPressed) {
                            if (suitIndex == -1) {
                                suitIndex = lo;
                            } else {
                                suitIndex++;
                                if (suitIndex == hi)
                                    suitIndex = -1;
                            }
                        } else if (leftPressed) {
                            if (suitIndex == -1) {
                                suitIndex = hi - 1;
                            } else {
                                suitIndex--;
                                if (suitIndex < lo)
                                    suitIndex = -1;
                            }
                        }
                    }
                    // After any direction key, the chosen values are written into the table's card
                    // tables at index cardCount. That is the slot switchMenu(22) gave seats[0]
                    // through setCardSlot, and the drawn index is reset so the menu is drawn
                    // again.
                    if (upPressed || downPressed || rightPressed || leftPressed) {
                        BlackjackTable.suitTable[BlackjackTable.cardCount] = (byte)colorIndex;
                        BlackjackTable.rankTable[BlackjackTable.cardCount] = (byte)rankIndex;
                        BlackjackTable.valueTable[BlackjackTable.cardCount] = (byte)suitValue;
                        BlackjackTable.colorTable[BlackjackTable.cardCount] = (byte)suitIndex;
                        menuItems[menuId].drawnIndex = -1;
                    }
                } else
                if (menuId == 13) {
                    // Menu 13 rows run from 0 to 6 and clamp at both ends; row 0 is the
                    // presetAmounts view and rows 1 to 6 index presetGrid.
                    if (upPressed) {
                        selectedItem--;
                        if (selectedItem < 0)
                            selectedItem = 0;
                        menuItems[menuId].drawnIndex = -1;
                    } else if (downPressed) {
                        selectedItem++;
                        if (selectedItem > 6)
                            selectedItem = 6;
                        menuItems[menuId].drawnIndex = -1;
                    }
                } else
                if (menuId == 6) {
                    // A letter changes only on frames where inputTick is 0, and run keeps up/down
                    // set while they are held in this menu. A held key therefore changes one
                    // letter every fourth frame, about every 240 ms at the 60 ms frame target.
                    // Down moves forward and wraps from the dash to 'A'; up goes the other way.
                    if (inputTick == 0) {
                        if (downPressed) {
                            nameIndices[nameCursor]++;
                            if (nameIndices[nameCursor] >= alphabet.length)
                                nameIndices[nameCursor] = 0;
                            menuItems[menuId].drawnIndex = -1;
                        } else
                        if (upPressed) {
                            nameIndices[nameCursor]--;
                            if (nameIndices[nameCursor] < 0)
                                nameIndices[nameCursor] = (byte)(alphabet.length - 1);
                            menuItems[menuId].drawnIndex = -1;
                        }
                    }
                    inputTick++;
                    if (inputTick > 3)
                        inputTick = 0;
                    // The cursor moves over the five letters and clamps at 0 and 4 without
                    // wrapping.
                    if (rightPressed) {
                        int last = nameIndices.length - 1;
                        nameCursor++;
                        if (nameCursor > last)
                            nameCursor = last;
                        menuItems[menuId].drawnIndex = -1;
                    } else
                    if (leftPressed) {
                        nameCursor--;
                        if (nameCursor < 0)
                            nameCursor = 0;
                        menuItems[menuId].drawnIndex = -1;
                    }
                } else
                if (menuId == 8) {
                    // Menu 8 rows run from 0 to 9, one per example hand, clamped at both ends.
                    if (upPressed) {
                        selectedItem--;
                        if (selectedItem < 0)
                            selectedItem = 0;
                        menuItems[menuId].drawnIndex = -1;
                    }
                    if (downPressed) {
                        selectedItem++;
                        if (selectedItem > 9)
                            selectedItem = 9;
                        menuItems[menuId].drawnIndex = -1;
                    }
                } else
                if (menuId == 19) {
                    // List 1 shows all five rows at once, so only lists 0 and 2 move selectedItem,
                    // which is clamped to 0..4.
                    if (highScoreList != 1) {
                        if (upPressed) {
                            selectedItem--;
                            if (selectedItem < 0)
                                selectedItem = 0;
                            menuItems[menuId].drawnIndex = -1;
                        }
                        if (downPressed) {
                            selectedItem++;
                            if (selectedItem == 5)
                                selectedItem = 4;
                            menuItems[menuId].drawnIndex = -1;
                        }
                    }
                } else
                if (menuId == 12) {
                    // falling chip animation: selectedItem holds the y position, nameCursor the column
                    if (!chipLanded) {
                        // Simple gravity: the y position moves by the velocity, and the velocity
                        // grows by 1 each frame.
                        selectedItem += dropVelocity;
                        dropVelocity++;
                        int targetY = 0;
                        int column = 0;
                        // Finds the lowest empty cell in the chip's column; that cell's target y
                        // is gridBottom minus row times cellHeight.
                        for (int row = 0; row != chipStacks[nameCursor].length; row++) {
                            if (chipStacks[nameCursor][row] != -1)
                                continue;
                            targetY = gridBottom - row * ChipStack.cellHeight;
                            column = row;
                            break;
                        }

                        // Passing the target clamps y and bounces with the velocity reversed and
                        // cut to a third; the chip settles when that bounce speed is 1. Example:
                        // velocity 4 after this frame's increment gives -1 and lands at once,
                        // while 10 gives -3 and the chip rises again.
                        if (selectedItem > targetY) {
                            selectedItem = targetY;
                            dropVelocity = -(dropVelocity / 3);
                            if (Math.abs(dropVelocity) == 1) {
                                chipStacks[nameCursor][column] = (byte)fallingChip;
                                chipLanded = true;
                                // Filling a column's top cell empties the whole grid and pauses 3
                                // s before the next chip; otherwise the next chip starts after 125
                                // ms.
                                if (column + 1 == chipStacks[nameCursor].length) {
                                    for (int row = 0; row != chipStacks.length; row++) {
                                        for (int col = 0; col != chipStacks[row].length; col++) {
                                            chipStacks[row][col] = -1;
                                        }
                                    }
                                    setWaitTime(3000);
                                } else {
                                    setWaitTime(125);
                                }
                            }
                        }
                        menuItems[menuId].drawnIndex = -1;
                    } else if (isWaitOver()) {
                        // The next chip starts in a random column, one cell below gridTop, falling
                        // at two cell heights per frame, with a random image from the first tab
                        // row.
                        dropVelocity = ChipStack.cellHeight * 2;
                        chipLanded = false;
                        nameCursor = randomInt(chipStacks.length);
                        selectedItem = gridTop + ChipStack.cellHeight;
                        fallingChip = randomInt(tabImages[0].length);
                    }
                }
                // In menu 27, up brings the character preview back only from the first text page.
                // Down hides the preview and is consumed, so the same press does not also turn the
                // page below.
                if (index == 27) {
                    if (upPressed) {
                        if (!previewVisible && dialog.currentPage == 0) {
                            previewVisible = true;
                            menuItems[menuId].drawnIndex = -1;
                        }
                    } else
                    if (downPressed && previewVisible) {
                        previewVisible = false;
                        downPressed = false;
                        menuItems[menuId].drawnIndex = -1;
                    }
                }
                // Pages whichever PagedText switchMenu built. Menus without one have dialog null,
                // because switchMenu clears it on every switch.
                if (dialog != null) {
                    if (downPressed) {
                        dialog.turnPage(2);
                        menuItems[menuId].drawnIndex = -1;
                    }
                    if (upPressed) {
                        dialog.turnPage(1);
                        menuItems[menuId].drawnIndex = -1;
                    }
                }
            }
        } else {
            // selected is the highlighted option of the Menu. For menus without options,
            // confirming is only used as a trigger.
            int selected = menuItems[index].selected;
            // Confirming menu 30 acts only while hasSaveData is false. It marks settings as
            // present and enters play in table state 1, restarting screen 5 if that was the
            // current screen.
            if (menuId == 30) {
                if (!hasSaveData) {
                    hasSaveData = true;
                    if (screen == 5) {
                        changeScreen(5);
                    } else {
                        changeScreen(2);
                    }
                    table.screenState = 1;
                }
            } else
            if (menuId == 31) {
                if (selected == 0) {
                    goToMenu(16);
                } else
                if (selected == 1) {
                    goToMenu(27);
                }
            } else
            if (menuId == 29) {
                quitGame();
            } else
            if (menuId == 28) {
                // Option 0 turns sound on and plays track 7 at once, option 1 turns it off; both
                // lead to menu 0.
                soundEnabled = (selected == 0);
                if (soundEnabled) {
                    playSound(7);
                }
                goToMenu(0);
            } else
            if (menuId == 22) {
                // Confirming the look starts a tournament from scratch: winnings are zeroed and
                // all four savedSeatFlags are set to -1 before the table enters state 14 on screen
                // 2.
                table.totalWinnings = 0;
                table.savedSeatFlags = (new byte[] {
                    -1, -1, -1, -1
                });
                table.changeState(14);
                changeScreen(2);
            } else
            if (menuId == 24) {
                // In a tournament, betStep 1 advances roundIndex and flags a new round; any other
                // betStep marks the round lost, which menu 23's confirm then handles.
                if (gameMode == 0) {
                    if (table.betStep == 1) {
                        roundIndex++;
                        newRound = true;
                        roundLost = false;
                    } else {
                        roundLost = true;
                    }
                }
                goToMenu(16);
            } else
            if (menuId == 25) {
                highScoreList = selected;
                goToMenu(19);
            } else
            if (menuId == 0) {
                if (selected == 0) {
                    goToMenu(18);
                } else if (selected == 1) {
                    goToMenu(1);
                } else if (selected == 2) {
                    goToMenu(25);
                } else if (selected == 3) {
                    goToMenu(2);
                } else if (selected == 4) {
                    goToMenu(4);
                } else if (selected == 5) {
                    goToMenu(29);
                }
            } else
            if (menuId == 12) {
                goToMenu(16);
            } else
            if (menuId == 18) {
                // Option 0 selects gameMode 1 and option 1 selects gameMode 0; menu 5 then
                // forwards to name entry if that mode has no save.
                if (selected == 0) {
                    gameMode = 1;
                } else if (selected == 1) {
                    gameMode = 0;
                }
                switchMenu(5, false);
            } else
            if (menuId == 20) {
                // Loads the header and body strings from the chosen folder, both in
                // readStringArray's count-then-UTF layout, replacing the /languages.dat list read
                // by initGame. A first run goes to menu 28 before menu 0.
                String folder;
                if (selected == 0) {
                    folder = "/english";
                } else if (selected == 1) {
                    folder = "/french";
                } else if (selected == 2) {
                    folder = "/italian";
                } else if (selected == 3) {
                    folder = "/german";
                } else {
                    folder = "/spanish";
                }
                headerStrings = readStringArray((new StringBuffer()).append(folder).append("/text_header.dat").toString());
                languageStrings = readStringArray((new StringBuffer()).append(folder).append("/text_white.dat").toString());
                if (firstRun) {
                    goToMenu(28);
                } else {
                    goToMenu(0);
                }
            } else
            if (menuId == 16) {
                // Confirming menu 16 acts in state 15, or when menu 16 was not opened from 7 or
                // 31; from those two only going back applies, which matches menuIconMap[16].
                if (table.screenState == 15) {
                    goToMenu(23);
                } else if (previousMenuId != 7 && previousMenuId != 31) {
                    if (gameMode == 1) {
                        goToMenu(0);
                    } else {
                        goToMenu(23);
                    }
                }
            } else
            if (menuId == 23) {
                // A set slideFlag ends the tournament: winnings go to the money list and play
                // returns to menu 0. Otherwise a lost round records its score, resets the table
                // with setupGame, sets roundLost again and saves that state with restarting set
                // around saveGame, and the table then resumes in state 14.
                defaultBackground = true;
                if (table.slideFlag) {
                    table.slideFlag = false;
                    if (recordScore(2, null)) {
                        saveSettings();
                    }
                    goToMenu(0);
                } else {
                    if (roundLost) {
                        if (recordScore(2, null)) {
                            saveSettings();
                        }
                        table.setupGame(false, false);
                        roundLost = true;
                        restarting = true;
                        saveGame();
                        restarting = false;
                    }
                    table.changeState(14);
                    changeScreen(2);
                }
            } else
            if (menuId == 15) {
                goToMenu(0);
            } else
            if (menuId == 14) {
                goToMenu(16);
            } else
            if (menuId == 5) {
                // Option 0 loads the saved game for the current mode and deals. In a tournament,
                // newRound is cleared first, and a saved restart goes straight to state 14. Option
                // 1 opens menu 21, which leads to name entry.
                if (selected == 0) {
                    if (gameMode == 0) {
                        newRound = false;
                        loadGame();
                        table.startNewRound(true);
                        table.dealHand(true, false);
                        if (restarting) {
                            table.changeState(14);
                        }
                        changeScreen(2);
                    } else {
                        loadGame();
                        table.startNewRound(true);
                        table.dealHand(true, false);
                        changeScreen(2);
                    }
                } else
                if (selected == 1) {
                    goToMenu(21);
                }
            } else
            if (menuId == 21) {
                // Only right soft moves on to name entry; fire here only clears table.gameSetUp.
                table.gameSetUp = false;
                if (rightSoftPressed) {
                    goToMenu(6);
                }
            } else
            if (menuId == 26) {
                // Options 0 to 2 toggle table settings in place and force a redraw, and option 4
                // starts the game; index 3 is not handled here.
                menuItems[26].drawnIndex = -1;
                if (selected == 0) {
                    table.betLimitOn = !table.betLimitOn;
                } else if (selected == 1) {
                    table.timerEnabled = !table.timerEnabled;
                } else
                if (selected == 2) {
                    table.wildPlayerOn = !table.wildPlayerOn;
                } else
                if (selected == 4) {
                    table.startNewRound(false);
                    table.dealHand(true, false);
                    changeScreen(2);
                    flushScreen();
                }
            } else
            if (menuId == 6) {
                // Joins the five letters and trims the padding. Example: indexes 0, 11, 26, 26, 26
                // give "AL   ", which becomes "AL".
                StringBuffer buffer = new StringBuffer();
                for (int idx = 0; idx != nameIndices.length; idx++) {
                    buffer.append(alphabet[nameIndices[idx]]);
                }

                playerName = (new String(buffer)).trim();
                savedSelection = selectedItem;
                // In gameMode 1, dealing passes through menu 26 only when table options are
                // unlocked; otherwise it deals at once. A tournament goes to the look menu 22.
                if (gameMode == 1) {
                    if (tableOptionsUnlocked) {
                        goToMenu(26);
                    } else {
                        table.startNewRound(false);
                        table.dealHand(true, false);
                        changeScreen(2);
                        flushScreen();
                    }
                } else {
                    switchMenu(22, lookChosen);
                }
            } else
            if (menuId == 2) {
                if (selected == 0) {
                    goToMenu(27);
                } else if (selected == 1) {
                    goToMenu(10);
                } else if (selected == 2) {
                    // Starts the guided hand on screen 5 at step 0. goToMenu(11) keeps
                    // selectedItem, so the first page shown is the one for step 0.
                    selectedItem = 0;
                    changeScreen(5);
                    goToMenu(11);
                    stopMusic();
                } else if (selected == 3) {
                    goToMenu(8);
                } else if (selected == 4) {
                    goToMenu(13);
                }
            } else
            if (menuId == 3) {
                if (selected == 0) {
                    goToMenu(30);
                } else if (selected == 1) {
                    goToMenu(8);
                } else if (selected == 2) {
                    goToMenu(10);
                } else if (selected == 3) {
                    goToMenu(13);
                } else if (selected == 4) {
                    goToMenu(17);
                }
            } else
            if (menuId != 8 && menuId != 13 && menuId != 17) {
                // Option 0 toggles sound, first noting whether track 7 was playing so it can
                // restart when sound comes back; option 1 cycles speedLevel through 0, 1 and 2.
                // The menu is rebuilt to refresh its labels, and previousMenuId is restored so
                // back still leads to the menu that opened it.
                if (menuId == 1) {
                    if (selected == 0) {
                        if (soundEnabled && SoundManager.enabled && SoundManager.currentTrack == 7 && SoundManager.tracks[7].getState() == 400) {
                            titleMusicWasPlaying = true;
                        }
                        stopMusic();
                        soundEnabled = !soundEnabled;
                        if (soundEnabled && titleMusicWasPlaying) {
                            titleMusicWasPlaying = false;
                            playSound(7);
                        }
                    } else if (selected == 1) {
                        speedLevel++;
                        if (speedLevel > 2) {
                            speedLevel = 0;
                        }
                    }
                    int savedPrevious = previousMenuId;
                    switchMenu(menuId, true);
                    previousMenuId = savedPrevious;
                } else
                if (menuId != 10) {
                    if (menuId == 7) {
                        if (selected == 0) {
                            changeScreen(2);
                            table.playStart = System.currentTimeMillis();
                        } else if (selected == 1) {
                            goToMenu(31);
                        } else if (selected == 2) {
                            goToMenu(1);
                        } else if (selected == 3) {
                            goToMenu(25);
                        } else if (selected == 4) {
                            goToMenu(3);
                        } else if (selected == 5) {
                            goToMenu(0);
                        }
                    } else
                    if (menuId == 9) {
                        switchMenu(previousMenuId, true);
                    } else
                    if (menuId == 11) {
                        setWaitTime(2000);
                        inMenu = false;
                    }
                }
            }
        }
    }

    /**
     * Only up and down are cleared on release, because they are the only flags run leaves set
     * while a key is held. Game actions 1 and 6 are Canvas UP and DOWN.
     */
    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (gameAction == 1) {
            upPressed = false;
        } else if (gameAction == 6) {
            downPressed = false;
        }
    }

    /**
     * Maps the two Commands onto the soft-key flags, so they take the same path as the raw
     * soft-key codes.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand)
            leftSoftPressed = true;
        else
        if (command == cancelCommand)
            rightSoftPressed = true;
    }

    /**
     * Sets flags from both raw key codes and Canvas game actions, so one key can set more than one
     * flag. Soft keys return early and set nothing else. Codes 48 to 57 are the '0' to '9' keys:
     * 2, 4, 6 and 8 also act as up, left, right and down, and 5 as fire; 42 and 35 are '*' and
     * '#'.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == leftSoftKeyCode) {
            leftSoftPressed = true;
            return;
        }
        if (keyCode == rightSoftKeyCode) {
            rightSoftPressed = true;
            return;
        }
        int gameAction = getGameAction(keyCode);
        if (keyCode == 49)
            digitKey = 1;
        else
        if (keyCode == 50)
            digitKey = 2;
        else
        if (keyCode == 51)
            digitKey = 3;
        else
        if (keyCode == 52)
            digitKey = 4;
        else
        if (keyCode == 53)
            digitKey = 5;
        else
        if (keyCode == 54)
            digitKey = 6;
        else
        if (keyCode == 55)
            digitKey = 7;
        else
        if (keyCode == 56)
            digitKey = 8;
        else
        if (keyCode == 57)
            digitKey = 9;
        else
        if (keyCode == 48)
            digitKey = 0;
        if (keyCode == 42)
            starPressed = true;
        else
        if (keyCode == 35)
            poundPressed = true;
        if (keyCode == 50)
            upPressed = true;
        else
        if (keyCode == 52)
            leftPressed = true;
        else
        if (keyCode == 54)
            rightPressed = true;
        else
        if (keyCode == 56)
            downPressed = true;
        else
        if (digitKey == 5)
            fireKeyPressed = true;
        // Game actions 8, 1, 2, 5 and 6 are the Canvas FIRE, UP, LEFT, RIGHT and DOWN constants.
        if (gameAction == 8)
            fireKeyPressed = true;
        else
        if (gameAction == 1)
            upPressed = true;
        else
        if (gameAction == 2)
            leftPressed = true;
        else
        if (gameAction == 5)
            rightPressed = true;
        else
        if (gameAction == 6)
            downPressed = true;
        // Every non-soft key sets the table's blinkFlag and restarts inputTick, so a new press in
        // name entry acts on the next frame.
        table.blinkFlag = true;
        inputTick = 0;
    }

    /**
     * Reads all sound data from /sm.dat only when SoundManager is enabled; closeResource runs in
     * either case.
     */
    public void loadSounds() {
        if (SoundManager.enabled) {
            openResource("/sm.dat");
        }
        if (SoundManager.enabled) {
            SoundManager.load(resourceStream);
        }
        closeResource();
    }

    public void playSound(int soundId) {
        // Ids -1 and 99 are ignored. Nothing plays on screen 2 while the table fast-forwards, or
        // when sound is off. Track 6 passes 0 as SoundManager.play's second argument and every
        // other id passes 1.
        if (soundId == -1 || soundId == 99) {
            return;
        }
        if (screen == 2 && BlackjackTable.fastForward) return;
        if (soundEnabled) {
            if (soundId == 6) {
                SoundManager.play(soundId, 0);
            } else {
                SoundManager.play(soundId, 1);
            }
        }
    }

    public void stopMusic() {
        if (soundEnabled) {
            SoundManager.stop();
        }
    }

    /**
     * Builds everything that needs the fonts and stage-1 images: strings, the table and its
     * characters, every Menu, the chip grid, the example hands, the name alphabet and, when no
     * settings were loaded, default settings with seeded high scores. It must run after
     * loadImages(1), which sets largeFont and ChipStack's cell sizes.
     */
    public void initGame() {
        leftSoftKeyCode = -6;
        rightSoftKeyCode = -7;
        lineHeight = largeFont.height;
        loadProgress = 3;
        flushScreen();
        // Starting string list, used until menu 20 loads the chosen language's files.
        languageStrings = readStringArray("/languages.dat");
        System.gc();
        // The table is created before any Menu because switchMenu and paint read it for nearly
        // every menu.
        table = new BlackjackTable(this);
        openResource("/pd");
        table.loadCharacters(resourceStream);
        closeResource();
        Player.table = table;
        spareDialog = null;
        Menu.init(largeFont, 6645093, 11053479, 1);
        // One slot per menu id, the same 32 rows as menuIconMap. Menus given a byte list receive
        // those option ids; the others are created bare and get their content from switchMenu and
        // paint.
        menuItems = new Menu[32];
        menuItems[0] = new Menu(new byte[] {
            0x00, 0x2a, 0x16, 0x01, 0x02, 0x03
        });
        menuItems[2] = new Menu(new byte[] {
            0x1d, 0x0e, 0x0a, 0x0c, 0x10
        });
        menuItems[3] = new Menu(new byte[] {
            0x3b, 0x0c, 0x0e, 0x10, 0x0a
        });
        menuItems[4] = new Menu();
        menuItems[6] = new Menu();
        menuItems[7] = new Menu(new byte[] {
            0x0d, 0x3c, 0x2a, 0x16, 0x01, 0x0f
        });
        menuItems[5] = new Menu(new byte[] {
            0x04, 0x05
        });
        menuItems[8] = new Menu();
        menuItems[10] = new Menu();
        menuItems[1] = new Menu(new byte[] {
            -1, -1
        });
        menuItems[9] = new Menu();
        menuItems[11] = new Menu();
        menuItems[12] = new Menu();
        menuItems[13] = new Menu();
        menuItems[14] = new Menu();
        menuItems[15] = new Menu();
        menuItems[16] = new Menu();
        menuItems[17] = new Menu();
        menuItems[18] = new Menu(new byte[] {
            0x2d, 0x2e
        });
        menuItems[19] = new Menu();
        menuItems[20] = new Menu(new byte[] {
            0x00, 0x01, 0x02, 0x03, 0x04
        });
        menuItems[21] = new Menu();
        menuItems[22] = new Menu();
        menuItems[23] = new Menu();
        menuItems[24] = new Menu();
        menuItems[25] = new Menu(new byte[] {
            0x15, 0x2d, 0x2e
        });
        menuItems[26] = new Menu(new byte[] {
            0x17, 0x18, 0x19, -1, 0x1c
        });
        menuItems[27] = new Menu();
        menuItems[28] = new Menu(new byte[] {
            0x06, 0x07
        });
        menuItems[29] = new Menu();
        menuItems[30] = new Menu();
        menuItems[31] = new Menu(new byte[] {
            0x11, 0x1d
        });
        System.gc();
        // Chip grid geometry: the panel leaves 22 px on each side. Example: a 240 px screen gives
        // panelWidth 196; with 20 px cells that is 9 columns, and gridLeft = 120 - 90 = 30 centres
        // them.
        topMargin = 22;
        gridTop = 61;
        panelWidth = screenWidth - 44;
        panelHeight = Menu.bottomY - 50 - 22;
        int columns = panelWidth / ChipStack.cellWidth;
        int rows = panelHeight / ChipStack.cellHeight;
        gridLeft = halfScreenWidth - (columns * ChipStack.cellWidth >> 1);
        // gridBottom is the lower edge of the panel, the base from which menu 12 stacks chips
        // upward.
        gridBottom = gridTop + panelHeight;
        chipStacks = new byte[columns][rows];
        System.gc();
        handOptions = new HandEquity[10];
        handOptions[9] = new HandEquity(new Card[] {
            new Card(0, 10), new Card(3, 7), new Card(1, 4), new Card(2, 1), new Card(0, 0)
        }, 5);
        handOptions[8] = new HandEquity(new Card[] {
            new Card(1, 9), new Card(2, 9), new Card(3, 6), new Card(2, 4), new Card(1, 1)
        }, 5);
        handOptions[7] = new HandEquity(new Card[] {
            new Card(0, 11), new Card(3, 11), new Card(1, 1), new Card(2, 1), new Card(0, 5)
        }, 5);
        handOptions[6] = new HandEquity(new Card[] {
            new Card(1, 4), new Card(2, 4), new Card(3, 4), new Card(2, 12), new Card(1, 8)
        }, 5);
        handOptions[5] = new HandEquity(new Card[] {
            new Card(0, 11), new Card(3, 10), new Card(1, 9), new Card(2, 8), new Card(0, 7)
        }, 5);
        handOptions[4] = new HandEquity(new Card[] {
            new Card(1, 10), new Card(1, 8), new Card(1, 6), new Card(1, 5), new Card(1, 0)
        }, 5);
        handOptions[3] = new HandEquity(new Card[] {
            new Card(1, 9), new Card(2, 9), new Card(3, 9), new Card(2, 5), new Card(1, 5)
        }, 5);
        handOptions[2] = new HandEquity(new Card[] {
            new Card(1, 7), new Card(2, 7), new Card(3, 7), new Card(0, 7), new Card(1, 12)
        }, 5);
        handOptions[1] = new HandEquity(new Card[] {
            new Card(0, 10), new Card(0, 9), new Card(0, 8), new Card(0, 7), new Card(0, 6)
        }, 5);
        handOptions[0] = new HandEquity(new Card[] {
            new Card(1, 12), new Card(1, 11), new Card(1, 10), new Card(1, 9), new Card(1, 8)
        }, 5);
        // Builds the 29-entry alphabet for name entry; the last three entries let names contain
        // space, dot and dash.
        alphabet = new String[29];
        char letter = 'A';
        for (int i = 0; i != 26; i++) {
            alphabet[i] = (new StringBuffer()).append("").append(letter).toString();
            letter++;
        }

        alphabet[26] = " ";
        alphabet[27] = ".";
        alphabet[28] = "-";
        nameIndices = new byte[5];
        firstRun = false;
        // With no saved settings, sound is on, neither mode has a save, speed is 2, and the
        // high-score lists are seeded.
        if (!hasSaveData) {
            System.gc();
            soundEnabled = true;
            normalSaved = false;
            tournamentSaved = false;
            firstRun = true;
            speedLevel = 2;
            savedSelection = 2;
            highScoreNames = new String[3][5];
            highScoreChips = new short[5];
            // Seeded chip scores are in descending order, because recordScore inserts at the first
            // row the new score beats.
            highScoreChips[0] = 5500;
            highScoreChips[1] = 4250;
            highScoreChips[2] = 3700;
            highScoreChips[3] = 2800;
            highScoreChips[4] = 1650;
            highScoreHandNames = new String[5];
            BlackjackTable.gameMode = 0;
            highScoreHands = new HandEquity[5];
            highScoreHands[0] = new HandEquity(new Card[] {
                new Card(0, 8, true), new Card(3, 8, true), new Card(1, 8, true), new Card(2, 1, true), new Card(0, 1, true)
            }, 5);
            highScoreHands[1] = new HandEquity(new Card[] {
                new Card(0, 9, true), new Card(0, 6, true), new Card(0, 5, true), new Card(0, 2, true), new Card(0, 0, true)
            }, 5);
            highScoreHands[2] = new HandEquity(new Card[] {
                new Card(0, 7, true), new Card(3, 6, true), new Card(1, 5, true), new Card(2, 4, true), new Card(0, 3, true)
            }, 5);
            highScoreHands[3] = new HandEquity(new Card[] {
                new Card(1, 10, true), new Card(2, 10, true), new Card(3, 10, true), new Card(2, 4, true), new Card(1, 0, true)
            }, 5);
            highScoreHands[4] = new HandEquity(new Card[] {
                new Card(0, 6, true), new Card(3, 6, true), new Card(1, 6, true), new Card(2, 11, true), new Card(0, 2, true)
            }, 5);
            highScoreCards = new byte[5][4];
            highScoreMoney = new int[5];
            // Lists 0 and 1 get the same five seed names; list 2 starts with "---" placeholders.
            for (int i = 0; i != 3; i++) {
                if (i == 2) {
                    highScoreNames[i][0] = new String("---");
                    highScoreNames[i][1] = new String("---");
                    highScoreNames[i][2] = new String("---");
                    highScoreNames[i][3] = new String("---");
                    highScoreNames[i][4] = new String("---");
                    continue;
                }
                highScoreNames[i][0] = new String("ANNA");
                highScoreNames[i][1] = new String("BERT");
                highScoreNames[i][2] = new String("CORA");
                highScoreNames[i][3] = new String("DREW");
                highScoreNames[i][4] = new String("ELLA");
            }

            // Money scores start at 0 and each row's four card flags at -1, which paint treats as
            // no icon.
            for (int i = 0; i != 5; i++) {
                highScoreMoney[i] = 0;
                highScoreCards[i] = (new byte[] {
                    -1, -1, -1, -1
                });
            }

            tableOptionsUnlocked = false;
            table.wildPlayerOn = false;
            table.betLimitOn = false;
            table.timerEnabled = false;
            savedOption = 0;
        }
    }

    public void quitGame() {
        // Settings are written before the MIDlet exits, so the current high scores and options
        // persist.
        saveSettings();
        midlet.exitGame();
    }

    /**
     * Reads a big-endian int count followed by that many strings in writeUTF format. On a read
     * error the array comes back partly filled, with nulls after the failure, or as null when the
     * count itself could not be read.
     */
    public static String[] readStringArray(String path) {
        System.gc();
        String strings[] = null;
        openResource(path);
        try {
            strings = new String[resourceStream.readInt()];
            for (int i = 0; i != strings.length; i++) {
                strings[i] = resourceStream.readUTF();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        closeResource();
        return strings;
    }

    /**
     * Reads images in the exact order the resource files hold them. Each read consumes one
     * length-prefixed block, so moving any read shifts every later one. Stage 2 leaves /g2 open
     * for stage 3, and any exception is printed and ends the stage.
     */
    public void loadImages(int stage) {
        try {
            if (stage == 0) {
                openResource("/g0");
                // The intro image is painted and held for 100 ms, then released before the larger
                // title and loading images are read from the same file.
                introImage = readImage();
                flushScreen();
                Thread.sleep(100L);
                Thread.yield();
                introImage = null;
                System.gc();
                titleImage = readImage();
                loadingBackground = readImage();
                closeResource();
            } else
            if (stage == 1) {
                largeFont = new BitmapFont("/f0", 1);
                System.gc();
                smallFont = new BitmapFont("/f1", 1);
                System.gc();
                openResource("/g1");
                BlackjackTable.stageImagesA = null;
                BlackjackTable.stageImagesB = null;
                BlackjackTable.bannerImage = null;
                BlackjackTable.tableOverlay = null;
                backgroundCover = readImage();
                // Each group of images is preceded in the file by a one-byte count.
                backgroundImages = new Image[resourceStream.readByte()];
                System.out.println((new StringBuffer()).append("backgrounds ").append(backgroundImages.length).toString());
                for (int i = 0; i != backgroundImages.length; i++)
                    backgroundImages[i] = readImage();

                backgroundOverlay = null;
                backgroundOverlayAlt = null;
                BlackjackTable.stageImagesA = new Image[resourceStream.readByte()];
                for (int i = 0; i != BlackjackTable.stageImagesA.length; i++) {
                    BlackjackTable.stageImagesA[i] = readImage();
                }

                // Card spacing and header band height come from the first stage image's size.
                BlackjackTable.cardSpacing = BlackjackTable.stageImagesA[0].getWidth();
                BlackjackTable.headerBandY = BlackjackTable.stageImagesA[0].getHeight();
                BlackjackTable.stageImagesB = new Image[resourceStream.readByte()];
                for (int i = 0; i != BlackjackTable.stageImagesB.length; i++) {
                    BlackjackTable.stageImagesB[i] = readImage();
                }

                backgroundOverlayAlt = readImage();
                backgroundOverlay = readImage();
                // The same bytes build two images: titleBanner as stored, and titleOverlay as the
                // mirrored copy from decodeImage. Mode 2 keeps the width and height unchanged.
                byte titleData[] = readByteArray();
                titleBanner = Image.createImage(titleData, 0, titleData.length);
                titleOverlay = decodeImage(titleData, 2);
System.gc();
                tableEdge = readImage();
                frameImage = readImage();
                BlackjackTable.cardWidth = frameImage.getWidth();
                BlackjackTable.sliderStartX = 182 - (BlackjackTable.cardWidth >> 1);
                BlackjackTable.cardStepX = 159;
                rankIcons = new Image[4];
                for (int i = 0; i != 4; i++) {
                    rankIcons[i] = readImage();
                }

                statusIcons = new Image[3];
                for (int i = 0; i != 3; i++) {
                    statusIcons[i] = readImage();
                }

                emptyIcon = readImage();
                rankIconHeight = rankIcons[0].getHeight();
                statusIconHeight = statusIcons[0].getHeight();
                // scrollX is the width of the first background, or 0 when there are none.
                if (backgroundImages == null) {
                    BlackjackTable.scrollX = 0;
                } else
                if (backgroundImages.length > 0) {
                    BlackjackTable.scrollX = backgroundImages[0].getWidth();
                } else {
                    BlackjackTable.scrollX = 0;
                }
                BlackjackTable.panelOffset = titleBanner.getWidth();
                BlackjackTable.stepX = tableEdge.getWidth();
                BlackjackTable.slotCount = 168 + tableEdge.getHeight();
                BlackjackTable.bannerImage = readImage();
                BlackjackTable.bannerWidth = BlackjackTable.bannerImage.getWidth();
                BlackjackTable.tableBackground = readImage();
                BlackjackTable.tableOverlay = readImage();
                BlackjackTable.zoomScale = 683 - screenWidth;
                BlackjackTable.scaleFactor = -(BlackjackTable.scrollX - screenWidth);
                BlackjackTable.dealerImage = readImage();
                BlackjackTable.chipMarker = readImage();
                BlackjackTable.decorImage = readImage();
                BlackjackTable.arrowLeft = readImage();
                BlackjackTable.arrowRight = readImage();
                scrollUpImage = readImage();
                scrollDownImage = readImage();
                BlackjackTable.sliderFrames = new Image[resourceStream.readByte()];
                for (int i = 0; i != BlackjackTable.sliderFrames.length; i++) {
                    BlackjackTable.sliderFrames[i] = readImage();
                }

                tabImages = new Image[2][4];
                for (int i = 0; i != 4; i++) {
                    tabImages[0][i] = readImage();
                }

                for (int i = 0; i != 4; i++) {
                    tabImages[1][i] = readImage();
                }

                BlackjackTable.seatMarker = readImage();
                System.gc();
                buttonIcons = new Image[3];
                for (int i = 0; i != buttonIcons.length; i++) {
                    buttonIcons[i] = readImage();
                }

                buttonIconHeight = buttonIcons[0].getHeight();
                buttonIconWidth = buttonIcons[0].getWidth();
                closeResource();
                // Chip cell size comes from the first tab image; initGame sizes the chip grid from
                // it.
                ChipStack.cellWidth = tabImages[0][0].getWidth();
                ChipStack.cellHeight = tabImages[0][0].getHeight();
                BlackjackTable.pendingWin = BlackjackTable.seatMarker.getWidth();
            } else if (stage == 2) {
                // Table graphics come from /pg0 through BlackjackTable.loadGraphics; /g2 is then
                // opened and left open for stage 3.
                openResource("/pg0");
                BlackjackTable.loadGraphics(resourceStream);
                closeResource();
                openResource("/g2");
                feltImage = readImage();
                suitIcons = new Image[4];
                for (int i = 0; i != 4; i++) {
                    suitIcons[i] = readImage();
                }
            } else if (stage == 3) {
                // Keeps reading from /g2: 26 card images, 13 for each of two rows, after which the
                // stream is closed.
                System.gc();
                cardImages = new Image[2][13];
                for (int i = 0; i != 2; i++) {
                    for (int j = 0; j != 13; j++) {
                        cardImages[i][j] = readImage();
                    }
                }
                closeResource();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears keys so the press that caused the change is not seen by the new screen, records the
     * previous screen, and leaves menu mode. Screens 6 and 7 set their minimum durations, screen 5
     * forces gameMode 1 and deals a new hand, and screen 2 stops music.
     */
    public void changeScreen(int newScreen) {
        clearKeys();
        previousScreen = screen;
        screen = newScreen;
        screenStep = 0;
        inMenu = false;
        if (screen != 1) {
            if (screen == 6) {
                setWaitTime(4300);
            } else if (screen == 7) {
                setWaitTime(4000);
            } else if (screen == 5) {
                PokerCanvas.gameMode = 1;
                table.startNewRound(false);
                table.dealHand(true, false);
            } else if (screen == 2) {
                if (soundEnabled) {
                    stopMusic();
                }
            }
        }
    }

    /**
     * Builds the character preview and the paged text for menu 27's entry index. viewMode 0 treats
     * index as the card entry and labels it index+1; otherwise index is a seat, its cardIndex
     * picks the entry, and the label is the seat index. Example: viewMode 0 and index 2 give seat
     * 2, label "3 " and name string 277.
     */
    public void showHandInfo(int index) {
        int seat;
        if (viewMode == 0) {
            seat = index;
        } else {
            seat = table.seats[index].cardIndex;
        }
        previewCharacter = new Player(seat, 1, halfScreenWidth, 0);
        previewCharacter.seated = false;
        previewCharacter.posY = table.sideOffset;
        StringBuffer buffer = new StringBuffer();
        if (viewMode == 0) {
            buffer.append((new StringBuffer()).append(seat + 1).append(" ").toString());
        } else {
            buffer.append((new StringBuffer()).append(index).append(" ").toString());
        }
        buffer.append((new StringBuffer()).append("> ").append(languageStrings[275 + seat]).append("\\N \\N").toString());
        buffer.append((new StringBuffer()).append(languageStrings[182]).append(": ").append(languageStrings[62 + seat]).append("\\N").toString());
        buffer.append((new StringBuffer()).append(languageStrings[183]).append(": ").append(languageStrings[102 + seat]).append("\\N \\N").toString());
        buffer.append(languageStrings[142 + seat]);
        dialog = new PagedText(buffer.toString(), null, panelWidth, panelHeight, largeFont);
    }

    public void goToMenu(int menu) {
        switchMenu(menu, false);
    }

    /**
     * Switches to newMenu and runs its entry setup. It records the previous menu, clears cursors,
     * dialog and header scrolling, then builds per-menu text or state; menu 5 may forward to menu
     * 6 and return early, which skips reset. keepState goes to Menu.reset and, for menu 22, also
     * keeps the current look.
     */
    public void switchMenu(int newMenu, boolean keepState) {
        clearKeys();
        menuChanged = false;
        menuPending = false;
        previousMenuId = menuId;
        if (menuId != -1) {
            previousMenu = menuItems[menuId];
        } else {
            previousMenu = null;
        }
        menuId = newMenu;
        nameCursor = 0;
        // selectedItem survives a switch to menu 11, because screen 5 uses it as its step counter
        // and menu 11 picks its text page from it.
        if (newMenu != 11) {
            selectedItem = 0;
        }
        scrollOffset = 0;
        pendingText = null;
        dialog = null;
        System.gc();
        inMenu = true;
        Menu.scrollStep = 0;
        Menu.scrollRange = 0;
        Menu.scrollReverse = true;
        // Headers wider than 152 px, including 11 px of padding, scroll by the excess and start
        // after 1 s. Example: a 180 px header gives 191 and a scroll range of 39. Menu 20 is
        // skipped because headerStrings is loaded only when a language is chosen there.
        if (menuId != 20) {
            int width = 11 + smallFont.stringWidth(headerStrings[newMenu]);
            if (width > 152) {
                Menu.scrollRange = width - 152;
                setWaitTime(1000);
            }
        }
        if (menuId == 7) {
            viewMode = 7;
        }
        if (menuId == 23) {
            // The header shows the player's name, seat 0 is moved back to its place, and the table
            // enters state 4 for the result view.
            headerStrings[23] = playerName;
            BlackjackTable.seats[0].posX = BlackjackTable.seatX(0);
            BlackjackTable.seats[0].posY = BlackjackTable.seatPosY(0);
            table.changeState(4);
        } else
        if (menuId == 27) {
            previewVisible = true;
            if (viewMode == 0) {
                showHandInfo(0);
            } else {
                showHandInfo(1);
            }
        } else
        if (menuId == 24) {
            // Builds the round summary: round label, bet result, then winnings and time. Example:
            // roundIndex 2 with betStep 3 gives string 47 followed by " 3", then " - " and string
            // 54.
            StringBuffer buffer = new StringBuffer();
            if (roundIndex < 4) {
                buffer.append((new StringBuffer()).append(languageStrings[47]).append(" ").append(roundIndex + 1).toString());
            } else
            if (roundIndex == 4) {
                buffer.append(languageStrings[58]);
            } else
            if (roundIndex == 5) {
                buffer.append(languageStrings[48]);
            }
            buffer.append(" - ");
            if (table.betStep == 1) {
                buffer.append(languageStrings[52]);
            } else
            if (table.betStep == 2) {
                buffer.append(languageStrings[53]);
            } else
            if (table.betStep == 3) {
                buffer.append(languageStrings[54]);
            } else {
                buffer.append((new StringBuffer()).append(languageStrings[55]).append(" ").append(table.betStep).toString());
            }
            buffer.append("\\N \\N");
            if (table.betStep == 1) {
                buffer.append((new StringBuffer()).append(languageStrings[365]).append(" $").append(table.totalBet).toString());
                defaultBackground = false;
            } else {
                buffer.append((new StringBuffer()).append(languageStrings[365]).append(" $0").toString());
            }
            buffer.append((new StringBuffer()).append("\\N").append(table.timeText).toString());
            if (table.betStep == 1) {
                // A won round adds a closing line for that round and 125 sparks, which paint draws
                // over the menu.
                buffer.append((new StringBuffer()).append("\\N \\N").append(languageStrings[371 + roundIndex]).toString());
                table.sparkX = new short[125];
                table.sparkY = new short[125];
                table.sparkColor = new int[125];
                for (int i = 0; i != 125; i++)
                    table.resetSpark(i);

                playSound(5);
            }
            dialog = new PagedText(buffer.toString(), null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 13) {
            // From menu 3 in a tournament, menu 13 opens at the current round's row, roundIndex +
            // 1; row 0 is the separate presetAmounts view.
            if (gameMode == 0 && previousMenuId == 3) {
                selectedItem = roundIndex + 1;
            }
        } else
        if (menuId == 5) {
            // If the current mode has no save, menu 5 is skipped and name entry opens; the
            // variable holds that menu id, 6, not a sound.
            int sound = -1;
            if (gameMode == 0 && !tournamentSaved) {
                sound = 6;
            }
            if (gameMode == 1 && !normalSaved) {
                sound = 6;
            }
            if (sound != -1) {
                goToMenu(sound);
                return;
            }
        } else
        if (menuId == 0) {
            defaultBackground = true;
            viewMode = 0;
            if (previousMenuId == 16) {
                stopMusic();
            }
            // Without saved settings, each seeded hand is evaluated to get its category, its name
            // is taken from strings 189 onward, the placeholder player name is built, and SETTINGS
            // is written.
            if (!hasSaveData) {
                for (int i = 0; i != 5; i++) {
                    highScoreHands[i].evaluate(new Card[0], 0, 47, false);
                    highScoreHandNames[i] = languageStrings[189 + highScoreHands[i].category];
                }

                playerName = (new StringBuffer()).append("-").append(languageStrings[247]).append("-").toString();
                saveSettings();
            }
        } else
        if (menuId == 22) {
            // Builds a one-seat table holding only the player, using the card slot just past the
            // existing entries (cardCount), and writes the current look into that slot.
            headerStrings[22] = playerName;
            if (!keepState) {
                colorIndex = 0;
                rankIndex = 0;
                suitIndex = 2;
                styleA = true;
                lookChosen = true;
            }
            BlackjackTable.seats = new Player[1];
            BlackjackTable.seats[0] = new Player(playerName, 0, 0, BlackjackTable.seatX(0), BlackjackTable.seatPosY(0));
            BlackjackTable.suitTable[BlackjackTable.cardCount] = (byte)colorIndex;
            BlackjackTable.rankTable[BlackjackTable.cardCount] = (byte)rankIndex;
            BlackjackTable.colorTable[BlackjackTable.cardCount] = (byte)suitIndex;
            BlackjackTable.seats[0].setCardSlot(BlackjackTable.cardCount);
            table.changeState(4);
            BlackjackTable.dealerSeatIndex = 1;
            BlackjackTable.activeSeatIndex = 1;
            roundLost = false;
        } else
        if (menuId == 6) {
            if (gameMode == 0) {
                newRound = true;
                roundIndex = 0;
            }
            int length = playerName.length();
            // Maps playerName onto alphabet indexes, padding with spaces to five letters. Example:
            // "AL" gives 0, 11, 26, 26, 26.
            for (int i = 0; i != nameIndices.length; i++) {
                String letter;
                if (i >= length) {
                    letter = new String(" ");
                } else {
                    letter = new String((new StringBuffer()).append("").append(playerName.charAt(i)).toString());
                }
                for (int j = 0; j != alphabet.length; j++) {
                    if (alphabet[j].compareTo(letter) != 0)
                        continue;
                    nameIndices[i] = (byte)j;
                    break;
                }

            }

            selectedItem = savedSelection;
        } else
        if (menuId == 8) {
            selectedItem = 0;
        } else
        if (menuId == 1) {
            // Sets menu 1's two option ids from the current sound and speed settings, so
            // confirming and rebuilding the menu shows the new values.
            if (soundEnabled) {
                menuItems[menuId].options[0] = 6;
            } else {
                menuItems[menuId].options[0] = 7;
            }
            if (speedLevel == 0) {
                menuItems[menuId].options[1] = 18;
            } else
            if (speedLevel == 1) {
                menuItems[menuId].options[1] = 8;
            } else
            if (speedLevel == 2) {
                menuItems[menuId].options[1] = 9;
            }
        } else
        if (menuId == 4) {
            // The version is read from the MIDlet-Version application property.
            String s = (new StringBuffer()).append(languageStrings[44]).append(" ").append(midlet.getAppProperty("MIDlet-Version")).append("\\N \\N").append(languageStrings[49]).toString();
            dialog = new PagedText(s, null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 10) {
            System.gc();
            dialog = new PagedText(languageStrings[206], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 15) {
            dialog = new PagedText(languageStrings[211], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 30) {
            System.gc();
            // Without saved settings, menu 30 shows only the right icon, and updateMenu ignores
            // left soft in that case.
            if (!hasSaveData) {
                menuIconMap[30] = (new byte[] {
                    -1, 0
                });
            } else {
                menuIconMap[30] = (new byte[] {
                    1, -1
                });
            }
            dialog = new PagedText(languageStrings[61], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 29) {
            dialog = new PagedText((new StringBuffer()).append("\\c \\N").append(languageStrings[364]).toString(), null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 11) {
            // Text page for menu 11: steps 0 and 1 use strings 212 and 213, and later steps
            // continue from 30. Example: selectedItem 3 gives 215, which maps to 31.
            int index = 212 + selectedItem;
            if (index > 213) {
                index = 30 + (index - 214);
            }
            dialog = new PagedText(languageStrings[index], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 17) {
            dialog = new PagedText(languageStrings[200], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 21) {
            dialog = new PagedText(languageStrings[205], null, panelWidth, panelHeight, largeFont);
        } else
        if (menuId == 16) {
            // Builds the statistics page for seat 0: win and showdown rates, action shares and the
            // share of hands ending at each stage, optionally headed by one play-style line.
            StringBuffer buffer = new StringBuffer();
            Player ld = BlackjackTable.seats[0];
            int rounds = BlackjackTable.roundCount;
            int handsCount = ld.stayedToEnd;
            int busts = ld.flopsSeen;
            int total = ld.actionCount;
            // Zero counts are raised to 1 only where they are divisors, so an empty history shows
            // 0% instead of dividing by zero; the printed round count stays the real value.
            if (rounds == 0)
                rounds = 1;
            if (handsCount == 0)
                handsCount = 1;
            if (busts == 0)
                busts = 1;
            if (total == 0)
                total = 1;
            // Each action share is rounded down, so together they can sum to less than 100.
            int pctA = ld.folds * 100 / total;
            int pctB = ld.checks * 100 / total;
            int pctC = ld.bets * 100 / total;
            int pctD = ld.calls * 100 / total;
            int pctE = ld.raises * 100 / total;
            int pctF = ld.reRaises * 100 / total;
            int pctG = ld.allIns * 100 / total;
            // give the rounding remainder to the first non-zero share
            int rest = 100 - (pctA + pctB + pctD + pctC + pctE + pctF + pctG);
            // Example: folds 1, checks 1 and bets 1 out of 3 give 33 each; the remaining 1 goes to
            // folds, which becomes 34.
            if (rest > 0) {
                if (pctA != 0) {
                    pctA += rest;
                } else if (pctD != 0) {
                    pctD += rest;
                } else
                if (pctC != 0) {
                    pctC += rest;
                } else
                if (pctE != 0) {
                    pctE += rest;
                } else
                if (pctB != 0) {
                    pctB += rest;
                } else
                if (pctG != 0) {
                    pctG += rest;
                }
            }
            buffer.append((new StringBuffer()).append(languageStrings[43]).append(" : ").append(BlackjackTable.roundCount).toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[210]).append(" ").append(ld.handsWon * 100 / rounds).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[34]).append(" ").append(ld.handsWon * 100 / handsCount).append("%").toString());
            buffer.append("\\N");
            // In a non-zero mode, when this page was opened from menu 7, the current unfinished
            // round is added to the divisor.
            if (BlackjackTable.gameMode != 0 && previousMenuId == 7) {
                buffer.append((new StringBuffer()).append(languageStrings[39]).append(" ").append(ld.flopsSeen * 100 / (BlackjackTable.roundCount + 1)).append("%").toString());
            } else {
                buffer.append((new StringBuffer()).append(languageStrings[39]).append(" ").append(ld.flopsSeen * 100 / rounds).append("%").toString());
            }
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[40]).append(" ").append(ld.showdownWins * 100 / busts).append("%").toString());
            buffer.append("\\N \\N");
            buffer.append(languageStrings[35]);
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[215]).append(" ").append(pctG).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[186]).append(" ").append(pctA).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[185]).append(" ").append(pctB).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[184]).append(" ").append(pctC).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[187]).append(" ").append(pctD).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[188]).append(" ").append(pctE).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[36]).append(" ").append(pctF).append("%").toString());
            buffer.append("\\N \\N");
            // An inactive seat with rounds played counts one extra round for the stage shares.
            if (!ld.active && BlackjackTable.roundCount > 0)
                rounds++;
            int pctH = ld.preFlopEnds * 100 / rounds;
            int pctI = ld.flopEnds * 100 / rounds;
            int pctJ = ld.turnEnds * 100 / rounds;
            int pctK = ld.riverEnds * 100 / rounds;
            int pctL = ld.stayedToEnd * 100 / rounds;
            // pctM takes the rounding remainder, so the five stage shares sum to 100. Example: 33,
            // 33, 0, 0 and 33 give pctM 34.
            int pctM = pctL + (100 - (pctH + pctI + pctJ + pctK + pctL));
            buffer.append(languageStrings[41]);
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[37]).append(" ").append(pctH).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[201]).append(" ").append(pctI).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[202]).append(" ").append(pctJ).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[203]).append(" ").append(pctK).append("%").toString());
            buffer.append("\\N");
            buffer.append((new StringBuffer()).append(languageStrings[38]).append(" ").append(pctM).append("%").toString());
            StringBuffer prefix = new StringBuffer();
            // After more than four rounds, the first matching test picks the play-style line:
            // preFlopEnds above all other stages combined, river endings above the win rate,
            // checks above aggressive actions, or all-ins above 25%.
            if (rounds > 4) {
                int category = -1;
                if (pctH > pctI + pctJ + pctK + pctM) {
                    category = 0;
                } else
                if (pctK > ld.handsWon * 100 / rounds) {
                    category = 1;
                } else
                if (pctB > pctC + pctE + pctG + pctF) {
                    category = 2;
                } else
                if (pctG > 25) {
                    category = 3;
                }
                if (category != -1) {
                    prefix.append((new StringBuffer()).append(languageStrings[56]).append(" ").append(languageStrings[367 + category]).append("\\N \\N").toString());
                }
            }
            dialog = new PagedText((new StringBuffer()).append(prefix.toString()).append(buffer.toString()).toString(), null, panelWidth, panelHeight, largeFont);
            // The soft-key icons match updateMenu's rules for menu 16: right only in state 15 or
            // when not opened from 7 or 31, and left only when opened from those two.
            if (BlackjackTable.screenState == 15) {
                menuIconMap[16] = new byte[] { -1, 0 };
                defaultBackground = false;
            } else if (previousMenuId != 7 && previousMenuId != 31) {
                menuIconMap[16] = new byte[] { -1, 0 };
            } else {
                menuIconMap[16] = new byte[] { 1, -1 };
            }
        } else
        if (menuId == 12 || menuId == 14) {
            // Reached when a game ends. gameMode 1 clears normalSaved and offers the chip total to
            // its list; in other modes only menu 14 clears tournamentSaved. Menu 12 empties the
            // chip grid and plays sound 6, menu 14 plays sound 3. chipLanded and the 3 s wait
            // delay the first chip, and settings are saved so the cleared flag persists.
            if (gameMode == 1) {
                normalSaved = false;
                recordScore(1, null);
            } else
            if (menuId == 14) {
                tournamentSaved = false;
            }
            if (menuId == 12) {
                playSound(6);
                scrollOffset = 666;
                for (int i = 0; i != chipStacks.length; i++) {
                    for (int j = 0; j != chipStacks[i].length; j++) {
                        chipStacks[i][j] = -1;
                    }

                }

            } else {
                playSound(3);
            }
            chipLanded = true;
            setWaitTime(3000);
            saveSettings();
            if (menuId == 14) {
                BlackjackTable.lastActiveSeat = 0;
            }
        }
        // Runs after the per-menu setup. The selection overrides for menus 27 and 23 come after
        // it, so they are the values the menu starts with.
        menuItems[menuId].reset(keepState);
        if (menuId == 27 && viewMode != 0) {
            menuItems[menuId].selected = 1;
        } else
        if (menuId == 23) {
            menuItems[menuId].selected = BlackjackTable.savedSeatFlags[3];
        }
    }

    /**
     * In menu mode, draws the Menu, its soft-key icons and, for menus marked empty, that menu's
     * own content; otherwise draws the current screen.
     */
    public void paint(Graphics graphics) {
        graphics.setFont(font);
        if (inMenu) {
menuItems[menuId].draw(graphics, menuId);
            // Icons come from menuIconMap; anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT,
            // pinning them to the two bottom corners at table.bottomMarginY.
            if (menuIconMap[menuId][0] != -1)
                graphics.drawImage(buttonIcons[menuIconMap[menuId][0]], 2, table.bottomMarginY, 36);
            if (menuIconMap[menuId][1] != -1)
                graphics.drawImage(buttonIcons[menuIconMap[menuId][1]], screenWidth - 2, table.bottomMarginY, 40);
            // Menus that are not marked empty are drawn entirely by Menu.draw; everything below
            // draws only for empty menus.
            if (!menuItems[menuId].empty)
                return;
            int leftEdge = Menu.topY + panelOffset;
            int upVisible = 0;
            int downVisible = 0;
            // Up and down arrows show only where the list or dialog can still move in that
            // direction.
            if (menuId == 8) {
                if (selectedItem > 0) {
                    upVisible = 1;
                }
                if (selectedItem < 9) {
                    downVisible = 1;
                }
            } else
            if (dialog != null && menuId != 27) {
                if (dialog.pageCount > 0) {
                    if (dialog.currentPage < dialog.pageCount) {
                        downVisible = 1;
                    }
                    if (dialog.currentPage > 0) {
                        upVisible = 1;
                    }
                }
            } else
            if (menuId == 19) {
                if (highScoreList == 0) {
                    if (selectedItem > 0) {
                        upVisible = 1;
                    }
                    if (selectedItem < 4) {
                        downVisible = 1;
                    }
                } else
                if (highScoreList == 2) {
                    if (selectedItem > 0) {
                        upVisible = 1;
                    }
                    if (selectedItem < 4) {
                        downVisible = 1;
                    }
                }
            } else
            if (menuId == 13) {
                if (selectedItem > 0) {
                    upVisible = 1;
                }
                if (selectedItem < 6) {
                    downVisible = 1;
                }
            }
            if (upVisible != 0)
                graphics.drawImage(scrollUpImage, BlackjackTable.bannerLeft, 28, 40);
            if (downVisible != 0)
                graphics.drawImage(scrollDownImage, BlackjackTable.bannerLeft, 32, 24);
            int edgeX = Menu.bottomY - leftEdge;
            // Sparks from a won round are clipped to the area below y 50 and force a menu redraw
            // every frame while they run.
            if (menuId == 24) {
                if (table.betStep == 1) {
                    graphics.setClip(0, 50, screenWidth, screenHeight - 50);
                    table.paintSparks(graphics);
                    menuItems[menuId].drawnIndex = -1;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            } else
            if (menuId == 27) {
                // The preview card sits in a clip that leaves the bottom 40 px free for the soft
                // keys.
                if (previewVisible) {
                    graphics.setClip(0, 0, screenWidth, screenHeight - 40);
                    graphics.drawImage(titleBanner, halfScreenWidth, BlackjackTable.sideOffset, 24);
                    graphics.drawImage(titleOverlay, halfScreenWidth, BlackjackTable.sideOffset, 20);
                    BlackjackTable.paintSeat(graphics, -1, 0);
                    int tipY = BlackjackTable.sideOffset + (titleBanner.getHeight() >> 1) - (lineHeight >> 1);
                    largeFont.drawString(graphics, previewCharacter.name, halfScreenWidth, tipY, 3);
                }
                int selected = menuItems[menuId].selected;
                int leftVis = 0;
                int rightVis = 0;
                if (viewMode == 0) {
                    if (selected > 0) {
                        leftVis = 1;
                    }
                    if (selected < table.totalCardCount - 1) {
                        rightVis = 1;
                    }
                } else {
                    if (selected > 1) {
                        leftVis = 1;
                    }
                    if (selected < table.seatCount - 1) {
                        rightVis = 1;
                    }
                }
                int arrowHeight = BlackjackTable.arrowLeft.getHeight();
                int arrowWidth = scrollUpImage.getWidth();
                int gap = 1;
                int spacing = 3;
                // Left/right arrows sit at the top right of the panel. Example: a 240 px screen
                // with 10 px arrows gives rightBtnX 208 and leftBtnX 208 - 16 = 192; the up and
                // down arrows sit just to the left of the right arrow.
                int rightBtnX = screenWidth - (22 + arrowWidth);
                int leftBtnX = rightBtnX - ((spacing << 1) + arrowWidth);
                int btnY = Menu.topY + 11;
                if (leftVis != 0)
                    graphics.drawImage(BlackjackTable.arrowLeft, leftBtnX, btnY, 24);
                if (rightVis != 0)
                    graphics.drawImage(BlackjackTable.arrowRight, rightBtnX, btnY, 20);
                if (dialog.pageCount > 0) {
                    if (dialog.currentPage < dialog.pageCount) {
                        downVisible = 1;
                    }
                    if (dialog.currentPage > 0) {
                        upVisible = 1;
                    }
                }
                // The preview and the text scroll into each other: with the preview shown, down
                // hides it; with it hidden, up shows it again.
                if (previewVisible) {
                    downVisible = 1;
                } else {
                    upVisible = 1;
                }
                int sideX = rightBtnX - spacing;
                if (upVisible != 0)
                    graphics.drawImage(scrollUpImage, sideX, btnY - gap, 40);
                if (downVisible != 0)
                    graphics.drawImage(scrollDownImage, sideX, btnY + ((gap << 1) + arrowHeight), 24);
            } else
            if (menuId == 19) {
// List 0 shows one entry at a time: its rank and name, the hand's category name, then the hand
// itself.
if (highScoreList == 0) {
                    int rowH = lineHeight * 2 / 3;
                    int blockH = (lineHeight << 1) + (rowH << 1) + 38;
                    int rowY = Menu.centerY - (blockH >> 1) + lineHeight - 2;
                    int textX = 49;
                    String s = (new StringBuffer()).append(selectedItem + 1).append(". ").append(highScoreNames[0][selectedItem]).toString();
                    largeFont.drawString(graphics, s, textX, rowY, 36);
                    int handY = rowY + (rowH + lineHeight);
                    largeFont.drawString(graphics, highScoreHandNames[selectedItem], textX, handY, 36);
                    highScoreHands[selectedItem].paint(graphics, textX, handY + rowH, true, true);
                } else
                if (highScoreList == 1) {
                    // List 1 shows all five rows, with names after a label wide enough for "3. "
                    // and amounts right-aligned 20 px from the edge. Example: lineHeight 12 gives
                    // 18 px rows, and a block 84 px tall centred on Menu.centerY.
                    int rowH = lineHeight * 3 / 2;
                    int blockH = rowH * 5 - (lineHeight >> 1);
                    int rowY = Menu.centerY - (blockH >> 1);
                    int labelW = largeFont.stringWidth("3. ");
                    for (int i = 0; i != 5; i++) {
                        largeFont.drawString(graphics, (new StringBuffer()).append(i + 1).append(".").toString(), 20, rowY, 20);
                        largeFont.drawString(graphics, highScoreNames[1][i], 20 + labelW, rowY, 20);
                        largeFont.drawString(graphics, BlackjackTable.formatMoney(highScoreChips[i]), screenWidth - 20, rowY, 24);
                        rowY += rowH;
                    }

                } else
                if (highScoreList == 2) {
                    // List 2 shows one entry: its name, its money, status icons for each of card
                    // flags 0 to 2 that is not -1, then the rank icon from flag 3 when that is
                    // set.
                    int rowH = 0;
                    boolean hasSuitFlag = highScoreCards[selectedItem][3] != -1;
                    if (hasSuitFlag)
                        rowH += rankIconHeight;
                    int filled = 0;
                    for (int i = 0; i != 3; i++) {
                        if (highScoreCards[selectedItem][i] != -1) {
                            filled++;
                        }
                    }

                    if (filled > 0) {
                        int unusedY = rowH + (statusIconHeight + lineHeight);
                    }
                    int valueX = 66;
                    int rowY = 75;
                    int numW = largeFont.stringWidth((new StringBuffer()).append(selectedItem + 1).append(". ").toString());
                    largeFont.drawString(graphics, (new StringBuffer()).append(selectedItem + 1).append(". ").append(highScoreNames[2][selectedItem]).toString(), valueX - numW, rowY, 20);
                    int moneyY = rowY + (lineHeight * 3 >> 1);
                    largeFont.drawString(graphics, BlackjackTable.formatMoney(highScoreMoney[selectedItem]), valueX, moneyY, 20);
                    int cardY = moneyY + (lineHeight << 1);
                    if (filled > 0) {
                        int iconX = valueX;
                        for (int i = 0; i != 3; i++) {
                            if (highScoreCards[selectedItem][i] != -1) {
                                graphics.drawImage(statusIcons[i], iconX, cardY, 20);
                                iconX += statusIconHeight + 2;
                            }
                        }

                        cardY += lineHeight + statusIconHeight;
                    }
                    if (hasSuitFlag) {
                        int lastCard = highScoreCards[selectedItem][3];
                        graphics.drawImage(rankIcons[lastCard], valueX, cardY, 20);
                    }
                }
            } else
            if (menuId == 8) {
                // Label index 189 + (9 - selectedItem) names handOptions[selectedItem]. Example:
                // item 0 uses string 198.
                int rowH = lineHeight * 3 / 4;
                int blockH = lineHeight + rowH + 38;
                int rowY = Menu.centerY - (blockH >> 1) + lineHeight - 2;
                int textX = 49;
                String s = (new StringBuffer()).append("(").append(selectedItem + 1).append(") ").append(languageStrings[189 + (9 - selectedItem)]).toString();
                largeFont.drawString(graphics, s, textX, rowY, 36);
                handOptions[selectedItem].paint(graphics, textX, rowY + rowH, true, true);
            } else
            if (menuId == 23) {
                // Draws the panel edge strip leftward from x 30 in steps of panelOffset, then the
                // player's seat, clipped above statusY.
                graphics.setClip(0, 0, screenWidth, BlackjackTable.statusY);
                int barX = 30;
                graphics.drawImage(titleOverlay, barX, BlackjackTable.seatSideX, 20);
                for (; barX > 0; barX -= BlackjackTable.panelOffset) {
                    graphics.drawImage(tableEdge, barX, BlackjackTable.seatSideX, 24);
                }
                BlackjackTable.paintSeat(graphics, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int blockH = 24 + lineHeight * 4 + (lineHeight >> 1);
                int iconsH = 0;
                boolean hasMax = BlackjackTable.savedSeatFlags[3] != -1;
                if (hasMax)
                    iconsH += rankIconHeight;
                int rowsH = iconsH + (statusIconHeight + lineHeight);
                int labelX = screenWidth * 3 >> 2;
                int startY = Menu.centerY - (blockH + rowsH >> 1);
                largeFont.drawString(graphics, languageStrings[273], labelX, startY, 17);
                int valueY = startY + (lineHeight * 3 >> 1);
                largeFont.drawString(graphics, BlackjackTable.formatMoney(BlackjackTable.totalWinnings), labelX, valueY, 17);
                int labelY = valueY + (lineHeight * 5 >> 1);
                largeFont.drawString(graphics, languageStrings[274], labelX, labelY, 17);
                int iconY = labelY + (lineHeight << 1);
                // Centres three status icons of statusIconHeight with two 2 px gaps on labelX,
                // drawing emptyIcon for flags that are -1.
                int iconX = labelX - (3 * statusIconHeight + 4 >> 1);
                for (int i = 0; i != 3; i++) {
                    if (BlackjackTable.savedSeatFlags[i] != -1) {
                        graphics.drawImage(statusIcons[i], iconX, iconY, 20);
                    } else {
                        graphics.drawImage(emptyIcon, iconX, iconY, 20);
                    }
                    iconX += statusIconHeight + 2;
                }

                int markY = iconY + (lineHeight + statusIconHeight);
                if (hasMax) {
                    byte maxIndex = BlackjackTable.savedSeatFlags[3];
                    int selected = menuItems[menuId].selected;
                    if (selected > 0)
                        graphics.drawImage(BlackjackTable.arrowLeft, labelX - ((rankIconHeight >> 1) + 2), markY + (rankIconHeight >> 1), 10);
                    if (selected < maxIndex)
                        graphics.drawImage(BlackjackTable.arrowRight, labelX + (rankIconHeight >> 1) + 2, markY + (rankIconHeight >> 1), 6);
                    graphics.drawImage(rankIcons[selected], labelX, markY, 17);
                }
            } else
            if (menuId == 22) {
                graphics.setClip(0, 0, screenWidth, BlackjackTable.statusY);
                int barX = 30;
                graphics.drawImage(titleOverlay, barX, BlackjackTable.seatSideX, 20);
                for (; barX > 0; barX -= BlackjackTable.panelOffset) {
                    graphics.drawImage(tableEdge, barX, BlackjackTable.seatSideX, 24);
                }
                BlackjackTable.paintSeat(graphics, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int blockH = 24 + lineHeight * 4;
                int labelX = screenWidth * 3 >> 2;
                int rowY = Menu.centerY - (blockH >> 1);
                int arrowGap = largeFont.stringWidth("W");
                for (int i = 0; i != 4; i++) {
                    String s;
                    if (i == 0) {
                        if (styleA) {
                            s = languageStrings[252];
                        } else {
                            s = languageStrings[253];
                        }
                    } else
                    if (i == 1) {
                        // Style B values start at 12, so 12 is subtracted and both styles show
                        // numbers from 1.
                        int value = rankIndex + 1;
                        if (!styleA) {
                            value -= 12;
                        }
                        s = (new StringBuffer()).append(languageStrings[254]).append(" ").append(value).toString();
                    } else
                    if (i == 2) {
                        int value = colorIndex + 1;
                        if (!styleA) {
                            value -= 12;
                        }
                        s = (new StringBuffer()).append(languageStrings[255]).append(" ").append(value).toString();
                    } else
                    if (suitIndex == -1) {
                        s = languageStrings[256];
                    } else {
                        int idx = 257 + suitIndex;
                        if (!styleA) {
                            idx -= 3;
                        }
                        s = languageStrings[idx];
                    }
                    largeFont.drawString(graphics, s, labelX, rowY, 17);
                    if (i == menuItems[menuId].selected) {
                        int half = largeFont.stringWidth(s) >> 1;
                        graphics.drawImage(BlackjackTable.arrowLeft, labelX - (half + arrowGap), rowY + (lineHeight >> 1), 10);
                        graphics.drawImage(BlackjackTable.arrowRight, labelX + (half + arrowGap), rowY + (lineHeight >> 1), 6);
                    }
                    rowY += lineHeight + 8;
                }
            } else
            if (menuId == 6) {
                // Lays out the five letters about one character width apart, starting two widths
                // and 8 px left of centre, with up and down arrows above and below the letter at
                // the cursor.
                int centerX = halfScreenWidth;
                int rowY = Menu.centerY - (lineHeight >> 1);
                BitmapFont font = largeFont;
                int charW = largeFont.stringWidth("W");
                int startX = centerX - (charW << 1);
                startX -= 8;
                int x = startX + charW - ((charW << 1) + 0 >> 1);
                int y = rowY;
                for (int i = 0; i != nameIndices.length; i++) {
                    String s = alphabet[nameIndices[i]];
                    font.drawString(graphics, s, x, y, 24);
                    if (nameCursor == i) {
                        graphics.drawImage(scrollUpImage, x - 3, y - 4, 33);
                        graphics.drawImage(scrollDownImage, x - 3, y + lineHeight + 4, 17);
                    }
                    x += 4 + charW;
                }

            } else
            if (menuId == 12 || menuId == 14) {
                // End-of-game panel: player name, rounds played, win rate and play time, centred
                // as one block.
                int pad = 5;
                int centerX = halfScreenWidth;
                int rowY = Menu.centerY - (lineHeight * 4 + pad + pad * 3 >> 1);
                BitmapFont font = largeFont;
                Player seats[] = BlackjackTable.seats;
                font.drawString(graphics, seats[BlackjackTable.activeSeatIndex].name, centerX, rowY, 17);
                int roundY = rowY + (lineHeight + (pad << 1));
                largeFont.drawString(graphics, (new StringBuffer()).append(languageStrings[43]).append(" : ").append(BlackjackTable.roundCount).toString(), centerX, roundY, 17);
                int handsY = roundY + (lineHeight + pad);
                BitmapFont font2 = largeFont;
                StringBuffer buffer = (new StringBuffer()).append(languageStrings[210]).append(" ");
                Player seats1[] = BlackjackTable.seats;
                font2.drawString(graphics, buffer.append(seats1[BlackjackTable.activeSeatIndex].handsWon * 100 / BlackjackTable.roundCount).append("%").toString(), centerX, handsY, 17);
                int hintY = handsY + (lineHeight + pad);
                largeFont.drawString(graphics, table.timeText, centerX, hintY, 17);
            } else
            if (menuId == 13) {
                // Row 0 lists presetAmounts beside the second tab row's images; rows 1 to 6 list
                // presetGrid[selectedItem - 1] beside the first row's images.
                int col;
                if (selectedItem == 0) {
                    col = 1;
                } else {
                    col = 0;
                }
                int labelX = 82;
                int rowY = Menu.centerY - ((PagedText.lineGap << 1) + (lineHeight << 1) + (lineHeight >> 2));
                String s;
                if (selectedItem == 0) {
                    s = languageStrings[45];
                } else {
                    s = (new StringBuffer()).append(languageStrings[46]).append(" ").append(selectedItem).toString();
                }
                largeFont.drawString(graphics, s, labelX, rowY, 6);
                int listY = rowY + lineHeight;
                int iconY = listY + (lineHeight >> 1);
                for (int i = 0; i != tabImages[col].length; i++) {
                    graphics.drawImage(tabImages[col][i], labelX, iconY, 6);
                    iconY += lineHeight + PagedText.lineGap;
                }

                int rowY2 = listY;
                int valueX = labelX + (ChipStack.cellWidth + 49);
                for (int i = 0; i != ChipStack.presetAmounts.length; i++) {
                    if (col == 1) {
                        largeFont.drawString(graphics, (new StringBuffer()).append("$").append(ChipStack.presetAmounts[i]).toString(), valueX, rowY2, 20);
                    } else {
                        largeFont.drawString(graphics, (new StringBuffer()).append("$").append(ChipStack.presetGrid[selectedItem - 1][i]).toString(), valueX, rowY2, 20);
                    }
                    rowY2 += lineHeight + PagedText.lineGap;
                }

            }
        } else {
            if (screen == 1) {
                if (introImage != null) {
                    // Screen 1 fills the background with white and centres the intro image (anchor
                    // 3 is HCENTER|VCENTER) for as long as the image is held.
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    graphics.drawImage(introImage, halfScreenWidth, halfScreenHeight, 3);
                }
            } else
            if (screen == 6) {
                if (titleImage != null) {
                    graphics.setColor(995688);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Anchor 33 is BOTTOM|HCENTER, so the title image sits on the bottom edge of
                    // the screen.
                    graphics.drawImage(titleImage, halfScreenWidth, screenHeight, 33);
                }
            } else
            if (screen == 7) {
                if (loadingBackground != null) {
                    graphics.drawImage(loadingBackground, 0, 0, 20);
                }
                // Progress bar along the bottom. Example on 240 × 320: margin 8, bar 224 wide and
                // 4 tall at y 309; loadProgress 2 fills 112 px.
                int margin = screenWidth / 28;
                int barWidth = screenWidth - (margin << 1);
                int barHalf = margin >> 1;
                int barY = screenHeight - (barHalf + margin - 1);
                int filledWidth = barWidth * loadProgress / 4;
                graphics.setColor(16777215);
                graphics.fillRect(margin, barY, filledWidth, barHalf);
            }
            if (screen == 2 || screen == 5) {
                table.paint(graphics);
            }
        }
    }

    /**
     * Paints synchronously: repaint queues the frame and serviceRepaints waits for paint to
     * finish. After showNotify, the first call also forces a full menu redraw.
     */
    public void flushScreen() {
        if (repaintRequested) {
            repaintRequested = false;
            if (inMenu) {
                menuItems[menuId].drawnIndex = -1;
            }
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Starts the game loop on a new thread; stopThread ends it by clearing running.
     */
    public void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public void stopThread() {
        running = false;
    }

    /**
     * Game loop. Each pass paints, runs one update, clears keys, and calls table.advanceBlink
     * every 125 ms. It then sleeps until 60 ms have passed since the pass started and handles a
     * pending storage error. Exceptions from a pass are printed, and the loop carries on.
     */
    public void run() {
        frameTime = 60;
        updateInterval = 125;
        startTime = System.currentTimeMillis() + 5000L;
        storeFull = false;
        pendingError = false;
        long nextTick = 0L;
        for (running = true; running;) {
            long currentTimeMillis = System.currentTimeMillis();
            try {
                flushScreen();
                Thread.yield();
                if (inMenu) {
                    updateMenu(menuId);
                    // Keys are cleared after each update so each press acts once. Up and down
                    // survive in menu 6, so a held key keeps stepping letters until keyReleased.
                    if (menuId != 6 || (!downPressed && !upPressed))
                        clearKeys();
                } else {
                    updateGameState(screen);
                    // Table state 10 also keeps held up and down set across frames.
                    if (table.screenState != 10 || (!upPressed && !downPressed))
                        clearKeys();
                }
                // nextTick starts at 0, so the first pass sets it to now + 125; if the loop falls
                // more than a period behind, it restarts from now instead of firing several ticks
                // in a row.
                if (currentTimeMillis > nextTick) {
                    if (table != null)
                        table.advanceBlink();
                    nextTick += updateInterval;
                    if (nextTick < currentTimeMillis)
                        nextTick = currentTimeMillis + updateInterval;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Example: a 20 ms pass sleeps 40 ms, and a 57 ms pass has 3 ms left and sleeps 1 ms.
            // A pass that took 60 ms or more does not sleep.
            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            long sleepTime = frameTime - elapsed;
            try {
                if (sleepTime > 5L)
                    Thread.sleep(sleepTime);
                else if (sleepTime > 0L)
                    Thread.sleep(1L);
            }
            catch (InterruptedException ex) {}
            // Checked after the sleep, so the storage error menu opens at the start of the next
            // frame, whichever menu or screen set the flag.
            if (pendingError) {
                pendingError = false;
                goToMenu(15);
            }
        }
    }

    /**
     * Inserts a new score into one of the three lists at the first row it beats, shifting lower
     * rows down and dropping the fifth. type 0 ranks a hand, type 1 table.bestPayout, and type 2
     * totalWinnings with the four seat flags. Example: money [900, 500, 300, 100, 0] and 400 go to
     * row 2. Returns true only on insert, and callers save settings only then.
     */
    public boolean recordScore(int type, HandEquity hand) {
        for (int slot = 0; slot < 5; slot++)
            if (type == 0) {
                // A hand goes in when compareTo returns 1 against the row's hand. Its cards are
                // copied into new Card objects and evaluated again before being stored.
                if (hand.compareTo(highScoreHands[slot]) == 1) {
                    for (int shift = 4; shift > slot; shift--) {
                        highScoreHands[shift] = highScoreHands[shift - 1];
                        highScoreNames[type][shift] = highScoreNames[type][shift - 1];
                        highScoreHandNames[shift] = highScoreHandNames[shift - 1];
                    }

                    Card copied[] = new Card[5];
                    for (int shift = 0; shift != copied.length; shift++) {
                        copied[shift] = new Card(hand.suits[shift], hand.ranks[shift], true);
                    }

                    HandEquity entry = new HandEquity(copied, 5);
                    entry.evaluate(new Card[0], 0, 40, true);
                    highScoreHands[slot] = entry;
                    highScoreNames[type][slot] = BlackjackTable.seats[0].name;
                    highScoreHandNames[slot] = languageStrings[189 + hand.category];
                    return true;
                }
            } else
            if (type == 1) {
                if (BlackjackTable.bestPayout > highScoreChips[slot]) {
                    for (int shift = 4; shift > slot; shift--) {
                        highScoreNames[type][shift] = highScoreNames[type][shift - 1];
                        highScoreChips[shift] = highScoreChips[shift - 1];
                    }

                    highScoreNames[type][slot] = playerName;
                    // The chip list is stored as shorts, so only payouts up to 32767 keep their
                    // value through this cast.
                    highScoreChips[slot] = (short)BlackjackTable.bestPayout;
                    return true;
                }
            } else if (type == 2) {
                if (BlackjackTable.totalWinnings > highScoreMoney[slot]) {
                    for (int shift = 4; shift > slot; shift--) {
                        highScoreNames[type][shift] = highScoreNames[type][shift - 1];
                        highScoreMoney[shift] = highScoreMoney[shift - 1];
                        for (int col = 0; col < 4; col++)
                            highScoreCards[shift][col] = highScoreCards[shift - 1][col];

                    }

                    highScoreNames[type][slot] = playerName;
                    highScoreMoney[slot] = BlackjackTable.totalWinnings;
                    for (int shift = 0; shift < 4; shift++) {
                        highScoreCards[slot][shift] = BlackjackTable.savedSeatFlags[shift];
                    }

                    return true;
                }
            }
        return false;
    }

    public static int randomInt(int bound)
    {
        // The remainder lies strictly between -bound and bound, so its absolute value is in
        // 0..bound-1. Example: remainder -3 with bound 9 gives 3.
        return Math.abs(random.nextInt() % bound);
    }

    public static final void sleepMillis(int millis)
    {
        // Zero or negative durations return at once, which fast-forward relies on by passing -1.
        try
        {
            if(millis > 0)
                Thread.sleep(millis);
        }
        catch(Exception e) { }
    }

    public static final void setWaitTime(int millis)
    {
        // Replaces the single shared deadline; a negative value makes isWaitOver true at once.
        waitUntil = System.currentTimeMillis() + millis;
    }

    public static final boolean isWaitOver()
    {
        // Strictly after the deadline, so a wait of 0 ends on the next millisecond.
        return waitUntil < System.currentTimeMillis();
    }


    /**
     * Returns the record at position index (record ids start at 1, hence index + 1), or null when
     * the store does not exist, is too short, or fails to read.
     */
    public byte[] readRecord(String name, int index)
    {
        byte data[] = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, false);
            if(store.getNumRecords() > index)
            {
                data = store.getRecord(index + 1);
            }
        }
        catch(Exception ex) { }
        if(store != null)
            try
            {
                store.closeRecordStore();
            }
            catch(Exception ex) { }
        System.gc();
        return data;
    }

    public static void saveGame()
    {
        // Serialises the table state and stores it under the current mode's record. The mode's
        // saved flag is set only when the write succeeds.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BlackjackTable.save(new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        if(gameMode == 1) {
            if(writeRecord("GAME_NORMAL", 0, data)) {
                normalSaved = true;
            }
        }
        else {
            if(writeRecord("GAME_TOURNAMENT", 0, data)) {
                tournamentSaved = true;
            }
        }
    }

    /**
     * Reads the current mode's saved table state and marks the table as set up. switchMenu(5)
     * sends play to name entry when the mode has no save, so this is reached from menu 5 only
     * after a save exists.
     */
    public void loadGame()
    {
        byte[] data;
        if(gameMode == 1) {
            data = readRecord("GAME_NORMAL", 0);
        }
        else {
            data = readRecord("GAME_TOURNAMENT", 0);
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        table.load(in);
        table.gameSetUp = true;
    }

    public void saveSettings()
    {
        // Field order here must match loadSettings exactly. Each of the five rows holds three
        // names (one per list), the chip short, the hand, its name, the money int and four card
        // flags.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeBoolean(soundEnabled);
            out.writeUTF(playerName);
            out.writeBoolean(normalSaved);
            out.writeBoolean(tournamentSaved);
            out.writeByte(speedLevel);
            out.writeShort(savedSelection);
            out.writeBoolean(tableOptionsUnlocked);
            out.writeBoolean(BlackjackTable.wildPlayerOn);
            out.writeBoolean(BlackjackTable.betLimitOn);
            out.writeBoolean(BlackjackTable.timerEnabled);
            out.writeByte(savedOption);
            for(int i = 0; i != 5; i++)
            {
                for(int j = 0; j != 3; j++)
                {
                    out.writeUTF(highScoreNames[j][i]);
                }

                out.writeShort(highScoreChips[i]);
                highScoreHands[i].writeTo(out);
                out.writeUTF(highScoreHandNames[i]);
                out.writeInt(highScoreMoney[i]);
                for(int j = 0; j != 4; j++)
                {
                    out.writeByte(highScoreCards[i][j]);
                }

            }

        }
        catch(Exception ex) { }
        writeRecord("SETTINGS", 0, bytes.toByteArray());
    }

    public boolean loadSettings()
    {
        // Returns false when there is no SETTINGS record or any read fails; fields read before a
        // failure keep their new values.
        byte[] data = readRecord("SETTINGS", 0);
        if(data == null)
            return false;
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        try
        {
            soundEnabled = in.readBoolean();
            playerName = in.readUTF();
            normalSaved = in.readBoolean();
            tournamentSaved = in.readBoolean();
            speedLevel = in.readByte();
            savedSelection = in.readShort();
            tableOptionsUnlocked = in.readBoolean();
            BlackjackTable.wildPlayerOn = in.readBoolean();
            BlackjackTable.betLimitOn = in.readBoolean();
            BlackjackTable.timerEnabled = in.readBoolean();
            savedOption = in.readByte();
            highScoreNames = new String[3][5];
            highScoreHands = new HandEquity[5];
            highScoreHandNames = new String[5];
            highScoreChips = new short[5];
            highScoreMoney = new int[5];
            highScoreCards = new byte[5][4];
            for(int i = 0; i != 5; i++)
            {
                for(int j = 0; j != 3; j++)
                {
                    highScoreNames[j][i] = in.readUTF();
                }

                highScoreChips[i] = in.readShort();
                highScoreHands[i] = new HandEquity();
                highScoreHands[i].readFrom(in);
                highScoreHandNames[i] = in.readUTF();
                highScoreMoney[i] = in.readInt();
                for(int j = 0; j != 4; j++)
                {
                    highScoreCards[i][j] = in.readByte();
                }

            }

            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the named store with one holding only data. The store is deleted and created again,
     * so the data is always record 1, whatever index is passed. Free space must be at least twice
     * the data length. Example: a 400-byte payload needs 800 bytes available, or storeFull and
     * pendingError are set and nothing is written.
     */
    public static boolean writeRecord(String name, int index, byte[] data)
    {
        if(storeFull)
            return false;
        boolean written = false;
RecordStore store = null;
        try
        {
            try
            {
                RecordStore.deleteRecordStore(name);
            }
            catch(Exception ex) { }
            store = RecordStore.openRecordStore(name, true);
            if(store.getSizeAvailable() < data.length * 2)
            {
                storeFull = true;
                pendingError = true;
                store.closeRecordStore();
                return written;
            }
            if(store.getSizeAvailable() >= data.length)
            {
                store.addRecord(data, 0, data.length);
                written = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            storeFull = true;
            pendingError = true;
        }
        if(store != null)
            try
            {
                store.closeRecordStore();
            }
            catch(Exception ex) { }
        System.gc();
        return written;
    }

    /**
     * Requests a full redraw on the next flush and resumes the track hideNotify noted, once.
     */
    public void showNotify() {
        repaintRequested = true;
        if (SoundManager.enabled && resumeOnShow) {
            playSound(SoundManager.currentTrack);
            resumeOnShow = false;
        }
    }

    /**
     * Notes whether track 7, 5, 6 or 3 was in state 400 so showNotify can resume it, then stops
     * music. If play on screen 2 was interrupted outside states 14 and 15, menu 7 is opened and
     * painted at once.
     */
    public void hideNotify() {
        if (soundEnabled) {
            if (SoundManager.enabled) {
                int track = SoundManager.currentTrack;
                if ((track == 7 || track == 5 || track == 6 || track == 3)
                        && SoundManager.tracks[track].getState() == 400) {
                    resumeOnShow = true;
                }
            }
            stopMusic();
        }
        if (!inMenu && screen == 2 && table.screenState != 14 && table.screenState != 15) {
            goToMenu(7);
            Menu.scrollPos = 0;
            flushScreen();
        }
    }

    /**
     * Walks the chunks of PNG bytes from offset (callers pass 8, just past the signature). Each
     * chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC, so the next
     * chunk is 12 + length bytes on. Returns the matching chunk's start, or -1 when the end is
     * passed.
     */
    public static final int findChunkOffset(byte[] data, int chunkType, int offset)
    {
boolean found = false;
        do
        {
            int chunkLength = ((data[offset] & 255) << 24) + ((data[offset + 1] & 255) << 16) + ((data[offset + 2] & 255) << 8) + (data[offset + 3] & 255);
            if(((data[offset + 4] & 255) << 24) + ((data[offset + 5] & 255) << 16) + ((data[offset + 6] & 255) << 8) + (data[offset + 7] & 255) == chunkType)
                found = true;
            else
                offset += 8 + chunkLength + 4;
        } while(!found && offset < data.length);
        if(offset < data.length)
            return offset;
        return -1;
    }

    /**
     * Same walk as findChunkOffset, but returns the matching chunk's data length, or -1 when no
     * chunk matches.
     */
    public static final int findChunkSize(byte[] data, int chunkType, int offset)
    {
boolean found = false;
        int chunkLength;
        do
        {
            chunkLength = ((data[offset] & 255) << 24) + ((data[offset + 1] & 255) << 16) + ((data[offset + 2] & 255) << 8) + (data[offset + 3] & 255);
            if(((data[offset + 4] & 255) << 24) + ((data[offset + 5] & 255) << 16) + ((data[offset + 6] & 255) << 8) + (data[offset + 7] & 255) == chunkType)
                found = true;
            else
                offset += 8 + chunkLength + 4;
        } while(!found && offset < data.length);
        if(offset < data.length)
            return chunkLength;
        return -1;
    }

    // CRC-32 lookup table used for PNG chunk checksums
    public static final void initCrcTable()
    {
        // Standard reflected CRC-32 table, one entry per byte value, built with polynomial
        // 0xedb88320.
        for(int index = 256; --index >= 0;)
        {
            long crc = index;
            for(int bit = 0; bit < 8; bit++)
                if((crc & 1L) != 0L)
                    crc = 0xedb88320L ^ crc >> 1;
                else
                    crc >>= 1;

            crcTable[index] = (int)crc;
        }

        crcReady = true;
    }

    /**
     * Computes CRC-32 over length bytes from offset and writes it big-endian into the four bytes
     * right after them, the position a PNG chunk's CRC takes when offset is the chunk type.
     */
    public static final void writeCrc32(byte data[], int offset, int length)
    {
        long crc = 0xffffffffL;
        if(!crcReady)
            initCrcTable();
        for(int k = 0; k < length; k++)
            crc = (long)crcTable[(int)((crc ^ (long)(data[offset + k] & 255)) & 255L)] & 0xffffffffL ^ crc >> 8;

        long result = crc ^ 0xffffffffL;
        int end = offset + length;
        data[end] = (byte)(result >> 24);
        data[end + 1] = (byte)(result >> 16);
        data[end + 2] = (byte)(result >> 8);
        data[end + 3] = (byte)result;
    }

    /**
     * Adler-32 over length bytes (both sums modulo 65521), written big-endian right after the
     * data, as a zlib stream ends.
     */
    public static final void writeAdler32(byte data[], int offset, int length)
    {
        int s1 = 1;
        int s2 = 0;
        for(int k = 0; k < length; k++)
        {
            s1 = (s1 + (data[offset + k] & 255)) % 65521;
            s2 = (s2 + s1) % 65521;
        }

        int adler = (s2 << 16) + s1;
        int end = offset + length;
        data[end] = (byte)(adler >> 24);
        data[end + 1] = (byte)(adler >> 16);
        data[end + 2] = (byte)(adler >> 8);
        data[end + 3] = (byte)adler;
    }

    /**
     * Resets every key flag and sets digitKey to -1; called at each screen and menu change as well
     * as by the run loop.
     */
    public static void clearKeys()
    {
        starPressed = false;
        poundPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        fireKeyPressed = false;
        leftSoftPressed = false;
        rightSoftPressed = false;
        digitKey = -1;
    }

    // Builds a horizontally mirrored copy of a PNG whose IDAT holds one stored (uncompressed) deflate block;
    // modes 5 and 6 also swap width and height in the IHDR.
    public static final Image decodeImage(byte data[], int mode)
    {
        // Locates the header chunk by type and keeps its start and data length for the optional
        // size swap.
        int pos = findChunkOffset(data, 1229472850, 8);
        int headerPos = pos;
        int chunkSize = findChunkSize(data, 1229472850, 8);
        pos += 8;
        int width = ((data[pos] & 255) << 24) + ((data[pos + 1] & 255) << 16) + ((data[pos + 2] & 255) << 8) + (data[pos + 3] & 255);
        int height = ((data[pos + 4] & 255) << 24) + ((data[pos + 5] & 255) << 16) + ((data[pos + 6] & 255) << 8) + (data[pos + 7] & 255);
        // Bytes per pixel from the PNG colour type: palette images use 1, otherwise 1 plus 2 for
        // colour plus 1 for alpha. Example: type 6 gives 4.
        int colorType = data[pos + 9];
        int channels = 1;
        if((colorType & 1) == 0)
        {
            if((colorType & 2) != 0)
                channels += 2;
            if((colorType & 4) != 0)
                channels++;
        }
        // Swapping sizes changes the pixel-data length by width - height bytes, so the output
        // array grows or shrinks by that much.
        int extra = 0;
        if(mode == 5 || mode == 6)
            extra = width - height;
        byte[] out = new byte[data.length + extra];
        int idatOffset = findChunkOffset(data, 1229209940, 8);
        // Everything before the pixel-data chunk is copied unchanged.
        System.arraycopy(data, 0, out, 0, idatOffset);
        // With swapped sizes, height is written where width was and width where height was, and
        // the header chunk's CRC is recomputed.
        if(extra != 0)
        {
            int p = headerPos;
            p += 8;
            out[p] = (byte)(height >> 24);
            out[p + 1] = (byte)(height >> 16);
            out[p + 2] = (byte)(height >> 8);
            out[p + 3] = (byte)height;
            out[p + 4] = (byte)(width >> 24);
            out[p + 5] = (byte)(width >> 16);
            out[p + 6] = (byte)(width >> 8);
            out[p + 7] = (byte)width;
            p -= 4;
            writeCrc32(out, p, chunkSize + 4);
        }
        // Rewrites the pixel-data chunk header with the adjusted length and its four-letter type.
        int q = idatOffset;
        int dataLen = findChunkSize(data, 1229209940, 8) + extra;
        out[q] = (byte)(dataLen >> 24);
        out[q + 1] = (byte)(dataLen >> 16);
        out[q + 2] = (byte)(dataLen >> 8);
        out[q + 3] = (byte)dataLen;
        q += 4;
        out[q] = 73;
        out[q + 1] = 68;
        out[q + 2] = 65;
        out[q + 3] = 84;
        q += 4;
        // The payload length excludes the 2-byte stream header, the 5-byte stored-block header and
        // the 4-byte Adler-32 trailer.
        dataLen -= 7;
        dataLen -= 4;
        // Writes the stream header and a single final stored block, whose length field is followed
        // by its ones' complement, 65535 - length.
        out[q] = 120;
        out[q + 1] = -38;
        out[q + 2] = 1;
        out[q + 3] = (byte)dataLen;
        out[q + 4] = (byte)(dataLen >> 8);
        out[q + 5] = (byte)(65535 - dataLen);
        out[q + 6] = (byte)((65535 - dataLen) >> 8);
        q += 7;
        // Skips the first row's filter byte, which stays 0 from array creation.
        q++;
        // Each row is a filter byte followed by width × channels bytes. src starts on the last
        // pixel of the first source row and walks backward, mirroring the row left to right.
        int rowBytes = channels * width + 1;
        int src = (q + rowBytes - 1) - channels;
        int step = -channels;
        int rowStep = rowBytes * 2 - 1;
        for(int rows = height; --rows >= 0;)
        {
            for(int cols = width; --cols >= 0;)
            {
                System.arraycopy(data, src, out, q, channels);
                q += channels;
                src += step;
            }

            // Each mirrored row is followed by a 0 filter byte for the next row. After the last
            // row, that byte falls where the Adler-32 trailer is then written.
            out[q] = 0;
            // src stands one pixel before its row's start, so adding 2 × rowBytes - 1 lands on the
            // last pixel of the next row.
            src += rowStep;
            q++;
        }

        // The checksums come last: Adler-32 over the raw payload, then the chunk CRC over the
        // type, headers, payload and trailer.
        int r = idatOffset;
        r += 4;
        r += 4;
        r += 7;
        writeAdler32(out, r, dataLen);
        r -= 7;
        r -= 4;
        writeCrc32(out, r, 11 + dataLen + 4);
        // Copies every chunk after the pixel-data chunk unchanged, from just past its CRC in the
        // source to just past the new CRC in the output.
        System.arraycopy(data, idatOffset + 4 + 4 + 7 + rowBytes * height + 4 + 4, out, r + (15 + dataLen + 4), data.length - (idatOffset + 4 + 4 + 7 + rowBytes * height + 4 + 4));
        return Image.createImage(out, 0, out.length);
    }

    public static final void openResource(String path)
    {
        System.gc();
        // Looks the path up as an absolute resource through String's class and wraps it for
        // big-endian reads.
        resourceStream = new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    public static final void closeResource()
    {
        // Close errors are printed and ignored, and the shared stream is always set to null.
        try
        {
            resourceStream.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        resourceStream = null;
        System.gc();
    }

    public static final byte[] readByteArray()
        throws IOException
    {
        // Length-prefixed block: a big-endian int count, then exactly that many bytes.
        byte[] data = new byte[resourceStream.readInt()];
        resourceStream.readFully(data);
        return data;
    }

    public static final Image readImage()
        throws IOException
    {
        // Reads one length-prefixed block and decodes it as an image, the unit that every
        // loadImages stage reads in sequence.
        int length = resourceStream.readInt();
        byte[] data = new byte[length];
        resourceStream.readFully(data);
        return Image.createImage(data, 0, length);
    }

}

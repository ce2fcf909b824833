/*
 * Lays out and paints a vertical list of language-string options, centered in a band below a
 * header, with an arrow on the selected row. The static fields hold shared layout, set by init,
 * and an intro animation that reset restarts and each draw call advances by one tick. Rows appear
 * one at a time and animate; once all are done, the selection highlight shows. A drawnIndex of -1
 * makes draw repaint the background, header and dialog first. Menu 26 gives rows 0 to 2 a
 * flag-dependent suffix and skips a blank row 3.
 */
import javax.microedition.lcdui.Graphics;

public class Menu {
    public byte[] options;
    public int startX;
    public int selected;
    public int drawnIndex;
    public boolean empty;
    public static int topY;
    public static int bottomY;
    public static int areaHeight;
    public static int centerY;
    public static int cursorY;
    public static int spacing = 6;
    public static BitmapFont textRenderer;
    private static int originX;
    private static int originY;
    private static int defaultWidth = 132;
    private static int defaultHeight = 132;
    private static int defaultDepth = 132;
    private static int currentWidth;
    private static int currentHeight;
    private static int currentDepth;
    private static boolean ready = true;
    public static int lineHeight;
    public static int mode;
    public static int animFrame;
    public static int frameTimer;
    public static int visibleCount;
    public static int frameDelay;
    public static int pendingAction = 0;
    public static int scrollPos;
    public static int scrollRange;
    public static int scrollStep;
    public static boolean scrollReverse;

    /**
     * The list band runs from y 50 to 40 px above the screen bottom. For a 208 px screen, bottomY
     * is 168, areaHeight is 118 and centerY is 109. Call this before reset, which reads centerY
     * and lineHeight.
     */
    public static void init(BitmapFont font, int x, int y, int mode) {
        Menu.topY = 50;
        Menu.bottomY = PokerCanvas.screenHeight - 40;
        Menu.areaHeight = Menu.bottomY - Menu.topY;
        Menu.centerY = Menu.topY + (Menu.areaHeight >> 1);
        Menu.textRenderer = font;
        Menu.lineHeight = Menu.textRenderer.height;
        Menu.originX = x;
        Menu.originY = y;
        Menu.mode = mode;
    }

    private static void restoreDefaults() {
        Menu.currentWidth = defaultWidth;
        Menu.currentHeight = defaultHeight;
        Menu.currentDepth = defaultDepth;
        Menu.ready = true;
    }

    /**
     * Called once per draw. animFrame grows every tick while it is not -1. visibleCount grows by
     * one every second tick, capped at 10, so a new row appears every two frames.
     */
    private static void tick() {
        --Menu.frameTimer;
        --Menu.frameDelay;
        if (Menu.frameTimer == 0 && Menu.animFrame > -1) {
            ++Menu.animFrame;
            Menu.frameTimer = 1;
        }
        if (Menu.frameDelay == 0 && Menu.visibleCount < 10) {
            ++Menu.visibleCount;
            Menu.frameDelay = 2;
        }
    }

    /**
     * An empty menu paints only the background, header and dialog. moveSelection returns at once
     * for it, and reset stops before row layout.
     */
    public Menu() {
        this.empty = true;
        this.selected = 0;
        this.drawnIndex = -1;
        this.options = new byte[0];
    }

    public Menu(byte[] options) {
        this.empty = false;
        this.options = options;
        this.selected = 0;
        this.drawnIndex = -1;
        this.startX = (Menu.spacing >> 1) - (options.length >> 1);
    }

    /**
     * Restarts the intro animation. With keepSelection true the cursor stays on its current row.
     * Clearing drawnIndex makes the next draw repaint everything.
     */
    public void reset(boolean keepSelection) {
        Menu.visibleCount = 0;
        Menu.animFrame = 0;
        Menu.frameTimer = 1;
        Menu.frameDelay = 2;
        if (!keepSelection) {
            this.selected = 0;
        }
        this.drawnIndex = -1;
        if (this.empty) return;
        int count = this.options.length;
        // Rows are lineHeight tall with 10 px between them. Four rows of height 12 give 4*12+3*10
        // = 78, so the first row starts 39 px above centerY, then moves down by half the canvas
        // line height.
        int blockHeight = count * Menu.lineHeight + (count - 1) * 10;
        Menu.cursorY = Menu.centerY - (blockHeight >> 1);
        Menu.cursorY += PokerCanvas.lineHeight >> 1;
        Menu.scrollPos = 0;
        Menu.restoreDefaults();
    }

    /**
     * Wraps at both ends. In menu 26, row 3 is skipped: going up from 4 lands on 2, and going down
     * from 2 lands on 4. drawnIndex ends at -1 so the next draw repaints the background.
     */
    public void moveSelection(boolean up) {
        if (this.empty) {
            return;
        }
        if (up) {
            this.drawnIndex = this.selected;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.options.length - 1;
            }
            if (PokerCanvas.menuId == 26 && this.selected == 3) {
                --this.selected;
            }
            this.drawnIndex = -1;
        } else {
            this.drawnIndex = this.selected;
            ++this.selected;
            if (this.selected == this.options.length) {
                this.selected = 0;
            }
            if (PokerCanvas.menuId == 26 && this.selected == 3) {
                ++this.selected;
            }
            this.drawnIndex = -1;
        }
    }

    public void draw(Graphics g, int headerIndex) {
        // The background and header are repainted when the list is invalidated or while the header
        // is scrolling.
        if (this.drawnIndex == -1 || Menu.scrollRange != 0) {
            boolean showAlt = !PokerCanvas.defaultBackground && PokerCanvas.backgroundOverlayAlt != null;
            g.drawImage( showAlt ? PokerCanvas.backgroundOverlayAlt : PokerCanvas.backgroundCover, 0, 0, 20);
      

            // Index 20 means no header is drawn.
            if (headerIndex != 20) {
                // bounce the header text back and forth when it is wider than the clip
                if (Menu.scrollRange != 0 && PokerCanvas.isWaitOver()) {
                    // scrollStep moves one pixel per frame between -scrollRange and 0, reversing
                    // at each end. With a range of 30, the text slides 30 px left, then back.
                    if (scrollReverse) {
                        scrollStep -= 1;
                        if (scrollStep <= -Menu.scrollRange) {
                            scrollStep = -Menu.scrollRange;
                            scrollReverse = false;
                        }
                    } else {
                        scrollStep += 1;
                        if (scrollStep > 0) {
                            scrollStep = 0;
                            scrollReverse = true;
                        }
                    }
                }
                // The header is clipped to x 11 to 162 so scrolled text does not spill. The
                // full-screen clip is restored right after.
                g.setClip(11, 0, 152, 100);
                PokerCanvas.smallFont.drawString(g, PokerCanvas.headerStrings[headerIndex], 11 + Menu.scrollStep, 22, 6);
                g.setClip(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            }
            // The dialog is painted except on menu 27 while its preview is showing.
            if (PokerCanvas.dialog != null && (PokerCanvas.menuId != 27 || !PokerCanvas.previewVisible)) {
                PokerCanvas.dialog.paint(g, PokerCanvas.topMargin, PokerCanvas.gridTop);
            }
            // Marks an empty menu as drawn, so later frames skip the repaint unless the header
            // scrolls.
            if (this.empty) {
                this.drawnIndex = 0;
            }
        }
        if (this.empty) {
            return;
        }
        int y = Menu.cursorY;
        Menu.tick();
        boolean allShown = true;
        int i = 0;
        // Only the first visibleCount rows are painted, which makes rows appear one by one during
        // the intro.
        while (i != this.options.length && i < Menu.visibleCount) {
            // In menu 26, rows 0 to 2 append language entry 26 when the bet limit, timer or wild
            // player flag (in that order) is set, and entry 27 otherwise. Row 3 is blank and row 4
            // uses its plain label.
            String label = PokerCanvas.menuId == 26 && i != 4 ? ((i == 3) ? "" : new StringBuffer().append(PokerCanvas.languageStrings[this.options[i]]).append(" ").append(PokerCanvas.languageStrings[(i == 0 ? (BlackjackTable.betLimitOn ? 26 : 27) : (i == 1 ? (BlackjackTable.timerEnabled ? 26 : 27) : (i == 2 ? (BlackjackTable.wildPlayerOn ? 26 : 27) : 27)))]).toString()) : PokerCanvas.languageStrings[this.options[i]];
            // The overlay and arrow appear only after the animation has ended, when animFrame is
            // -1.
            if (this.selected == i && Menu.animFrame == -1) {
                if (PokerCanvas.backgroundOverlay != null) {
                    g.drawImage( PokerCanvas.backgroundOverlay, 5, y - 8, 20);
                }
                g.drawImage( BlackjackTable.arrowRight, 22, y, 10);
            }
            if (Menu.animFrame > -1) {
                // A false return means this row is still animating, which keeps animFrame
                // counting.
                if (!Menu.textRenderer.drawStringAnimated( g, label, 33, y, 6, Menu.animFrame)) {
                    allShown = false;
                }
            } else {
                Menu.textRenderer.drawString(g, label, 33, y, 6);
            }
            y += Menu.lineHeight + 10;
            ++i;
        }
        // The animation ends once every row is visible and none reported itself unfinished.
        if (allShown && Menu.visibleCount >= this.options.length) {
            Menu.animFrame = -1;
        }
        // Matching drawnIndex to the selection lets the next frame skip the background repaint
        // unless the list is invalidated again.
        this.drawnIndex = this.selected;
    }
}

import javax.microedition.lcdui.Graphics;

public class Menu {
    public byte[] options;
    public int startX;
    public int selected;
    public int drawnState;
    public boolean empty;
    public static int topY;
    public static int bottomY;
    public static int itemWidth;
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

    public static void init(BitmapFont font, int x, int y, int mode) {
        Menu.topY = 50;
        Menu.bottomY = PokerCanvas.screenHeight - 40;
        Menu.itemWidth = Menu.bottomY - Menu.topY;
        Menu.centerY = Menu.topY + (Menu.itemWidth >> 1);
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

    public Menu() {
        this.empty = true;
        this.selected = 0;
        this.drawnState = -1;
        this.options = new byte[0];
    }

    public Menu(byte[] options) {
        this.empty = false;
        this.options = options;
        this.selected = 0;
        this.drawnState = -1;
        this.startX = (Menu.spacing >> 1) - (options.length >> 1);
    }

    public void reset(boolean bl) {
        Menu.visibleCount = 0;
        Menu.animFrame = 0;
        Menu.frameTimer = 1;
        Menu.frameDelay = 2;
        if (!bl) {
            this.selected = 0;
        }
        this.drawnState = -1;
        if (this.empty) return;
        int n2 = this.options.length;
        int n3 = n2 * Menu.lineHeight + (n2 - 1) * 10;
        Menu.cursorY = Menu.centerY - (n3 >> 1);
        Menu.cursorY += PokerCanvas.lineHeight >> 1;
        Menu.scrollPos = 0;
        Menu.restoreDefaults();
    }

    public void moveSelection(boolean bl) {
        if (this.empty) {
            return;
        }
        if (bl) {
            this.drawnState = this.selected;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.options.length - 1;
            }
            if (PokerCanvas.menuId == 26 && this.selected == 3) {
                --this.selected;
            }
            this.drawnState = -1;
        } else {
            this.drawnState = this.selected;
            ++this.selected;
            if (this.selected == this.options.length) {
                this.selected = 0;
            }
            if (PokerCanvas.menuId == 26 && this.selected == 3) {
                ++this.selected;
            }
            this.drawnState = -1;
        }
    }

    public void draw(Graphics g, int n2) {
        int n4 = -1;
        Object string = null;

        int n = 8684676;

        if (this.drawnState == -1 || Menu.scrollRange != 0) {
            boolean showAlt = !PokerCanvas.betAllowed && PokerCanvas.backgroundOverlayAlt != null;
            g.drawImage( showAlt ? PokerCanvas.backgroundOverlayAlt : PokerCanvas.backgroundCover, 0, 0, 20);
      

            if (n2 != 20) {
                // bounce the header text back and forth when it is wider than the clip
                if (Menu.scrollRange != 0 && PokerCanvas.isWaitOver()) {
                    int n6 = 1;
                    if (scrollReverse) {
                        scrollStep -= n6;
                        if (scrollStep <= -Menu.scrollRange) {
                            scrollStep = -Menu.scrollRange;
                            scrollReverse = false;
                        }
                    } else {
                        scrollStep += n6;
                        if (scrollStep > 0) {
                            scrollStep = 0;
                            scrollReverse = true;
                        }
                    }
                }
                g.setClip(11, 0, 152, 100);
                PokerCanvas.smallFont.drawString(g, PokerCanvas.headerStrings[n2], 11 + Menu.scrollStep, 22, 6);
                g.setClip(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            }
            if (PokerCanvas.dialog != null && (PokerCanvas.menuId != 27 || !PokerCanvas.tooltipVisible)) {
                PokerCanvas.dialog.paint(g, PokerCanvas.topMargin, PokerCanvas.gridTop);
            }
            if (this.empty) {
                this.drawnState = 0;
            }
        }
        if (this.empty) {
            return;
        }
        int n7 = Menu.cursorY;
        n4 = -1;
        Menu.tick();
        string = null;
        boolean bl2 = true;
        int n8 = 0;
        while (n8 != this.options.length && n8 < Menu.visibleCount) {
            string = PokerCanvas.menuId == 26 && n8 != 4 ? ((n8 == 3) ? "" : new StringBuffer().append(PokerCanvas.languageStrings[this.options[n8]]).append(" ").append(PokerCanvas.languageStrings[(n8 == 0 ? (BlackjackTable.flagB ? 26 : 27) : (n8 == 1 ? (BlackjackTable.timerEnabled ? 26 : 27) : (n8 == 2 ? (BlackjackTable.flagA ? 26 : 27) : 27)))]).toString()) : PokerCanvas.languageStrings[this.options[n8]];
            if (this.selected == n8 && Menu.animFrame == -1) {
                if (PokerCanvas.backgroundOverlay != null) {
                    g.drawImage( PokerCanvas.backgroundOverlay, 5, n7 - 8, 20);
                }
                g.drawImage( BlackjackTable.arrowRight, 22, n7, 10);
            }
            if (Menu.animFrame > -1) {
                if (!Menu.textRenderer.drawStringAnimated( g, (String)string, 33, n7, 6, Menu.animFrame)) {
                    bl2 = false;
                }
            } else {
                Menu.textRenderer.drawString(g, (String)string, 33, n7, 6);
            }
            n4 = -n4;
            n7 += Menu.lineHeight + 10;
            ++n8;
        }
        if (bl2 && Menu.visibleCount >= this.options.length) {
            Menu.animFrame = -1;
        }
        this.drawnState = this.selected;
    }
}

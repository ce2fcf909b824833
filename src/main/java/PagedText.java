/*
 * Splits word-wrapped text into pages that fit a fixed height and paints one page at a time,
 * optionally with a filled highlight behind each line. Lines starting with a backslash are
 * commands: l, c and r set left, center or right alignment, i plus a two-digit index inserts an
 * image, and p forces a page break. The constructor wraps the text and runs layout, which fills
 * pageStarts. drawPage walks the lines from the start to reach currentPage, and turnPage moves
 * currentPage forward or back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PagedText {
    public String[] lines;
    public BitmapFont font;
    public int width;
    public int height;
    public int totalHeight;
    public int currentPage;
    public int[] pageStarts;
    public int pageCount;
    public int contentHeight;
    public Image[] images;
    public int align;
    public boolean drawing;
    public static int noColor = -1;
    public static int lineGap = 5;

    /**
     * images must hold every index named by an i command, or layout throws while measuring.
     */
    public PagedText( String text, Image[] images, int width, int height, BitmapFont bitmapFont) {
        this.images = images;
        this.width = width;
        this.height = height;
        this.font = bitmapFont;
        this.lines = bitmapFont.wrapText( text, width);
        this.layout();
    }

    public void paint(Graphics g, int x, int y) {
        this.drawPage(g, x, y, noColor);
    }

    /**
     * Lines before the current page are still scanned, so alignment set earlier carries into this
     * page. Drawing happens only once page equals currentPage, and the loop stops at the next page
     * start.
     */
    public void drawPage(Graphics g, int x, int y, int highlightColor) {
        this.drawing = true;
        int i = 0;
        for (int page = 0; ; ++i) {
            if (i == this.pageStarts[page]) {
                ++page;
                if (page > this.currentPage) break;
            }
            String line = this.lines[i];
            int command = 0;
            if (line.length() > 0 && line.charAt( 0) == '\\') {
                command = line.charAt( 1);
            }
            if (command == 'l') {
                this.align = 0;
                continue;
            }
            if (command == 'i') {
                if (page == this.currentPage) {
                    // Characters 2 and 3 hold the image index, so "\i03" draws images[3] centered
                    // across the width.
                    int idx = Integer.parseInt( line.substring( 2, 4));
                    Image img = this.images[idx];
                    g.drawImage( img, x + (this.width >> 1), y, 17);
                    y += img.getHeight() + lineGap;
                }
                continue;
            }
            if (command == 'c') {
                this.align = 1;
                continue;
            }
            if (command == 'r') {
                this.align = 2;
                continue;
            }
            // Any other command line, including p, is skipped when drawing.
            if (command != 0 || page != this.currentPage) continue;
            int textWidth = 0;
            int highlightWidth = 0;
            int highlightHeight = 0;
            int margin = 1;
            // The highlight pads the text by margin on every side. For a 40 px wide line in an 8
            // px font, the rectangle is 42 by 10 and starts one pixel up and left of the text.
            if (highlightColor != noColor) {
                g.setColor( highlightColor);
                textWidth = this.font.stringWidth( line);
                highlightWidth = textWidth + (margin << 1);
                highlightHeight = this.font.height + (margin << 1);
            }
            switch (this.align) {
                case 1: {
                    // Centered text uses anchor 17 (top center); left uses 20 (top-left) and right
                    // uses 24 (top-right).
                    int cx = x + (this.width >> 1);
                    if (highlightColor != noColor) {
                        g.fillRect( cx - ((textWidth >> 1) + margin), y - margin, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, cx, y, 17);
                    break;
                }
                case 2: {
                    int rightX = x + this.width;
                    if (highlightColor != noColor) {
                        g.fillRect( rightX - (textWidth + (margin << 1)), y - margin, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, rightX, y, 24);
                    break;
                }
                default: {
                    if (highlightColor != noColor) {
                        g.fillRect( x - margin, y - margin, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, x, y, 20);
                }
            }
            y += this.font.height + lineGap;
        }
    }

    /**
     * Fills pages greedily. Each text line costs the font height plus lineGap, and each image
     * costs its height plus lineGap. A line that would overflow height starts a new page and
     * becomes its first line. With height 60 and a 10 px font, four lines take 60 and the fifth
     * starts page 1 at 15.
     */
    public void layout() {
        int li;
        int length = this.lines.length;
        int page = 0;
        this.pageStarts = new int[length + 1];
        int pageBreak = 0;
        this.totalHeight = 0;
        this.contentHeight = 0;
        int pageHeight = 0;
        for (li = 0; li < length; ++li) {
            int lineHeight;
            String line = this.lines[li];
            int command = 0;
            if (line.length() > 0 && line.charAt( 0) == '\\') {
                command = line.charAt( 1);
            }
            lineHeight = 0;
            // A p command breaks only when the current page already holds something, so it never
            // creates an empty page.
            if (command == 'p') {
                if (pageHeight > 0) {
                    pageBreak = 1;
                }
            } else if (command == 'i') {
                int idx = Integer.parseInt( line.substring( 2, 4));
                lineHeight = this.images[idx].getHeight() + lineGap;
                if (lineHeight + pageHeight > this.height) {
                    pageBreak = 1;
                } else {
                    pageHeight += lineHeight;
                }
            } else if (command == 0) {
                lineHeight = this.font.height + lineGap;
                if (lineHeight + pageHeight > this.height) {
                    pageBreak = 1;
                } else {
                    pageHeight += lineHeight;
                }
            }
            // contentHeight ends as the tallest page's height, measured at each break and at the
            // last line.
            if ((pageBreak != 0 || li == length - 1) && pageHeight > this.contentHeight) {
                this.contentHeight = pageHeight;
            }
            if (pageBreak != 0) {
                this.pageStarts[page++] = li;
                pageHeight = lineHeight;
                pageBreak = 0;
                if (li >= length) continue;
                // drop blank lines at the start of the new page
                String trimmed = this.lines[li];
                while (trimmed.compareTo( "\\N") == 0 || trimmed.compareTo( " ") == 0) {
                    String[] arr = new String[this.lines.length - 1];
                    int i = 0;
                    while (i != li) {
                        arr[i] = this.lines[i++];
                    }
                    ++i;
                    while (i != this.lines.length) {
                        arr[i - 1] = this.lines[i++];
                    }
                    this.lines = arr;
                    if (li >= --length) break;
                    trimmed = this.lines[li];
                }
            }
            // totalHeight sums every measured line, including ones that opened a new page.
            this.totalHeight += lineHeight;
        }
        // pageCount counts breaks, so pages run from 0 to pageCount. The final entry, set to
        // length, lets drawPage stop after the last page.
        this.pageCount = page;
        this.pageStarts[page++] = length;
    }

    /**
     * Direction 2 moves forward and returns false only when already on the last page. Direction 1
     * moves back but stays at 0. Any other value changes nothing, and every call except a refused
     * forward move returns true.
     */
    public boolean turnPage(int direction) {
        if (direction == 2) {
            if (this.currentPage >= this.pageCount) {
                return false;
            }
            ++this.currentPage;
        } else if (direction == 1 && this.currentPage > 0) {
            --this.currentPage;
        }
        this.drawing = false;
        return true;
    }
}

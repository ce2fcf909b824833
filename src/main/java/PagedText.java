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

    public PagedText( String line, Image[] images, int width, int height, BitmapFont bitmapFont) {
        this.images = images;
        this.width = width;
        this.height = height;
        this.font = bitmapFont;
        this.lines = bitmapFont.wrapText( line, width);
        this.layout();
    }

    public void paint(Graphics g, int x, int y) {
        this.drawPage(g, x, y, -1);
    }

    public void drawPage(Graphics g, int x, int y, int highlightColor) {
        this.drawing = true;
        int i = 0;
        for (int cmd = 0; ; ++i) {
            if (i == this.pageStarts[cmd]) {
                ++cmd;
                if (cmd > this.currentPage) break;
            }
            String line = this.lines[i];
            int id = 0;
            if (line.length() > 0 && line.charAt( 0) == '\\') {
                id = line.charAt( 1);
            }
            if (id == 108) {
                this.align = 0;
                continue;
            }
            if (id == 105) {
                if (cmd == this.currentPage) {
                    int idx = Integer.parseInt( line.substring( 2, 4));
                    Image img = this.images[idx];
                    g.drawImage( img, x + (this.width >> 1), y, 17);
                    y += img.getHeight() + lineGap;
                }
                continue;
            }
            if (id == 99) {
                this.align = 1;
                continue;
            }
            if (id == 114) {
                this.align = 2;
                continue;
            }
            if (id != 0 || cmd != this.currentPage) continue;
            int padding = 0;
            int highlightWidth = 0;
            int highlightHeight = 0;
            int extra = 1;
            if (highlightColor != -1) {
                g.setColor( highlightColor);
                padding = this.font.stringWidth( line);
                highlightWidth = padding + (extra << 1);
                highlightHeight = this.font.height + (extra << 1);
            }
            switch (this.align) {
                case 1: {
                    int cx = x + (this.width >> 1);
                    if (highlightColor != -1) {
                        g.fillRect( cx - ((padding >> 1) + extra), y - extra, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, cx, y, 17);
                    break;
                }
                case 2: {
                    int rightX = x + this.width;
                    if (highlightColor != -1) {
                        g.fillRect( rightX - (padding + (extra << 1)), y - extra, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, rightX, y, 24);
                    break;
                }
                default: {
                    if (highlightColor != -1) {
                        g.fillRect( x - extra, y - extra, highlightWidth, highlightHeight);
                    }
                    this.font.drawString( g, line, x, y, 20);
                }
            }
            y += this.font.height + lineGap;
        }
    }

    public void layout() {
        int li;
        int length = this.lines.length;
        int yOffset = 0;
        this.pageStarts = new int[length + 1];
        int firstPageNotDrawn = 0;
        this.totalHeight = 0;
        this.contentHeight = 0;
        int pHeightDel = 0;
        for (li = 0; li < length; ++li) {
            int lineWidth;
            String line = this.lines[li];
            int id = 0;
            if (line.length() > 0 && line.charAt( 0) == '\\') {
                id = line.charAt( 1);
            }
            lineWidth = 0;
            if (id == 112) {
                if (pHeightDel > 0) {
                    firstPageNotDrawn = 1;
                }
            } else if (id == 105) {
                int idx = Integer.parseInt( line.substring( 2, 4));
                lineWidth = this.images[idx].getHeight() + lineGap;
                if (lineWidth + pHeightDel > this.height) {
                    firstPageNotDrawn = 1;
                } else {
                    pHeightDel += lineWidth;
                }
            } else if (id == 0) {
                lineWidth = this.font.height + lineGap;
                if (lineWidth + pHeightDel > this.height) {
                    firstPageNotDrawn = 1;
                } else {
                    pHeightDel += lineWidth;
                }
            }
            if ((firstPageNotDrawn != 0 || li == length - 1) && pHeightDel > this.contentHeight) {
                this.contentHeight = pHeightDel;
            }
            if (firstPageNotDrawn != 0) {
                this.pageStarts[yOffset++] = li;
                pHeightDel = lineWidth;
                firstPageNotDrawn = 0;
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
            this.totalHeight += lineWidth;
        }
        this.pageCount = yOffset;
        this.pageStarts[yOffset++] = length;
    }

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

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    public int height;
    private int spacing;
    private int overlap;
    private char[] codes;
    private short[] offsets;
    private byte[] widths;
    private Image glyphs;

    // the font file: a byte height, a byte overlap (how far each glyph's cell reaches into the next), a short
    // glyph count, for each glyph its char and its byte width (sorted by char), then the glyph strip: an int
    // length and a PNG holding every glyph side by side
    public BitmapFont(String path, int spacing) {
        this.spacing = spacing;
        PokerCanvas.openResource(path);
        try {
            height = PokerCanvas.resourceStream.readByte();
            overlap = PokerCanvas.resourceStream.readByte();
            int count = PokerCanvas.resourceStream.readShort();
            codes = new char[count];
            offsets = new short[count];
            widths = new byte[count];
            int x = 0;
            for (int i = 0; i != count; i++) {
                codes[i] = PokerCanvas.resourceStream.readChar();
                widths[i] = PokerCanvas.resourceStream.readByte();
                offsets[i] = (short) x;
                x += widths[i];
            }
            glyphs = PokerCanvas.readImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PokerCanvas.closeResource();
    }

    private int glyphIndex(char c) {
        int low = 0;
        int high = codes.length - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            if (codes[mid] < c)
                low = mid + 1;
            else if (codes[mid] > c)
                high = mid - 1;
            else
                return mid;
        }
        return glyphIndex('?');
    }

    public int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i != s.length(); i++)
            width += widths[glyphIndex(s.charAt(i))] - overlap + spacing;
        return width > 0 ? width + overlap - spacing : 0;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawStringAnimated(g, s, x, y, anchor, s.length());
    }

    // draws the first frame characters of s, placed as the whole string; true once it all shows
    public boolean drawStringAnimated(Graphics g, String s, int x, int y, int anchor, int frame) {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(s) >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(s);
        if ((anchor & Graphics.VCENTER) != 0)
            y -= height >> 1;
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
            y -= height;
        int count = frame < s.length() ? frame : s.length();
        for (int i = 0; i < count; i++) {
            int glyph = glyphIndex(s.charAt(i));
            if (widths[glyph] > 0)
                g.drawRegion(glyphs, offsets[glyph], 0, widths[glyph], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += widths[glyph] - overlap + spacing;
        }
        return count == s.length();
    }

    // breaks text into lines no wider than width: "\N" ends a line, "\N \N" leaves a blank line (" "),
    // and each command (\c, \l, \r, \p, \iNN) stands on a line of its own
    public String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        boolean first = true;
        while (start <= text.length()) {
            int end = text.indexOf("\\N", start);
            if (end == -1)
                end = text.length();
            String part = text.substring(start, end);
            if (part.trim().length() == 0) {
                if (!first && end < text.length())
                    lines.addElement(" ");
            } else {
                wrapPart(part, width, lines);
            }
            first = false;
            start = end + 2;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private void wrapPart(String part, int width, Vector lines) {
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i < part.length()) {
            while (i < part.length() && part.charAt(i) == ' ')
                i++;
            if (i == part.length())
                break;
            int end = part.indexOf(' ', i);
            if (end == -1)
                end = part.length();
            if (part.charAt(i) == '\\') {
                int commandEnd = i + (i + 1 < part.length() && part.charAt(i + 1) == 'i' ? 4 : 2);
                if (commandEnd > end)
                    commandEnd = end;
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                lines.addElement(part.substring(i, commandEnd));
                i = commandEnd;
                continue;
            }
            String word = part.substring(i, end);
            if (line.length() > 0 && stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
            i = end;
        }
        if (line.length() > 0)
            lines.addElement(line.toString());
    }
}

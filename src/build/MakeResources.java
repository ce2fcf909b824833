// Build step (run by Maven before compiling): writes every resource the game opens into the class folder.
// The texts come from src/main/text (UTF-8, one string a line); the art is blank placeholder art (plain
// fills sized for the 240x320 layout), the fonts are glyphs drawn from the system's sans-serif font, the
// sounds are short MIDI placeholders and the character tables are plain data below.
// Usage: java MakeResources.java <text folder> <output folder>

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MakeResources {
    /**
     * Only these languages get text files, and texts() skips any of them whose folder lacks
     * text_white.txt.
     */
    static final String[] LANGUAGES = {"english", "french", "italian", "german", "spanish"};
    // the "bosses": characters with the looks that may sit at the mirrored rightmost seat
    static final int[] BOSSES = {0, 5, 10, 12, 17, 22, 27, 28, 33, 38};
    // each tournament round's featured opponent, from that round's group
    static final int[] FEATURED = {2, 7, 15, 21, 31, 38};
    /**
     * Body size and head side in pixels. characterArt builds each pose from the body size, so
     * every pose holds -20, 0, 20, -56, 2, -10.
     */
    static final int BODY_W = 40, BODY_H = 56, HEAD = 28;

    /**
     * Set by main before any open() call; every resource path resolves beneath it.
     */
    static File out;
    /**
     * Every character seen in the text files, collected by lines() so the fonts built later
     * contain them; the TreeSet keeps them sorted and without duplicates.
     */
    static TreeSet<Character> textChars = new TreeSet<>();

    public static void main(String[] args) throws IOException {
        File text = new File(args[0]);
        out = new File(args[1]);
        // texts() must run before the fonts, because font() copies textChars and only lines()
        // fills it. In the other order the fonts would hold only the ASCII and Latin-1 ranges.
        texts(text);
        // f0 has white glyphs with a black outline, and f1 has dark glyphs with no outline.
        font("/f0", new Font(Font.SANS_SERIF, Font.BOLD, 11), Color.WHITE, true);
        font("/f1", new Font(Font.SANS_SERIF, Font.BOLD, 11), new Color(0x1a1a1a), false);
        splash();
        interfaceArt();
        characterArt();
        cards();
        characters();
        sounds();
    }

    // ---- texts: an int count, then writeUTF for each string ----

    static List<String> lines(File f) throws IOException {
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // A split limit of -1 keeps trailing empty strings, so a file ending in a newline gives
        // one empty last element, which is then dropped. For example, "a\nb\n" becomes
        // ["a","b",""] and then ["a","b"]. An empty file becomes [""] and so an empty list, while
        // blank lines inside the file stay as empty strings.
        List<String> list = new ArrayList<>(List.of(s.split("\n", -1)));
        if (list.get(list.size() - 1).isEmpty())
            list.remove(list.size() - 1);
        // Every character of every kept line is recorded, including a '\r' left by CRLF line ends;
        // font() later drops anything below 32.
        for (String line : list)
            for (char c : line.toCharArray())
                textChars.add(c);
        return list;
    }

    /**
     * The count goes first so the reader knows how many strings follow. writeUTF stores each
     * string as a two-byte length plus modified UTF-8, and it throws if one string encodes to more
     * than 65535 bytes.
     */
    static void strings(String path, List<String> list) throws IOException {
        DataOutputStream d = open(path);
        d.writeInt(list.size());
        for (String s : list)
            d.writeUTF(s);
        d.close();
    }

    static void texts(File dir) throws IOException {
        // languages.dat goes at the root of the output folder, and each language's files go in a
        // subfolder named after it.
        strings("/languages.dat", lines(new File(dir, "languages.txt")));
        for (String language : LANGUAGES) {
            File folder = new File(dir, language);
            // A language counts as present only when text_white.txt exists. Then text_header.txt
            // is required too, and if it is missing Files.readAllBytes throws and the build stops.
            if (!new File(folder, "text_white.txt").exists())
                continue;
            strings("/" + language + "/text_header.dat", lines(new File(folder, "text_header.txt")));
            strings("/" + language + "/text_white.dat", lines(new File(folder, "text_white.txt")));
        }
    }

    // ---- fonts: byte height, byte overlap, short count, (char, byte width) each, then the glyph strip ----

    static void font(String path, Font font, Color color, boolean outline) throws IOException {
        // The glyph set is the text characters plus ASCII 32..126 and Latin-1 160..255. It stays
        // sorted by char, which is the order BitmapFont.glyphIndex's binary search depends on.
        TreeSet<Character> chars = new TreeSet<>(textChars);
        for (char c = 32; c < 127; c++)
            chars.add(c);
        for (char c = 160; c < 256; c++)
            chars.add(c);
        // Control characters and any glyph the system font cannot show are dropped, so BitmapFont
        // draws such a character from the text as '?'.
        chars.removeIf(c -> c < 32 || !font.canDisplay(c));
        // The 1x1 image only supplies a Graphics for reading font metrics before the size of the
        // strip is known.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        // pad leaves room for a one-pixel outline on every side. With an outline, each cell is 2
        // pixels wider and the strip 2 pixels taller than the plain glyph.
        int pad = outline ? 1 : 0;
        int height = fm.getAscent() + fm.getDescent() + 2 * pad;
        int total = 0;
        // The cell widths are summed so the strip is exactly wide enough. x later walks the same
        // widths, so each glyph's place in the strip equals the running offset BitmapFont rebuilds
        // when reading.
        for (char c : chars)
            total += fm.charWidth(c) + 2 * pad;
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        DataOutputStream d = open(path);
        d.writeByte(height);
        // The overlap byte is 2*pad+1, which is 3 for the outlined font and 1 for the plain one;
        // BitmapFont.stringWidth subtracts it between glyphs.
        d.writeByte(pad * 2 + 1);
        d.writeShort(chars.size());
        int x = 0;
        for (char c : chars) {
            int w = fm.charWidth(c) + 2 * pad;
            String s = String.valueOf(c);
            // The outline is the glyph drawn in black at all nine offsets of a 3x3 square around
            // its place. The coloured glyph is then drawn over the centre.
            if (outline) {
                g.setColor(Color.BLACK);
                for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        g.drawString(s, x + pad + dx, pad + fm.getAscent() + dy);
            }
            g.setColor(color);
            // The baseline sits at pad plus ascent, so the tallest glyphs start pad pixels below
            // the top of the strip.
            g.drawString(s, x + pad, pad + fm.getAscent());
            // The char and its cell width are written in strip order, so the header table and the
            // image line up. The width takes a single byte.
            d.writeChar(c);
            d.writeByte(w);
            x += w;
        }
        // The strip PNG comes after the glyph table in the same stream, once every glyph has been
        // drawn.
        image(d, strip);
        d.close();
    }

    // ---- placeholder art ----

    static BufferedImage fill(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, w, h);
        return img;
    }

    /**
     * Draws a one-pixel border just inside the edges, from (0,0) to (w-1,h-1), over a fill. Both
     * colours keep their alpha.
     */
    static BufferedImage framed(int w, int h, int argb, int border) {
        BufferedImage img = fill(w, h, argb);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(border, true));
        g.drawRect(0, 0, w - 1, h - 1);
        return img;
    }

    /**
     * Centres text on img, horizontally by its advance width and vertically by putting the
     * baseline at (height + ascent - descent) / 2. For example, ascent 10 and descent 3 on a
     * 14-pixel image give a baseline at 10. rgb carries no alpha, so the text is opaque.
     */
    static BufferedImage label(BufferedImage img, String text, int rgb, int size) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.setColor(new Color(rgb));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (img.getWidth() - fm.stringWidth(text)) / 2, (img.getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        return img;
    }

    /**
     * Fills the polygon given by the paired xs and ys on a transparent w by h image.
     */
    static BufferedImage shape(int w, int h, int rgb, int[] xs, int[] ys) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillPolygon(xs, ys, xs.length);
        return img;
    }

    /**
     * Draws an antialiased filled circle with a 2-pixel ring inset by 2 pixels; both colours are
     * opaque.
     */
    static BufferedImage disc(int size, int rgb, int rim) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, size - 1, size - 1);
        g.setColor(new Color(rim));
        g.setStroke(new BasicStroke(2));
        g.drawOval(2, 2, size - 5, size - 5);
        return img;
    }

    /**
     * Picks the i-th of n evenly spaced hues at the given saturation and brightness, so i 3 of n 6
     * is hue 0.5. The OR forces full alpha.
     */
    static int hue(int i, int n, float s, float b) {
        return Color.HSBtoRGB((float) i / n, s, b) | 0xff000000;
    }

    // g0: intro, title, loading background
    static void splash() throws IOException {
        // The three images follow one another with no count byte in front of them.
        DataOutputStream d = open("/g0");
        image(d, label(fill(200, 60, 0xffffffff), "Poker Million 2", 0x0f3268, 20));
        image(d, label(fill(240, 160, 0xff0f3268), "Poker Million 2", 0xffd700, 24));
        image(d, label(fill(240, 320, 0xff0b2a4a), "Poker Million 2", 0xffd700, 22));
        d.close();
    }

    // g1: menus, table, banners, icons, chips and soft-key icons, in the order PokerCanvas.loadImages(1) reads
    static void interfaceArt() throws IOException {
        DataOutputStream d = open("/g1");
        image(d, menuBackground(0xff0b3d24));
        // In g1, each variable group (6, 6, 6 and later 7 images) has a count byte in front of it;
        // single images have none.
        d.writeByte(6);
        for (int i = 0; i != 6; i++) {
            // Each background is a 340x168 fill with a darker 40-pixel band along its bottom,
            // starting at y 128.
            BufferedImage bg = fill(340, 168, hue(i, 6, 0.35f, 0.35f));
            bg.createGraphics().drawImage(fill(340, 40, hue(i, 6, 0.35f, 0.25f)), 0, 128, null);
            image(d, bg);
        }
        d.writeByte(6);
        for (int i = 0; i != 6; i++)
            image(d, fill(240, 100, hue(i, 6, 0.5f, 0.45f)));
        d.writeByte(6);
        for (int i = 0; i != 6; i++)
            image(d, framed(70, 96, hue(i, 6, 0.4f, 0.7f), 0xffffffff));
        image(d, menuBackground(0xff3d2a0b));
        image(d, fill(230, 16, 0xff2e7d4f));
        // This edge is written as a stored PNG. Its raw data, 110 * (1 + 4 * 60) = 26510 bytes,
        // fits in a single stored block.
        storedImage(d, tableEdge(60, 0xff1a5e33));
        image(d, tableEdge(20, 0xff1e6b3a));
        // A half-transparent light frame around a fully transparent inside.
        image(d, framed(140, 44, 0x00000000, 0x80c8e6c8));
        // Four coloured discs labelled 1 to 4.
        for (int i = 0; i != 4; i++)
            image(d, label(disc(24, hue(i, 4, 0.6f, 0.9f), 0xffffff), "" + (i + 1), 0x000000, 12));
        int[] trophies = {0xffd700, 0xc0c0c0, 0xcd7f32};
        for (int i = 0; i != 3; i++)
            image(d, disc(20, trophies[i], 0xffffff));
        image(d, framed(20, 20, 0x00000000, 0xff808080));
        image(d, framed(240, 40, 0xd0102040, 0xffffd700));
        image(d, fill(240, 24, 0xc0000000));
        image(d, fill(240, 22, 0xff101010));
        image(d, fill(8, 12, 0xffe0b090));
        // An up-pointing triangle, then an eight-pointed star, then arrows pointing left, right,
        // up and down, as their vertex lists show.
        image(d, shape(12, 8, 0xffff00, new int[]{0, 12, 6}, new int[]{8, 8, 0}));
        image(d, shape(20, 20, 0xffd700, new int[]{10, 13, 20, 13, 10, 7, 0, 7}, new int[]{0, 7, 10, 13, 20, 13, 10, 7}));
        image(d, shape(7, 11, 0xffffff, new int[]{7, 7, 0}, new int[]{0, 11, 5}));
        image(d, shape(7, 11, 0xffffff, new int[]{0, 0, 7}, new int[]{0, 11, 5}));
        image(d, shape(11, 6, 0xffffff, new int[]{0, 11, 5}, new int[]{6, 6, 0}));
        image(d, shape(11, 6, 0xffffff, new int[]{0, 11, 5}, new int[]{0, 0, 6}));
        d.writeByte(7);
        // The widths step 18, 16, 14, 12, 14, 16, 18, narrowest in the middle.
        for (int i = 0; i != 7; i++)
            image(d, framed(12 + 2 * Math.abs(3 - i), 18, 0xff2040a0, 0xffffffff));
        // Two sets of four discs. The hue index i + set * 4 out of 8 gives all eight a different
        // hue.
        for (int set = 0; set != 2; set++)
            for (int i = 0; i != 4; i++)
                image(d, disc(16, hue(i + set * 4, 8, 0.8f, 0.9f), 0xffffff));
        image(d, label(disc(14, 0xffffff, 0x000000), "D", 0x000000, 9));
        image(d, label(framed(24, 14, 0xff206020, 0xffffffff), "OK", 0xffffff, 9));
        image(d, label(framed(24, 14, 0xff802020, 0xffffffff), "<", 0xffffff, 10));
        image(d, label(framed(24, 14, 0xff202080, 0xffffffff), ">>", 0xffffff, 10));
        d.close();
    }

    /**
     * A full-screen fill with a light rounded bar at (5,11) and a quarter-opaque black panel at
     * (14,54), 212x222.
     */
    static BufferedImage menuBackground(int argb) {
        BufferedImage img = fill(240, 320, argb);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xe8e0c0));
        g.fillRoundRect(5, 11, 166, 23, 8, 8);
        g.setColor(new Color(0x40000000, true));
        g.fillRect(14, 54, 212, 222);
        return img;
    }

    /**
     * A 110-pixel-tall fill topped by a 4-pixel brown strip.
     */
    static BufferedImage tableEdge(int width, int argb) {
        BufferedImage img = fill(width, 110, argb);
        img.createGraphics().drawImage(fill(width, 4, 0xff5a3a1a), 0, 0, null);
        return img;
    }

    // pg0: pose offsets, then bodies, heads, hands (the winner's last) and extras, mirrored ones last
    static void characterArt() throws IOException {
        DataOutputStream d = open("/pg0");
        // There are four poses of six shorts each, and all four get the same values.
        d.writeByte(4);
        for (int pose = 0; pose != 4; pose++) {
            d.writeShort(-BODY_W / 2);
            d.writeShort(0);
            d.writeShort(BODY_W / 2);
            d.writeShort(-BODY_H);
            d.writeShort(2);
            d.writeShort(-10);
        }
        d.writeByte(24);
        for (int i = 0; i != 24; i++)
            maybeStored(d, framed(BODY_W, BODY_H, hue(i, 24, 0.55f, 0.75f), 0xff000000), i >= 18);
        d.writeByte(24);
        for (int i = 0; i != 24; i++)
            maybeStored(d, framed(HEAD, HEAD, hue(i % 6, 36, 0.45f, 0.6f + (i / 6) * 0.1f), 0xff000000), i >= 18);
        d.writeByte(8);
        for (int i = 0; i != 8; i++)
            maybeStored(d, fill(36, 8, 0xffe0b090 - i * 0x080808), i >= 6);
        // Four gold strips follow with no count byte, and only the last of them is stored.
        for (int i = 0; i != 4; i++)
            maybeStored(d, fill(36, 8, 0xffffd700 - i * 0x000810), i == 3);
        d.writeByte(9);
        for (int i = 0; i != 9; i++) {
            // The nine extras cycle through three kinds by i%3, each writing an offset pair and
            // then its image. Kind 0 is at (-15,-27) and 30x8, kind 1 at (-10,-13) and 20x5, and
            // kind 2 at (-16,7) and 32x6. Indexes 6..8 are stored, which matches the boss extras 6
            // + boss%3.
            int kind = i % 3;
            int[] fan = {-15, -27, -10, -13, -16, 7};
            d.writeShort(fan[kind * 2]);
            d.writeShort(fan[kind * 2 + 1]);
            int[] size = {30, 8, 20, 5, 32, 6};
            maybeStored(d, fill(size[kind * 2], size[kind * 2 + 1], hue(i, 9, 0.7f, 0.5f)), i >= 6);
        }
        d.close();
    }

    // g2: the card face, the four suits (0, 1 red; 2, 3 black), then the ranks 2..A in red and in black
    static void cards() throws IOException {
        DataOutputStream d = open("/g2");
        BufferedImage face = new BufferedImage(25, 34, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = face.createGraphics();
        g.setColor(Color.WHITE);
        // A white rounded card with a grey outline one pixel inside its 25x34 size.
        g.fillRoundRect(0, 0, 25, 34, 6, 6);
        g.setColor(Color.GRAY);
        g.drawRoundRect(0, 0, 24, 33, 6, 6);
        image(d, face);
        String[] suits = {"\u2665", "\u2666", "\u2663", "\u2660"};
        for (int i = 0; i != 4; i++)
            image(d, label(new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB), suits[i], i < 2 ? 0xd01010 : 0x000000, 14));
        String[] ranks = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
        // The 13 ranks are written twice, the red set first and then the black set, for 26 images
        // of 19x13.
        for (int color = 0; color != 2; color++)
            for (String rank : ranks)
                image(d, label(new BufferedImage(19, 13, BufferedImage.TYPE_INT_ARGB), rank, color == 0 ? 0xd01010 : 0x000000, 12));
        d.close();
    }

    // pd: the 40 characters in three groups, the featured opponents, then the look tables
    // (body, head, hands, extra) by look index; bosses take the looks that can be mirrored
    static void characters() throws IOException {
        DataOutputStream d = open("/pd");
        // An int 1, then three group sizes. 12 + 16 + 12 = 40 matches the 40 character entries
        // that follow.
        d.writeInt(1);
        d.writeByte(12);
        d.writeByte(16);
        d.writeByte(12);
        for (int i = 0; i != 40; i++) {
            // Each character entry is its own index followed by a zero byte.
            d.writeByte(i);
            d.writeByte(0);
        }
        d.writeByte(FEATURED.length);
        for (int f : FEATURED)
            d.writeByte(f);
        byte[][] looks = new byte[4][40];
        // Bosses and the rest keep separate counters, so each kind cycles through only its own
        // looks.
        int boss = 0;
        int other = 0;
        for (int i = 0; i != 40; i++) {
            if (isBoss(i)) {
                // Bosses get only the stored looks: body and head 18..23, hands 6..7 and extra
                // 6..8. Boss 0 (character 0) gets body 18, head 20, hands 6 and extra 6. Boss 3
                // (character 12) gets body 21, head 23, hands 7 and -1 in place of an extra index.
                looks[0][i] = (byte) (18 + boss % 6);
                looks[1][i] = (byte) (18 + (boss + 2) % 6);
                looks[2][i] = (byte) (6 + boss % 2);
                looks[3][i] = (byte) (boss % 4 == 3 ? -1 : 6 + boss % 3);
                boss++;
            } else {
                // Other characters get only the looks below the stored ones. Character 4, the
                // fourth non-boss (other 3), gets body 3, head 21 % 18 = 3, hands 3 and extra -1.
                looks[0][i] = (byte) (other % 18);
                looks[1][i] = (byte) ((other * 7) % 18);
                looks[2][i] = (byte) (other % 6);
                looks[3][i] = (byte) (other % 4 == 3 ? -1 : other % 6);
                other++;
            }
        }
        // Four 40-byte tables are written in order: bodies, heads, hands, extras.
        for (byte[] table : looks)
            d.write(table);
        d.close();
    }

    /**
     * A linear scan over the ten boss indexes.
     */
    static boolean isBoss(int i) {
        for (int b : BOSSES)
            if (b == i)
                return true;
        return false;
    }

    // sm.dat: a byte count, then for each sound its content type, an int length and a short MIDI file
    static void sounds() throws IOException {
        // Each tune is a list of MIDI note numbers, where 60 is middle C.
        int[][] tunes = {
                {72},                                   // 0 check
                {84},                                   // 1 card
                {60},                                   // 2 fold or muck
                {67, 64, 60, 55},                       // 3 game over
                {79, 84},                               // 4 chips
                {60, 64, 67, 72},                       // 5 hand won
                {60, 64, 67, 72, 67, 72, 76, 79},       // 6 champion (loops)
                {64, 67, 72, 67, 69, 72, 76, 72}        // 7 title music
        };
        DataOutputStream d = open("/sm.dat");
        d.writeByte(tunes.length);
        for (int[] tune : tunes) {
            byte[] midi = midi(tune);
            // The content type is written as UTF, and SoundManager.load passes it unchanged to
            // Manager.createPlayer.
            d.writeUTF("audio/midi");
            d.writeInt(midi.length);
            d.write(midi);
        }
        d.close();
    }

    /**
     * Builds a format-0 Standard MIDI File. The track is a program change, then each note in turn,
     * then end of track.
     */
    static byte[] midi(int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0, program change on channel 0 to program 0.
        track.write(new byte[]{0, (byte) 0xc0, 0});
        for (int note : notes) {
            // Note-on at velocity 100 with delta 0, then note-off 48 ticks later, which is half a
            // beat at 96 ticks a quarter note. So the notes play in sequence without overlapping,
            // and 48 fits in a one-byte delta.
            track.write(new byte[]{0, (byte) 0x90, (byte) note, 100});
            track.write(new byte[]{48, (byte) 0x80, (byte) note, 0});
        }
        // The end-of-track meta event that closes the track.
        track.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(bytes);
        m.writeBytes("MThd");
        // The header length is 6, then format 0, one track and a division of 96 ticks per quarter
        // note.
        m.writeInt(6);
        m.writeShort(0);
        m.writeShort(1);
        m.writeShort(96);
        m.writeBytes("MTrk");
        // The track length is taken from the finished buffer, so it matches the events written.
        m.writeInt(track.size());
        m.write(track.toByteArray());
        return bytes.toByteArray();
    }

    // ---- PNG: an int length, then the file; those that PokerCanvas.decodeImage mirrors hold one
    // IDAT with a single stored deflate block ----

    static void image(DataOutputStream d, BufferedImage img) throws IOException {
        maybeStored(d, img, false);
    }

    static void storedImage(DataOutputStream d, BufferedImage img) throws IOException {
        maybeStored(d, img, true);
    }

    /**
     * Each image is written as an int byte length followed by the PNG bytes.
     */
    static void maybeStored(DataOutputStream d, BufferedImage img, boolean stored) throws IOException {
        byte[] png = png(img, stored);
        d.writeInt(png.length);
        d.write(png);
    }

    static byte[] png(BufferedImage img, boolean stored) throws IOException {
        int w = img.getWidth();
        int h = img.getHeight();
        // Each row is a filter byte plus 4 bytes a pixel, so a 40x56 body needs 56 * 161 = 9016
        // bytes.
        byte[] raw = new byte[h * (1 + 4 * w)];
        int p = 0;
        for (int y = 0; y != h; y++) {
            // Filter type 0 means the row is stored unfiltered.
            raw[p++] = 0;
            for (int x = 0; x != w; x++) {
                int argb = img.getRGB(x, y);
                // ARGB is reordered to the RGBA byte order that colour type 6 expects, with alpha
                // taken from the top byte.
                raw[p++] = (byte) (argb >> 16);
                raw[p++] = (byte) (argb >> 8);
                raw[p++] = (byte) argb;
                raw[p++] = (byte) (argb >>> 24);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        if (stored) {
            // A stored block's LEN field is 16 bits, so raw data over 65535 bytes cannot fit in
            // one block.
            if (raw.length > 65535)
                throw new IOException("image too large for one stored block");
            // A zlib header, then a final stored-block header byte of 1, then LEN and its
            // complement NLEN, each with the low byte first.
            z.write(new byte[]{0x78, 0x01, 0x01, (byte) raw.length, (byte) (raw.length >> 8),
                    (byte) ~raw.length, (byte) (~raw.length >> 8)});
            z.write(raw);
            // The Adler-32 of the uncompressed data, written big-endian, ends the zlib stream.
            Adler32 adler = new Adler32();
            adler.update(raw);
            new DataOutputStream(z).writeInt((int) adler.getValue());
        } else {
            // A default Deflater wraps its output in a zlib header and Adler-32, so both branches
            // give a valid IDAT payload.
            Deflater deflater = new Deflater(9);
            deflater.setInput(raw);
            deflater.finish();
            byte[] buf = new byte[4096];
            // Output is drained in 4096-byte pieces until the compressor reports it has finished.
            while (!deflater.finished())
                z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        file.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8, colour type 6 (RGBA), compression 0, filter 0 and no interlace.
        hd.write(new byte[]{8, 6, 0, 0, 0});
        chunk(file, "IHDR", header.toByteArray());
        chunk(file, "IDAT", z.toByteArray());
        chunk(file, "IEND", new byte[0]);
        return file.toByteArray();
    }

    /**
     * Each chunk is length, type, data and CRC, where the CRC covers the type and data but not the
     * length.
     */
    static void chunk(ByteArrayOutputStream file, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(file);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static DataOutputStream open(String path) throws IOException {
        // The leading '/' is stripped and the path resolved under out. Parent folders such as a
        // language subfolder are created first, and an existing file is overwritten.
        File f = new File(out, path.substring(1));
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }
}

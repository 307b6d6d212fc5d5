import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A font drawn from a PNG strip of glyphs in one colour. The .bmf file names
 * the strip and gives the line height, the line spacing, the characters in
 * strip order and the width of each glyph.
 */
public class BitmapFont {

    private static final Hashtable fonts = new Hashtable();

    private Image image;
    private int lineHeight;
    private int spacing;
    private String charset;
    private byte[] widths;
    private short[] glyphX;

    /** The font of the path, loaded once; a font without glyphs if it can't be read. */
    public static BitmapFont load(String path) {
        BitmapFont font = (BitmapFont) fonts.get(path);
        if (font == null) {
            font = new BitmapFont();
            try {
                DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(path));
                font.image = Image.createImage(in.readUTF());
                font.lineHeight = in.readUnsignedByte();
                font.spacing = in.readByte();
                font.charset = in.readUTF();
                font.widths = new byte[font.charset.length()];
                in.readFully(font.widths);
                in.close();
            } catch (Exception e) {
                System.out.println("font " + path + " not loaded: " + e);
                font.image = Image.createImage(1, 1);
                font.lineHeight = 10;
                font.charset = " ";
                font.widths = new byte[] {3};
            }
            font.glyphX = new short[font.widths.length];
            for (int g = 1; g < font.widths.length; g++) {
                font.glyphX[g] = (short) (font.glyphX[g - 1] + font.widths[g - 1]);
            }
            fonts.put(path, font);
        }
        return font;
    }

    /** The text laid out in this font; characters without a glyph are left out. */
    public GlyphText createText(String text) {
        int[] indexes = new int[text.length()];
        for (int i = 0; i < indexes.length; i++) {
            char c = text.charAt(i);
            indexes[i] = c == '\n' ? -2 : charset.indexOf(c);
        }
        return new GlyphText(image, indexes, glyphX, widths, lineHeight, charset.indexOf(' '), spacing);
    }
}

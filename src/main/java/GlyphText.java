/*
 * Renders a string with glyphs cut from a single font image. The constructor maps each character's
 * glyph index to an x offset and width and records hard newlines and per-line widths. wrap
 * recomputes the lines for a given width, marking the soft-break characters it breaks at with -3
 * so that draw treats them as line ends; a later wrap restores those widths first, so it can be
 * called again with new widths. draw walks the glyphs, moves to the next line on any negative
 * width, and shows each glyph by clipping to its cell and drawing the whole font image shifted
 * left by the glyph's offset. Line widths, total height and the widest line are kept for callers
 * that centre or lay out the text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GlyphText {

    private final Image fontImage;
    /**
     * for every character in text its x-coordinate within the font image
     */
    private final short[] glyphX;
    /**
     * on i-th place width of char i; negative values mark line breaks
     */
    private final byte[] glyphWidths;
    /**
     * Pixel height of one line; with spacing it sets the vertical step between lines.
     */
    private final int lineHeight;
    /**
     * vertical space between lines in pixels
     */
    private int spacing;
    /**
     * glyph index of the character at which a line may be broken
     */
    private final int softBreakCode;
    /**
     * total height of text; lines * (lineHeight+spacing) - spacing
     */
    private int totalHeight;
    /**
     * maximal line width
     */
    private int maxLineWidth;
    /**
     * number of lines
     */
    private int lineCount;
    /**
     * on i-th place there is width of i-th line
     */
    private short[] lineWidths;
    /**
     * for every character in text its glyph index
     */
    private final int[] charIndexes;
    /**
     * width of every glyph
     */
    private final byte[] charWidths;
    /**
     * Graphics.HCENTER or Graphics.RIGHT; anything else is drawn left-aligned
     */
    private int align;

    public GlyphText(
            Image fontImage,
            int[] charIndexes,
            short[] glyphX,
            byte[] charWidths,
            int lineHeight,
            int softBreakCode,
            int spacing) {

        this.fontImage = fontImage;
        this.charIndexes = charIndexes;
        this.charWidths = charWidths;
        this.softBreakCode = softBreakCode;
        // Starts with room for 20 lines and grows by 10 whenever the next line index would reach
        // the end.
        this.lineWidths = new short[20];
        this.spacing = spacing;

        this.glyphX = new short[charIndexes.length];
        this.glyphWidths = new byte[charIndexes.length];

        short currentLineWidth = 0;
        short maxLineWidth = 0;
        int lineNum = 0;
        byte w;

        for (int i = 0; i < charIndexes.length; i++) {

            // character without a glyph
            if (charIndexes[i] == -1) {
                // A glyphless character keeps width 0, so draw skips it.
                continue;
            }

            // newline
            if (charIndexes[i] == -2) {
                if (currentLineWidth > maxLineWidth) {
                    maxLineWidth = currentLineWidth;
                }

                this.lineWidths[lineNum] = currentLineWidth;
                currentLineWidth = 0;

                this.glyphWidths[i] = -2;
                lineNum++;
                if (lineNum >= this.lineWidths.length) {
                    this.lineWidths = growArray(this.lineWidths, (byte) 10);
                }
            } else {

                // The glyphX parameter is indexed by glyph, while the field is indexed by
                // character position.
                this.glyphX[i] = glyphX[charIndexes[i]];
                w = charWidths[charIndexes[i]];
                this.glyphWidths[i] = w;
                currentLineWidth += w;
            }
        }

        this.lineWidths[lineNum] = currentLineWidth;

        if (currentLineWidth > maxLineWidth) {
            maxLineWidth = currentLineWidth;
        }

        this.lineCount = lineNum + 1;
        // E.g. three lines of height 12 with spacing 2 give 3 * 14 - 2 = 40.
        this.totalHeight = (this.lineCount
                * (lineHeight + this.spacing)) - this.spacing;
        this.maxLineWidth = maxLineWidth;
        this.lineHeight = lineHeight;
    }

    public void draw(int x, int y, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipRight = clipX + clipWidth;

        final int startX = x;

        final boolean rightAlign = align == Graphics.RIGHT;
        final boolean hCenterAlign = align == Graphics.HCENTER;

        if (hCenterAlign) {
            // Only the first line is aligned here; e.g. centring on x 120 with an 80-pixel line
            // starts at 80.
            x -= lineWidths[0] / 2;
        } else if (rightAlign) {
            x -= lineWidths[0];
        }

        int currentLine = 0;

        for (int i = 0; i < glyphX.length; i++) {
            byte currentWidth = glyphWidths[i];
            if (currentWidth == 0) {
                continue;
            }
            if (currentWidth < 0) {	// FIXME: what if width >= 128 ???
                // newline or wrapped soft break
                currentLine++;
                if (hCenterAlign) {
                    x = startX - lineWidths[currentLine] / 2;
                } else if (rightAlign) {
                    x = startX - lineWidths[currentLine];
                } else {
                    x = startX;
                }
                y += lineHeight + spacing;
                continue;
            }

            // Glyphs that start at or beyond the clip's right edge are skipped, but the loop goes
            // on so later line breaks still reset x.
            if (x >= clipRight) {
                continue;
            }
            // don't render outside of clipping area
            g.clipRect(x, y, currentWidth, lineHeight);
            // Shifting the image left by the glyph's offset puts that glyph exactly at x.
            final int ofs = x - glyphX[i];
            g.drawImage(fontImage, ofs, y, Graphics.LEFT | Graphics.TOP);

            x += currentWidth;
            // reset clip area
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * The first line is fitted to w and every later line to newLineW; this call also sets the
     * alignment and spacing that draw and totalHeight use.
     */
    public void wrap(int w, int newLineW, int pSpacing, int pAlign) {
        this.align = pAlign;
        this.spacing = pSpacing;	// spacing in pixels

        int maxLineWidth = 0;
        short currentLineWidth = 0;
        int currentLine = 0;

        int lineStart = 0, lastBreakIndex = -1;
        short lastBreakLineWidth = 0;

        byte currentWidth;
        for (int i = 0; i < this.glyphWidths.length; i++) {

            currentWidth = this.glyphWidths[i];
            // A soft break from an earlier wrap gets its real width back before this pass decides
            // again.
            if (currentWidth == -3) {	// i.e. soft break from an earlier wrap, restore its width
                currentWidth = this.charWidths[this.charIndexes[i]];
                this.glyphWidths[i] = currentWidth;
            } else if (currentWidth == -2) {	// i.e. newline character found
                this.lineWidths[currentLine] = currentLineWidth;

                if (currentLineWidth > maxLineWidth) {
                    maxLineWidth = currentLineWidth;
                }

                lineStart = i + 1;

                currentLine++;
                if (currentLine >= this.lineWidths.length) {
                    this.lineWidths = growArray(this.lineWidths, (byte) 10);
                }
                currentLineWidth = 0;
                continue;
            }

            // Remembers the last break point and the line width before it.
            if (charIndexes[i] == softBreakCode) {
                lastBreakIndex = i;
                lastBreakLineWidth = currentLineWidth;
            }

            currentLineWidth += currentWidth;

            if (currentLineWidth > w &&
                    lastBreakIndex > lineStart) {
                // break the line at the last soft break character
                this.glyphWidths[lastBreakIndex] = -3;

                lineStart = lastBreakIndex + 1;
                this.lineWidths[currentLine] = (short) lastBreakLineWidth;
                if (lastBreakLineWidth > maxLineWidth) {
                    maxLineWidth = lastBreakLineWidth;
                }

                // The break character itself is counted on neither line.
                currentLineWidth -= (lastBreakLineWidth + charWidths[softBreakCode]);

                currentLine++;
                if (currentLine >= this.lineWidths.length) {
                    this.lineWidths = growArray(this.lineWidths, (byte) 10);
                }
            }

            // Once any line has ended, the remaining lines are fitted to newLineW.
            if (currentLine > 0) w = newLineW;
        }

        this.lineWidths[currentLine] = currentLineWidth;

        if (currentLineWidth > maxLineWidth) {
            maxLineWidth = currentLineWidth;
        }

        this.lineCount = currentLine + 1;
        this.maxLineWidth = maxLineWidth;
        this.totalHeight = (this.lineCount * (lineHeight + spacing)) - spacing;

    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Returns a copy longer by count, with the new slots zero.
     */
    private short[] growArray(short[] array, byte count) {
        short[] newArray = new short[array.length + count];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }
}

/*
 * Scrolls a line of text leftwards across its width and cycles through an array of texts, or draws
 * a bitmap-font rendering when the style names a font. sizeChanged measures the current text and
 * places it just past the right edge. Each animate call moves it by scrollStep pixels until it has
 * fully left on the left side, then starts the next text from the right.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Ticker extends Widget {

    /**
     * Pixels the text has moved left of the widget's x; negative values place it to the right.
     */
    private int scrollOffset;
    private String text;
    private int textIndex;
    private int textWidth;
    private String[] texts;
    private String tickerText;
    private Font font;
    private int textColor;
    private int scrollStep;
    /**
     * Bitmap font loaded from style text key 38. When it is set, sizeChanged renders tickerText
     * with it into tickerIcon, which paint draws in place of the plain font.
     */
    public BitmapFont tickerAnim;
    public GlyphText tickerIcon;

    /** A ticker that scrolls its texts one after another, two pixels a step. */
    public Ticker(String[] texts) {
        this.texts = texts;
        // Starts on the first text, so the array needs at least one entry.
        text = texts[0];
        tickerText = text;
        scrollStep = 2;
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {

        // Falls back to a small plain proportional font when no style has supplied one.
        if (font == null) {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        textWidth = font.stringWidth(text);
        assignedWidth = firstLineWidth;
        minHeight = font.getHeight();
        // Example: a width of 120 sets scrollOffset to -120, so paint draws the text at x + 120,
        // just past the right edge.
        scrollOffset = -firstLineWidth;

        if (tickerAnim != null) {
            int align = Graphics.LEFT;
            if (centered) {
                align = Graphics.HCENTER;
            } else if (rightAligned) {
                align = Graphics.RIGHT;
            }

            // The bitmap rendering replaces the measured size with the wrapped text's own height
            // and widest line.
            tickerIcon = tickerAnim.createText(tickerText);
            tickerIcon.wrap(tickerIcon.getMaxLineWidth(), tickerIcon.getMaxLineWidth(),
                    lineSpacing, align);
            minHeight = tickerIcon.getTotalHeight();
            assignedWidth = tickerIcon.getMaxLineWidth();
        }
    }

    public void paint(int x, int y,
            int left, int right, Graphics g) {

        x -= scrollOffset;

        if (tickerText != null) {
            if (tickerIcon != null) {
                tickerIcon.draw(x, y, g);
                return;
            }
        }

        g.setColor(textColor);
        g.setFont(font);
        g.drawString(text, x, y,
                Graphics.TOP | Graphics.LEFT);


    }

    public String getTypeName() {
        return "ticker";
    }

    public void setStyle(KeyedRecord style) {
        font = style.font;
        textColor = style.textColor;

        String tickerName = style.getText(38);
        if (tickerName != null) {
            tickerAnim = BitmapFont.load(tickerName);
        } else {
            tickerAnim = null;
            tickerIcon = null;
        }

        super.setStyle(style);
    }

    /**
     * Example: textWidth 60 and step 2 take the offset from -120 to 60 in 90 calls, then reset it
     * to -assignedWidth and load the next text, wrapping to index 0 after the last. Always returns
     * true so the ticker repaints every frame.
     */
    public boolean animate() {

        if (scrollOffset < textWidth) {
            scrollOffset += scrollStep;
        } else {
            scrollOffset = -assignedWidth;

            textIndex++;
            if (textIndex >= texts.length) {
                textIndex = 0;
            }

            text = texts[textIndex];
            textWidth = font.stringWidth(text);
        }
        return true;
    }
}

/*
 * Lays out and paints a popup message: an optional image at the top, then up to four centred text
 * parts under it. Once it has been shown for the delay, it sends its command a single time.
 * sizeChanged builds and wraps the texts that paint draws, so it has to run before paint, and
 * showNotify records the time that animate measures the delay from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The message of a popup: heading, text, a line under it and a footer, one
 * under another and centred. Given a delay and a command, it sends the
 * command to its listener once it has been shown that long.
 */
public class PopupContent extends Widget {

    private final String[] parts;
    private final Image image;
    private final int delay;
    private final CommandListener commandListener;
    private final Command command;
    private GlyphText[] texts;
    private long shownAt;
    private boolean sent;

    public PopupContent(String label, String text, Image image, String heading, String line, String footer,
            int delay, CommandListener listener, Command command, boolean fogged, KeyedRecord style) {
        super(label, 0, 0, style);
        // The order picks the fonts: parts 0 and 3, the heading and the footer, use the heading
        // font, and parts 1 and 2 use the font path under key 38 of the style.
        this.parts = new String[] {heading, text, line, footer};
        this.image = image;
        this.delay = delay;
        this.commandListener = listener;
        this.command = command;
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {
        BitmapFont headingFont = BitmapFont.load("/menu-selected.bmf");
        BitmapFont textFont = BitmapFont.load(style.getText(38));
        texts = new GlyphText[parts.length];
        int height = image == null ? 0 : image.getHeight();
        for (int i = 0; i < parts.length; i++) {
            // A null or blank part stays null in texts and takes no room. Each other part adds its
            // wrapped height plus 4: a 40 pixel image and two parts 12 pixels high give 72.
            if (parts[i] == null || parts[i].trim().length() == 0) continue;
            texts[i] = (i == 0 || i == 3 ? headingFont : textFont).createText(parts[i]);
            texts[i].wrap(firstLineWidth, firstLineWidth, 1, Graphics.HCENTER);
            height += texts[i].getTotalHeight() + 4;
        }
        assignedWidth = firstLineWidth;
        width = firstLineWidth;
        minHeight = height;
    }

    public void paint(int x, int y, int right, int bottom, Graphics g) {
        int center = x + assignedWidth / 2;
        if (image != null) {
            g.drawImage(image, center, y, Graphics.TOP | Graphics.HCENTER);
            y += image.getHeight();
        }
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) continue;
            texts[i].draw(center, y, g);
            y += texts[i].getTotalHeight() + 4;
        }
    }

    public boolean animate() {
        // It sends only when a delay and a command were given, the popup has been shown and the
        // delay has passed; sent keeps it to one send.
        if (delay > 0 && command != null && !sent && shownAt != 0
                && System.currentTimeMillis() - shownAt >= delay) {
            sent = true;
            commandListener.commandAction(command, getDisplayable());
            return true;
        }
        return false;
    }

    /** The popup is shown: the delay starts. */
    public void showNotify() {
        // The first showing's time is kept, so hiding and showing the popup again does not restart
        // the delay.
        if (shownAt == 0) shownAt = System.currentTimeMillis();
    }

    public String getTypeName() {
        return "popup";
    }
}

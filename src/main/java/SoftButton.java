/*
 * A text button that keeps room for an icon at its left: sizeChanged lays the text out in the
 * width left beside the icon, and paint draws the icon and then the text moved right.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A soft-key button: its label, with an optional icon before it. */
public class SoftButton extends TextItem {

    private Image image;

    public SoftButton(String text, Image image, KeyedRecord style) {
        super(null, text, style);
        this.image = image;
    }

    public void setImage(Image image) {
        this.image = image;
        invalidate();
    }

    public void setAlignment(int anchor) {
        // Any other anchor clears both flags.
        centered = anchor == Graphics.HCENTER;
        rightAligned = anchor == Graphics.RIGHT;
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {
        // With a 16 pixel icon and width 100, the text is laid out in 84, the width then grows by
        // 16, and the height is at least the icon's.
        int iconWidth = image == null ? 0 : image.getWidth();
        super.sizeChanged(firstLineWidth - iconWidth, lineWidth - iconWidth);
        assignedWidth += iconWidth;
        if (image != null && minHeight < image.getHeight()) minHeight = image.getHeight();
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            x += image.getWidth();
        }
        super.paint(x, y, left, right, g);
    }
}

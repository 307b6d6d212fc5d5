/*
 * Lays out and paints a list entry that, in an exclusive or multiple choice list, draws a radio or
 * check icon to the left of the label that SoftButton handles. sizeChanged must run before
 * painting. It builds the icons on first use and reserves the wider icon's width plus iconSpacing.
 * It then lets the superclass lay out the label in the remaining width, and raises minHeight when
 * the icon is taller than the label. The four icon images are static, so every item of the same
 * kind shares one image once it exists, and setSelected and toggle only swap which prepared icon
 * is current.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChoiceItem extends SoftButton {

    /**
     * Shared icons, drawn the first time createSelectedIcon or createUnselectedIcon needs them and
     * reused by every instance after that.
     */
    private static Image radioOnIcon;
    private static Image radioOffIcon;
    private static Image checkOnIcon;
    private static Image checkOffIcon;

    private boolean isCheckbox;
    /**
     * Per-item references to the shared icons, filled in by sizeChanged. While both are still
     * null, setSelected sets currentIcon to null and paint draws no icon.
     */
    private Image selectedIcon;
    private Image unselectedIcon;

    public boolean selected;
    private Image currentIcon;
    private int iconWidth;
    /**
     * Pixels the label is moved down so it stays level with the bottom of a taller icon; set by
     * sizeChanged.
     */
    private int iconShift;
    public boolean isChoice;
    private int choiceType;
    private int iconColor;
    /**
     * When true, sizeChanged neither builds nor measures an unselected icon, so only the selected
     * icon sizes the item.
     */
    private boolean skipUnselected;

    public ChoiceItem(String label, Image icon, int type, KeyedRecord style) {
        super(label, icon, style);
        // Only EXCLUSIVE and MULTIPLE lists get an icon; IMPLICIT and other types lay out as a
        // plain SoftButton.
        isChoice = type == List.EXCLUSIVE || type == List.MULTIPLE;
        choiceType = type;
        isCheckbox = type == List.MULTIPLE;
    }

    /**
     * Maps the list type to a style type name; any type other than the three tested falls through
     * to popup.
     */
    public String getTypeName() {
        if (choiceType == List.EXCLUSIVE) {
            return "radiobox";
        }

        if (choiceType == List.MULTIPLE) {
            return "checkbox";
        }

        if (choiceType == List.IMPLICIT) {
            return "listitem";
        }
        return "popup";
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {
        if (!isChoice) {
            super.sizeChanged(firstLineWidth, lineWidth);
            return;
        }

        if (selectedIcon == null) {
            selectedIcon = createSelectedIcon();
        }

        if (unselectedIcon == null && !skipUnselected) {
            unselectedIcon = createUnselectedIcon();
        }

        int iw = selectedIcon.getWidth();
        if (!skipUnselected) {
            if (unselectedIcon.getWidth() > iw) {
                iw = unselectedIcon.getWidth();
            }
        }

        // Example: a 12-pixel check icon with iconSpacing 4 reserves 16 pixels, so the label is
        // laid out in firstLineWidth - 16 and assignedWidth then gets the 16 added back.
        iw = iw + iconSpacing;
        iconWidth = iw;

        int ih = selectedIcon.getHeight();
        if (!skipUnselected) {
            if (unselectedIcon.getHeight() > ih) {
                ih = unselectedIcon.getHeight();
            }
        }

        super.sizeChanged(firstLineWidth - iw, lineWidth - iw);
        assignedWidth += iw;

        // Example: a label minHeight of 8 against a 12-pixel icon gives iconShift 4 and minHeight
        // 12; a label as tall as the icon or taller leaves the shift at 0.
        if (minHeight < ih) {
            iconShift = ih - minHeight;
            minHeight = ih;
        } else {
            iconShift = 0;
        }

        // The current icon is chosen here as well as in setSelected because the icon fields may
        // only now have been filled.
        if (selected) {
            currentIcon = selectedIcon;
        } else {
            currentIcon = unselectedIcon;
        }
    }

    /**
     * Returns the shared checked box for checkboxes, a double-outlined 12 by 12 square crossed by
     * both diagonals, or otherwise the radio circle with its inner dot, drawing it in iconColor
     * the first time.
     */
    private Image createSelectedIcon() {
        if (isCheckbox) {
            if (checkOnIcon == null) {
                checkOnIcon = Image.createImage(12, 12);
                Graphics g = checkOnIcon.getGraphics();
                g.setColor(iconColor);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
                g.drawLine(0, 0, 11, 11);
                g.drawLine(11, 0, 0, 11);
            }
            return checkOnIcon;
        }

        if (radioOnIcon == null) {
            radioOnIcon = Image.createImage(11, 11);
            Graphics g = radioOnIcon.getGraphics();
            g.setColor(iconColor);
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xffffff);
            g.fillArc(1, 1, 9, 9, 0, 360);
            g.setColor(iconColor);
            g.fillArc(3, 3, 5, 5, 0, 360);
        }
        return radioOnIcon;
    }

    /**
     * Same shapes as createSelectedIcon but without the cross or the inner dot.
     */
    private Image createUnselectedIcon() {
        if (isCheckbox) {
            if (checkOffIcon == null) {
                checkOffIcon = Image.createImage(12, 12);
                Graphics g = checkOffIcon.getGraphics();
                g.setColor(iconColor);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
            }
            return checkOffIcon;
        }

        if (radioOffIcon == null) {
            radioOffIcon = Image.createImage(11, 11);
            Graphics g = radioOffIcon.getGraphics();
            g.setColor(iconColor);
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xffffff);
            g.fillArc(1, 1, 9, 9, 0, 360);
        }
        return radioOffIcon;
    }

    /**
     * Draws the icon at the item's top-left corner, then moves the label origin right by the
     * reserved icon width and down by iconShift before the superclass paints the text.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {

        if (isChoice) {
            if (currentIcon != null) {
                g.drawImage(currentIcon, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += iconWidth;
            w += iconWidth;
            y += iconShift;
        }

        super.paint(x, y, w, h, g);
    }

    public void setStyle(KeyedRecord style) {
        super.setStyle(style);
        if (isChoice) {
        }
    }

    /**
     * Only swaps the current icon, with no relayout; sizeChanged applies the selected state again
     * after it builds the icons.
     */
    public void setSelected(boolean s) {
        selected = s;
        if (s) {
            currentIcon = selectedIcon;
        } else {
            currentIcon = unselectedIcon;
        }
    }

    public void toggle() {
        setSelected(!selected);
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of a FormItem, chosen by the screen's style: it measures and
 * paints the form's items and tells which item a key moves the focus to.
 */
public abstract class Container {

    public FormItem form;
    /** the form's focused item, kept by the form */
    public int focusIndex = -1;
    /** measure the first focusable item again */
    public boolean remeasure;
    public int spacing;
    public int margin;
    public int scrollOffset;
    public int contentWidth;
    private String backgroundPath;

    public abstract void prepare(FormItem source, int firstLineWidth, int lineWidth);

    public abstract void paint(int offsetX, int scrollY, int x, int y, Graphics g);

    public abstract Widget getPressedItem(int keyCode, int gameAction);

    public abstract boolean updateAnimation();

    public void load(KeyedRecord style) {
        spacing = style.lineSpacing;
        backgroundPath = style.getText(52);
        // A new style means the items must be measured again.
        remeasure = true;
    }

    public void setActiveItem(int index, Widget item) {
        form.setFocusIndex(form.items.indexOf(item));
    }

    /** The focusable item (priority not 0) that lies steps such items before or after the focused one. */
    public Widget moveFocus(Widget[] items, boolean forward, int steps, boolean wrap) {
        int index = focusIndex;
        // tries stops the search after one pass over the list, so a list with no focusable item
        // still ends. Example: 5 items, focus 3, forward, wrap: 4, then 0, 1 are tried.
        for (int tries = 0; steps > 0 && tries < items.length; tries++) {
            index += forward ? 1 : -1;
            if (index < 0 || index >= items.length) {
                // Without wrap the search stops at the end of the list.
                if (!wrap) break;
                index = forward ? 0 : items.length - 1;
            }
            if (items[index].priority != 0 && --steps == 0) return items[index];
        }
        // When no target is found the focus stays where it is; a focus of -1 gives null.
        return focusIndex >= 0 && focusIndex < items.length ? items[focusIndex] : null;
    }

    public Image getBackgroundImage() {
        try {
            // A missing or unreadable background gives a new 10 by 10 image rather than an
            // exception.
            return GrobeIQTestQuizMidlet.loadCachedImage(backgroundPath);
        } catch (Exception e) {
            return Image.createImage(10, 10);
        }
    }
}

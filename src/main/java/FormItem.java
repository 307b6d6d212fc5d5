/*
 * Holds child widgets in order and keeps at most one of them focused. insert and removeItem shift
 * focusIndex so that it follows the focused item, and every list change invalidates the layout.
 * When the style holds key 98, a QuizContainer view measures, paints and picks the next item on a
 * key; otherwise the items are stacked one under another and UP and DOWN move the focus.
 * setFocusIndex hides the old focused item, shows the new one and copies the index into the view.
 * Show, hide and animation calls go on to every child.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item that holds other items: it lays them out one under another, or
 * through the Container view that its screen's style names, and moves the
 * focus among the focusable ones.
 */
public class FormItem extends Widget {

    public CommandList items = new CommandList();
    public Container view;
    /**
     * -1 means that no item has the focus.
     */
    public int focusIndex = -1;
    public Widget currentItem;
    /**
     * The style that show returned for the focused item, handed back to hide when the focus leaves
     * that item.
     */
    private KeyedRecord currentItemStyle;
    public int scrollOffset;
    public int boundsTop;
    public int boundsBottom;
    /** shown on a screen */
    public boolean attached;
    /** the focus must move to lastFocus at the next animation step */
    public boolean dirty;
    public int lastFocus;
    public boolean pendingLayout;

    public FormItem(boolean root) {
        this(null, root, null, -1, -1);
    }

    public FormItem(boolean root, KeyedRecord style) {
        this(null, root, style, -1, -1);
    }

    public FormItem(String label, boolean root, KeyedRecord style, int width, int height) {
        super(label, 0, 0, style);
    }

    public Widget[] getItems() {
        return (Widget[]) items.toArray(new Widget[items.size()]);
    }

    public int size() {
        return items.size();
    }

    public void append(Widget item) {
        insert(items.size(), item);
    }

    public void insert(int index, Widget item) {
        items.insert(index, item);
        item.parent = this;
        // An insert at or before the focused slot pushes the focused item down, so the index
        // follows it: with focus 2, an insert at 1 makes it 3.
        if (focusIndex >= index) focusIndex++;
        invalidate();
    }

    public void removeItem(int index) {
        // The focused item is hidden while it is still in the list; the focus then stays at -1.
        if (index == focusIndex) setFocusIndex(-1);
        items.removeAt(index);
        // Later items move up by one, and so does the focus: with focus 4, removing 1 makes it 3.
        if (focusIndex > index) focusIndex--;
        invalidate();
    }

    public void replaceItem(int index, Widget item) {
        items.removeAt(index);
        items.insert(index, item);
        item.parent = this;
        invalidate();
    }

    public void reshowItem(int index, Widget item) {
        setFocusIndex(index);
    }

    public void setFocusIndex(int index) {
        // An unchanged index returns early, unless it is non-negative with no current item; then
        // the item at that index is shown.
        if (index == focusIndex && (index == -1 || currentItem != null)) return;
        if (currentItem != null) currentItem.hide(currentItemStyle);
        focusIndex = index;
        currentItem = null;
        // An index out of range is kept, but no item becomes current.
        if (index >= 0 && index < items.size()) {
            currentItem = (Widget) items.get(index);
            // An item without its own style is shown with defaultStyle.
            currentItemStyle = currentItem.show(currentItem.style != null ? currentItem.style : defaultStyle);
        }
        // The view keeps its own copy of the index for moveFocus, so the copy is updated on every
        // change.
        if (view != null) view.focusIndex = focusIndex;
    }

    public void setBounds(int top, int bottom) {
        boundsTop = top;
        boundsBottom = bottom;
    }

    /** Takes the view that the screen's style names. */
    public void applyStyle(KeyedRecord style, boolean reset) {
        view = null;
        if (style.getText(98) != null) {
            view = new QuizContainer();
            view.form = this;
            view.load(style);
            view.focusIndex = focusIndex;
        }
        // reset scrolls back to the top; the layout is marked for measuring again either way.
        if (reset) scrollOffset = 0;
        layoutValid = false;
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {
        if (view != null) {
            // The view measures the items; the form takes the first-line width and asks for no
            // minimum height.
            view.prepare(this, firstLineWidth, lineWidth);
            assignedWidth = firstLineWidth;
            minHeight = 0;
            return;
        }
        // The heights add up and the width is that of the widest item: items 20 and 30 high, 80
        // and 100 wide give 50 by 100.
        int height = 0;
        int width = 0;
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.get(i);
            height += item.getContentHeight(firstLineWidth, lineWidth);
            if (item.contentWidth > width) width = item.contentWidth;
        }
        assignedWidth = width;
        minHeight = height;
    }

    public void paint(int x, int y, int right, int bottom, Graphics g) {
        if (view != null) {
            view.paint(0, scrollOffset, x, y, g);
            return;
        }
        // Drawing starts at the scrolled top, and each item goes below the last by its measured
        // content height.
        y -= scrollOffset;
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.get(i);
            item.paintContent(x, y, x, x + assignedWidth, g);
            y += item.contentHeight;
        }
    }

    public boolean keyPressed(int keyCode, int action) {
        Widget next = null;
        if (view != null) {
            next = view.getPressedItem(keyCode, action);
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            int index = focusIndex;
            do {
                index += action == Canvas.DOWN ? 1 : -1;
            } while (index >= 0 && index < items.size() && ((Widget) items.get(index)).priority == 0);
            if (index >= 0 && index < items.size()) next = (Widget) items.get(index);
        }
        // A move to another item uses up the key; otherwise the focused item gets it, and false
        // means that no item used it.
        if (next != null && next != currentItem) {
            setFocusIndex(items.indexOf(next));
            return true;
        }
        return currentItem != null && currentItem.keyPressed(keyCode, action);
    }

    public boolean animate() {
        boolean repaint = super.animate();
        // A focus change asked for through dirty and lastFocus is made on this animation step and
        // forces a repaint.
        if (dirty) {
            dirty = false;
            setFocusIndex(lastFocus);
            repaint = true;
        }
        Widget[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            // The |= operator still calls animate on every item after one of them has asked for a
            // repaint.
            repaint |= list[i].animate();
        }
        if (view != null) repaint |= view.updateAnimation();
        return repaint;
    }

    /** The screen is shown: the items start, and the first focusable one takes the focus. */
    public void showNotify() {
        attached = true;
        Widget[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            list[i].showNotify();
            // Only the first item of non-zero priority takes the focus, and only if nothing was
            // focused before; it is shown after its own showNotify.
            if (focusIndex == -1 && list[i].priority != 0) setFocusIndex(i);
        }
    }

    public void hideNotify() {
        attached = false;
        Widget[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            list[i].hideNotify();
        }
    }

    public String getTypeName() {
        return "form";
    }
}

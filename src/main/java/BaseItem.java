import javax.microedition.lcdui.Graphics;

/**
 * A custom-drawn item: the subclass gives its size, paints its content in its
 * own coordinates, clipped to that size, and handles the keys.
 */
public abstract class BaseItem extends Widget {

    public int preferredWidth;
    public int preferredHeight;

    public BaseItem(String label) {
        this(label, null);
    }

    public BaseItem(String label, KeyedRecord style) {
        super(label, 0, 0, style);
    }

    /** Paints the content; (0, 0) is the item's top left corner. */
    public void paint(Graphics g, int w, int h) {
    }

    public int getItemWidth(int height) {
        return 0;
    }

    public int getItemHeight(int width) {
        return 0;
    }

    public void handleKey(int keyCode) {
    }

    /**
     * These are the sizes paint clips to, so the subclass's answers fix the item's visible area.
     */
    public void sizeChanged(int firstLineWidth, int lineWidth) {
        assignedWidth = getItemWidth(lineWidth);
        minHeight = getItemHeight(firstLineWidth);
        width = assignedWidth;
    }

    public void paint(int x, int y, int right, int bottom, Graphics g) {
        // The clip and translation are saved so the item's own coordinates do not leak into what
        // the caller paints next.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.translate(x, y);
        // clipRect intersects with the current clip, so content is cut at both the item's size and
        // the caller's area.
        g.clipRect(0, 0, assignedWidth, minHeight);
        paint(g, assignedWidth, minHeight);
        // translate is relative, so moving by the difference restores the old origin even if the
        // subclass translated as well.
        g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Every key is reported as handled.
     */
    public boolean keyPressed(int keyCode, int action) {
        handleKey(keyCode);
        return true;
    }

    public int getGameAction(int keyCode) {
        AbstractScreen screen = getDisplayable();
        // An item not yet on a screen maps every key to game action 0.
        return screen == null ? 0 : screen.getGameAction(keyCode);
    }

    /** Asks for the item to be painted again. */
    public void refresh() {
        updateScreen();
    }

    /** Sends the item's default command to its listener. */
    public void fire() {
        // Does nothing unless both a default command and a listener are set.
        if (commandItem != null && listener != null) {
            listener.handleCommand(commandItem, this);
        }
    }

    public String getTypeName() {
        return "customitem";
    }
}

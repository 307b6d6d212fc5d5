import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** Shows screens and repaints them; keeps the screen that the polling thread flushes. */
public class DisplayHelper {

    public static Displayable pendingItem;
    public static TextBox currentTextBox;

    public static Displayable getCurrent(Display display) {
        return display.getCurrent();
    }

    public static void setCurrent(Display display, Displayable screen) {
        pendingItem = screen;
        display.setCurrent(screen);
    }

    /** Lays out the screen's menu bar again if its commands changed, and repaints the screen. */
    public static void refresh(Displayable screen) {
        if (screen instanceof AbstractScreen) {
            AbstractScreen s = (AbstractScreen) screen;
            if (s.menuBar != null && !s.menuBar.layoutValid) s.menuBar.layout(s.width, s.width);
        }
        if (screen instanceof Canvas) {
            ((Canvas) screen).repaint();
        }
    }

    /** Keeps the screen flushed while its menu animation ends, before its command runs. */
    public static void suspend(AbstractScreen screen) {
        pendingItem = screen;
    }

    public static void flush(Displayable screen) {
        refresh(screen);
    }
}

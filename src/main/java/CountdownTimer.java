import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * The question's timer. A negative limit counts down from its size to 0, a
 * positive one counts up to it; at the end the timer sends its command to
 * its listener once. It stops while its screen is hidden.
 */
public class CountdownTimer extends TextItem {

    /**
     * Static: every timer shares this value, and the last one made or restarted sets it, so
     * getRemaining needs no instance.
     */
    private static int remaining;

    private final int interval;
    private final int limit;
    private final Command command;
    private final CommandListener commandListener;
    private long startTime;
    private long hiddenAt;
    private boolean expired;

    public CountdownTimer(String label, String text, int interval, int limit, Command command,
            CommandListener listener, KeyedRecord style) {
        super(label, text, style);
        this.interval = interval;
        this.limit = limit;
        this.command = command;
        this.commandListener = listener;
        remaining = limit < 0 ? -limit : 0;
        setText("" + remaining);
    }

    /** Seconds left of a countdown, seconds passed of a count up. */
    public static int getRemaining() {
        return remaining;
    }

    /**
     * The count starts again at the limit's size for a countdown and at 0 for a count up.
     */
    public void restart() {
        startTime = System.currentTimeMillis();
        expired = false;
        remaining = limit < 0 ? -limit : 0;
    }

    public boolean animate() {
        // startTime 0 means the screen has not been shown yet.
        if (startTime == 0 || hiddenAt != 0 || expired) return false;
        // Whole intervals only. Example: interval 1000, limit -30, 12.5 s passed: passed 12, value
        // 18.
        int passed = (int) ((System.currentTimeMillis() - startTime) / interval);
        int value = limit < 0 ? Math.max(0, -limit - passed) : Math.min(limit, passed);
        // The text and the repaint change only when the shown number does.
        if (value == remaining) return false;
        remaining = value;
        setText("" + value);
        // expired makes the command go out once; animate then stops.
        if (limit < 0 ? value <= 0 : value >= limit) {
            expired = true;
            commandListener.commandAction(command, getDisplayable());
        }
        return true;
    }

    /** The screen is shown: the timer starts, or goes on from where it stopped. */
    public void showNotify() {
        long now = System.currentTimeMillis();
        if (startTime == 0) startTime = now;
        else if (hiddenAt != 0) startTime += now - hiddenAt;
        hiddenAt = 0;
    }

    public void hideNotify() {
        hiddenAt = System.currentTimeMillis();
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {
        super.sizeChanged(firstLineWidth, lineWidth);
        width = assignedWidth;
    }
}

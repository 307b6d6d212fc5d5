/*
 * Shows a value that counts up from a minimum on a background thread, drawing a marker image along
 * a bar image and a message followed by the current value. The constructor measures the item and
 * starts the thread right away. Each step of the thread sleeps for the delay, increments the value
 * and calls refresh. When the value reaches the total and the item was not hidden, the stored
 * command goes to the listener. hideNotify sets the shared finished flag that ends the loop, and
 * showNotify clears it and starts a new thread only if the old one has ended.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedCustomItem extends BaseItem {

    private int delay;
    private BitmapFont selectedFont = BitmapFont.load("/selected-red-font.bmf");
    private BitmapFont greenFont = BitmapFont.load("/green-font.bmf");
    private int contentHeight = 0;
    private int width = 0;
    private int currentValue = 0;
    private int total = 0;
    private Command command;
    private CommandListener listener;
    private static int counter = 0;
    /**
     * Set by hideNotify and read by the animation thread on each loop test, so hiding stops the
     * count after at most one more step.
     */
    private boolean finished = false;
    private int minValue = 0;
    private int maxValue = 0;
    private Thread runThread;

    public AnimatedCustomItem(String label, int delay, int min, int max, int total, Command command, CommandListener l, KeyedRecord style) {
        super(label, style);
        this.delay = delay;
        this.total = total;
        this.command = command;
        this.listener = l;
        this.minValue = min;
        this.maxValue = max;
        // The count starts at min, which puts the marker at the bar's left edge; the loop stops at
        // total, which need not equal max.
        currentValue = min;
        counter = 0;
        measure();
        startAnimation();
    }

    private void measure() {
        try {
            // Content height is the bar image, one line of the value font and the marker image
            // stacked; any exception leaves contentHeight unchanged, which is 0 on the first call.
            contentHeight = GrobeIQTestQuizMidlet.loadCachedImage("/graph.png").getHeight()
                    + greenFont.createText("X").getLineHeight()
                    + GrobeIQTestQuizMidlet.loadCachedImage("/cupa.png").getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The width is taken from the shared screen width, not from the bar image.
        width = QuizContainer.screenWidth;
    }

    public void setStyle(KeyedRecord style) {
    }

    public void paint(Graphics g, int w, int h) {

        try {
            preferredWidth = 0;
            preferredHeight = 0;

            // Both images are anchored at their bottom edge: the bar sits on the item's last row,
            // and imgTop moves up by the bar's height so the marker stands on top of it.
            int imgTop = contentHeight - 1;
            int baseImgWidth = width;
            Image background = GrobeIQTestQuizMidlet.loadCachedImage("/graph.png");
            if (background != null) {
                g.drawImage(background, width / 2, contentHeight - 1, g.BOTTOM | g.HCENTER);
                imgTop -= background.getHeight();
                baseImgWidth = background.getWidth();
            }

            Image cupa = GrobeIQTestQuizMidlet.loadCachedImage("/cupa.png");
            if (cupa != null) {
                // Marker centre is the bar's left edge plus the fraction of the bar covered; e.g.
                // width 240, bar 200, min 0, max 100, value 25 gives 20 + 50 = 70.
                g.drawImage(cupa,
                        (width - baseImgWidth) / 2 + (baseImgWidth * (currentValue - minValue)) / (maxValue - minValue),
                        imgTop, g.BOTTOM | g.HCENTER);
            }

            String messageKey = Strings.get(25);

            // Screens narrower than 176 pixels use a different string.
            if (QuizContainer.screenWidth < 176) {
                messageKey = Strings.get(5);
            }

            String message = GrobeIQTestQuizMidlet.joinWithSeparator(messageKey, '\u00b6', GrobeIQTestQuizMidlet.separator);
            // The message is centred as if the total were already shown after it (with "X" as a
            // spacer), so its start does not shift as the value grows; e.g. a 150-pixel measure on
            // width 240 gives startX 45.
            int startX = (width - selectedFont.createText(message + "X" + total).getMaxLineWidth()) / 2;

            GlyphText text = selectedFont.createText(message);
            text.wrap(width, width, 0, Graphics.TOP | Graphics.LEFT);
            text.draw(startX, 0, g);

            int textWidth = text.getMaxLineWidth();
            // The value is drawn in the second font on the top row, right after the message's
            // widest line, with a leading space.
            GlyphText scoreGlyph = greenFont.createText(" " + currentValue);
            scoreGlyph.wrap(width, width, 0, Graphics.TOP | Graphics.LEFT);
            scoreGlyph.draw(startX + textWidth, 0, g);

        } catch (Exception e) {
            System.out.print("Exception in AnimatedCustomItem: ");
            e.printStackTrace();
            System.out.println('\n');
        }
    }

    /**
     * Every key goes to the base class first; FIRE then also calls fire.
     */
    public void handleKey(int keyCode) {
        super.handleKey(keyCode);
        int action = getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            fire();
        }
    }

    private void startAnimation() {
        Runnable run = new Runnable() {
            public void run() {
                // With a total of 0 or less the thread ends at once and no command is sent.
                if (getTotal(AnimatedCustomItem.this) > 0) {
                    while (getCurrentValue(AnimatedCustomItem.this) < getTotal(AnimatedCustomItem.this)
                            && !isFinished(AnimatedCustomItem.this)) {
                        try {
                            // Each increment follows a sleep, so the first change shows one delay
                            // after start; an interrupt is only printed and the step still
                            // happens.
                            Thread.sleep(getDelay(AnimatedCustomItem.this));
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        advanceValue(AnimatedCustomItem.this);
                        nextCounter();
                        refresh();
                    }

                    // The command is sent only if the loop ended by reaching the total;
                    // commandAction runs on this animation thread and receives a null Displayable.
                    if (!isFinished(AnimatedCustomItem.this) && getCommand(AnimatedCustomItem.this) != null) {
                        System.out.println("ResultIQItem send next comand");
                        getListener(AnimatedCustomItem.this).commandAction(getCommand(AnimatedCustomItem.this), null);
                    }
                }
            }
        };
        runThread = new Thread(run);
        runThread.start();
    }

    /** The screen is left: the animation stops and sends no command. */
    public void hideNotify() {
        finished = true;
    }

    /** The screen is back: the animation goes on from where it stopped. */
    public void showNotify() {
        if (finished) {
            finished = false;
            // A thread that is still running, for example while it sleeps, simply goes on once the
            // flag is cleared, so no second thread is started.
            if (!runThread.isAlive()) startAnimation();
        }
    }

    public void refresh() {
        super.refresh();
    }

    public int getItemWidth(int h) {
        return this.width;
    }

    public int getItemHeight(int w) {
        return contentHeight;
    }

    public static int getTotal(AnimatedCustomItem instance) {
        return instance.total;
    }

    public static int getCurrentValue(AnimatedCustomItem instance) {
        return instance.currentValue;
    }

    public static boolean isFinished(AnimatedCustomItem instance) {
        return instance.finished;
    }

    public static int getDelay(AnimatedCustomItem instance) {
        return instance.delay;
    }

    /**
     * Returns the value from before the increment.
     */
    public static int advanceValue(AnimatedCustomItem instance) {
        return instance.currentValue++;
    }

    public static int nextCounter() {
        return AnimatedCustomItem.counter++;
    }

    public static Command getCommand(AnimatedCustomItem instance) {
        return instance.command;
    }

    public static CommandListener getListener(AnimatedCustomItem instance) {
        return instance.listener;
    }
}

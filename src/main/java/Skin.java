/*
 * Holds the look's fixed colours and metrics. The line height is measured once, from the menu
 * font, when the class loads; the title height is read from the focused screen.
 */
import javax.microedition.lcdui.Graphics;

/** Metrics and the list background of the game's look. */
public class Skin {

    public static int lineHeight = BitmapFont.load("/menu-normal.bmf").createText("X").getLineHeight();

    public static int getTitleHeight() {
        AbstractScreen screen = App.focusedScreen;
        // Zero while no screen has focus.
        return screen == null ? 0 : screen.titleHeight;
    }

    public static void drawBackground(Graphics g, int width, int height, int x, int y, boolean framed) {
        g.setColor(0xC3E7FF);
        g.fillRect(x, y, width, height);
        if (framed) {
            g.setColor(0x1E4E8C);
            // Width and height less one keep the frame inside the filled area.
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}

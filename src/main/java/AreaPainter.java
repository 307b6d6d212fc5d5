import javax.microedition.lcdui.Graphics;

/** Paints the background of an item or a screen in the area it is given. */
public abstract class AreaPainter {

    /** width of the border the painter draws, kept clear around the content */
    public int borderWidth;

    /**
     * Paints into the given rectangle, in the caller's coordinates.
     */
    public abstract void draw(int x, int y, int width, int height, Graphics g);

    /** Advances an animation; true when the area must be painted again. */
    public boolean animate() {
        // By default the painter never asks for a repaint.
        return false;
    }
}

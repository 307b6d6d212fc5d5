/*
 * Abstract painter of a rectangular region, with a one-pixel default border width.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Painter {
    
    public int borderWidth = 1;

    public abstract void paintRegion( int x, int y, int width, int height, Graphics g );
}

/*
 * Fills a rectangle with an optional solid colour, then repeats an image over it as a grid
 * (tileMode 1), a single row (2) or a single column (any other mode). The image is loaded on the
 * first draw. Alignment bits use the Graphics anchor values, 1 horizontal centre, 2 vertical
 * centre, 8 right and 0x20 bottom, to shift the tiles within the rectangle.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledImageFill extends AreaPainter
{
    private Image image;
    private final int fillColor;
    private final int tileMode;
    private boolean loaded;
    private String imagePath;
    private final int alignment;
    private final int spacingX;
    private final int spacingY;
    private final boolean repeat;
    
    public TiledImageFill(final int fillColor, final String imagePath, final int tileMode, final int alignment, final int spacingX, final int spacingY, final boolean repeat) {
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.fillColor = fillColor;
        this.tileMode = tileMode;
        this.imagePath = imagePath;
        this.alignment = alignment;
        this.repeat = repeat;
    }
    
    public void draw(int x, int y, final int w, final int h, final Graphics g) {
        // Loading is tried only once: the path is dropped and loaded set even on failure, so a
        // missing image leaves only the fill.
        if (!this.loaded) {
            try {
                this.image = App.loadImage(this.imagePath, this, false);
            }
            catch (IOException ex) {}
            this.imagePath = null;
            this.loaded = true;
        }
        // -1 means no fill; the extra pixel covers the right and bottom edges.
        if (this.fillColor != -1) {
            g.setColor(this.fillColor);
            g.fillRect(x, y, w + 1, h + 1);
        }
        if (this.image != null) {
            int cellW = this.image.getWidth();
            cellW += this.spacingX;
            int cellH = this.image.getHeight();
            cellH += this.spacingY;
            // aX counts columns beyond the first, since the loops run to <= aX. E.g. image 16
            // wide, spacingX 4, w 50: cellW 20, aX = 54 / 20 - 1 = 1, content 36; with repeat that
            // is under 50, so aX becomes 2 and content 56, overflowing rather than leaving a gap.
            int aX = (w + this.spacingX) / cellW - 1;
            if (aX < 0) {
                aX = 0;
            }
            int contentWidth = cellW - this.spacingX + aX * cellW;
            if (contentWidth < w && this.repeat) {
                ++aX;
                contentWidth += cellW;
            }
            // Same count for rows, using height and spacingY.
            int aYCel = (h + this.spacingY) / cellH - 1;
            if (aYCel < 0) {
                aYCel = 0;
            }
            int contentHeight = cellH - this.spacingY + aYCel * cellH;
            if (contentHeight < h && this.repeat) {
                ++aYCel;
                contentHeight += cellH;
            }
            if (this.tileMode == 1) {
                // Grid: shifts the whole block by the spare space, then draws each tile by its
                // top-left corner.
                if ((this.alignment & 0x2) == 0x2) {
                    y += (h - contentHeight) / 2;
                }
                else if ((this.alignment & 0x20) == 0x20) {
                    y += h - contentHeight;
                }
                if ((this.alignment & 0x1) == 0x1) {
                    x += (w - contentWidth) / 2;
                }
                else if ((this.alignment & 0x8) == 0x8) {
                    x += w - contentWidth;
                }
                final int initialX = x;
                int iY = y;
                for (int j = 0; j <= aYCel; ++j) {
                    int iX = initialX;
                    for (int i = 0; i <= aX; ++i) {
                        g.drawImage(this.image, iX, iY, 0x4 | 0x10);
                        iX += cellW;
                    }
                    iY += cellH;
                }
            }
            else if (this.tileMode == 2) {
                // Row: the alignment is also passed as the anchor, so x adds half a tile for
                // centring or a whole tile for right, and y moves to the middle or bottom edge
                // where the anchor pins each tile.
                if ((this.alignment & 0x1) == 0x1) {
                    x += (w - contentWidth) / 2 + (cellW - this.spacingX) / 2;
                }
                else if ((this.alignment & 0x8) == 0x8) {
                    x += w - contentWidth + (cellW - this.spacingX);
                }
                if ((this.alignment & 0x2) == 0x2) {
                    y += h / 2;
                }
                else if ((this.alignment & 0x20) == 0x20) {
                    y += h;
                }
                for (int i = 0; i <= aX; ++i) {
                    g.drawImage(this.image, x, y, this.alignment);
                    x += cellW;
                }
            }
            else {
                // Column: x moves to the centre or right edge, and y gets the matching start
                // offset, with each tile anchored by the alignment.
                if ((this.alignment & 0x1) == 0x1) {
                    x += w / 2;
                }
                else if ((this.alignment & 0x8) == 0x8) {
                    x += w;
                }
                if ((this.alignment & 0x2) == 0x2) {
                    y += (h - contentHeight) / 2 + (cellH - this.spacingY) / 2;
                }
                else if ((this.alignment & 0x20) == 0x20) {
                    y += h - contentHeight + (cellH - this.spacingY);
                }
                for (int j = 0; j <= aYCel; ++j) {
                    g.drawImage(this.image, x, y, this.alignment);
                    y += cellH;
                }
            }
        }
    }
}

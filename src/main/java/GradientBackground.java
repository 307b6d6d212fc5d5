/*
 * Paints a vertical gradient into a rectangle, one horizontal line per pixel row, then draws an
 * optional image over it. Each row's color is built channel by channel by
 * ColorInterpolator.interpolate from the row index and the rectangle height. The caller's clip is
 * saved, narrowed to the rectangle while painting, and restored at the end.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GradientBackground extends AreaPainter {

    private int startColor;
    private int endColor;
    private Image image;
    private int lastHeight = -2;
    private int lastWidth = 0;

    public GradientBackground(int startColor, int endColor, String imagePath) {
        this.startColor = startColor;
        this.endColor = endColor;
        if (imagePath != null) {
            System.out.println(imagePath);
            try {
                // If loading throws IOException, image stays null and draw skips the image.
                image = App.loadImage(imagePath, this, false);
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    private int interpolate(int startColor, int endColor, int step, int width) {
        if (startColor != endColor) {
            if (startColor < endColor) {
                int diff = (endColor - startColor) * step;
                startColor += diff / width;
            } else {
                int diff = (startColor - endColor) * step;
                startColor -= diff / width;
            }
        }

        return startColor;
    }

    public void draw(int x, int y, int width, int height,
                      Graphics graphics) {
        // Saved so the clip narrowed below can be put back at the end; otherwise later painting
        // would stay limited to this rectangle.
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipWidth = graphics.getClipWidth();
        int oldClipHeight = graphics.getClipHeight();

        graphics.clipRect(x, y, width, height);

        graphics.setColor(endColor);

        // Splits the packed 0xRRGGBB value into 0-255 channels and drops any bits above the red
        // byte; for 0x3894D3 this gives red 56, green 148 and blue 211.
        int startColorRed = (startColor >>> 16) & 0xFF;
        int startColorGreen = (startColor >>> 8) & 0xFF;
        int startColorBlue = startColor & 0xFF;


        int endColorRed = (endColor >>> 16) & 0xFF;
        int endColorGreen = (endColor >>> 8) & 0xFF;
        int endColorBlue = endColor & 0xFF;


        if ((lastHeight != height) || (lastWidth != width)) {
            lastHeight = height;
            lastWidth = width;

        }

        // px runs from 0 to height - 1, so a height of 0 draws no gradient rows.
        for (int px = 0; px < height; px++) {
            graphics.setColor(ColorInterpolator.interpolate(startColorRed, endColorRed, px, height),
                    ColorInterpolator.interpolate(startColorGreen, endColorGreen, px, height),
                    ColorInterpolator.interpolate(startColorBlue, endColorBlue, px, height));

            graphics.drawLine(
                    x, y + px,
                    x + width, y + px);
        }

        graphics.setColor(endColor);

        graphics.drawLine(x, oldClipHeight - height, x + width, oldClipHeight - height);


        // Draw the logo image.
        if (image != null) {
            // The image is inset by a tenth of its own width, and the VCENTER anchor puts its
            // vertical middle at half the rectangle height.
            graphics.drawImage(image, x + image.getWidth() / 10,
                    y + height / 2,
                    Graphics.VCENTER | Graphics.LEFT);
        }


        graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }


}

/*
 * Paints a horizontal bar from three images: a left cap, a tiled middle and a right cap, any of
 * which is skipped if it failed to load. draw saves the clip and translation, paints in
 * coordinates relative to the bar, then restores both.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TripleImageBar extends AreaPainter {

    private Image leftImage;
    private Image rightImage;
    private Image fillImage;

    public TripleImageBar(String left, String right, String fill) {
        try {
            leftImage = App.loadImage(left, this, false);
        } catch (IOException ex) {
        }

        try {
            rightImage = App.loadImage(right, this, false);
        } catch (IOException ex) {
        }

        try {
            fillImage = App.loadImage(fill, this, false);
        } catch (IOException ex) {
        }
    }

    public void draw(int x, int y, int width, int height, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();

        int barHeight = leftImage != null ? leftImage.getHeight() : height;
        // Centres the left cap's height on the given area; e.g. a height of 20 with a 30-pixel cap
        // moves the bar up 5.
        g.translate(x, y - (barHeight - height) / 2);

        int left = 0;
        int right = 0;

        if (leftImage != null) {
            left = leftImage.getWidth();
            g.drawImage(leftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (rightImage != null) {
            right = rightImage.getWidth();
        }

        if (fillImage != null) {
            int _x = fillImage.getWidth();

            // The clip keeps the last fill tile from going past the right cap's start.
            g.setClip(left, 0, width - right + 1, barHeight);

            for (int i = left; i < width - right + 1; i += _x) {
                g.drawImage(fillImage, i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (rightImage != null) {
            // The right cap is anchored by its right edge at width and drawn after the fill, so it
            // covers any overlap with the tiles.
            g.drawImage(rightImage, width, 0, Graphics.TOP | Graphics.RIGHT);
        }

        // Moving by the difference brings the origin back exactly to the saved translation.
        g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}

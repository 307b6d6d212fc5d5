/*
 * Draws a popup menu on a MIDP canvas that grows from a small box to full size, shows its rows,
 * and can shrink back. The constructor and reset() measure the widest item and set the starting
 * size. The first paint() call finishes the layout from the clip and image sizes, and each later
 * paint() advances one animation step, chosen by the ready and opened flags. Key handling moves a
 * wrap-around selection, calls fire() on FIRE, and can step a shared volume level shown in the
 * last item.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu extends BaseItem
{
    /**
     * Index into items of the highlighted row; moveUp and moveDown keep it in 0..items.length-1 by
     * wrapping.
     */
    public int selectedIndex = 0;
    public BitmapFont selectedFont = BitmapFont.load("/menu-selected.bmf");
    public BitmapFont selectedMenuFont = BitmapFont.load("/menufont-selected.bmf");
    public GlyphText currentLayout = null;
    private boolean enabled = true;
    private CommandListener commandListener;
    private Command command;
    public int mode = 0;
    private int backgroundColor;
    private int backgroundColorAlt;
    private int xOffset = 0;
    private String[] items;
    private int textWidth = 0;
    private int totalHeight;
    private int maxWidth;
    private int alignment;
    private static int minSize = 10;
    /**
     * Current animated box size; starts, and restarts on reset(), at minSize.
     */
    private int height = minSize;
    private int width = 10;
    private int clipWidth;
    private int clipHeight;
    /**
     * False until paint has measured the clip and images; setItems clears it so the next paint
     * measures again.
     */
    private boolean laidOut = false;
    public boolean opened = true;
    /**
     * Set once the box reaches maxWidth by totalHeight; with ready true and opened false, paint
     * shrinks the box instead, and settled is set when that shrink reaches minSize.
     */
    public boolean ready = false;
    public boolean settled = false;
    /**
     * Growth per frame in pixels, a twelfth of the clip size; static, so the most recently
     * laid-out instance sets the pace for every instance.
     */
    private static int stepX;
    private static int stepY;
    private boolean settingsLoaded = false;
    private int tick = 0;
    public static int instanceCount = 0;
    /**
     * Top of the first row, computed during layout and static so it can be read without an
     * instance.
     */
    public static int firstItemY = 0;
    private Image fogImage;
    private boolean fogged;
    private AreaPainter background = new GradientPainter(39091, 39091);
    private AreaPainter selectionBackground = new TripleImageBar("/bgSLeftMare.png", "/bgSRightMare.png", "/bgSMiddleMare.png");
    private boolean soundEnabled = false;
    private int itemHeight;

    public PopupMenu(final String name, final int align, final CommandListener cl, final Command command, final String[] items, final boolean fogged, final KeyedRecord settings) {
        super(name);
        this.commandListener = cl;
        this.command = command;
        this.items = items;
        this.fogged = fogged;
        this.alignment = align;
        // Must run after items is assigned, because it measures every item.
        this.reset();
        ++PopupMenu.instanceCount;
        try {
            // If the fog image cannot be loaded, fogImage stays null.
            this.fogImage = GrobeIQTestQuizMidlet.loadCachedImage("/fog.png");
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Applies the record only on the first call; later calls are ignored. Keys 87 and 88 are
     * parsed as decimal integers, so a non-numeric value throws NumberFormatException out of this
     * method.
     */
    public void setStyle(final KeyedRecord record) {
        if (!this.settingsLoaded) {
            super.setStyle(record);
            final String colorText = record.getText(87);
            if (colorText != null) {
                System.out.println(new StringBuffer().append("mybackgroundcolor :").append(colorText).toString());
                this.backgroundColor = Integer.parseInt(colorText);
            }
            final String altColorText = record.getText(88);
            if (altColorText != null) {
                System.out.println(new StringBuffer().append("mybackgroundcolor :").append(altColorText).toString());
                this.backgroundColorAlt = Integer.parseInt(altColorText);
            }
            this.settingsLoaded = true;
        }
    }
    
    public void setItems(final String[] items) {
        this.items = items;
        // Selection falls back to 0 when the new list is shorter, including when it is empty.
        if (this.selectedIndex >= items.length) this.selectedIndex = 0;
        // Makes the next paint recompute sizes and row positions for the new items.
        this.laidOut = false;
    }
    
    public void paint(final Graphics g, final int px, final int py) {
        try {
            final int rowPad = 0;
            // One-time layout pass; everything it sets stays fixed until setItems clears laidOut.
            if (!this.laidOut) {
                Image tablev = null;
                try {
                    final KeyedRecord config = App.settings;
                    final int startColor = config.getInteger(87);
                    final int endColor = config.getInteger(88);
                    // If the settings lookup fails, the exception is swallowed and the previous
                    // painter is kept.
                    this.background = new GradientPainter(startColor, endColor);
                }
                catch (Exception ex) {}
                this.clipWidth = g.getClipWidth();
                this.clipHeight = g.getClipHeight();
                this.itemHeight = GrobeIQTestQuizMidlet.loadCachedImage("/bgSLeftMare.png").getHeight();
                // Centres the rows vertically, each taking itemHeight plus a one-pixel gap (rowPad
                // is 0); e.g. clip height 300, itemHeight 30 and 4 items give (300 - (120 + 4)) /
                // 2 = 88.
                PopupMenu.firstItemY = (g.getClipHeight() - (this.itemHeight * this.items.length + this.items.length * (2 * rowPad + 1))) / 2;
                try {
                    tablev = GrobeIQTestQuizMidlet.loadCachedImage("/tablew.png");
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
                if (tablev != null) {
                    // Adds the top and bottom border strip thickness to the rows' height.
                    this.totalHeight = this.itemHeight * this.items.length + 2 * tablev.getHeight();
                }
                else {
                    this.totalHeight = this.itemHeight * this.items.length;
                }
                this.textWidth = 0;
                for (int si = 0; si < this.items.length; ++si) {
                    // Width of the widest item, padded with a space on each side and measured in
                    // the selected-row font.
                    if (BitmapFont.load("/menu-selected.bmf").createText(new StringBuffer().append(" ").append(this.items[si]).append(" ").toString()).getMaxLineWidth() > this.textWidth) {
                        this.textWidth = BitmapFont.load("/menu-selected.bmf").createText(new StringBuffer().append(" ").append(this.items[si]).append(" ").toString()).getMaxLineWidth();
                    }
                }
                // widen the menu by half the space left beside the doctor image
                try {
                    // E.g. screen 240, text 60 and image 100 leave 80, so textWidth becomes 100.
                    if (QuizContainer.screenWidth - this.textWidth - GrobeIQTestQuizMidlet.loadCachedImage("/DrBrain.png").getWidth() > 0) {
                        this.textWidth += (QuizContainer.screenWidth - this.textWidth - GrobeIQTestQuizMidlet.loadCachedImage("/DrBrain.png").getWidth()) / 2;
                    }
                }
                catch (Exception e3) {
                    e3.printStackTrace();
                }
                try {
                    tablev = GrobeIQTestQuizMidlet.loadCachedImage("/tableh.png");
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
                // Adds the left and right border strip thickness.
                this.maxWidth = this.textWidth + 2 * tablev.getWidth();
                // The box is drawn at (clipWidth - width) / 2 + xOffset, so 0 keeps it centred, 1
                // shifts it right by half the spare width and 2 shifts it left by the same amount.
                switch (this.alignment) {
                    case 0: {
                        this.xOffset = 0;
                        break;
                    }
                    case 1: {
                        this.xOffset = (this.clipWidth - this.maxWidth) / 2;
                        break;
                    }
                    case 2: {
                        this.xOffset = -(this.clipWidth - this.maxWidth) / 2;
                        break;
                    }
                }
                if (this.fogged) {
                    // E.g. a clip 240 wide gives 20 px per frame, so widening from 10 to 150 takes
                    // 7 frames.
                    PopupMenu.stepX = this.clipWidth / 12;
                    PopupMenu.stepY = this.clipHeight / 12;
                }
                else {
                    PopupMenu.stepX = this.clipWidth / 12;
                    PopupMenu.stepY = this.clipHeight / 12;
                }
                this.laidOut = true;
            }
            // Three states: not ready grows the frame, ready and opened draws the full menu, ready
            // and not opened shrinks the frame without rows.
            if (this.ready) {
                if (this.opened) {
                    g.setColor(163, 187, 252);
                    this.drawFog(g);
                    this.background.draw((this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height, g);
                    this.drawBorderTiles(g, (this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height);
                    this.drawCorners(g);
                    // drawBorderTiles leaves the clip at the box, and drawItem and drawSelection
                    // take their widths from g.getClipWidth(), so the full clip must be restored
                    // first.
                    g.setClip(0, 0, this.clipWidth, this.clipHeight);
                    for (int i = 0; i < this.items.length; ++i) {
                        // Every row passes true for isSelected, so each gets a selection bar; the
                        // last argument and the font tell drawItem which row is highlighted.
                        this.drawItem(this.items[i], (i == this.selectedIndex) ? BitmapFont.load("/menu-selected.bmf") : BitmapFont.load("/menu-normal.bmf"), 0, PopupMenu.firstItemY + this.itemHeight * i + i * (2 * rowPad + 1), g.getClipWidth() - 5, this.itemHeight, null, g, 3, true, rowPad, i == this.selectedIndex);
                    }
                }
                if (!this.opened) {
                    // Shrinks before drawing; once both sides reach minSize, opened and settled
                    // are set, and paint takes the opened branch from the next frame.
                    this.width = Math.max(this.width - PopupMenu.stepX, PopupMenu.minSize);
                    this.height = Math.max(this.height - PopupMenu.stepY, PopupMenu.minSize);
                    if (this.height == PopupMenu.minSize && this.width == PopupMenu.minSize) {
                        this.opened = true;
                    }
                    if (this.opened) {
                        this.settled = true;
                    }
                    g.setColor(163, 187, 252);
                    this.drawFog(g);
                    this.background.draw((this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height, g);
                    this.drawBorderTiles(g, (this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height);
                    this.drawCorners(g);
                    for (int i = 0; i < this.items.length; ++i) {}
                }
            }
            else {
                g.setColor(163, 187, 252);
                this.drawFog(g);
                this.background.draw((this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height, g);
                this.drawBorderTiles(g, (this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, this.width, this.height);
                this.drawCorners(g);
                // Draws before growing, so each frame shows the previous size; the clamp makes the
                // box stop exactly at maxWidth and totalHeight, which is what lets the equality
                // test set ready.
                this.width = Math.min(this.width + PopupMenu.stepX, this.maxWidth);
                this.height = Math.min(this.height + PopupMenu.stepY, this.totalHeight);
                if (this.height == this.totalHeight && this.width == this.maxWidth) {
                    this.ready = true;
                }
            }
        }
        catch (Exception e5) {
            System.out.print("Exception in PopupItem: ");
            e5.printStackTrace();
            System.out.println('\n');
        }
    }
    
    private void drawFog(final Graphics g) {
        if (this.fogged) {
            // Repeats the fog image down from y = 0 at x = 0 until the clip height is covered;
            // nothing is drawn unless fogged.
            for (int fogV = 0; fogV < this.clipHeight; fogV += this.fogImage.getHeight()) {
                g.drawImage(this.fogImage, 0, fogV, 4 | 0x10);
            }
        }
    }
    
    public int getDisplayTime(final int delay) {
        // Returns 3000 whatever delay is passed.
        return 3000;
    }
    
    public int getCloseDelay(final int delay) {
        // Returns 3000 whatever delay is passed.
        return 3000;
    }
    
    /**
     * Each corner image is anchored to the matching corner of the current box (TOP|LEFT,
     * RIGHT|TOP, RIGHT|BOTTOM, LEFT|BOTTOM), so it stays inside the box at every animation size.
     */
    private void drawCorners(final Graphics g) {
        Image cornerImg = null;
        try {
            cornerImg = GrobeIQTestQuizMidlet.loadCachedImage("/top_left.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        g.drawImage(cornerImg, (this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2, 20);
        try {
            cornerImg = GrobeIQTestQuizMidlet.loadCachedImage("/top_right.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        g.drawImage(cornerImg, (this.clipWidth - this.width) / 2 + this.xOffset + this.width, (this.clipHeight - this.height) / 2, 8 | 0x10);
        try {
            cornerImg = GrobeIQTestQuizMidlet.loadCachedImage("/bottom_right.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        g.drawImage(cornerImg, (this.clipWidth - this.width) / 2 + this.xOffset + this.width, (this.clipHeight - this.height) / 2 + this.height, 8 | 0x20);
        try {
            cornerImg = GrobeIQTestQuizMidlet.loadCachedImage("/bottom_left.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        g.drawImage(cornerImg, (this.clipWidth - this.width) / 2 + this.xOffset, (this.clipHeight - this.height) / 2 + this.height, 4 | 0x20);
    }
    
    private void drawBorderTiles(final Graphics g, final int x, final int y, final int w, final int h) {
        // Clips to the box so tiles running past it are cut; the clip is left in place for the
        // caller.
        g.setClip(x, y, w, h);
        Image borderImg = null;
        try {
            borderImg = GrobeIQTestQuizMidlet.loadCachedImage("/tableh.png");
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        // Strips from tableh run down the left edge anchored left and the right edge anchored
        // right; <= lets a tile also start at the far edge.
        for (int tileY = 0; tileY <= h; tileY += borderImg.getHeight()) {
            g.drawImage(borderImg, x, y + tileY, 0x4 | 0x10);
            g.drawImage(borderImg, x + w, y + tileY, 0x8 | 0x10);
        }
        final int vH = 0;
        try {
            borderImg = GrobeIQTestQuizMidlet.loadCachedImage("/tablew.png");
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        // Strips from tablew run along the top, and along the bottom anchored by their lower edge.
        for (int tileX = 0; tileX <= w; tileX += borderImg.getWidth()) {
            g.drawImage(borderImg, x + tileX, y, 0x4 | 0x10);
            g.drawImage(borderImg, x + tileX, y + h, 0x4 | 0x20);
        }
    }
    
    public void handleKey(final int keyCode) {
        super.handleKey(keyCode);
        int action = 0;
        try {
            // An exception leaves action at 0, so fire() runs only for a recognised FIRE; refresh
            // runs for every key.
            action = this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        if (action == Canvas.FIRE) {
            this.fire();
        }
        this.refresh();
    }
    
    public void moveUp() {
        // Ignored until the opening animation finishes. With 4 items, index 0 becomes -1 + 4 = 3.
        if (this.ready) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex += this.items.length;
            }
            this.refresh();
        }
    }
    
    public void moveDown() {
        // With 4 items, index 3 becomes 4 - 4 = 0.
        if (this.ready) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.length) {
                this.selectedIndex -= this.items.length;
            }
            this.refresh();
        }
    }
    
    public void volumeDown() {
        // Acts only with sound enabled and the last row selected; lowers the shared level by 10
        // but not below 0 and relabels the last item with string 26 plus the level in tens, e.g.
        // 50 becomes 40 and the label ends in 4.
        if (this.soundEnabled && this.items != null && this.selectedIndex == this.items.length - 1) {
            System.out.println("process sound key");
            System.out.println("process left sound");
            GrobeIQTestQuizMidlet.volumeSetting = (byte)Math.max(0, GrobeIQTestQuizMidlet.volumeSetting - 10);
            this.items[this.items.length - 1] = new StringBuffer().append(Strings.get(26)).append(GrobeIQTestQuizMidlet.volumeSetting / 10).toString();
            this.refresh();
        }
    }
    
    public void volumeUp() {
        System.out.println("process right sound");
        // Same rules as volumeDown, but raises the level by 10 up to 90, so the label's digit runs
        // from 0 to 9.
        if (this.soundEnabled && this.items != null && this.selectedIndex == this.items.length - 1) {
            System.out.println("process right sound");
            GrobeIQTestQuizMidlet.volumeSetting = (byte)Math.min(90, GrobeIQTestQuizMidlet.volumeSetting + 10);
            this.items[this.items.length - 1] = new StringBuffer().append(Strings.get(26)).append(GrobeIQTestQuizMidlet.volumeSetting / 10).toString();
            this.refresh();
        }
    }
    
    // grows the popup one step; returns false once it has reached full size
    public boolean growStep() {
        // Applies the same clamped growth as paint's opening branch without drawing; both change
        // the same width and height, so calling both in one frame advances two steps.
        boolean visible = true;
        if (visible) {
            this.width = Math.min(this.width + PopupMenu.stepX, this.maxWidth);
            this.height = Math.min(this.height + PopupMenu.stepY, this.totalHeight);
            if (this.height == this.totalHeight && this.width == this.maxWidth) {
                this.ready = true;
                visible = false;
            }
        }
        return visible;
    }
    
    private void drawItem(final String text, final BitmapFont font, int x, final int y, final int w, final int h, final Image aIcon, final Graphics g, final int rows, final boolean isSelected, final int padding, final boolean selectedItem) {
        try {
            // The bar is centred over textWidth on the current clip width; selectedItem picks its
            // colours.
            if (isSelected) {
                this.drawSelection(g, (g.getClipWidth() - this.textWidth) / 2 + this.xOffset, y, this.textWidth, h, padding, padding, selectedItem);
            }
            this.currentLayout = null;
            this.currentLayout = font.createText(text);
            // Wraps to the row width minus padding on both sides, in at most rows lines.
            this.currentLayout.wrap(w - 2 * padding, w - 2 * padding, 0, rows);
            // Text that fits in h is centred vertically in the row; taller text starts at y.
            // Horizontally, the widest wrapped line is centred within w and shifted by xOffset.
            if (this.currentLayout.getTotalHeight() <= h) {
                this.currentLayout.draw(x + (w - this.currentLayout.getMaxLineWidth()) / 2 + padding + this.xOffset, y + (h - this.currentLayout.getTotalHeight() - padding / 2) / 2, g);
            }
            else {
                this.currentLayout.draw(x + (w - this.currentLayout.getMaxLineWidth()) / 2 + this.xOffset + padding, y, g);
            }
            if (aIcon != null) {
                // The icon sits just right of the text, anchored VCENTER|LEFT at half the text
                // height.
                g.drawImage(aIcon, x + this.currentLayout.getMaxLineWidth(), y + this.currentLayout.getTotalHeight() / 2, 2 | 0x4);
            }
        }
        catch (Exception ex) {
            // A failure is printed and the row is skipped.
            ex.printStackTrace();
        }
    }
    
    /**
     * Measures textWidth as the layout pass does and restarts the opening animation from minSize.
     */
    public void reset() {
        this.textWidth = 0;
        for (int si = 0; si < this.items.length; ++si) {
            if (BitmapFont.load("/menu-selected.bmf").createText(new StringBuffer().append(" ").append(this.items[si]).append(" ").toString()).getMaxLineWidth() > this.textWidth) {
                this.textWidth = BitmapFont.load("/menu-selected.bmf").createText(new StringBuffer().append(" ").append(this.items[si]).append(" ").toString()).getMaxLineWidth();
            }
        }
        try {
            if (QuizContainer.screenWidth - this.textWidth - GrobeIQTestQuizMidlet.loadCachedImage("/DrBrain.png").getWidth() > 0) {
                this.textWidth += (QuizContainer.screenWidth - this.textWidth - GrobeIQTestQuizMidlet.loadCachedImage("/DrBrain.png").getWidth()) / 2;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // itemHeight stays 0 until paint's first layout, which then replaces maxWidth with the
        // border-image width; laidOut is not cleared here, so after that layout this value stands.
        this.maxWidth = this.textWidth + 2 * this.itemHeight;
        this.ready = false;
        this.settled = false;
        this.opened = true;
        this.width = PopupMenu.minSize;
        this.height = PopupMenu.minSize;
    }
    
    private void drawSelection(final Graphics g, final int x, final int y, final int w, final int h, final int ox, final int oy, final boolean selectedMode) {
        // Sets a colour for the bar, then leaves black on g for the highlighted row, or a pale
        // colour otherwise, for whatever is drawn next.
        if (selectedMode) {
            g.setColor(137, 223, 220);
        }
        else {
            g.setColor(58, 150, 213);
        }
        this.selectionBackground.draw(x, y, w, h, g);
        if (selectedMode) {
            g.setColor(0, 0, 0);
        }
        else {
            g.setColor(156, 207, 210);
        }
    }
    
    /**
     * Turns the volumeUp and volumeDown handling on or off.
     */
    public void setSoundEnabled(final boolean b) {
        this.soundEnabled = b;
    }
}

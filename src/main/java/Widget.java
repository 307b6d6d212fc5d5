/*
 * Provides the base for every visible element: style fields, box-model sizes, and a layout and
 * paint protocol shared by all subclasses. layout applies the style once and lays out any title.
 * It then calls the subclass's sizeChanged with the width left after margins, borders and padding,
 * and derives the outer and inner sizes, placing the title beside or above the content.
 * paintContent lays out on demand, aligns the box, draws the background, lets the subclass paint
 * the inner area and draws the border on top. layoutValid is the cache flag: setters clear it, and
 * updateScreen repaints the owning screen, found by walking up the parent links.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    /**
     * Box model from outside in: margin, border (borderWidth), padding, then content; layout
     * subtracts each of them on both sides.
     */
    public AreaPainter background;
    public Painter border;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int lineSpacing;
    public int iconSpacing;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    /**
     * Size of the background and border box, excluding the margins and any title.
     */
    public int areaWidth;
    public int areaHeight;
    /**
     * Full outer size including margins and title, as returned by getContentWidth and
     * getContentHeight.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Bounds recorded by the last paintContent call.
     */
    public int lastX;
    public int lastY;
    public int lastRight;
    public int lastBottom;
    public int contentX;
    public int contentY;

    public boolean styleApplied;
    public boolean layoutValid;
    public Command commandItem;
    /**
     * Set by the subclass sizeChanged: the inner content width and height, before box extras are
     * added.
     */
    public int assignedWidth;
    public int minHeight;
    public KeyedRecord defaultStyle = Defaults.defaultStyle;
    public String typeName;

    public Widget parent;
    public KeyedRecord style;
    public AbstractScreen canvas;
    /**
     * Style flag bits: both low bits set means centered, bit value 2 alone means right aligned and
     * 0x800 means full width; a title carrying 0x200 goes above even when it would fit beside.
     */
    public int styleBits;
    public int borderWidth;
    public int paddingLeft;
    public TextItem titleItem;
    private boolean titleBeside;
    public boolean rightAligned;
    public boolean fullWidth;
    public boolean centered;
    public int lastSnapTime;
    public int spareE;
    public boolean shown;
    public CommandTarget listener;
    /**
     * When nonzero, caps the width passed to sizeChanged and the full-width stretch.
     */
    public int maxSize;
    public int priority;
    public int width;
    public KeyedRecord altStyle;
    public CommandList commandList;
    public int unsetMarker = -9999;
    public int minWidth;
    public int spareF;
    public int spareG;
    public int spareH;
    public int height;
    public int scrollX;
    public int scrollY;
    public int scrollWidth;
    public int scrollStep;

    public Widget() {
        this(null, 0, 0, null);
    }

    public Widget(KeyedRecord style) {
        this(null, 0, 0, style);
    }

    /**
     * Stores the style without applying it; styleApplied stays false, so the first layout calls
     * setStyle.
     */
    public Widget(String title, int type, int priority, KeyedRecord style) {

        this.style = style;
        styleBits = type;
        this.priority = priority;

        if (title != null && title.length() != 0) {
            setTitle(title);
        }

        if (style == null) {
            styleBits = type;
        } else {
            this.style = style;
            styleApplied = false;
        }
    }

    /**
     * Creates the title on first use and otherwise updates its text; the title gets this widget's
     * parent as its own.
     */
    public void setTitle(String title) {
        if (titleItem == null) {
            titleItem = new TextItem(null, title, defaultStyle);
            titleItem.parent = parent;
        } else {
            titleItem.setText(title);
        }

        if (layoutValid) {
            layoutValid = false;
            updateScreen();
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Copies the style's flags, painters, spacing and limits into fields and marks the layout
     * stale. The noStyle record leaves the existing styleBits in place. Border width comes from
     * the border painter, else the background painter, else 0.
     */
    public void setStyle(KeyedRecord style) {

        layoutValid = false;
        styleApplied = true;
        this.style = style;

        if (style != Defaults.noStyle) {
            styleBits = style.flags;
        }
        if ((styleBits & 3) == 3) {
            centered = true;
            rightAligned = false;
        } else {
            centered = false;
            if ((styleBits & 2) == 2) {
                rightAligned = true;
            } else {
                rightAligned = false;
            }
        }

        if ((styleBits & 0x800) == 0x800) {
            fullWidth = true;
        } else {
            fullWidth = false;
        }

        background = style.background;
        border = style.border;
        if (border != null) {
            borderWidth = border.borderWidth;
        } else if (background != null) {
            borderWidth = background.borderWidth;
        } else {
            borderWidth = 0;
        }

        paddingLeft = style.paddingLeft;

        paddingRight = style.paddingRight;
        paddingTop = style.paddingTop;

        paddingBottom = style.paddingBottom;
        lineSpacing = style.lineSpacing;
        iconSpacing = style.iconSpacing;

        marginLeft = style.marginLeft;
        marginRight = style.marginRight;
        marginTop = style.marginTop;
        marginBottom = style.marginBottom;

        // Key 3 holds a nested style for child items and the title, key 1 an alternate style used
        // by show, and keys 58 and 59 minimum and maximum widths; missing keys keep the earlier
        // min, max and alternate values.
        KeyedRecord defaultItemStyle = (KeyedRecord) (style.getValue(3));
        if (defaultItemStyle != null) {
            defaultStyle = defaultItemStyle;
        } else {
            defaultStyle = Defaults.defaultStyle;
        }

        if (titleItem != null) {
            titleItem.setStyle(defaultStyle);
        }

        Integer min = style.getInteger(58);
        if (min != null) {
            minWidth = min.intValue();
        }

        Integer max = style.getInteger(59);
        if (max != null) {
            maxSize = max.intValue();
        }

        KeyedRecord alternateItemStyle = (KeyedRecord) (style.getValue(1));
        if (alternateItemStyle != null) {
            altStyle = alternateItemStyle;
        }
    }

    /**
     * Both getters lay out with the given widths only when the layout is stale; otherwise they
     * return the cached size whatever widths are passed.
     */
    public int getContentWidth(int firstLineWidth, int lineWidth) {
        if (!layoutValid) {
            layout(firstLineWidth, lineWidth);
        }
        return contentWidth;
    }

    public int getContentHeight(int firstLineWidth, int lineWidth) {
        if (!layoutValid) {
            layout(firstLineWidth, lineWidth);
        }
        return contentHeight;
    }

    /**
     * Ignores a command already in the list; a widget with commands gets at least priority 1.
     */
    public void addCommand(Command c) {
        if (commandList == null) {
            commandList = new CommandList();
        }

        if (!commandList.contains(c)) {
            commandList.add(c);

            if (priority == 0) {
                priority = 1;
            }

            if (layoutValid) {
                updateScreen();
            }
        }
    }

    /**
     * Marks a form parent stale, and repaints only when the owning screen is the focused one.
     */
    public void updateScreen() {
        if (parent instanceof FormItem) {
            ((FormItem) parent).layoutValid = false;
        }

        AbstractScreen d = getDisplayable();
        if (d != null) {
            if (d == App.focusedScreen) {
                DisplayHelper.refresh(d);
            }
        }
    }

    /**
     * Marks every ancestor stale so the containers measure again, then this widget.
     */
    public void invalidate() {
        Widget p = parent;
        while (p != null) {
            p.layoutValid = false;
            p = p.parent;
        }

        if (layoutValid) {
            layoutValid = false;
            updateScreen();
        }
    }

    public abstract void sizeChanged(int firstLineWidth, int lineWidth);

    public abstract void paint(int x, int y,
            int left, int right, Graphics g);

    /**
     * Returns this widget's canvas, else the canvas of the topmost ancestor, else null.
     */
    public AbstractScreen getDisplayable() {

        if (canvas != null) {
            return canvas;
        } else if (parent != null) {
            Widget p = parent;
            while (p.parent != null) {
                p = p.parent;
            }
            return p.canvas;
        }
        return null;
    }

    public void setListener(CommandTarget handler) {
        listener = handler;
    }

    public int getWidth() {
        return width;
    }

    public void setScroll(int y) {
        scrollY = y;
    }

    public void dismiss() {
        AbstractScreen d = getDisplayable();
        if (d instanceof ChoiceForm && d != null) {
            ((ChoiceForm) d).dismissItem(this);
        } else {
            throw new IllegalStateException();
        }
    }

    public void paintContent(int left, int top,
            int leftOffset, int rightBorder, Graphics g) {

        // w is the line width used for alignment; a stale layout is redone here with the remaining
        // first-line width and the full width.
        int w = rightBorder - leftOffset;

        if (!layoutValid) {
            layout(rightBorder - left, w);
        }

        lastX = leftOffset;
        lastY = top;
        lastRight = rightBorder;
        lastBottom = top + contentHeight;

        if (titleItem != null) {
            // A title beside the content is painted first and the content shifted right by its
            // width; a title on top pushes the content down by its height.
            if (titleBeside) {
                titleItem.paintContent(left, top, leftOffset,
                        rightBorder - contentWidth, g);
                left += titleItem.contentWidth;
                leftOffset += titleItem.contentWidth;
            } else {

                titleItem.paintContent(left, top, leftOffset,
                        rightBorder, g);
                top += titleItem.contentHeight;
            }
        }

        int contentLeft = leftOffset + (marginLeft + borderWidth + paddingLeft);
        int contentRight = rightBorder - (marginRight + borderWidth + paddingRight);
        // Example: w 200 and contentWidth 120 move the box 40 pixels right when centered or 80
        // when right aligned.
        if (centered && w > contentWidth) {
            left += (w - contentWidth) / 2;
        } else if (rightAligned && w > contentWidth) {
            left += (w - contentWidth);
        }

        int backgroundX = left + marginLeft;
        int backgroundY = top + marginTop;

        if (background != null) {
            background.draw(backgroundX, backgroundY, areaWidth, areaHeight,
                    g);
        }

        // The content origin sits inside margin, border and padding, and contentLeft and
        // contentRight give the subclass its horizontal bounds.
        int innerLeft = backgroundX + borderWidth + paddingLeft;
        top = backgroundY + borderWidth + paddingTop;

        // Paint the content
        contentX = innerLeft;
        contentY = top;

        paint(innerLeft, top, contentLeft, contentRight, g);

        // The border is painted last so it lies over the content edges.
        if (border != null) {
            border.paintRegion(backgroundX, backgroundY, areaWidth, areaHeight,
                    g);
        }
    }

    /**
     * Default key handling passes this widget's command to its listener on FIRE; other keys are
     * not consumed.
     */
    public boolean keyPressed(int keyCode, int action) {
        if (action == Canvas.FIRE && commandItem != null && listener != null) {
            listener.handleCommand(commandItem, this);
            return true;
        }
        return false;
    }

    public abstract String getTypeName();

    public void layout(int firstLineWidth, int lineWidth) {

        // Applies a pending style once; a widget with no style resolves its canvas and default
        // style on every layout instead.
        if (style != null && !styleApplied) {
            // No style has been set yet
            setStyle(style);
        } else if (style == null) {
            init();
        }

        int titleWidth = 0;
        int titleHeight = 0;

        if (titleItem != null) {
            if (!titleItem.layoutValid) {
                titleItem.layout(firstLineWidth, lineWidth);
            }

            titleWidth = titleItem.contentWidth;
            titleHeight = titleItem.contentHeight;
        }

        // Maximum size available (before style limits)
        int availFirstLineWidth = firstLineWidth;
        int availLineWidth = lineWidth;

        // Example: margins 2, border 1 and padding 3 on each side give extraWidth 12, so a
        // 100-pixel line leaves 88 for sizeChanged.
        int extraWidth = marginLeft + borderWidth + paddingLeft + paddingRight + borderWidth + marginRight;

        // maxSize caps both widths before the extras are subtracted.
        if (maxSize != 0) {
            if (availFirstLineWidth > maxSize) {
                availFirstLineWidth = maxSize;
            }
            if (availLineWidth > maxSize) {
                availLineWidth = maxSize;
            }
        }
        sizeChanged(availFirstLineWidth - extraWidth, availLineWidth - extraWidth);
        int contentWidth2 = extraWidth + assignedWidth;
        contentWidth = contentWidth2;
        // minWidth raises only the outer width, not the width already given to sizeChanged.
        if (contentWidth2 < minWidth) {
            contentWidth2 = minWidth;
            contentWidth = contentWidth2;
        }

        int contentHeight2 = minHeight;
        int heightExtra = marginTop + borderWidth + paddingTop + paddingBottom + borderWidth + marginBottom;

        // A title that fits beside the content on one line goes beside it, widening the box and
        // raising its height to the title's if needed; 0x200 on the title forces it on top
        // instead. Otherwise it goes above and its height is added.
        if (contentWidth + titleWidth <= lineWidth) {

            // Title fits beside contents
            contentWidth += titleWidth;
            titleBeside = true;

            if (titleItem != null
                    && (titleItem.styleBits & 0x200) != 0) {
                titleBeside = false;
                contentHeight2 += titleHeight;
            }

            if (contentHeight2 + heightExtra < titleHeight) {

                // Expand height to match title
                contentHeight2 = titleHeight - heightExtra;
            }

        } else {
            titleBeside = false;
            contentHeight2 += titleHeight;
        }

        // Full width stretches the box to the line, capped by maxSize; otherwise anything wider
        // than the line is cut to it.
        if (fullWidth) {

            // Stretch widget to fill entire width
            contentWidth2 = lineWidth;
            if (maxSize != 0 && lineWidth > maxSize) {
                contentWidth2 = maxSize;
            }
            contentWidth = contentWidth2;
        } else if (contentWidth > lineWidth) {
            // Shrink widget to fit within width
            contentWidth2 = lineWidth;
            contentWidth = contentWidth2;
        }

        contentHeight2 += heightExtra;
        contentHeight = contentHeight2;

        // The painted box excludes margins and the title's share of width or height.
        if (titleBeside) {
            areaWidth = contentWidth - marginLeft - marginRight - titleWidth;
            areaHeight = contentHeight2 - marginTop - marginBottom;
        } else {
            areaWidth = contentWidth - marginLeft - marginRight;
            areaHeight = contentHeight2 - marginTop - marginBottom - titleHeight;
        }

        layoutValid = true;
    }

    /**
     * Resolves the canvas from the ancestors or the focused screen, then applies the type's
     * default style when none was set.
     */
    public void init() {

        if (canvas == null) {
            if (parent != null) {
                // Find parent canvas
                canvas = getDisplayable();
            } else {
                canvas = App.focusedScreen;
            }
        }

        if (style == null) {
            typeName = getTypeName();
            setStyle(Defaults.styleFor(this));
        } else {
            typeName = style.name;
        }

        styleApplied = true;
    }

    /**
     * Returns whether the background animated; subclasses add their own parts.
     */
    public boolean animate() {
        if (background != null) {
            return background.animate();
        }
        return false;
    }

    /**
     * Applies the alternate style if one is set, otherwise the given one, marks the widget shown
     * and registers its commands with the screen menu. It returns the previous style so hide can
     * restore it, and once the widget has been painted with nonzero height its recorded bottom and
     * contentHeight grow by 5 pixels.
     */
    public KeyedRecord show(KeyedRecord lb) {

        KeyedRecord oldStyle = style;

        if (altStyle != null) {
            lb = altStyle;
        }

        setStyle(lb);
        shown = true;

        if (commandList != null) {
            AbstractScreen d = getDisplayable();
            if (d != null) {
                d.addMenu(this);
            }
        }

        if (lastY != lastBottom) {
            lastBottom += 5;
            contentHeight += 5;
        }

        return oldStyle;
    }

    /**
     * Restores the given style, or with null drops the painters and the style so later layouts
     * resolve a default style through init.
     */
    public void hide(KeyedRecord lb) {

        if (lb != null) {
            setStyle(lb);
        } else {
            background = null;
            border = null;
            style = null;
        }

        shown = false;

        if (commandList != null) {
            AbstractScreen d = getDisplayable();
            if (d != null) {
                d.removeMenu(this);
            }
        }
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }
}

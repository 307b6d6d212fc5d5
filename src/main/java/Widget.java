import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public AreaPainter ticker;
    public Painter background;
    public int innerWidth;
    public int innerHeight;
    public int leftPad;
    public int topPad;
    public int rightPad;
    public int boxLeft;
    public int boxWidth;
    public int boxTop;
    public int boxHeight;
    public int areaWidth;
    public int areaHeight;
    public int contentWidth;
    public int contentHeight;
    public int lastX;
    public int lastY;
    public int lastRight;
    public int lastBottom;
    public int contentX;
    public int contentY;

    public boolean styleApplied;
    public boolean layoutValid;
    public Command commandItem;
    public int assignedWidth;
    public int minHeight;
    public KeyedRecord defaultStyle = Defaults.defaultStyle;
    public String typeName;

    public Widget parent;
    public KeyedRecord owner;
    public AbstractScreen canvas;
    public int styleBits;
    public int zOrder;
    public int gap;
    public TextItem titleItem;
    private boolean titleBeside;
    public boolean rightAligned;
    public boolean fullWidth;
    public boolean centered;
    public int lastSnapTime;
    public int spareE;
    public boolean shown;
    public CommandTarget listener;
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

    public Widget(String title, int type, int priority, KeyedRecord style) {

        this.owner = style;
        styleBits = type;
        this.priority = priority;

        if (title != null && title.length() != 0) {
            setTitle(title);
        }

        if (style == null) {
            styleBits = type;
        } else {
            this.owner = style;
            styleApplied = false;
        }
    }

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

    public void setStyle(KeyedRecord style) {

        layoutValid = false;
        styleApplied = true;
        owner = style;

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

        ticker = style.brush;
        background = style.palette;
        if (background != null) {
            zOrder = background.zOrder;
        } else if (ticker != null) {
            zOrder = ticker.order;
        } else {
            zOrder = 0;
        }

        gap = style.gap;

        innerWidth = style.innerWidth;
        innerHeight = style.innerHeight;

        leftPad = style.leftPad;
        topPad = style.topPad;
        rightPad = style.rightPad;

        boxLeft = style.left;
        boxTop = style.top;
        boxWidth = style.width;
        boxHeight = style.height;

        KeyedRecord defaultItemStyle = (KeyedRecord) (style.getValue(3));
        if (defaultItemStyle != null) {
            defaultStyle = defaultItemStyle;
        } else {
            defaultStyle = Defaults.defaultStyle;
        }

        if (titleItem != null) {
            titleItem.setStyle(defaultStyle);
        }

        Integer min = (Integer) style.getInteger(58);
        if (min != null) {
            minWidth = min.intValue();
        }

        Integer max = (Integer) style.getInteger(59);
        if (max != null) {
            maxSize = max.intValue();
        }

        KeyedRecord alternateItemStyle = (KeyedRecord) (style.getValue(1));
        if (alternateItemStyle != null) {
            altStyle = alternateItemStyle;
        }
    }

    public int getContentWidth(int h, int h2) {
        if (!layoutValid) {
            layout(h, h2);
        }
        return contentWidth;
    }

    public int getContentHeight(int h, int h2) {
        if (!layoutValid) {
            layout(h, h2);
        }
        return contentHeight;
    }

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

    public abstract void sizeChanged(int w, int h);

    public abstract void paint(int leftBorder, int topBorder,
            int rightBorder, int bottomBorder, Graphics g);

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

        int w = rightBorder - leftOffset;

        if (!layoutValid) {
            layout(rightBorder - left, w);
        }

        lastX = leftOffset;
        lastY = top;
        lastRight = rightBorder;
        lastBottom = top + contentHeight;

        if (titleItem != null) {
            if (titleBeside) {
                titleItem.paintContent(left, top, leftOffset,
                        rightBorder - contentWidth, g);
                left += (int) (((TextItem) titleItem).contentWidth);
                leftOffset += (int) (((TextItem) titleItem).contentWidth);
            } else {

                titleItem.paintContent(left, top, leftOffset,
                        rightBorder, g);
                top += (int) (((TextItem) titleItem).contentHeight);
            }
        }

        int left2 = leftOffset + (boxLeft + zOrder + gap);
        int right3 = rightBorder - (boxTop + zOrder + innerWidth);
        if (centered && w > contentWidth) {
            left += (w - contentWidth) / 2;
        } else if (rightAligned && w > contentWidth) {
            left += (w - contentWidth);
        }

        int left4 = left + boxLeft;
        int top2 = top + boxWidth;

        if (ticker != null) {
            ticker.draw(left4, top2, areaWidth, areaHeight,
                    g);
        }

        int innerLeft = left4 + zOrder + gap;
        top = top2 + zOrder + innerHeight;

        // Paint the content
        int y3 = top;
        contentX = innerLeft;
        contentY = top;

        paint(innerLeft, top, left2, right3, g);

        if (background != null) {
            background.paintRegion(left4, top2, areaWidth, areaHeight,
                    g);
        }
    }

    public boolean keyPressed(int keyCode, int action) {
        if (action == Canvas.FIRE && commandItem != null && listener != null) {
            listener.handleCommand(commandItem, this);
            return true;
        }
        return false;
    }

    public abstract String getTypeName();

    public void layout(int w, int h) {

        if (owner != null && !styleApplied) {
            // No style has been set yet
            setStyle(owner);
        } else if (owner == null) {
            init();
        }

        int titleWidth = 0;
        int titleHeight = 0;

        if (titleItem != null) {
            if (!titleItem.layoutValid) {
                titleItem.layout(w, h);
            }

            titleWidth = titleItem.contentWidth;
            titleHeight = titleItem.contentHeight;
        }

        // Maximum size available (before style limits)
        int w2 = w;
        int h2 = h;

        int width2 = boxLeft + zOrder + gap + innerWidth + zOrder + boxTop;
        int extra = width2;

        if (maxSize != 0) {
            if (w2 > maxSize) {
                w2 = maxSize;
            }
            if (h2 > maxSize) {
                h2 = maxSize;
            }
        }
        sizeChanged(w2 - extra, h2 - width2);
        int contentWidth2 = width2 + assignedWidth;
        contentWidth = contentWidth2;
        if (contentWidth2 < minWidth) {
            contentWidth2 = minWidth;
            contentWidth = contentWidth2;
        }

        int contentHeight2 = minHeight;
        int heightExtra = boxWidth + zOrder + innerHeight + leftPad + zOrder + boxHeight;

        if (contentWidth + titleWidth <= h) {

            // Title fits beside contents
            contentWidth += titleWidth;
            titleBeside = true;

            if (titleItem != null
                    && (((TextItem) titleItem).styleBits & 0x200) != 0) {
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

        if (fullWidth) {

            // Stretch widget to fill entire width
            contentWidth2 = h;
            if (maxSize != 0 && h > maxSize) {
                contentWidth2 = maxSize;
            }
            contentWidth = contentWidth2;
        } else if (contentWidth > h) {
            // Shrink widget to fit within width
            contentWidth2 = h;
            contentWidth = contentWidth2;
        }

        contentHeight2 += heightExtra;
        contentHeight = contentHeight2;

        if (titleBeside) {
            areaWidth = contentWidth - boxLeft - boxTop - titleWidth;
            areaHeight = contentHeight2 - boxWidth - boxHeight;
        } else {
            areaWidth = contentWidth - boxLeft - boxTop;
            areaHeight = contentHeight2 - boxWidth - boxHeight - titleHeight;
        }

        layoutValid = true;
    }

    public void init() {

        if (canvas == null) {
            if (parent != null) {
                // Find parent canvas
                canvas = getDisplayable();
            } else {
                canvas = App.focusedScreen;
            }
        }

        if (owner == null) {
            typeName = getTypeName();
            setStyle(Defaults.styleFor(this));
        } else {
            typeName = owner.text;
        }

        styleApplied = true;
    }

    public boolean animate() {
        if (ticker != null) {
            return ((AreaPainter) (ticker)).animate();
        }
        return false;
    }

    public KeyedRecord show(KeyedRecord lb) {

        KeyedRecord oldStyle = owner;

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

    public void hide(KeyedRecord lb) {

        if (lb != null) {
            setStyle(lb);
        } else {
            ticker = null;
            background = null;
            owner = null;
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

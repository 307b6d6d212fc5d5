/*
 * Lays out and paints one quiz screen whose look depends on styleType, which load reads from
 * record field 98; until load runs, styleType stays 0. prepare measures the form's items, seeds
 * the per-item offsets once, and loads the fonts and images for the current style. It also
 * publishes the content band through GrobeIQTestQuizMidlet's static contentTop and contentBottom.
 * paint branches on styleType: header bars and items for styles 0 and 2, centered items for 1, the
 * start screen for 4, a two-column list for 10 and an input form for 20. getPressedItem turns keys
 * into answer navigation or focus moves, and updateAnimation slides the offsets toward zero.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuizContainer extends Container {

    /**
     * Pixels each offset moves toward zero per updateAnimation call; load replaces this value with
     * record field 99.
     */
    private int scrollStep = 10;

    /**
     * Set by computeOffsets, so offsets are allocated and seeded only on the first prepare.
     */
    private boolean layoutDone;

    private boolean animating;
    /**
     * Per-item offsets of alternating sign, which updateAnimation moves to zero for styleType 0.
     */
    private int[] offsets;

    /**
     * Static, so every instance shares one screen size for layout.
     */
    public static int screenHeight = 220;
    public static int screenWidth = 176;

    public BitmapFont selectedFont = null;
    public BitmapFont smallFont = null;
    public BitmapFont menuFont = null;
    public GlyphText textLabel = null;
    private Image bgImage = null;

    private Image spareImage = null;

    private int styleType;
    private int leftValue;
    private int rightValue;
    /**
     * Half the height of /info-text.png, set in prepare; paint moves the origin down by this
     * amount for styles other than 4.
     */
    public int infoHalfHeight;

    private String inputText = "";
    private long startTime = 0;



    private Image fogImage = null;



    private Image startBackground;

    private Image bgLeftImage;
    private Image bgRightImage;
    private Image bgMiddleImage;
    private Image bgOutImage;

    /**
     * Bar painted behind each row in drawTwoLabelRow.
     */
    private AreaPainter micaBackground = new TripleImageBar("/bgSLeftMica.png", "/bgSRightMica.png", "/bgSMiddleMica.png");

    public void prepare(FormItem source, int firstLineWidth, int lineWidth) {
        // Progress marker; the outer catch prints its last value to show which step threw.
        int ee = 0;
        try {
            Widget[] items = source.getItems();
            int maxWidth = 0, totalHeight = 0;
            boolean anyVisible = false;

            ee = 1;
            // ok here we iterate through the items determining their dimensions
            for (int i = 0; i < items.length; ++i) {
                ee = 2;
                Widget item = items[i];
                ee = 3;
                // A null entry is skipped and adds nothing to the width or height totals.
                if (items[i] == null) {
                    System.out.println("item " + i + " is null");
                    continue;
                }

                int itemWidth = item.getContentWidth(firstLineWidth, lineWidth);
                int itemHeight = item.getContentHeight(firstLineWidth, lineWidth);
                ee = 33;
                // Items with priority 0 still count toward maxWidth but not toward totalHeight or
                // anyVisible.
                if (item.priority != 0) {
                    anyVisible = true;
                }

                ee = 4;
                // When the inherited remeasure flag is set, only the first item of nonzero
                // priority is measured again, because the flag is cleared right after.
                if (remeasure && item.priority != 0) {
                    itemHeight = item.getContentHeight(firstLineWidth, lineWidth);
                    itemWidth = item.getContentWidth(firstLineWidth, lineWidth);
                    remeasure = false;
                }

                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth;
                }

                ee = 5;
                if (item.priority != 0) {
                    totalHeight += itemHeight + this.spacing;
                }
            }

            ee = 6;

            // The margin is 3 when at least one item has nonzero priority, and 0 when none does,
            // including an empty item list.
            if (!anyVisible) {
                this.margin = 0;
            } else {
                this.margin = 3;
            }

            // Each prepare scrolls back to the top.
            this.scrollOffset = 0;
            this.contentWidth = maxWidth;
            ee = 7;
            if (!this.layoutDone) {
                this.offsets = new int[items.length];
                computeOffsets(items, this.offsets);
            }

            // Styles 0 and 2 use the small font for both selected and small text, and style 2 also
            // loads the fog image. Each bar piece has its own try, so a missing image leaves only
            // that field null; paint checks the left, middle and right pieces for null before
            // drawing them.
            if (styleType == 0 || styleType == 2) {
                selectedFont = BitmapFont.load("/quiz-small-font.bmf");
                smallFont = BitmapFont.load("/quiz-small-font.bmf");
                if (styleType == 2) {
                    fogImage = GrobeIQTestQuizMidlet.loadCachedImage("/fog.png");
                }

                try {
                    bgLeftImage = GrobeIQTestQuizMidlet.loadCachedImage("/bgTLeft.png");
                } catch (IOException e) {
                }
                try {
                    bgRightImage = GrobeIQTestQuizMidlet.loadCachedImage("/bgTRight.png");
                } catch (IOException e) {
                }
                try {
                    bgMiddleImage = GrobeIQTestQuizMidlet.loadCachedImage("/bgTMiddle.png");
                } catch (IOException e) {
                }
                try {
                    bgOutImage = GrobeIQTestQuizMidlet.loadCachedImage("/bgTOut.png");
                } catch (IOException e) {
                }
            }
            ee = 8;
            // A failure here prints its trace, and prepare then goes on to compute the content
            // bounds.
            try {
                if (styleType == 1) {
                    ee = 9;
                    fogImage = GrobeIQTestQuizMidlet.loadCachedImage("/fog.png");
                }
                if (styleType == 4) {
                    ee = 12;
                    try {
                        smallFont = BitmapFont.load("/menu-selected.bmf");
                    } catch (Exception ee1) {
                        System.out.println("norf start screnn: " + ee1.getClass().getName());
                    }
                }

                if (this.styleType == 9) {
                    // Screens narrower than 132 pixels use a different font pair.
                    if (screenWidth < 132) {
                        menuFont = BitmapFont.load("/green-font.bmf");
                        selectedFont = BitmapFont.load("/selected-red-font.bmf");
                    } else {
                        menuFont = BitmapFont.load("/menu-normal.bmf");
                        selectedFont = BitmapFont.load("/menu-selected.bmf");
                    }
                }
                // Style 10 swaps the roles: menuFont comes from the selected-font file and
                // selectedFont from the normal one.
                if (this.styleType == 10) {
                    menuFont = BitmapFont.load("/menu-selected.bmf");
                    selectedFont = BitmapFont.load("/menu-normal.bmf");
                }

                if (styleType == 20) {
                    menuFont = BitmapFont.load("/menu-selected.bmf");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                ee = 13;
                // The top and bottom bands are each the full info image height on screens under
                // 176 pixels high, and half of it otherwise. With a 30-pixel image and
                // screenHeight 220, infoHalfHeight is 15, contentTop 16 and contentBottom 205;
                // with screenHeight 160 they are 31 and 130.
                infoHalfHeight = GrobeIQTestQuizMidlet.loadCachedImage("/info-text.png").getHeight() / 2;
                GrobeIQTestQuizMidlet.contentBottom = screenHeight - 2 * infoHalfHeight;
                GrobeIQTestQuizMidlet.contentTop = 2 * infoHalfHeight + 1;

                if (screenHeight >= 176) {
                    GrobeIQTestQuizMidlet.contentBottom = screenHeight - infoHalfHeight;
                    GrobeIQTestQuizMidlet.contentTop = infoHalfHeight + 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Style 4 records when prepare ran.
            if(styleType == 4 )
                startTime = System.currentTimeMillis();

        } catch (Exception ee1) {
            // Any other exception ends prepare at that step, so later steps are skipped; ee shows
            // which step failed.
            System.out
                    .println("Quiz Container error where ee=" + ee + " (" + getClass().getName() + "):" + ee1);

        }
    }

    /**
     * Paints the screen for the current styleType, with scrollY shifting the content vertically;
     * styles other than 4 ignore the offsetX passed in. An exception inside the style branches is
     * logged, the translation is cleared at the end, and painters then see a 0,0 origin.
     */
    public void paint(int offsetX, int scrollY, int x, int y, Graphics g) {
        // ok here we iterate through all the items in the current screen and
        // paint them
        int clipHeight = g.getClipHeight() - 1;
        int clipWidth = g.getClipWidth() - 1;

        //TODO: this assumes the coordinates like 0, 0 as clip_left_top !!
        if (styleType == 4) {
            GrobeIQTestQuizMidlet.reservedHeightSet = true;
            GrobeIQTestQuizMidlet.reservedHeight = screenHeight - clipHeight;
            if (screenHeight >= 176)
                GrobeIQTestQuizMidlet.reservedHeight += 10;
            else
                GrobeIQTestQuizMidlet.reservedHeight += 2;

            GrobeIQTestQuizMidlet.viewWidth = clipWidth;

        } else {
            // Other styles move the origin down by infoHalfHeight and up by scrollY, so the
            // content scrolls with scrollY.
            g.translate(0, infoHalfHeight - scrollY);
            g.setColor(0, 0, 0);

            offsetX = 0;
            clipHeight -= scrollY;
        }

        int ee=0;
        // Styles 6 and 7 paint the start screen image at the screen origin before anything else;
        // anchor 20 is TOP | LEFT.
        if(styleType == 6 || styleType == 7){
            // fill with first portion of backgroung
            g.setClip(0, 0,screenWidth, screenHeight);
            g.drawImage(GrobeIQTestQuizMidlet.startScreenImage, 0, 0, 20);
        }
        try {
            if (styleType == 0 || styleType == 2) { //TEXT
                ee = 1;
                Widget[] quizItems = this.form.getItems();
                ee = 2;
                // The clip starts 200 pixels above the origin and is tall enough to include
                // scrollY, so it covers the header row drawn at scrollY - infoHalfHeight.
                g.setClip(0, -200, screenWidth, 2 * screenHeight + scrollY);
                // bgOutImage is drawn once per pixel column across the screen width, filling the
                // header band.
                for (int ex = 0; ex < screenWidth; ex++) {
                    g.drawImage(bgOutImage, ex, scrollY - infoHalfHeight, 20);
                    if (screenHeight >= 176) {
                    }
                }
                int ex = 0;
                int middle = 0;
                int right = 0;
                int textLen = selectedFont.createText(Strings.get(3)).getMaxLineWidth();

                if (bgLeftImage != null) {
                    middle = bgLeftImage.getWidth();
                }
                if (bgRightImage != null) {
                    right = bgRightImage.getWidth();
                }
                // middle holds the left piece width and right holds the right piece width; ex
                // centers item 0, the label and both end pieces. With screenWidth 176, item width
                // 40, label width 60 and both pieces 8 wide, ex is (176 - 40 - 60 - 8 - 8) / 2 =
                // 30, and style 2 then adds 88.
                ex = (screenWidth - quizItems[0].getWidth() - textLen - middle - right) / 2;
                if (styleType == 2) {
                    ex = ex + screenWidth / 2;
                }
                if (bgLeftImage != null) {
                    g.drawImage(bgLeftImage, ex, scrollY - infoHalfHeight, 20);
                }
                if (bgMiddleImage != null) {
                    int bgWidth = bgMiddleImage.getWidth();
                    // Middle tiles repeat from the end of the left piece until past the label
                    // width plus half the right piece, so the whole label has a background.
                    for (int k = ex + middle; k < ex + textLen + middle + right / 2 + 1; k += bgWidth) {
                        g.drawImage(bgMiddleImage, k, scrollY - infoHalfHeight, 20);
                    }
                }
                if (bgRightImage != null) {
                    // The right piece starts right after the label.
                    g.drawImage(bgRightImage, ex + textLen + middle, scrollY - infoHalfHeight, 20);
                }
                selectedFont.createText(Strings.get(3)).draw(ex + middle, scrollY - infoHalfHeight, g);

                // draw info item
                if (styleType == 0) {
                    // Style 0 puts item 0 flush with the right clip edge in the header row; style
                    // 2 centers it horizontally at the yPos computed below.
                    quizItems[0].paintContent(g.getClipWidth() - quizItems[0].getWidth(),
                            scrollY - infoHalfHeight, 0, 0, g);
                } else {
                    g.setClip(0, -scrollY, screenWidth * 2, 2 * screenHeight + scrollY);
                    g.setClip(0, -2 * scrollY, screenWidth * 2, 2 * screenHeight + scrollY);
                    // imgSize is the info image height, doubled on screens 176 or shorter. yPos is
                    // half the free content height plus imgSize, less a quarter line height.
                    int imgSize = GrobeIQTestQuizMidlet.loadCachedImage("/info-text.png").getHeight();
                    if (screenHeight <= 176){
                        imgSize = imgSize * 2;
                    }

                    int extraOffset = 0;
                    extraOffset += imgSize;

                    int yPos = 0;
                    int aux = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop
                            - GrobeIQTestQuizMidlet.reservedHeight - Skin.getTitleHeight();
                    yPos = aux / 2 + extraOffset;
                    yPos -= Skin.lineHeight/4;
                    quizItems[0].paintContent(-offsetX + (screenWidth - quizItems[0].getWidth()) / 2, yPos, 0, 0, g);
                }

                int reserved = 2000003;
                ee = 8;
                if (styleType == 0) {
                    // draw first item [answeritem]
                    ee = 84;
                    // In style 0, the answer item 1 is drawn from half the canvas width at the
                    // header row.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    ee = 87;
                    quizItems[1].paintContent(GrobeIQTestQuizMidlet.canvasWidth / 2, scrollY - 1, 0, 0, g);
                    ee = 88;
                    quizItems[0].setScroll(0);
                    ee = 89;
                    // Answer types other than "text" and "numeric" make the answer item active.
                    // For those two types, the input item at index 2 + selectedIndex is drawn at
                    // item 1's anchor and made active; a question without input modes always uses
                    // index 2.
                    if (GrobeIQTestQuizMidlet.currentQuestion != null && GrobeIQTestQuizMidlet.currentQuestion.answerType != null) {
                        if (GrobeIQTestQuizMidlet.currentQuestion.answerType.compareTo("text") != 0
                                && GrobeIQTestQuizMidlet.currentQuestion.answerType.compareTo("numeric") != 0) {
                            ee = 898;
                            setActiveItem(1, quizItems[1]);
                        } else {
                            ee = 9;
                            if (!GrobeIQTestQuizMidlet.currentQuestion.hasInputModes) {
                                QuizBoard.selectedIndex = 0;
                            }
                            if (quizItems[2 + QuizBoard.selectedIndex] != null) {
                                ee = 919;
                                quizItems[2 + QuizBoard.selectedIndex].paintContent(((AnswerItem) quizItems[1]).anchorX,
                                        ((AnswerItem) quizItems[1]).anchorY, 0, 0, g);
                                ee = 929;
                                setActiveItem(2, quizItems[2 + QuizBoard.selectedIndex]);
                                ee = 939;
                            }
                        }
                    }
                    int reservedLevel = 10;
                    ee = 888;
                } else {
                    // Style 2 makes item 0 the active item.
                    setActiveItem(0, quizItems[0]);
                }
            } else if (styleType == 1) {
                ee = 11;
                int currentClipHeight = g.getClipHeight();
                g.setClip(0, 0, g.getClipWidth() * 2, screenHeight);
                ee = 13;
                int visibleHeight = currentClipHeight - scrollY;
                Widget[] quizItems = this.form.getItems();
                // Style 1 draws every item centered horizontally at one yPos. yPos is half the
                // free content height plus two halves of the bgTOut height, plus one more half on
                // screens 176 or shorter. A free height of 150 with a 20-pixel image gives 75 + 10
                // + 10 = 95, or 105 on a small screen.
                int yPos = (GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop
                        - GrobeIQTestQuizMidlet.reservedHeight - Skin.getTitleHeight()) / 2
                        + GrobeIQTestQuizMidlet.loadCachedImage("/bgTOut.png").getHeight() / 2
                        + GrobeIQTestQuizMidlet.loadCachedImage("/bgTOut.png").getHeight() / 2;
                if (screenHeight <= 176) {
                    yPos += GrobeIQTestQuizMidlet.loadCachedImage("/bgTOut.png").getHeight() / 2;
                }
                for (int i = 0; i < quizItems.length; i++) {
                    quizItems[i].paintContent(-offsetX + (screenWidth - quizItems[i].getWidth()) / 2, yPos, 0, 0, g);
                }
                ee = 14;
            } else if (styleType == 4) {
                // start screnn
                ee = 280;

                int aux = 0;
                startBackground = GrobeIQTestQuizMidlet.loadCachedImage("/_bgStartScreen.png");
                g.drawImage(startBackground, g.getClipWidth() / 2, aux, Graphics.HCENTER | Graphics.TOP);


                // The arrow shows only when the millisecond part of the clock is above 200, so it
                // is hidden for the first fifth of each second and blinks across repaints. Its
                // bottom-right corner sits half its width and half its height in from the clip's
                // corner.
                if (System.currentTimeMillis() % 1000 > 200) {
                    g.drawImage(GrobeIQTestQuizMidlet.loadCachedImage("/sageata.png"), g.getClipWidth() - GrobeIQTestQuizMidlet.loadCachedImage("/sageata.png").getWidth() / 2, g.getClipHeight() - GrobeIQTestQuizMidlet.loadCachedImage("/sageata.png").getHeight() / 2, Graphics.BOTTOM | Graphics.RIGHT);
                    ee = 34;
                }


            } else if (styleType == 9) {
                //menuA
                drawMenuA(g);
            } else if (styleType == 10) {
                // list
                drawList(g);
            } else if (styleType == 20) {
                // general input
                drawInputScreen(g);
            }

        } catch (Exception exc1) {
            System.out.println("QuizContainerView unable to paint screen ("
                    + getClass().getName() + "):" + exc1 + " Style type: " + this.styleType + " KabelQuizMidlet.bgStart Image : " + ((GrobeIQTestQuizMidlet.startScreenImage == null) ? "null " : GrobeIQTestQuizMidlet.startScreenImage) + "error" + ee);
            // The same message is appended to QuizLoader.error, and the current question is reset.
            QuizLoader.error += "QuizContainerView unable to paint screen ("
                    + getClass().getName() + "):" + exc1 + " Style type: " + this.styleType + " KabelQuizMidlet.bgStart Image : " + ((GrobeIQTestQuizMidlet.startScreenImage == null) ? "null " : GrobeIQTestQuizMidlet.startScreenImage) + "error" + ee;
            if (GrobeIQTestQuizMidlet.currentQuestion != null) GrobeIQTestQuizMidlet.currentQuestion.reset();

        }

        // reset translation: painters expect a 0,0 origin
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Draws one row: an optional gradient frame, the mica bar, then text1 in font1 at the left and
     * text2 in font2 right-aligned, each vertically centered in h. Exceptions are only printed, so
     * a row may be left partly drawn.
     */
    private void drawTwoLabelRow(String text1, String text2, BitmapFont font1, BitmapFont font2, int x, int y, int w, int h, Image arrow, Graphics g, int labelHeight, boolean fillLabel, int border, boolean marker, boolean transparent) {
        // draw a frame in which text is contained
        try {
            if (fillLabel) {
                drawFrame(g, x + border, y, w - border, h, border, border, marker);
            }

            if (transparent)
                micaBackground.draw(x + border, y, w - border, h, g);

            // draw item
            micaBackground.draw(x + border, y, w - border, h, g);

            textLabel = null;
            textLabel = font1.createText(text1);
            textLabel.wrap(w - 2 * border, w - 2 * border, 0, labelHeight);
            // Vertical centering: with h 20, a 12-pixel text and border 0, the text top is y + 4.
            textLabel.draw(x + 2 * border, y + ((h - textLabel.getTotalHeight()) / 2) + border, g);

            textLabel = null;
            textLabel = font2.createText(text2);
            textLabel.wrap(w - 2 * border, w - 2 * border, 0, labelHeight);
            // Right alignment: the text ends 2 * border in from x + w.
            textLabel.draw(x + w - 2 * border - textLabel.getMaxLineWidth(), y + ((h - textLabel.getTotalHeight()) / 2) + border, g);


        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void drawLabel(String text, BitmapFont font, int x, int y, Graphics g) {
        textLabel = null;
        textLabel = font.createText(text);
        textLabel.wrap(100, g.getClipWidth() * 90 / 100, 0, 4);
        textLabel.draw(x, y, g);
    }

    private void drawFrame(Graphics g, int x, int y, int w, int h, int borderThickness, int roundBorder, boolean fillFrame) {
        // paint k lines for gradient effect;
        int k = h;
        int sR = 56;
        int sG = 148;
        int sB = 211;
        int eR = 195;
        int eG = 231;
        int eB = 255;

        // Each pass paints row i from the top and row h - i from the bottom, and later passes
        // overwrite earlier ones. Rows at equal distance from both edges therefore end with the
        // same color, the one for the larger distance; with h 10, rows 2 and 8 both keep the color
        // for i 8.
        for (int i = 0; i < k; i++) {
            g.setColor(ColorInterpolator.interpolate(sR, eR, i, k), ColorInterpolator.interpolate(sG, eG, i, k), ColorInterpolator.interpolate(sB, eB, i, k));
            g.drawLine(x, y + i, x + w, y + i);
            g.drawLine(x, y + h - i, x + w, y + h - i);

        }

        // A light top and left edge and a dark bottom and right edge over the gradient give a
        // raised look.
        g.setColor(233, 233, 233);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);

        g.setColor(48, 48, 48);
        g.drawLine(x, y + h, x + w, y + h);
        g.drawLine(x + w, y, x + w, y + h);

    }

    /**
     * Style 0 routes direction keys to the answer item and always returns null. The digit keys 2,
     * 8, 4 and 6 are excluded, so a keypad digit mapped to a direction is not taken as navigation.
     * Style 4 invalidates the form on any key. Styles other than 0 move focus one item forward on
     * DOWN or RIGHT and back on UP or LEFT, and return null for any other key.
     */
    public Widget getPressedItem(int keyCode, int gameAction) {
        if (styleType == 0) {
            Widget[] items = form.getItems();
            if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                ((AnswerItem) items[1]).scrollUp();
            } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                ((AnswerItem) items[1]).scrollDown();
            } else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                ((AnswerItem) items[1]).selectPrevious();
            } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                ((AnswerItem) items[1]).selectNext();
            }
        }

        if (styleType == 4) {
            form.invalidate();

        }
        if (styleType != 0) {
            if (gameAction == Canvas.DOWN) {
                return moveFocus(form.getItems(), true, 1, true);
            }
            if (gameAction == Canvas.UP) {
                return moveFocus(form.getItems(), false, 1, true);
            }
            if (gameAction == Canvas.RIGHT) {
                return moveFocus(form.getItems(), true, 1, true);
            }
            if (gameAction == Canvas.LEFT) {
                return moveFocus(form.getItems(), false, 1, true);
            }
        }
        return null;
    }

    /**
     * Reads styleType from field 98 and scrollStep from field 99; missing or non-numeric text
     * makes parseInt throw NumberFormatException out of load. Only style 0 reads leftValue and
     * rightValue, from fields 87 and 88, each only when present.
     */
    public void load(KeyedRecord var_record) {
        super.load(var_record);

        styleType = Integer.parseInt(var_record.getText(98));
        scrollStep = Integer.parseInt(var_record.getText(99));

        if (styleType == 0) {

            String sv;
            sv = var_record.getText(87);
            if (sv != null) {
                leftValue = Integer.parseInt(sv);
            }
            sv = var_record.getText(88);
            if (sv != null) {
                rightValue = Integer.parseInt(sv);
            }
        }
    }

    /**
     * Seeds each offset with half the background image height, alternating in sign and starting
     * positive; a 40-pixel image gives 20, -20, 20 and so on. It then starts the animation and
     * marks the layout done.
     */
    private void computeOffsets(Widget[] items, int[] itemOffsets) {
        int sign = 1;

        for (int i = 0; i < itemOffsets.length; ++i) {
            itemOffsets[i] = getBackgroundImage().getHeight() / 2 * sign;
            sign *= -1;
        }

        this.animating = true;
        this.layoutDone = true;
    }

    /**
     * Returns true to ask for a repaint. For style 0, each nonzero offset steps toward zero by
     * scrollStep without crossing it, for example 25, 15, 5, 0 with step 10. Only offsets already
     * zero at the start of a call count as settled, so animating turns false one call after the
     * last offset reaches zero. Style 4 returns true while animating is set, and an exception also
     * returns true.
     */
    public boolean updateAnimation() {


        try {
            if (styleType == 0) {
                if (animating) {
                    int settled = 0;
                    for (int i = 0; i < this.offsets.length; ++i) {
                        int offset = this.offsets[i];
                        if (offset < 0) {
                            offset += scrollStep;
                            if (offset > 0) {
                                offset = 0;
                            }
                        } else if (offset > 0) {
                            offset -= scrollStep;
                            if (offset < 0) {
                                offset = 0;
                            }
                        } else {
                            ++settled;
                        }

                        this.offsets[i] = offset;
                    }

                    this.animating = settled < this.offsets.length;
                    return true;
                }
            } else if (styleType == 4) {
                if (animating) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    private void drawMenuA(Graphics g) {
    }

    //blocks left and right menu
    private void drawList(Graphics g) {
        // Pairs the items: item 2i is the left text and item 2i + 1 the right one, giving
        // items.length / 2 rows, so an odd last item is not drawn. Errors while drawing the
        // background are ignored.
        Widget[] items = this.form.getItems();
        int availableHeight = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop - GrobeIQTestQuizMidlet.reservedHeight;

        try {
            Skin.drawBackground(g, QuizContainer.screenWidth + 2, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop - GrobeIQTestQuizMidlet.reservedHeight, 0, GrobeIQTestQuizMidlet.loadCachedImage("/bgTOut.png").getHeight(), false);
        } catch (Exception e) {
        }

        int startPadding = 4;
        // Rows start 5 pixels below contentTop. When one line height per row fits in the available
        // height, the leftover space is split above the rows, less 2 pixels.
        int startY = GrobeIQTestQuizMidlet.contentTop + 5;

        if (menuFont.createText("X").getTotalHeight() * (items.length / 2) < availableHeight) {
            startY += (availableHeight - menuFont.createText("X").getTotalHeight() * (items.length / 2)) / 2 - 2;
        }

        for (int i = 0; i < (items.length / 2); i++) {
            // Each row advances by the line height plus 3; with a 12-pixel line, rows sit at
            // startY, startY + 15 and startY + 30.
            int ypos = i * (menuFont.createText("X").getTotalHeight() + 1) + startY + (i * 2);

            // rows below the available area are not drawn
            if (ypos < GrobeIQTestQuizMidlet.contentTop + availableHeight) {
                // Each row starts 4 pixels in, spans the clip width less 9 pixels, and is as tall
                // as the left text.
                drawTwoLabelRow(((TextItem) items[2 * i]).getText(), ((TextItem) items[2 * i + 1]).getText(), menuFont, selectedFont, startPadding, ypos,
                        g.getClipWidth() - 2 * startPadding - 1, menuFont.createText(((TextItem) items[2 * i]).getText()).getTotalHeight(), null, g, 3, false, 0, false, true);
            }
        }
    }


    /**
     * Places the label of item 0 and the text field item 1 at x = screenWidth minus nine widths of
     * "W"; a 10-pixel W on a 176-wide screen gives x 86. The label sits one line below half of
     * contentBottom and the field one line lower. On each paint it keeps focus on the field and
     * copies the field's text into inputText. A wrong item type or a missing item is caught and
     * printed with ee.
     */
    private void drawInputScreen(Graphics g) {
        int ee = 0;
        try {
            Widget[] items = this.form.getItems();

            ee = 1;

            int xpos = screenWidth - 9 * menuFont.createText("W").getMaxLineWidth();
            drawLabel(((TextItem) items[0]).getText(), menuFont, xpos, GrobeIQTestQuizMidlet.contentBottom / 2 + menuFont.createText("W").getTotalHeight(), g);
            ee = 2;
            items[1].paintContent(xpos, GrobeIQTestQuizMidlet.contentBottom / 2 + 2 * menuFont.createText("W").getTotalHeight(), 0, 0, g);
            ee = 4;
            if (focusIndex != 1) {
                form.setFocusIndex(1);
            }

            ee = 5;
            if (items[1] != null) {
                int idx = 6;
                ee = 7;
                form.invalidate();
                inputText = ((MultiTapTextField) items[1]).getText();
            }

            ee = 8;
        } catch (Exception ex) {
            System.out.println("QuizContainerView unable to paint input screen ("
                    + getClass().getName() + "):" + ex + "  " + ee);
        }

    }

}

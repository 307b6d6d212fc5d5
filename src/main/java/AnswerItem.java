/*
 * Renders a quiz question and its answer area inside a form item, and turns key presses into
 * answer selection, scrolling and command firing. paint picks one of two layouts. Single-line
 * "key" questions go to drawAnswerChoices, which draws the question above a numbered option list.
 * Everything else goes to drawContent, which draws an answer prompt, the question text, an
 * optional image, an optional QuizBoard and a scroll bar. Key handling and painting share
 * selectedIndex, scrollOffset and contentHeight. setStyle must run before drawScrollBar can draw
 * its images, and drawScrollBar reads the static availableHeight that the last paint pass wrote.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnswerItem extends BaseItem {

    /**
     * For single-line key questions this is the zero-based highlighted option. For multi-line key
     * questions the digit keys store the choice plus one, so 0 means nothing chosen and
     * drawContent shows "?" instead of a number. selectPrevious and selectNext also store the
     * keypad answer plus one.
     */
    public int selectedIndex = 0;
    /**
     * Both fonts are loaded once per instance. greenFont marks the highlighted option and the
     * entered answer, and selectedFont is used for all other text.
     */
    public BitmapFont selectedFont = BitmapFont.load("/selected-red-font.bmf");
    public BitmapFont greenFont = BitmapFont.load("/green-font.bmf");

    public GlyphText textItem = null;
    private boolean arrowVisible = true;
    private Question question;
    private CommandListener listener;
    private Command command;
    public int anchorX, anchorY;

    /**
     * Vertical pixel shift applied to scrolled text, the question image and the keypad. scrollDown
     * lowers it by one line height and scrollUp raises it.
     */
    public int scrollOffset = 0;
    private int padX, padY;
    private Image topImage, bottomImage, scrollTileImage, trackStartImage, trackTileImage, thumbImage;
    private int imageWidth;
    /**
     * Set at the end of the first setStyle call so that later calls return early and do not reload
     * the images.
     */
    private boolean imagesLoaded = false;
    /**
     * Rebuilt from zero on every drawContent pass. scrollUp, scrollDown and drawScrollBar use the
     * value left by the last paint.
     */
    private int contentHeight = 0;
    private int totalHeight = 0;

    /**
     * Raised once per construction; no code here lowers it.
     */
    public static int instanceCount = 0;
    public QuizBoard keypad = null;
    /**
     * In drawAnswerChoices this is the y where the option rows begin. In drawContent it is the
     * bottom of the question area. drawScrollBar derives its track height from it.
     */
    public static int availableHeight = 0;

    /**
     * Colour tables indexed by gradientColorIndex in drawGradientBox. Each has one element, so
     * only index 0 can be read, and both callers here pass 0.
     */
    public static int gradientToRed[] = {0};
    public static int gradientToGreen[] = {0};
    public static int gradientToBlue[] = {0};
    public static int gradientFromRed[] = {0};
    public static int gradientFromGreen[] = {0};
    public static int gradientFromBlue[] = {0};

    /**
     * Percentage of the height above availableHeight kept empty above and below the question box
     * and the scroll bar. With 3, 94% of that height is used.
     */
    private int marginPercent = 3;

    /**
     * Bar drawn behind each option row when drawTextBlock receives darkBackground.
     */
    private AreaPainter micaBackground = new TripleImageBar("/bgSLeftMica.png", "/bgSRightMica.png", "/bgSMiddleMica.png");

    public AnswerItem(String title, Question question, CommandListener listener, Command command, KeyedRecord rec) {
        super(title);
        this.question = question;
        this.listener = listener;
        this.command = command;
        // Tests the midlet's current question, not the question argument. keypad stays null for
        // every other answer type, and selectPrevious, selectNext, toggleArrow and drawContent all
        // check for null.
        if (GrobeIQTestQuizMidlet.currentQuestion.answerType.compareTo("build") == 0) {
            keypad = new QuizBoard();
        }
        instanceCount++;
    }

    /**
     * Applies the inherited style once. Padding comes from keys 87 and 88 of rec, and scroll bar
     * image paths come from keys 89 to 92 of the style field. A missing key leaves its value or
     * image unset, and drawScrollBar skips unset images.
     */
    public void setStyle(KeyedRecord rec) {
        if (imagesLoaded) {
            return;
        }
        super.setStyle(rec);
        String strPadX = rec.getText(87);
        if (strPadX != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing
            // here catches it.
            padX = Integer.parseInt(strPadX);
        }
        String strPadY = rec.getText(88);
        if (strPadY != null) {
            padY = Integer.parseInt(strPadY);
        }
        // Reset so the column width becomes the widest loaded image, which drawScrollBar uses as
        // the bar width.
        imageWidth = 0;
        String topImagePath = style.getText(89);
        if (topImagePath != null) {
            try {
                // A failed load is printed and the image stays unset, so drawScrollBar leaves that
                // piece out.
                topImage = GrobeIQTestQuizMidlet.loadCachedImage(topImagePath);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (topImage != null) {
                imageWidth = Math.max(imageWidth, topImage.getWidth());
            }
        }
        String bottomImagePath = style.getText(90);
        if (bottomImagePath != null) {
            try {
                bottomImage = GrobeIQTestQuizMidlet.loadCachedImage(bottomImagePath);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (bottomImage != null) {
                imageWidth = Math.max(imageWidth, bottomImage.getWidth());
            }
        }
        String scrollTileImagePath = style.getText(91);
        if (scrollTileImagePath != null) {
            try {
                scrollTileImage = GrobeIQTestQuizMidlet.loadCachedImage(scrollTileImagePath);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (scrollTileImage != null) {
                imageWidth = Math.max(imageWidth, scrollTileImage.getWidth());
            }
        }
        String bodyImagePath = style.getText(92);
        if (bodyImagePath != null) {
            try {
                trackTileImage = GrobeIQTestQuizMidlet.loadCachedImage(bodyImagePath);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (trackTileImage != null) {
                imageWidth = Math.max(imageWidth, trackTileImage.getWidth());
            }
        }
        imagesLoaded = true;
    }

    /**
     * Sends the stored command to the listener with a null displayable.
     */
    public void fireCommand() {
        listener.commandAction(command, null);
    }

    public void paint(Graphics g, int width, int height) {
        if (question.answerType.compareTo("key") == 0 && !question.multiLine) {
            drawAnswerChoices(g, width, height);
        } else {
            drawContent(g, width, height);
        }
    }

    public int getItemWidth(int wId) {
        return GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft;
    }

    /**
     * Fills the content area height minus 2 pixels, and also minus reservedHeight once the midlet
     * has set it.
     */
    public int getItemHeight(int wId) {
        if(GrobeIQTestQuizMidlet.reservedHeightSet) {
            return GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop - GrobeIQTestQuizMidlet.reservedHeight - 2;
        } else {
            return GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop - 2;
        }
    }

    /**
     * FIRE dismisses the item and then fires the command, while '#' fires it without dismissing.
     * Digits and arrows change selectedIndex only for "key" questions. updateScreen runs after
     * every key, whether or not anything changed.
     */
    public void handleKey(int keyCode) {
        super.handleKey(keyCode);
        boolean modified = false;
        if (getGameAction(keyCode) == Canvas.FIRE) {
            dismiss();
            fireCommand();
        }
        if (keyCode == (int) '#') {
            fireCommand();
        }
        if (question.answerType.compareTo("key") == 0) {
            switch (keyCode) {
                // Keys 1 and 2 are accepted without checks. Keys 3 to 9 are accepted only if
                // answerCount is large enough; for example, with 4 answers, '5' is ignored and
                // modified stays false.
                case '1':
                    selectedIndex = 0;
                    modified = true;
                    break;
                case '2':
                    selectedIndex = 1;
                    modified = true;
                    break;
                case '3':
                    if (question.answerCount > 2) {
                        selectedIndex = 2;
                        modified = true;
                    }
                    break;
                case '4':
                    if (question.answerCount > 3) {
                        selectedIndex = 3;
                        modified = true;
                    }
                    break;
                case '5':
                    if (question.answerCount > 4) {
                        selectedIndex = 4;
                        modified = true;
                    }
                    break;
                case '6':
                    if (question.answerCount > 5) {
                        selectedIndex = 5;
                        modified = true;
                    }
                    break;
                case '7':
                    if (question.answerCount > 6) {
                        selectedIndex = 6;
                        modified = true;
                    }
                    break;
                case '8':
                    if (question.answerCount > 7) {
                        selectedIndex = 7;
                        modified = true;
                    }
                    break;
                case '9':
                    if (question.answerCount > 8) {
                        selectedIndex = 8;
                        modified = true;
                    }
                    break;
            }
            // Multi-line questions store the digit itself, so '3' stores 3, matching the number
            // drawContent prints.
            if (question.multiLine && modified) {
                selectedIndex++;
            }
            if (!question.multiLine) {
                // Arrows wrap around the option count; with 4 options, UP from 0 gives -1 + 4 = 3.
                // Keys '2' and '8' are excluded because getGameAction commonly maps them to UP and
                // DOWN, and the digit switch above has already set the index for them.
                if (getGameAction(keyCode) == Canvas.UP && keyCode != '2') {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = selectedIndex + GrobeIQTestQuizMidlet.currentQuestion.answerOptions.length;
                    }
                } else if (getGameAction(keyCode) == Canvas.DOWN && keyCode != '8') {
                    selectedIndex++;
                    if (selectedIndex >= GrobeIQTestQuizMidlet.currentQuestion.answerOptions.length) {
                        selectedIndex = selectedIndex - GrobeIQTestQuizMidlet.currentQuestion.answerOptions.length;
                    }
                }
            }
        }
        updateScreen();
    }

    /**
     * Only build questions have a keypad. The keypad's zero-based answer is stored plus one,
     * matching the convention drawContent undoes with selectedIndex - 1.
     */
    public void selectPrevious() {
        if (keypad != null) {
            keypad.moveSelection(-1);
            selectedIndex = keypad.getSelectedAnswer() + 1;
        }
    }

    public void selectNext() {
        if (keypad != null) {
            keypad.moveSelection(+1);
            selectedIndex = keypad.getSelectedAnswer() + 1;
        }
    }

    /**
     * Scrolls only when the last painted content is taller than the visible area. The visible area
     * is the space above the reserved part, less two text heights. The offset rises by one line
     * only while it is at most -10; with a 12-pixel line, -12 becomes 0, and -6 stays where it is.
     */
    public void scrollUp() {
        if (contentHeight > GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * (selectedFont.createText("X")).getTotalHeight()) {
            if (scrollOffset <= -10) {
                scrollOffset += selectedFont.createText("X").getLineHeight();
            }
        }
    }

    /**
     * Moves down one line while the offset is above a lower bound: visible height minus
     * contentHeight minus two text heights. With a visible height of 300, content of 400 and a
     * text height of 15, steps continue while the offset is above -130.
     */
    public void scrollDown() {
        if(contentHeight > GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * (selectedFont.createText("X")).getTotalHeight()) {
            if(scrollOffset > -contentHeight - 2 * (selectedFont.createText("X")).getTotalHeight() + GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop) {
                scrollOffset -= selectedFont.createText("X").getLineHeight();
            }
        }
    }

    /**
     * Flips arrowVisible only when something can blink. That means a visible keypad answer, a key
     * question with nothing chosen, or a question with a default answer. The return value tells
     * the caller whether the state changed.
     */
    public boolean toggleArrow() {
        if ((keypad != null && keypad.isAnswerVisible()) || (selectedIndex == 0 && question.answerType.compareTo("key") == 0) || question.defaultAnswer != -1) {
            arrowVisible = !arrowVisible;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps text to width - 2*padX - margin, draws it by anchor and returns its wrapped height, or
     * 0 if anything throws. textCentered draws the gradient box behind the block. textItem keeps
     * this block afterwards, and drawContent reads its height. A clip set through hasClip stays in
     * force after return.
     */
    private int drawTextBlock(String text, BitmapFont font, int x, int y, int width, int height, Image image, Graphics g, int anchor, boolean textCentered, int padX, boolean hasCustomGradient, int gradientColorIndex, boolean verticalGradient, int margin, boolean hasClip, boolean darkBackground) {
        try {
        if (textCentered) {
            drawGradientBox(g, x + padX, y, width - padX, height, padX, padX, hasCustomGradient, gradientColorIndex, verticalGradient);
        }
        if (darkBackground) {
            micaBackground.draw(x + padX, y, width - padX, height, g);
        }
        textItem = null;
        textItem = font.createText(text);
        textItem.wrap(width - 2 * padX - margin, width - 2 * padX - margin, 0, anchor);
        if (hasClip) {
            g.setClip(x, y, width, height);
        }
        if (anchor == (Graphics.TOP | Graphics.LEFT)) {
            // Top-aligned blocks are the scrollable case: indented 2*padX and shifted by
            // scrollOffset.
            textItem.draw(x + 2 * padX, y + padX + scrollOffset, g);
        } else {
            if (textItem.getTotalHeight() <= height) {
                if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
                    textItem.draw(x + (width - textItem.getMaxLineWidth()) / 2 + padX, y + (height - textItem.getTotalHeight() - padX / 2) / 2, g);
                } else if (anchor == (Graphics.VCENTER | Graphics.LEFT)) {
                    // padX is a parameter copy, so the 2-pixel default only gives this call a
                    // 4-pixel indent.
                    if (padX == 0) padX = 2;
                    textItem.draw(x + 2 * padX, y + (height - textItem.getTotalHeight() - padX / 2) / 2, g);
                }
            } else {
                // Text taller than the box starts at its top. Only the left-anchored form follows
                // scrollOffset.
                if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
                    textItem.draw(x + (width - textItem.getMaxLineWidth()) / 2 + padX, y, g);
                } else if (anchor == (Graphics.VCENTER | Graphics.LEFT)) {
                    if (padX == 0) padX = 4;
                    textItem.draw(x + 2 * padX, y + scrollOffset, g);
                }
            }
        }
        if (image != null) {
            // The image sits just right of the widest line, centred on half the text height.
            g.drawImage(image, x + textItem.getMaxLineWidth(), y + textItem.getTotalHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        return textItem.getTotalHeight();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fills the box with a gradient from the "from" colours to the "to" colours. It runs column by
     * column across the width, or row by row down the height when verticalGradient is set, and
     * then outlines the box in gray. The horizontal loop draws width + paddingX columns but
     * interpolates over width.
     */
    private void drawGradientBox(Graphics g, int x, int y, int width, int height, int paddingX, int paddingY, boolean hasCustomGradient, int gradientColorIndex, boolean verticalGradient) {
        int r1 = gradientFromRed[gradientColorIndex];
        int g1 = gradientFromGreen[gradientColorIndex];
        int b1 = gradientFromBlue[gradientColorIndex];
        int r2 = gradientToRed[gradientColorIndex];
        int g2 = gradientToGreen[gradientColorIndex];
        int b2 = gradientToBlue[gradientColorIndex];
        if (!verticalGradient) {
            // Widens the clip when it is narrower than the box so the gradient columns are not cut
            // off.
            if (g.getClipWidth() < width) {
                g.setClip(g.getClipX(), g.getClipY(), width, g.getClipHeight());
            }
            for (int i = 0; i < width + paddingX; i++) {
                int r = ColorInterpolator.interpolate(r1, r2, i, width);
                int ge = ColorInterpolator.interpolate(g1, g2, i, width);
                int b = ColorInterpolator.interpolate(b1, b2, i, width);
                g.setColor(r, ge, b);
                g.drawLine(x + i, y, x + i, y + height);
            }
        } else {
            g.setClip(-1, g.getClipY(), width, g.getClipHeight());
            for (int i = 0; i < height; i++) {
                int r = ColorInterpolator.interpolate(r1, r2, i, height);
                int ge = ColorInterpolator.interpolate(g1, g2, i, height);
                int b = ColorInterpolator.interpolate(b1, b2, i, height);
                g.setColor(r, ge, b);
                g.drawLine(x, y + i, x + width, y + i);
            }
        }
        g.setColor(0x66, 0x66, 0x66);
        // The border's right edge is at x + width + paddingX, matching the extra gradient columns.
        g.drawLine(x, y + height, x + width + paddingX, y + height);
        g.drawLine(x, y, x + width + paddingX, y);
        g.drawLine(x + width + paddingX, y, x + width + paddingX, y + height);
        g.drawLine(x, y, x, y + height);
    }

    /**
     * Saves the clip and translation, and moves the origin to a column imageWidth wide at the
     * item's right edge, below contentTop plus the top margin. It clips to the padded height,
     * tiles the background, draws the caps, sizes and places the thumb, then restores the saved
     * state.
     */
    private void drawScrollBar(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int oldTranslateX = g.getTranslateX();
        int oldTranslateY = g.getTranslateY();
        // Example: availableHeight 300, contentTop 20 and marginPercent 3 give 280 * 94 / 100 =
        // 263.
        int paddedViewHeight = ( availableHeight - GrobeIQTestQuizMidlet.contentTop) * (100 - 2 * marginPercent) / 100;
        int trackHeight = paddedViewHeight;
        int topImageHeight = 0;
        int bottomImageHeight = 0;
        g.translate(width - imageWidth, GrobeIQTestQuizMidlet.contentTop + ((availableHeight - GrobeIQTestQuizMidlet.contentTop) * marginPercent / 100));
        g.clipRect(0, 0, imageWidth, paddedViewHeight);
        if (scrollTileImage != null) {
            for (int i = 0; i < paddedViewHeight; i += scrollTileImage.getHeight()) {
                g.drawImage(scrollTileImage, imageWidth / 2, i, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (topImage != null) {
            g.drawImage(topImage, imageWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
            topImageHeight = topImage.getHeight();
        }
        if (bottomImage != null) {
            g.drawImage(bottomImage, imageWidth / 2, paddedViewHeight, Graphics.HCENTER | Graphics.BOTTOM);
            bottomImageHeight = bottomImage.getHeight();
        }
        // The thumb spans the track between the caps, scaled by visible over total content. With
        // track 263, caps of 10 each and content 526: 243 * 263 / 526 = 121.
        int handlerHeight = (trackHeight - topImageHeight - bottomImageHeight) * paddedViewHeight / contentHeight;
        int yTrack = topImageHeight;
        if (scrollOffset != 0) {
            // Moves the thumb in proportion to how far the content is scrolled. With offset -100,
            // content 526 and view 263: (263 - 121) * 100 / 263 = 54, plus the 10-pixel top cap
            // gives 64.
            yTrack += (trackHeight - handlerHeight) * -scrollOffset / (contentHeight - paddedViewHeight);
        }
        int trackStartImageHeight = 0;
        int handlerImageHeight = 0;
        if (trackStartImage != null) {
            g.drawImage(trackStartImage, imageWidth / 2, yTrack, Graphics.HCENTER | Graphics.TOP);
            trackStartImageHeight = trackStartImage.getHeight();
        }
        if (thumbImage != null) {
            g.drawImage(thumbImage, imageWidth / 2, yTrack + handlerHeight - thumbImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            handlerImageHeight = thumbImage.getHeight();
        }
        if (trackTileImage != null) {
            // clipRect intersects with the column clip, so the tiles cover only the thumb's span.
            g.clipRect(0, yTrack, imageWidth, handlerHeight);
            for (int i = yTrack; i <= yTrack + handlerHeight; i += trackTileImage.getHeight()) {
                g.drawImage(trackTileImage, imageWidth / 2, i, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Translates back by the difference to restore the caller's origin before resetting the
        // clip, so the saved clip is in the caller's coordinates.
        g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    private void drawAnswerChoices(Graphics realg, int width, int height) {
        try {
            Graphics g = realg;
            int heightpad = 0;
            int marginY = 3;
            // Screens at least 176 pixels wide get 3 pixels of row padding and a 2-pixel gap;
            // narrower screens get no padding and a 3-pixel gap.
            if (QuizContainer.screenWidth >= 176) {
                heightpad = 3;
                marginY = marginY - 1;
            }
            availableHeight = g.getClipHeight() - (selectedFont.createText("X").getLineHeight() * question.answerOptions.length + question.answerOptions.length * (2 * heightpad + marginY));
            int shadow = 0;
            drawTextBlock(QuizLoader.replaceAll(question.questionText, "\u0095", GrobeIQTestQuizMidlet.playerName), selectedFont, (0), GrobeIQTestQuizMidlet.contentTop,
                GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft,
                (availableHeight - GrobeIQTestQuizMidlet.contentTop) * (100 - 2 * marginPercent) / 100, null, g, Graphics.VCENTER | Graphics.LEFT, true, 0, false, shadow, true, selectedFont.createText("W").getMaxLineWidth(), false, false);
        
            for (int i = 0; i < question.answerOptions.length; i++) {
                // Rows span the clip width less 2 pixels and the padding. On screens 176 pixels
                // tall or less they span the content width instead.
                int xAchad = g.getClipWidth() - 2 - heightpad, yAchad = 3;
                if (QuizContainer.screenHeight <= 176) {
                    xAchad = GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft;
                    yAchad = 3;
                }
                // Row i starts at availableHeight + i * (line + 2*heightpad + marginY) + 3 and is
                // labelled i + 1. Only the highlighted row uses greenFont.
                drawTextBlock((i + 1) + ". " + GrobeIQTestQuizMidlet.currentQuestion.answerOptions[i], (i == selectedIndex) ? greenFont : selectedFont, 0, availableHeight + selectedFont.createText("X").getLineHeight() * i + i * (2 * heightpad + marginY) + yAchad,
                    xAchad,
                    selectedFont.createText("X").getLineHeight(), null, g, Graphics.VCENTER | Graphics.LEFT, false, heightpad, (i == selectedIndex), shadow, false, 0, false, true);

            }
        } catch (Exception e) {
            // A failure stops the remaining rows, is printed and is passed to the question's
            // reportError.
            System.out.print("Exception in AnswerItem: ");
            e.printStackTrace();
            System.out.println('\n');
            question.reportError();
        }
    }

    /**
     * The prompt is drawn near the bottom first. The clip is then limited to the area above it
     * before the question, image and keypad are drawn from the top, and contentHeight adds up
     * their heights. eventId records the last step reached for the error log.
     */
    private void drawContent(Graphics g, int curWidth, int curHeight) {
        contentHeight = 0;
        int initX = 0;
        int availableWidth = GrobeIQTestQuizMidlet.contentRight - initX;
        int marginX = selectedFont.createText("X").getTotalHeight() / 4;
        // progress marker reported if drawing fails
        int eventId = 0;
        try {
            if (question.answerType != null && question.answerType.compareTo("none") != 0) {
                if (question.answerType.compareTo("key") == 0) {
                    // With a choice made, the prompt is drawn two lines above the bottom, followed
                    // by the chosen number in greenFont placed after the prompt's widest line.
                    // anchorX and anchorY record a point one line above the bottom.
                    if (selectedIndex > 0) {
                        eventId = 10;
                        textItem = selectedFont.createText(Strings.get(33));
                        textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft, availableWidth - GrobeIQTestQuizMidlet.contentLeft, 0, Graphics.LEFT | Graphics.VCENTER);
                        textItem.draw(initX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * textItem.getLineHeight(), g);
                        int offsetX = textItem.getMaxLineWidth();
                        textItem = greenFont.createText(selectedIndex + "");
                        textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft, availableWidth - GrobeIQTestQuizMidlet.contentLeft, 0, Graphics.LEFT | Graphics.VCENTER);
                        textItem.draw(initX + offsetX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * selectedFont.createText("X").getLineHeight(), g);
                        anchorX = initX;
                        anchorY = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - textItem.getLineHeight();
                    } else if (arrowVisible) {
                        eventId = 20;
                        textItem = selectedFont.createText(Strings.get(33));
                        textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft, availableWidth - GrobeIQTestQuizMidlet.contentLeft, 0, Graphics.VCENTER | Graphics.LEFT);
                        textItem.draw(initX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * textItem.getLineHeight(), g);
                        anchorX = initX;
                        anchorY = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - textItem.getLineHeight();;
                        int offsetX = textItem.getMaxLineWidth();
                        textItem = greenFont.createText("?");
                        textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft, availableWidth - GrobeIQTestQuizMidlet.contentLeft, 0, Graphics.VCENTER | Graphics.LEFT);
                        textItem.draw(initX + offsetX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * selectedFont.createText("X").getLineHeight(), g);
                    } else {
                        textItem = selectedFont.createText(Strings.get(33));
                        textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft, availableWidth - GrobeIQTestQuizMidlet.contentLeft, 0, Graphics.VCENTER | Graphics.LEFT);
                        textItem.draw(initX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * textItem.getLineHeight(), g);
                        anchorX = initX;
                        anchorY = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - textItem.getLineHeight();;
                    }
                } else if (question.answerType.compareTo("build") == 0 || question.answerType.compareTo("text") == 0 || question.answerType.compareTo("numeric") == 0) {
                    // Typed and built answers raise the prompt by marginX, a quarter of a text
                    // height. On screens narrower than 176 pixels the anchor drops by half a line.
                    eventId = 30;
                    textItem = selectedFont.createText(Strings.get(33));
                    textItem.wrap(availableWidth - GrobeIQTestQuizMidlet.contentLeft - initX, availableWidth - GrobeIQTestQuizMidlet.contentLeft - initX, 0, Graphics.VCENTER | Graphics.LEFT);
                    textItem.draw(initX, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * textItem.getLineHeight() - marginX, g);
                    anchorX = initX;
                    anchorY = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - selectedFont.createText("X").getLineHeight() - marginX;
                    if (QuizContainer.screenWidth < 176)
                        anchorY = anchorY + selectedFont.createText("X").getLineHeight() / 2;
                    contentHeight += textItem.getTotalHeight();
                }
                eventId = 40;
            }
            eventId = 50;
            // The arrow image's left edge is at half the content width, one and a half image
            // heights above the bottom.
            if (question.defaultAnswer != -1 && arrowVisible) {
                g.drawImage(GrobeIQTestQuizMidlet.loadCachedImage("/sageata.png"), (GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft) / 2, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 3 * (GrobeIQTestQuizMidlet.loadCachedImage("/sageata.png")).getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }

            // Limits later drawing to the area above the prompt rows, so scrolled content does not
            // cover them.
            g.setClip(0, 0, GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * selectedFont.createText("X").getTotalHeight() - marginX);
            eventId = 60;
            if (question.questionText != null) {
                String q = QuizLoader.replaceAll((question.questionText).replace('\u00b6', '\n'), "\u0095", GrobeIQTestQuizMidlet.playerName);
                availableHeight = GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * selectedFont.createText("X").getTotalHeight() - marginX;
                int textPos = Graphics.VCENTER | Graphics.LEFT;
                // Multi-line questions are top-aligned and scroll with scrollOffset; other
                // questions are vertically centred.
                if (question.multiLine) {
                    textPos = Graphics.TOP | Graphics.LEFT;
                }
                totalHeight = drawTextBlock(q, selectedFont, 0, GrobeIQTestQuizMidlet.contentTop, GrobeIQTestQuizMidlet.contentRight - GrobeIQTestQuizMidlet.contentLeft, availableHeight - GrobeIQTestQuizMidlet.contentTop - marginX, null, g, textPos, true, 0, false, 0, true, selectedFont.createText("W").getMaxLineWidth(), true, false);
                contentHeight += totalHeight;
            }
            eventId = 70;
            if (question.imageName != null) {
                Image img = GrobeIQTestQuizMidlet.loadCachedImage(question.imageName);
                // The image goes below the scrolled content plus textItem's height, which is the
                // question block when there is one, otherwise the prompt. That same height is
                // added to contentHeight along with the image.
                g.drawImage(img, 0, contentHeight + scrollOffset + textItem.getTotalHeight(), Graphics.TOP | Graphics.LEFT);
                contentHeight += img.getHeight() + textItem.getTotalHeight();
            }
            eventId = 80;
            if (keypad != null) {
                eventId = 81;
                // textItem becomes "X." in greenFont; its line height sets the gap above the
                // keypad and the final bottom padding.
                textItem = greenFont.createText("X.");
                // The keypad is sized to 90% of the width and the full content height until it
                // reports itself resized.
                if (!keypad.resized) {
                    keypad.setSize((availableWidth - GrobeIQTestQuizMidlet.contentLeft) * 9 / 10, GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.contentTop);
                }
                eventId = 82;
                // Numeric answers come from the text field at QuizBoard.selectedIndex, parsed only
                // when non-empty. Other types convert selectedIndex back to zero-based, so 0
                // becomes -1.
                if (question.answerType.compareTo("numeric") == 0 && GrobeIQTestQuizMidlet.answerFields[QuizBoard.selectedIndex] != null) {
                    eventId = 83;
                    if (GrobeIQTestQuizMidlet.answerFields[QuizBoard.selectedIndex].getText().length() > 0) {
                        eventId = 84;
                        keypad.setAnswer(Integer.parseInt(GrobeIQTestQuizMidlet.answerFields[QuizBoard.selectedIndex].getText()));
                    }
                } else {
                    eventId = 85;
                    keypad.setAnswer(selectedIndex - 1);
                }
                eventId = 86;
                int oldTranslateX = g.getTranslateX();
                int oldTranslateY = g.getTranslateY();
                // A 1/20 indent centres the 90%-wide board; a 200-pixel width gives 10 pixels.
                g.translate((availableWidth - GrobeIQTestQuizMidlet.contentLeft) / 20, scrollOffset + contentHeight + textItem.getLineHeight());
                eventId = 87;
                int buildSize[] = keypad.paintQuiz(g, greenFont);
                // Board heights plus 20% are counted as content; 100 and 50 add 180.
                totalHeight += (buildSize[0] + buildSize[1]) * 6 / 5;
                contentHeight += (buildSize[0] + buildSize[1]) * 6 / 5;
                // The shuffled pieces start 110% of the first height below the board's top.
                g.translate(0, buildSize[0] * 11 / 10);
                eventId = 88;
                keypad.paintShuffled(g, greenFont);
                g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
            }
            eventId = 90;
            // Adds one line of bottom space so the last content can scroll fully into view.
            contentHeight += textItem.getLineHeight();
            eventId = 100;
            // Without a keypad, the bar appears once content exceeds the visible area minus two
            // text heights. With a keypad, the threshold is the whole area above the reserved
            // part.
            if (keypad == null) {
                if (contentHeight > GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop - 2 * selectedFont.createText("X").getTotalHeight()) {
                    drawScrollBar(g);
                }
            } else {
                if (contentHeight > GrobeIQTestQuizMidlet.contentBottom - GrobeIQTestQuizMidlet.reservedHeight - GrobeIQTestQuizMidlet.contentTop) {
                    drawScrollBar(g);
                }
            }
        } catch (Exception e) {
            // eventId tells which step was reached when the failure happened.
            System.out.print("Exception in AnswerItem: ee=" + eventId + " ");
            e.printStackTrace();
            System.out.println('\n');
            question.reportError();
        }
    }
}

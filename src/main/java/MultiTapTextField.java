/*
 * Multi-tap phone keypad text entry for an item. Keypad presses build a pending character at the
 * caret that cycles through the key's letters. That character goes into the text when a different
 * key or a navigation key is pressed, or when animate sees one second without input. The caret is
 * tracked both as an offset into the whole text and as a line, column and pixel position in the
 * wrapped lines: sizeChanged rebuilds that line view and re-places the caret, keyPressed moves it,
 * and paint draws the caret line split around it. Password text is kept unmasked in its own field
 * while the displayed text holds asterisks, and key handling and the timed commit both synchronize
 * on one lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class MultiTapTextField extends TextItem
{

  public static final Command clearCommand = new Command("Clear", Command.ITEM, 2);
  private int maxLength;
  private int constraints;
  /**
   * Sentinel meaning no character is pending; paint also draws it as the caret bar when nothing is
   * pending.
   */
  private char emptyChar = '|';
  /**
   * Character waiting at the caret to be committed, or emptyChar when none; getString appends it
   * to the returned text.
   */
  public char pendingChar;
  /**
   * Glyph made from emptyChar when a text renderer factory is set; currentGlyph is what is drawn
   * at the caret, either this glyph or that of the pending character.
   */
  private GlyphText pendingGlyph;
  private GlyphText currentGlyph;
  /**
   * Blink state, toggled by animate once more than 500 ms have passed since the last toggle.
   */
  private boolean cursorVisible;
  private long lastBlinkTime;
  private int savedWidth;
  private int savedHeight;
  public String label;
  /**
   * Real characters of a password field, while text holds one asterisk per character.
   */
  private String unmaskedText;
  private boolean isPassword;
  private boolean isMultiline;
  /**
   * 0 takes keyMap characters as listed, 1 does too but capitalizes after sentence ends, 2
   * uppercases, 3 enters digits; star cycles 0 to 3 unless isSingleLine is set.
   */
  public int inputMode;
  /**
   * When true the next multi-tap letter is uppercased; set from the text's ending while in mode 1
   * and cleared by commits outside that rule.
   */
  private boolean capitalizeNext;
  /**
   * Wrapped lines with the space or newline the wrap dropped put back at each line's end, so their
   * lengths add up to the text length and caretOffset maps to a line and column.
   */
  private String[] wrappedLines;
  /**
   * The caret is kept in several redundant forms that every move must update together: offset in
   * the whole text, line index and column in wrappedLines, and pixel offsets from the item's
   * origin.
   */
  private int caretOffset;
  private int caretInLine;
  private int lineIndex;
  private int caretX;
  private int caretY;
  /**
   * Width of the pending character, or of emptyChar, which is the gap paint leaves between
   * textBeforeCaret and textAfterCaret.
   */
  private int cursorWidth;
  private String currentLine;
  /**
   * Multi-tap state: the last key, the time of the last press for the one-second timeout, and
   * which of the key's characters is showing.
   */
  private int lastKey;
  public long lastKeyTime;
  private int keyIndex;
  // characters cycled through by the keys 0 to 9
  private static final String[] keyMap = {
    " 0", ".,!¡?¿:/@_1", "abcäáà2", "deféêè3", "ghií4", "jkl5",
    "mnoñöó6", "pqrsß7", "tuvüú8", "wxyz9"
  };
  /**
   * False until sizeChanged has placed the caret at the end of the text; setStyle clears it so the
   * next layout does that again.
   */
  private boolean layoutDirty;
  private boolean isSingleLine;
  /**
   * Lets digit mode accept one decimal separator from star or pound.
   */
  private boolean isNumericConstrained;
  private boolean isEmailAddr;
  /**
   * Current line split at the caret and the pixel width of the part after it, used by paint for
   * right-aligned and centered lines.
   */
  private String textBeforeCaret;
  private String textAfterCaret;
  private int restWidth;
  private int lineHeight;
  public final Object lock;

  public MultiTapTextField(String title, String initialText, int maxSize, int constraints)
  {
    this(title, initialText, maxSize, constraints, null);
  }

  public MultiTapTextField(String title, String initialText, int maxSize, int constraints, KeyedRecord record)
  {
    super(title, initialText, 3, record);
    pendingChar = '|';
    lock = new Object();
    this.constraints = constraints;
    maxLength = maxSize;
    // Without a title the label falls back to "Input".
    if(title != null)
      label = title;
    else
      label = "Input";
    // Password is detected before setString, so the initial text is stored unmasked and shown as
    // asterisks.
    if((constraints & TextField.PASSWORD) == TextField.PASSWORD)
    {
      isPassword = true;
      setString(initialText);
    }
    if((constraints & TextField.NUMERIC) == TextField.NUMERIC && (constraints & TextField.DECIMAL) != TextField.DECIMAL && (constraints & TextField.PHONENUMBER) != TextField.PHONENUMBER)
      isMultiline = true;
    setConstraints(constraints);
  }

  /**
   * Returns the real text, unmasked for passwords, with any pending character appended: "ca" with
   * 't' pending gives "cat", no text with 't' pending gives "t", and no text with nothing pending
   * gives null.
   */
  public String getString()
  {
    String s;
    if(isPassword)
      s = unmaskedText;
    else
      s = text;
    if(pendingChar != emptyChar)
      s = (new StringBuffer()).append(s == null ? "" : s).append(pendingChar).toString();
    return s;
  }

  /**
   * For passwords the real string goes to unmaskedText and text gets as many asterisks, so "abc"
   * shows as "***"; in mode 1 an emptied field capitalizes the next letter.
   */
  public void setString(String s)
  {
    if(isPassword)
    {
      unmaskedText = s;
      if(s != null)
      {
        // passwords are shown masked
        int length = s.length();
        StringBuffer masked = new StringBuffer(length);
        for(int j = 0; j < length; j++)
          masked.append('*');

        s = masked.toString();
      }
    }
    setText(s);
    if((s == null || s.length() == 0) && inputMode == 1)
      capitalizeNext = true;
  }

  /**
   * Removes count characters from start in the real text and stores the rest through setString, so
   * passwords are re-masked; start and start + count must lie within the text or substring throws.
   */
  public void deleteRange(int start, int count)
  {
    String source = text;
    if(isPassword)
      source = unmaskedText;
    String head = source.substring(0, start);
    String tail = source.substring(start + count);
    setString((new StringBuffer()).append(head).append(tail).toString());
  }

  public int getCaretOffset()
  {
    return caretOffset;
  }

  /**
   * Derives editing flags from the constraint value by bit tests; isSingleLine and
   * isNumericConstrained are recomputed on each call, while isPassword and isEmailAddr are only
   * ever set here.
   */
  public void setConstraints(int constraints)
  {
    this.constraints = constraints;
    if((constraints & TextField.PASSWORD) == TextField.PASSWORD)
      isPassword = true;
    if((constraints & TextField.NUMERIC) == TextField.NUMERIC)
    {
      // Numeric fields switch to digit mode and keep star out of mode cycling.
      isSingleLine = true;
      inputMode = 3;
      isMultiline = true;
    } else
    {
      isSingleLine = false;
    }
    if((constraints & TextField.DECIMAL) == TextField.DECIMAL)
    {
      isSingleLine = true;
      isNumericConstrained = true;
      inputMode = 3;
    } else
    {
      isNumericConstrained = false;
    }
    if((constraints & TextField.EMAILADDR) == TextField.EMAILADDR)
      isEmailAddr = true;
    // Initial caps start in mode 1 and capitalize when the existing text is blank or ends in . !
    // or ?, so "Hi." gives true and "Hi" leaves it false.
    if((constraints & TextField.INITIAL_CAPS_WORD) == TextField.INITIAL_CAPS_WORD)
    {
      inputMode = 1;
      String trimmed = "";
      if(text != null)
        trimmed = text.trim();
      if(trimmed.length() == 0 || ".!?".indexOf(trimmed.charAt(trimmed.length() - 1)) != -1)
        capitalizeNext = true;
    }
  }

  /**
   * Without a text renderer factory the lines are drawn with the font, the caret line in three
   * pieces: the text before the caret, the pending character or bar while the blink is on, then
   * the rest; with a factory the superclass draws the text and the caret glyph goes on top.
   */
  public void paint(int x, int y, int left, int right, Graphics g)
  {
    if(!shown)
    {
      super.paint(x, y, left, right, g);
      return;
    }
    if(shown)
    {
      if(textRendererFactory == null)
      {
        g.setFont(font);
        g.setColor(textColor);
        int center = 0;
        if(centered)
          center = left + (right - left) / 2;
        if(text != null)
        {
          for(int line = 0; line < lines.length; line++)
          {
            if(line == lineIndex)
            {
              // Right alignment is built leftwards: the rest of the line ends at right, the caret
              // character ends restWidth before that, and the text before the caret ends a further
              // cursorWidth to the left.
              if(rightAligned)
              {
                g.drawString(textAfterCaret, right, y, Graphics.TOP | Graphics.RIGHT);
                if(cursorVisible)
                  g.drawChar(pendingChar, right - restWidth, y, Graphics.TOP | Graphics.RIGHT);
                int caretRight = right - restWidth;
                g.drawString(textBeforeCaret, caretRight - cursorWidth, y, Graphics.TOP | Graphics.RIGHT);
              } else
              if(centered)
              {
                // Centers the whole caret line including the caret gap: center 60, caretX 20,
                // cursorWidth 4 and restWidth 16 give a start of 60 - 40 / 2 = 40.
                int start = center - (caretX + cursorWidth + restWidth) / 2;
                g.drawString(textBeforeCaret, start, y, Graphics.TOP | Graphics.LEFT);
                int caretPos = start + caretX;
                if(cursorVisible)
                  g.drawChar(pendingChar, caretPos, y, Graphics.TOP | Graphics.LEFT);
                caretPos += cursorWidth;
                g.drawString(textAfterCaret, caretPos, y, Graphics.TOP | Graphics.LEFT);
              } else
              {
                int start = x;
                g.drawString(textBeforeCaret, start, y, Graphics.TOP | Graphics.LEFT);
                int caretPos = start + caretX;
                if(cursorVisible)
                  g.drawChar(pendingChar, caretPos, y, Graphics.TOP | Graphics.LEFT);
                caretPos += cursorWidth;
                g.drawString(textAfterCaret, caretPos, y, Graphics.TOP | Graphics.LEFT);
              }
            } else
            {
              String s = lines[line];
              if(rightAligned)
                g.drawString(s, right, y, Graphics.TOP | Graphics.RIGHT);
              else
              if(centered)
                g.drawString(s, center, y, Graphics.TOP | Graphics.HCENTER);
              else
                g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Only the first line starts at the x passed in; later lines start at left.
            x = left;
            y += lineHeight;
          }

        } else
        if(cursorVisible)
          if(rightAligned)
            g.drawChar(pendingChar, right, y, Graphics.TOP | Graphics.RIGHT);
          else
          if(centered)
            g.drawChar(pendingChar, center, y, Graphics.TOP | Graphics.HCENTER);
          else
            g.drawChar(pendingChar, x, y, Graphics.TOP | Graphics.LEFT);
      } else
      {
        // Right-aligned text is laid out cursorWidth narrower so the caret glyph fits at its
        // right.
        if(rightAligned)
          super.paint(x, y, left, right - cursorWidth, g);
        else
          super.paint(x, y, left, right, g);
        if(cursorVisible)
          if(centered)
          {
            int center;
            center = left + (right - left) / 2;
            currentGlyph.draw(center + caretX / 2, y + caretY, g);
          } else
          if(rightAligned)
            currentGlyph.draw(right - cursorWidth, y + caretY, g);
          else
            currentGlyph.draw(x + caretX, y + caretY, g);
      }
      return;
    }
    super.paint(x, y, left, right, g);
    if(cursorVisible && shown && text == null)
    {
      g.setFont(font);
      g.setColor(textColor);
    }
  }

  /**
   * Runs after relayout: enforces minimum size, computes lineHeight, rebuilds wrappedLines and
   * carries the caret with text that moved between lines, then on first layout puts the caret
   * after the last character.
   */
  public void sizeChanged(int firstLineWidth, int lineWidth)
  {
    super.sizeChanged(firstLineWidth, lineWidth);
    if(font == null)
      font = Font.getDefaultFont();
    savedWidth = width;
    savedHeight = height;
    if(width < minWidth)
      width = minWidth;
    if(height < minHeight)
    {
      height = minHeight;
    } else
    if(renderer != null)
    {
      if(height < renderer.getLineHeight())
      {
        height = renderer.getLineHeight();
        savedHeight = height;
      }
    } else
    {
      System.out.println("does not -> bitmapfont null");
    }
    // lineHeight is the step between drawn lines, taken from the renderer when present and
    // otherwise from the font.
    if(renderer != null)
      lineHeight = renderer.getLineHeight() + lineSpacing;
    else
      lineHeight = font.getHeight() + lineSpacing;
    if(lines != null)
    {
      int lineChanged = 0;
      int count = lines.length;
      String wrapped[] = new String[count];
      boolean hasOldLines = wrappedLines != null;
      int offset = 0;
      int textLength = text.length();
      for(int line = 0; line < count; line++)
      {
        String s = lines[line];
        offset += s.length();
        // keep the separator the wrapping dropped at the end of the line
        if(offset < textLength)
        {
          char c = text.charAt(offset);
          if(c == ' ' || c == '\n')
          {
            s = (new StringBuffer()).append(s).append(c).toString();
            offset++;
          }
        }
        wrapped[line] = s;
        // text moved up onto the previous line: move the caret with it
        if(hasOldLines && lineIndex == line + 1 && line < wrappedLines.length)
        {
          String oldLine = wrappedLines[line];
          if(oldLine.length() < s.length())
          {
            int extra = s.length() - oldLine.length();
            if(caretInLine <= extra)
            {
              lineIndex--;
              caretInLine += oldLine.length();
              caretX += font.stringWidth(oldLine);
            }
          }
        }
        // Only the caret's line is split; caretInLine may already have been carried here from an
        // earlier line.
        if(line != lineIndex)
          continue;
        currentLine = s;
        if(caretInLine < 0)
          caretInLine = 0;
        // The caret fits this line; caretX is recomputed only when the caret was carried in from
        // the line before, otherwise the stored pixel position stands.
        if(caretInLine <= s.length())
        {
          textBeforeCaret = s.substring(0, caretInLine);
          textAfterCaret = s.substring(caretInLine);
          if(rightAligned || centered)
            restWidth = font.stringWidth(textAfterCaret);
          if(lineChanged != 0)
            caretX = font.stringWidth(textBeforeCaret);
          continue;
        }
        // Caret past the end of a line that is not the last: carry the excess to the next line, so
        // column 7 on a line of 5 becomes column 2 of the next.
        if(line < lines.length - 1)
        {
          lineChanged = 1;
          caretInLine -= s.length();
          lineIndex++;
          caretY += lineHeight;
          continue;
        }
        // Past the end of the last line the caret is clamped to its end.
        textBeforeCaret = s;
        textAfterCaret = "";
        caretInLine = s.length();
        caretX = font.stringWidth(s);
      }

      wrappedLines = wrapped;
    }
    int length = text == null ? 0 : text.length();
    // First layout after setStyle, or a caret offset beyond the text: put the caret after the last
    // character.
    if(!layoutDirty || caretOffset > length)
    {
      layoutDirty = true;
      if(text != null)
        if(renderer == null)
        {
          caretOffset = text.length();
          lineIndex = wrappedLines.length - 1;
          currentLine = wrappedLines[lineIndex];
          caretInLine = currentLine.length();
          caretY = lineHeight * (wrappedLines.length - 1);
          caretX = font.stringWidth(currentLine);
          StringBuffer buffer = new StringBuffer();
          String lineArray[] = lines;
          int last = lines.length - 1;
          lineArray[last] = buffer.append(lineArray[last]).append(" ").toString();
        } else
        {
          // With a renderer only offset and pixel position are kept: the caret goes right of the
          // widest line, on the top of the last line.
          caretOffset = text.length();
          caretX = renderer.getMaxLineWidth();
          caretY = renderer.getTotalHeight() - renderer.getLineHeight();
        }
      else
      {
        caretOffset = lineIndex = caretInLine = caretX = caretY = 0;
        currentLine = null;
      }
    }
    // Scrolls so the caret line is in view, one line per scroll step.
    if(lineIndex > 0)
    {
      scrollX = 0;
      scrollY = lineIndex * lineHeight;
      scrollWidth = width;
      scrollStep = lineHeight;
    }
    canvas = getDisplayable();
  }

  public String getTypeName()
  {
    return "textfield";
  }

  /**
   * Clearing layoutDirty before the superclass applies the style makes the next sizeChanged move
   * the caret to the end; cursorWidth then starts as the width of the empty caret.
   */
  public void setStyle(KeyedRecord record)
  {
    layoutDirty = false;
    super.setStyle(record);
    if(textRendererFactory != null)
    {
      pendingGlyph = textRendererFactory.createText((new StringBuffer()).append("").append(emptyChar).toString());
      currentGlyph = pendingGlyph;
    }
    if(textRendererFactory != null)
      cursorWidth = currentGlyph.getMaxLineWidth();
    else
      cursorWidth = font.charWidth(pendingChar);
  }

  // inserts the pending character at the caret
  public void commitPendingChar()
  {
    // A full field keeps the pending character instead of inserting it.
    if(text != null && text.length() >= maxLength)
      return;
    char c = pendingChar;
    String source = text;
    int charWidth = 0;
    // The caret advances by the width of what is displayed, which for passwords is an asterisk.
    if(isPassword)
    {
      source = unmaskedText;
      if(textRendererFactory != null)
        charWidth = textRendererFactory.createText("*").getMaxLineWidth();
      else
        charWidth = font.charWidth('*');
    } else
    if(textRendererFactory != null)
      charWidth = currentGlyph.getMaxLineWidth();
    else
      charWidth = font.charWidth(c);
    caretX += charWidth;
    String updated;
    if(source == null)
      updated = (new StringBuffer()).append("").append(c).toString();
    else
      updated = (new StringBuffer()).append(source.substring(0, caretOffset)).append(c).append(source.substring(caretOffset)).toString();
    caretOffset++;
    caretInLine++;
    // In mode 1 the next letter is capitalized after . ! or ?, and stays so across a following
    // space; so "end." then ' ' keeps it, and the 'w' after becomes 'W' and clears it.
    if(inputMode == 1 && (capitalizeNext && c == ' ' || c == '.' || c == '!' || c == '?'))
      capitalizeNext = true;
    else
      capitalizeNext = false;
    pendingChar = emptyChar;
    if(textRendererFactory != null)
      currentGlyph = pendingGlyph;
    else
      cursorWidth = font.charWidth(pendingChar);
    setString(updated);
    // Inside a ChoiceForm each committed edit calls dismiss.
    if(getDisplayable() instanceof ChoiceForm)
      dismiss();
  }

  /**
   * Commits a pending character one second after the last key press and returns true only when the
   * caret blink toggled, which happens once more than 500 ms have passed.
   */
  public boolean animate()
  {
    if(!shown)
      return false;
    long now = System.currentTimeMillis();
    synchronized(lock)
    {
      // a pending character is committed after one second without a key press
      if(pendingChar != emptyChar && now - lastKeyTime >= 1000L)
        commitPendingChar();
    }
    if(now - lastBlinkTime > 500L)
    {
      lastBlinkTime = now;
      cursorVisible = !cursorVisible;
      return true;
    }
    return false;
  }

  /**
   * Handles one key under lock and returns true when the key was consumed.
   */
  public boolean keyPressed(int keyCode, int action)
  {
    synchronized(lock)
    {
      // Star steps the mode 0, 1, 2, 3, 0 and commits any pending character first.
      if(keyCode == Canvas.KEY_STAR && !isSingleLine)
      {
        inputMode++;
        if(inputMode > 3)
          inputMode = 0;
        if(pendingChar != emptyChar)
          commitPendingChar();
        if(inputMode == 1)
          capitalizeNext = true;
        else
          capitalizeNext = false;
        return true;
      }
      int length = text == null ? 0 : text.length();
      if(inputMode == 3)
      {
        if(length < maxLength && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
          // Digit mode inserts the digit at once: KEY_NUM7 minus KEY_NUM0 is 7, giving '7'.
          pendingChar = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);
          if(textRendererFactory != null)
            currentGlyph = textRendererFactory.createText((new StringBuffer()).append("").append(pendingChar).toString());
          commitPendingChar();
          return true;
        }
        // Decimal fields take star or pound as the separator while the text has none yet.
        if(isNumericConstrained && length < maxLength && (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) && (text == null || text.indexOf(LocaleSettings.decimalSeparator) == -1))
        {
          pendingChar = LocaleSettings.decimalSeparator;
          if(textRendererFactory != null)
            currentGlyph = textRendererFactory.createText((new StringBuffer()).append("").append(LocaleSettings.decimalSeparator).toString());
          commitPendingChar();
          return true;
        }
      }
      if(inputMode != 3 && length < maxLength && (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR))
      {
        String chars;
        // Pound types a space; star, when it did not cycle modes, cycles punctuation.
        if(keyCode == Canvas.KEY_POUND)
          chars = " ";
        else
        if(keyCode == Canvas.KEY_STAR)
          chars = ".,!?:/@_-+";
        else
          chars = keyMap[keyCode - Canvas.KEY_NUM0];
        if(chars == null || chars.length() == 0)
          return false;
        lastKeyTime = System.currentTimeMillis();
        int count = chars.length();
        // pressing the same key again cycles through its characters
        if(keyCode == lastKey && pendingChar != emptyChar)
        {
          // On key 2, presses show a, b, c, ä, á, à, 2, then wrap back to a.
          keyIndex++;
          if(keyIndex >= count)
            keyIndex = 0;
        } else
        {
          // A different key commits the previous key's character before starting its own cycle.
          if(pendingChar != emptyChar)
            commitPendingChar();
          keyIndex = 0;
          lastKey = keyCode;
        }
        char c = chars.charAt(keyIndex);
        if(inputMode == 2 || capitalizeNext)
          c = Character.toUpperCase(c);
        if(textRendererFactory != null)
          currentGlyph = textRendererFactory.createText((new StringBuffer()).append("").append(c).toString());
        else
          cursorWidth = font.charWidth(c);
        pendingChar = c;
        // A key with a single character, such as pound's space, has nothing to cycle and is
        // committed at once.
        if(count == 1)
          commitPendingChar();
        return true;
      }
      int committed = 0;
      char previousChar = pendingChar;
      // Key code -8 goes to backspace whenever there is text or a pending character.
      if((length > 0 || pendingChar != emptyChar) && keyCode == -8)
        return backspace();
      // Any other key commits the pending character; committed records this for the caret moves
      // below.
      if(pendingChar != emptyChar)
      {
        commitPendingChar();
        committed = 1;
      }
      if(text == null)
        return false;
      // Moves to the same column of the previous line, clamped to its length: with previous line
      // "hello " and the caret at column 3 of the next line at offset 9, offset drops 3 to the
      // line start 6, before is "hel", and offset drops 6 - 3 more to 3.
      if(action == Canvas.UP)
      {
        if(renderer != null)
          return false;
        if(lineIndex == 0)
          return false;
        lineIndex--;
        caretY -= lineHeight;
        String line = wrappedLines[lineIndex];
        currentLine = line;
        String before;
        if(caretInLine < line.length())
          before = line.substring(0, caretInLine);
        else
          before = line;
        textBeforeCaret = before;
        caretOffset -= caretInLine;
        caretX = font.stringWidth(before);
        caretInLine = before.length();
        caretOffset -= line.length() - before.length();
        textAfterCaret = line.substring(caretInLine);
        restWidth = font.stringWidth(textAfterCaret);
        scrollY = lineIndex * lineHeight;
        return true;
      }
      if(action == Canvas.DOWN)
      {
        if(renderer != null)
          return false;
        if(lines == null || lineIndex >= lines.length - 1)
          return false;
        // Offset moves first to the start of the next line, then forward by the new column:
        // current "hello " at column 2 and offset 2 gives 6, then "wo" of "world" gives 8; a
        // character just committed counts as one more in the current line.
        int lineLength = currentLine.length();
        if(committed != 0)
          lineLength++;
        lineIndex++;
        caretY += lineHeight;
        String line = wrappedLines[lineIndex];
        currentLine = line;
        String before;
        if(caretInLine < line.length())
          before = line.substring(0, caretInLine);
        else
          before = line;
        textBeforeCaret = before;
        caretOffset += lineLength - caretInLine;
        caretX = font.stringWidth(before);
        caretInLine = before.length();
        caretOffset += before.length();
        textAfterCaret = line.substring(caretInLine);
        restWidth = font.stringWidth(textAfterCaret);
        scrollY = lineIndex * lineHeight;
        return true;
      }
      if(action == Canvas.LEFT)
      {
        // With a renderer LEFT deletes like backspace.
        if(renderer != null)
          return backspace();
        if(caretInLine > 0)
        {
          caretOffset--;
          caretInLine--;
          int oldCaretX = caretX;
          String before;
          if(caretInLine == 0)
          {
            caretX = 0;
            before = "";
          } else
          {
            before = currentLine.substring(0, caretInLine);
            caretX = font.stringWidth(before);
          }
          textBeforeCaret = before;
          textAfterCaret = currentLine.substring(caretInLine);
          // restWidth grows by exactly the width the text before the caret lost.
          restWidth += oldCaretX - caretX;
          return true;
        }
        // At a line start the caret goes to the end of the previous line without changing
        // caretOffset, as that end and this start are the same text position because wrappedLines
        // keep their separators.
        if(lineIndex > 0)
        {
          lineIndex--;
          String line = wrappedLines[lineIndex];
          currentLine = line;
          caretInLine = line.length();
          caretX = font.stringWidth(line);
          caretY -= lineHeight;
          textBeforeCaret = line;
          textAfterCaret = "";
          restWidth = 0;
          return true;
        }
      } else
      if(action == Canvas.RIGHT)
      {
        // A character just committed already moved the caret, so RIGHT consumes the key without
        // moving further.
        if(committed != 0)
          return true;
        if(renderer != null)
          return false;
        if(caretInLine < currentLine.length())
        {
          caretInLine++;
          caretOffset++;
          String before = currentLine.substring(0, caretInLine);
          caretX = font.stringWidth(before);
          textBeforeCaret = before;
          String after = currentLine.substring(caretInLine);
          textAfterCaret = after;
          restWidth = font.stringWidth(after);
          return true;
        }
        // At a line end the caret goes to column 0 of the next line, again without changing
        // caretOffset.
        if(lineIndex < wrappedLines.length - 1)
        {
          lineIndex++;
          currentLine = wrappedLines[lineIndex];
          if(committed != 0)
          {
            caretX = font.charWidth(previousChar);
            caretInLine = 1;
          } else
          {
            textBeforeCaret = "";
            caretX = 0;
            caretInLine = 0;
            String after = currentLine.substring(caretInLine);
            textAfterCaret = after;
            restWidth = font.stringWidth(after);
          }
          caretY += lineHeight;
          return true;
        }
        if(committed != 0)
        {
          caretX += cursorWidth;
          textBeforeCaret = (new StringBuffer()).append(textBeforeCaret).append(previousChar).toString();
          caretInLine++;
          caretOffset++;
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Deletes the pending character if there is one, otherwise a committed character, and returns
   * false when there is nothing to delete.
   */
  private synchronized boolean backspace()
  {
    // a pending character is discarded first
    if(pendingChar != emptyChar)
    {
      pendingChar = emptyChar;
      if(textRendererFactory != null)
        currentGlyph = pendingGlyph;
      cursorWidth = font.charWidth(emptyChar);
      return true;
    }
    // With a text renderer factory the last character of the text is removed wherever the caret
    // is, and mode 1 re-derives capitalization from what is left: "Hi. W" becomes "Hi. " and the
    // next letter is capitalized.
    if(textRendererFactory != null)
    {
      String source = text;
      if(isPassword)
        source = unmaskedText;
      if(source != null && source.length() > 0)
      {
        caretInLine--;
        String shortened = source.substring(0, source.length() - 1);
        if(inputMode == 1)
        {
          String trimmed = "";
          if(shortened != null)
            trimmed = shortened.trim();
          if(trimmed.length() == 0 || ".!?".indexOf(trimmed.charAt(trimmed.length() - 1)) != -1)
            capitalizeNext = true;
        }
        setString(shortened);
        if(getDisplayable() instanceof ChoiceForm)
          dismiss();
        return true;
      } else
      {
        return false;
      }
    }
    // Whether the caret is on the last line decides how the shortened text is stored below.
    boolean onLastLine = lineIndex == wrappedLines.length - 1;
    if(caretInLine > 0)
    {
      caretInLine--;
      caretOffset--;
      String before = currentLine.substring(0, caretInLine);
      String after = currentLine.substring(caretInLine + 1);
      caretX = font.stringWidth(before);
      currentLine = (new StringBuffer()).append(before).append(after).toString();
      wrappedLines[lineIndex] = currentLine;
      String source = text;
      if(isPassword)
        source = unmaskedText;
      String updated = (new StringBuffer()).append(source.substring(0, caretOffset)).append(source.substring(caretOffset + 1)).toString();
      // Off the last line the text goes through setString; on the last line the caret split is
      // updated in place and, unless masking is needed, text is assigned directly.
      if(!onLastLine)
      {
        setString(updated);
      } else
      {
        textBeforeCaret = before;
        textAfterCaret = after;
        restWidth = font.stringWidth(after);
        if(isPassword)
          setString(updated);
        else
          text = updated;
      }
      if(getDisplayable() instanceof ChoiceForm)
        dismiss();
      return true;
    }
    // At a line start the removed character is the last one of the previous line, the space or
    // newline sizeChanged put back if the wrap dropped one, and the caret moves to that line's new
    // end.
    if(lineIndex > 0)
    {
      caretOffset--;
      String source = text;
      if(isPassword)
        source = unmaskedText;
      String updated = (new StringBuffer()).append(source.substring(0, caretOffset)).append(source.substring(caretOffset + 1)).toString();
      lineIndex--;
      String line = wrappedLines[lineIndex];
      String shortened = line.substring(0, line.length() - 1);
      caretInLine = shortened.length();
      caretX = font.stringWidth(shortened);
      caretY -= lineHeight;
      setString(updated);
      if(getDisplayable() instanceof ChoiceForm)
        dismiss();
      return true;
    } else
    {
      return false;
    }
  }
}

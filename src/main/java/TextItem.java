/*
 * Lays out and draws a text widget in one of two ways: with a bitmap-font renderer when the style
 * names a font path, or with the platform Font and word wrapping. setStyle decides which path is
 * used. sizeChanged must run before paint, because it builds the renderer or the lines array and
 * sets minHeight and assignedWidth. paint then draws that result using the centered and
 * rightAligned flags. getTypeName maps priority to a tag name.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Simple text paragraph or a button. */
public class TextItem extends Widget {
  public String text;
  public String[] lines;
  public int textColor;
  public Font font;

  public BitmapFont textRendererFactory;
  public GlyphText renderer;
  
  public TextItem(String id, String text) {
    this(id, text, 0);
  }
  
  public TextItem(String id, String text, KeyedRecord style) {
    this(id, text, 0, style);
  }
  
  public TextItem(String id, String text, int type) {
    this(id, text, type, null);
  }
  
  public TextItem(String id, String text, int type, KeyedRecord style) {
    super(id, 0, type, style);
    this.text = text;
  }
  
  public String getText() { return text; }
  
  public void setText(String text) {
    this.text = text;
    // Non-null text keeps its old lines until sizeChanged wraps it again after invalidate.
    if (text == null) lines = null;
    invalidate();
  }
  
  public void paint(int x, int y, int left, int right, Graphics g) {
    if (text == null) return;
    
    if (renderer != null) {
      // The renderer already applied alignment in wrap, so x only supplies the anchor: the
      // midpoint when centered, the right edge when right-aligned.
      if (centered) x = left + (right - left) / 2;
      else if (rightAligned) x = right;      
      renderer.draw(x, y, g);
    } else {
      g.setFont(font);
      g.setColor(textColor);
      int lineHeight = font.getHeight() + lineSpacing;
      int ty = y;
      
      int tx = centered ?
        (left + (right - left) / 2) : 0;
      
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        if (rightAligned) {
          g.drawString(line, right, ty, Graphics.RIGHT | Graphics.TOP);
        } else if (centered) {
          g.drawString(line, tx, ty, Graphics.HCENTER | Graphics.TOP);
        } else {
          g.drawString(line, x, ty, Graphics.LEFT | Graphics.TOP);
        }
        // Only the first line starts at x; later lines start at left, which matches the wider
        // lineWidth used for them in wrapping.
        x = left;
        ty += lineHeight;
      }
    }
  }
  
  public void sizeChanged(int firstLineWidth, int lineWidth) {
    if (text != null && font == null) font = Font.getDefaultFont();
    
    if (this.text == null) {
      // Null text gives the widget zero width and zero height.
      assignedWidth = minHeight = 0;
      return;
    }
    
    if (textRendererFactory != null) {
      int alignFlags = Graphics.LEFT;
      if (centered) alignFlags = Graphics.HCENTER;
      else if (rightAligned) alignFlags = Graphics.RIGHT;
      renderer = textRendererFactory.createText(text);
      renderer.wrap(firstLineWidth, lineWidth, lineSpacing, alignFlags);
      minHeight = renderer.getTotalHeight();
      assignedWidth = renderer.getMaxLineWidth();
    } else {
      String[] lines = TextWrapper.wrap(text, font, firstLineWidth, lineWidth);
      int fontHeight = font.getHeight();
      // Spacing comes between lines only. For example, 3 lines in a font 12 pixels high with
      // spacing 2 give 3*14-2 = 40.
      minHeight = lines.length * (fontHeight + lineSpacing) - lineSpacing;
      int width = 0;
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        int textWidth = font.stringWidth(line);
        if (textWidth > width) width = textWidth;
      }
      assignedWidth = width;
      this.lines = lines;
    }    
  }

  public void setStyle(KeyedRecord style) {
    super.setStyle(style);
    textColor = style.textColor;
    font = style.font;
    // Style entry 38 holds an optional bitmap-font path.
    String path = style.getText(38);
    if (path != null) textRendererFactory = BitmapFont.load(path);
    else {
      textRendererFactory = null;
      // With no renderer, paint falls back to the Font and lines path.
      renderer = null;
    }
  }

  /**
   * Priority 2 maps to "button", 1 to "a", and any other value to "p".
   */
  public String getTypeName() { return 
    (priority == 2) ? "button" : (priority == 1 ? "a" : "p");
  }
}

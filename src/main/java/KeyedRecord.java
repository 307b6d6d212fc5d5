import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: the layout values that items and screens copy into their own
 * fields, and further values stored under numeric keys.
 */
public class KeyedRecord {

    /** the style's name */
    public String text;
    /** painted behind the content */
    public AreaPainter brush;
    /** painted over the content */
    public Painter palette;
    /** layout bits (Item.LAYOUT_* values) */
    public int flags;
    /** margins: left, right, top, bottom */
    public int left, top, width, height;
    /** paddings: left, right, top, bottom */
    public int gap, innerWidth, innerHeight, leftPad;
    /** space between lines */
    public int topPad;
    /** space between an icon and its text */
    public int rightPad;
    /** text colour */
    public int baseline;
    public Font font;

    private final Hashtable values = new Hashtable();

    public KeyedRecord(String text) {
        this.text = text;
    }

    public KeyedRecord set(int key, Object value) {
        values.put(new Integer(key), value);
        return this;
    }

    public Object getValue(int key) {
        return values.get(new Integer(key));
    }

    public String getText(int key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(int key) {
        return (Integer) getValue(key);
    }
}

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: the layout values that items and screens copy into their own
 * fields, and further values stored under numeric keys.
 */
public class KeyedRecord {

    public String name;
    /** painted behind the content */
    public AreaPainter background;
    /** painted over the content */
    public Painter border;
    /** layout bits (Item.LAYOUT_* values) */
    public int flags;
    public int marginLeft, marginRight, marginTop, marginBottom;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    /** space between lines */
    public int lineSpacing;
    /** space between an icon and its text */
    public int iconSpacing;
    public int textColor;
    public Font font;

    /**
     * Keys are boxed as Integer, so equal int keys find the same value.
     */
    private final Hashtable values = new Hashtable();

    public KeyedRecord(String name) {
        this.name = name;
    }

    /**
     * Returns this so calls can be chained; a second set with a key replaces its value.
     */
    public KeyedRecord set(int key, Object value) {
        values.put(new Integer(key), value);
        return this;
    }

    public Object getValue(int key) {
        return values.get(new Integer(key));
    }

    public String getText(int key) {
        Object value = getValue(key);
        // Any stored value comes back through toString, so an Integer gives its digits.
        return value == null ? null : value.toString();
    }

    public Integer getInteger(int key) {
        // The cast throws ClassCastException for values stored as text, as Theme stores them.
        return (Integer) getValue(key);
    }
}

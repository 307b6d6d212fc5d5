/** The styles of items that are not given one. */
public class Defaults {

    public static KeyedRecord defaultStyle = new KeyedRecord("default");
    public static KeyedRecord noStyle = new KeyedRecord("plain");
    /**
     * Key 38 holds a .bmf font path, as in the title style.
     */
    public static KeyedRecord leftButtonStyle = new KeyedRecord("leftbutton").set(38, "/menu-selected.bmf");
    public static KeyedRecord rightButtonStyle = new KeyedRecord("rightbutton").set(38, "/menu-selected.bmf");

    static {
        // Only the outer side is padded: the left button by 2 pixels on its left, the right one on
        // its right.
        leftButtonStyle.paddingLeft = 2;
        rightButtonStyle.paddingRight = 2;
    }

    /**
     * Every widget gets the same default style.
     */
    public static KeyedRecord styleFor(Widget widget) {
        return defaultStyle;
    }
}

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** The UI's shared state: the shown screen, the polling thread, the menu bar and title styles, and the image loader. */
public class App {

    public static AbstractScreen focusedScreen;
    public static PollingThread pollingThread;

    public static KeyedRecord styleDefaultMenu = new KeyedRecord("menubar");
    /**
     * The three menu styles are the same record as styleDefaultMenu, so a field set on any one of
     * them changes all four.
     */
    public static KeyedRecord styleMenu1 = styleDefaultMenu;
    public static KeyedRecord styleMenu2 = styleDefaultMenu;
    public static KeyedRecord styleMenu3 = styleDefaultMenu;

    public static KeyedRecord titleFont = new KeyedRecord("title").set(38, "/menu-selected.bmf");

    /** the popup menu's colours: 87 top and bottom, 88 middle */
    public static KeyedRecord settings = new KeyedRecord("settings")
            .set(87, new Integer(0xFFFFFF)).set(88, new Integer(0xA8D8F8));

    private static final Hashtable images = new Hashtable();

    static {
        // With the layout bits of Item, 3 is LAYOUT_CENTER.
        titleFont.flags = 3;
        titleFont.paddingTop = 2;
        titleFont.paddingBottom = 2;
    }

    public static KeyedRecord styleFor(AbstractScreen screen) {
        return Defaults.defaultStyle;
    }

    /** Loads an image resource for its owner, kept for later calls when cache is set. */
    public static Image loadImage(String path, Object owner, boolean cache) throws IOException {
        // Once a path is cached it is returned on every later call, whatever cache says then;
        // uncached loads create a new image each time.
        Image image = (Image) images.get(path);
        if (image == null) {
            image = Image.createImage(path);
            if (cache) images.put(path, image);
        }
        return image;
    }
}

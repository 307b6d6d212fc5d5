/*
 * Builds the styles of the game's screens and items as static KeyedRecord values, each made by one
 * of two factories and filled through chained set calls on numeric keys. screen() gives each
 * screen style a gradient background and, when a view number is passed, keys 98 and 99. item()
 * sets key 38 to a bitmap font resource when one is given. A static block then sets flags and
 * margins; it comes after all the fields, so every style it touches is already built.
 */
import javax.microedition.lcdui.Display;

/**
 * The game's screens and items: their styles. A screen style's key 98 picks
 * the QuizContainer view (0 question, 1 popup, 4 start screen, 10 two-column
 * list, 20 input) and key 99 its animation step.
 */
public class Theme {

    public static Display display;

    public static KeyedRecord startMenu = screen("startMenu", null);
    public static KeyedRecord menuList = screen("menuList", null);
    public static KeyedRecord startScreen = screen("startScreen", "4");
    public static KeyedRecord splashScreen = screen("splashScreen", "4");
    public static KeyedRecord quizChoiceScreen = screen("quizChoiceScreen", "0");
    public static KeyedRecord quizInputScreen = screen("quizInputScreen", "0");
    public static KeyedRecord popupScreen = screen("popupScreen", "1");
    public static KeyedRecord rightWrongScreen = screen("rightWrongScreen", "1");
    public static KeyedRecord resultIqScreen = screen("resultIqScreen", "1");
    public static KeyedRecord loadingScreen = screen("loadingScreen", "1");
    public static KeyedRecord resultScreen = screen("resultScreen", "10");
    public static KeyedRecord inputScreen = screen("inputScreen", "20");

    public static KeyedRecord menuEntry = item("menuEntry", "/menu-normal.bmf");
    public static KeyedRecord question = item("question", null).set(87, "2").set(88, "2");
    public static KeyedRecord timer = item("timer", "/selected-red-font.bmf");
    public static KeyedRecord answerField = item("answerField", "/green-font.bmf");
    public static KeyedRecord nameField = item("nameField", "/menu-selected.bmf");
    public static KeyedRecord popupContent = item("popupContent", "/menu-normal.bmf");
    /**
     * Same object as popupContent, so the margins set on popupContent below apply to highscore
     * popups too.
     */
    public static KeyedRecord highscorePopupContent = popupContent;
    public static KeyedRecord loadingTitle = item("loadingTitle", "/menu-selected.bmf");
    /** height, border colour, fill colour and duration (ms) of the loading bar */
    public static KeyedRecord loadingBox = item("loadingBox", null)
            .set(20, "12").set(95, "" + 0x1E4E8C).set(96, "" + 0xE07000).set(97, "2000");

    static {
        loadingTitle.flags = 3;
        loadingBox.marginLeft = 10;
        loadingBox.marginRight = 10;
        popupContent.marginLeft = 6;
        popupContent.marginRight = 6;
    }

    private static KeyedRecord screen(String name, String view) {
        KeyedRecord style = new KeyedRecord(name);
        style.background = new GradientPainter(0x8CC8F0, 0xE8F4FF);
        // Each screen gets its own GradientPainter. A null view leaves keys 98 and 99 unset, while
        // any given view always gets animation step 4.
        if (view != null) style.set(98, view).set(99, "4");
        return style;
    }

    private static KeyedRecord item(String name, String font) {
        KeyedRecord style = new KeyedRecord(name);
        if (font != null) style.set(38, font);
        return style;
    }
}

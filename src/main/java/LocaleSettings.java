/** Settings of the phone's locale that the input fields use. */
public class LocaleSettings {

    public static char decimalSeparator = '.';
}

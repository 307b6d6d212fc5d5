import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Splits texts: into the lines that fit a width in a font, or at a separator. */
public class TextWrapper {

    /** Breaks the text at spaces and newlines into lines no wider than firstWidth (the first line) and width (the rest). */
    public static String[] wrap(String text, Font font, int firstWidth, int width) {
        Vector lines = new Vector();
        String[] paragraphs = split(text, '\n');
        int max = firstWidth;
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = split(paragraphs[p], ' ');
            for (int i = 0; i < words.length; i++) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() != 0 && font.stringWidth(next) > max) {
                    lines.addElement(line);
                    max = width;
                    next = words[i];
                }
                line = next;
            }
            lines.addElement(line);
            max = width;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}

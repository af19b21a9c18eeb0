/*
 * Holds a title, value, description and optional icon for a selectable entry, alongside static
 * text helpers for fee messages, substring replacement and splitting. The helpers use no instance
 * state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Option {
    public String title;
    public String value;
    public String description;
    public Image icon;

    public Option(String title, String value, String description) {
        icon = null;
        this.title = title;
        this.value = value;
        this.description = description;
    }

    public Option() {
    }

    public static String feeMessage(int fee) {
        // A fee of 0 gets a fixed message; any other fee is inserted as a number, so Config's fee
        // fields can be passed straight in.
        return fee == 0 ? "Ph\u00ed tin nh\u1eafn l\u00e0 500 \u0111\u1ed3ng" : "Ph\u00ed tin nh\u1eafn l\u00e0 " + fee + " ngh\u00ecn";
    }

    /**
     * Replaces non-overlapping matches left to right, resuming after each replacement;
     * replaceAll("a--b", "-", "+") gives "a++b", and text without a match comes back unchanged.
     */
    public static String replaceAll(String text, String search, String replacement) {
        StringBuffer result = new StringBuffer();
        int index = text.indexOf(search);
        int searchLen = search.length();
        int pos = 0;
        while (index != -1) {
            result.append(text.substring(pos, index)).append(replacement);
            pos = index + searchLen;
            index = text.indexOf(search, pos);
        }
        result.append(text.substring(pos, text.length()));
        return result.toString();
    }

    /**
     * Consecutive or trailing delimiters give empty strings and text without the delimiter gives a
     * one-element array; split("a,,b", ",") returns {"a", "", "b"}.
     */
    public static String[] split(String text, String delimiter) {
        Vector tokens = new Vector();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            tokens.addElement(text.substring(0, start));
            text = text.substring(start + delimiter.length());
            start = text.indexOf(delimiter);
        }
        tokens.addElement(text);
        String[] result = new String[tokens.size()];
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                result[i] = (String) tokens.elementAt(i);
            }
        }
        return result;
    }
}

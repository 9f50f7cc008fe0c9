package r6;

/**
 * Blank checks for strings.
 */
public class a_2 {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean c(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * True when the text has something besides whitespace.
     */
    public static boolean f(String str) {
        return !c(str);
    }
}

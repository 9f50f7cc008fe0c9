/*
 * Tells whether text is missing or holds only characters that String.trim removes.
 */
package r6;

/**
 * Blank checks for strings.
 */
public class BlankChecks {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a no-break space counts as content.
        return str == null || str.trim().isEmpty();
    }

    /**
     * True when the text has something besides whitespace.
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}

/*
 * Checks for null or zero-length text; unlike a blank check, " " is not empty.
 */
package util;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}

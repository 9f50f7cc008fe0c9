/*
 * Two int constants naming modes by value, 0 and 1.
 */
package app.network;

public final class Modes {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
}

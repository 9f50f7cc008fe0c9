/*
 * Holds two final values. With no equals or hashCode, two pairs compare by identity.
 */
package util;

/**
 * A version name and code (or any two values) held together.
 */
public class VersionPair<F, S> {
    public final F first;
    public final S second;

    public VersionPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}

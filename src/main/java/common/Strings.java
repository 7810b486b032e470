/*
 * Starts a StringBuilder holding the given text, ready for chained appends.
 */
package common;

public class Strings {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}

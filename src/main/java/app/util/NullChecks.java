/*
 * Returns its argument when it is non-null, and otherwise throws IllegalArgumentException naming
 * the argument.
 */
package app.util;

public final class NullChecks {
    public static <T> T requireNonNull(T object, String name) {
        if (object != null) {
            return object;
        }
        throw new IllegalArgumentException(name + " may not be null");
    }
}

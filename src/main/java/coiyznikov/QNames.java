/*
 * Name splitting at the first colon only, so "a:b:c" has prefix "a" and local part "b:c".
 */
package coiyznikov;

/**
 * Splits qualified XML names of the form prefix:local.
 */
public final class QNames {

    /**
     * The text after the first ':', or the whole name when it has none.
     */
    public static String getLocalPart(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The text before the first ':', or null when there is none or it is empty.
     */
    public static String getPrefix(String name) {
        int colon = name == null ? -1 : name.indexOf(':');
        // A leading colon gives null: ":x" has no prefix, though its local part is "x".
        return colon > 0 ? name.substring(0, colon) : null;
    }
}

/*
 * Static null-tolerant comparisons and hex formatting used when sorting and printing resource
 * blocks.
 */
package util;

/**
 * Comparisons and hex text shared by the resource blocks.
 */
public final class Utils {

    /** Orders Comparable blocks by compareTo; null sorts last. */
    public static final java.util.Comparator DEFAULT = (first, second) -> first == second ? 0
            : first == null ? 1 : second == null ? -1 : ((Comparable) first).compareTo(second);

    /** Null sorts after every string. */
    public static int compareStrings(String first, String second) {
        if (first == second) return 0;
        if (first == null) return 1;
        if (second == null) return -1;
        return first.compareTo(second);
    }

    public static int compareBooleans(boolean first, boolean second) {
        return Boolean.compare(first, second);
    }

    public static int compareInts(int first, int second) {
        return Integer.compare(first, second);
    }

    /** For example toHex(0x7f02, 8) gives "0x00007f02"; longer values keep all their digits. */
    public static String toHex(int value, int digits) {
        // Integer.toHexString treats negatives as unsigned, so toHex(-1, 4) gives 0xffffffff.
        StringBuilder builder = new StringBuilder(Integer.toHexString(value));
        while (builder.length() < digits) {
            builder.insert(0, '0');
        }
        return builder.insert(0, "0x").toString();
    }
}

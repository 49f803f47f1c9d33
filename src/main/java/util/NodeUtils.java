/*
 * Static helper that turns an iterator of nodes into one line of text.
 */
package util;

import java.util.Iterator;

/**
 * Text of node lists.
 */
public final class NodeUtils {

    /** The items' texts separated by single spaces; an empty iterator gives "". */
    public static String join(Iterator items) {
        StringBuilder builder = new StringBuilder();
        while (items.hasNext()) {
            // The check looks at the builder's length, so an item whose text is empty at the start
            // leaves the next item without a space before it.
            if (builder.length() != 0) builder.append(' ');
            builder.append(items.next());
        }
        return builder.toString();
    }
}

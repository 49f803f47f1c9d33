/*
 * Takes each element from the source iterator and expands it to the iterator that findPath gives
 * for the path from level on; FlatMapIterator chains these into one sequence.
 */
package tam;

import java.util.Iterator;

/**
 * The elements under each given element that match the rest of the path from level on.
 */
public final class PathIterator extends dorronor.FlatMapIterator {
    public final String[] path;
    public final int level;

    public PathIterator(Iterator elements, String[] path, int level) {
        super(elements);
        this.path = path;
        this.level = level;
    }

    @Override
    public final Iterator expand(Object element) {
        return ((Element) element).findPath(path, level);
    }
}

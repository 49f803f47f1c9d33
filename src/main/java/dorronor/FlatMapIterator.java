/*
 * Moves through the source iterator, keeping one active inner iterator so that hasNext and next
 * both read from it.
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Chains the iterators that expand builds for each source element. Null or empty inner
 * iterators are skipped.
 */
public abstract class FlatMapIterator implements Iterator {
    public final Iterator source;
    public Iterator current;

    public abstract Iterator expand(Object obj);

    public FlatMapIterator(Iterator source) {
        this.source = source;
    }

    /**
     * Reuses current while it still has elements; otherwise it clears current and pulls source
     * elements until expand returns a non-empty iterator. When the source runs out first, it
     * returns null.
     */
    public final Iterator currentIterator() {
        Iterator it;
        Iterator active = this.current;
        if (active == null || !active.hasNext()) {
            this.current = null;
            do {
                Iterator sourceIterator = this.source;
                if (!sourceIterator.hasNext()) {
                    return this.current;
                }
                it = expand(sourceIterator.next());
            } while (it == null || !it.hasNext());
            this.current = it;
        }
        return this.current;
    }

    public final boolean hasNext() {
        Iterator active = currentIterator();
        if (active == null || !active.hasNext()) {
            return false;
        }
        return true;
    }

    public final Object next() {
        // NoSuchElementException is thrown only when no inner iterator with elements remains.
        Iterator active = currentIterator();
        if (active != null) {
            return active.next();
        }
        throw new NoSuchElementException();
    }
}

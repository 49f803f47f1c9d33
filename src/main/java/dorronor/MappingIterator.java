/*
 * Lazily applies mapper to each source element and yields only non-null results. A one-value
 * look-ahead buffer, pending, links hasNext and next, so mapper runs once per source element
 * however often hasNext is called.
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public final class MappingIterator implements Iterator {
    public Object pending;
    public final Iterator source;
    public final Function mapper;

    public MappingIterator(Iterator source, Function mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public final boolean hasNext() {
        // skip elements that map to null
        while (this.pending == null && this.source.hasNext()) {
            Object mapped = this.mapper.apply(this.source.next());
            if (mapped != null) {
                this.pending = mapped;
            }
        }
        if (this.pending != null) {
            return true;
        }
        return false;
    }

    public final Object next() {
        // Repeats the look-ahead so that next also works without a prior hasNext; a buffered value
        // is handed out once and then cleared.
        while (this.pending == null && this.source.hasNext()) {
            Object mapped = this.mapper.apply(this.source.next());
            if (mapped != null) {
                this.pending = mapped;
            }
        }
        Object value = this.pending;
        if (value != null) {
            this.pending = null;
            return value;
        }
        throw new NoSuchElementException();
    }
}

/*
 * Narrows FilteringIterator's test so that only non-null elements that are not the very same
 * reference as excluded pass.
 */
package dorronor;

import java.util.Iterator;

public final class ExcludingIterator extends FilteringIterator {
    public final Object excluded;

    public ExcludingIterator(Iterator it, Object excluded) {
        super(it, null);
        this.excluded = excluded;
    }

    @Override
    public final boolean test(Object obj) {
        return obj != null && obj != this.excluded;
    }
}

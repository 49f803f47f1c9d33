package dorronor;

import java.util.Iterator;

public final class ExcludingIterator extends FilterIterator {
    public final zenberel.Item excluded;

    public ExcludingIterator(Iterator it, zenberel.Item excluded) {
        super(it, null);
        this.excluded = excluded;
    }

    /**
     * Drops nulls and the single excluded item, compared by identity.
     */
    @Override
    public final boolean test(Object obj) {
        return obj != null && obj != this.excluded;
    }
}

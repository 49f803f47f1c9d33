/*
 * Maps a type chunk record to its entry at a fixed index, or to null when that entry is to be
 * skipped.
 */
package types;

import java.util.function.Function;

import entries.ResourceEntry;
import zenberel.TokenRecord;

/**
 * Picks the entry with entryId out of each type chunk. A disabled entry stands for one the chunk
 * does not have and counts as none; with skipNull, so does an entry without a non-null value.
 */
public final class EntrySelector implements Function {
    public final int entryId;
    public final boolean skipNull;

    public EntrySelector(int entryId, boolean skipNull) {
        this.entryId = entryId;
        this.skipNull = skipNull;
    }

    @Override
    public Object apply(Object record) {
        ResourceEntry entry = ((TokenRecord) record).view.findByIndex(entryId);
        // The cheaper null and disabled checks run first, so valueIterator(true) is only reached
        // for an existing, enabled entry and only when skipNull is set.
        if (entry == null || entry.isDisabled() || (skipNull && !entry.valueIterator(true).hasNext())) {
            return null;
        }
        return entry;
    }
}

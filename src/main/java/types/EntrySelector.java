package types;

import java.util.function.Function;

import entries.ResourceEntry;
import zenberel.TokenRecord;

/**
 * Picks the entry with entryId out of each type chunk; with skipNull, a disabled (placeholder)
 * entry counts as none.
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
        if (entry == null || (skipNull && entry.isDisabled())) {
            return null;
        }
        return entry;
    }
}

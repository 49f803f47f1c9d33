package align;

import files.ZipSource;

import input.EntrySource;

import nested.NestedSource;

public final class NestedAlignedEntry extends AlignedEntry {

    public NestedAlignedEntry(EntrySource entry) {
        super(entry);
    }

    /**
     * Copies from the inner archive, which buildEntries checks is non-null before creating this
     * entry.
     */
    @Override
    public final ZipSource getAligner() {
        return (ZipSource) ((NestedSource) (EntrySource) zolotaya).getInner();
    }
}

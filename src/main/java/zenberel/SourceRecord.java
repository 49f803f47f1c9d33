/*
 * Spec chunk holding a type id header and an array of per-entry flags. On update, the array's
 * length is written back into the header's entryCount.
 */
package zenberel;

/**
 * The spec chunk of a type: its id and one flags word per entry.
 */
public final class SourceRecord extends BaseRecord {
    public final items.SizedArray entryCounts;

    public SourceRecord() {
        super(new obteza.IdEntry(), 1);
        entryCounts = new items.SizedArray(((obteza.IdEntry) header).entryCount);
        addChild(entryCounts);
    }

    public final byte getTypeId() {
        return ((obteza.IdEntry) header).id.data[0];
    }

    @Override
    public void updateHeader() {
        ((obteza.IdEntry) header).entryCount.set(entryCounts.size());
    }
}

package zenberel;

import zenlavio.NodeSlot;

public final class EntryGroup extends BaseRecord {
    public final NodeSlot slot;

    public EntryGroup() {
        super(new obteza.ListHeader(), 1);
        // The header's count is handed to the slot, and updateHeader writes the slot's size back
        // into that count.
        slot = new NodeSlot(1, ((obteza.ListHeader) header).count);
        addChild(slot);
    }

    @Override
    public final boolean isEmptyRecord() { return slot.items.size() == 0; }

    @Override
    public final void updateHeader() {
        ((obteza.ListHeader) header).count.set(slot.items.size());
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + ": count=" + slot.items.size();
    }
}

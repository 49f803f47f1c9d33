/*
 * Keeps entries in a single child slot whose size drives isEmpty, toString and the header count.
 */
package zenberel;

import zenlavio.NodeSlot;

public final class EntryGroup extends BaseRecord {
    public final NodeSlot slot;

    public EntryGroup() {
        super(new obteza.RecordAttribute(), 1);
        // The header's count field is handed to the slot, and updateHeader writes the slot's size
        // back into it.
        slot = new NodeSlot(1, ((obteza.RecordAttribute) header).count);
        addChild(slot);
    }

    @Override
    public final boolean isEmpty() { return slot.children.size() == 0; }

    @Override
    public final void updateHeader() {
        ((obteza.RecordAttribute) header).count.set(slot.children.size());
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + ": count=" + slot.children.size();
    }
}

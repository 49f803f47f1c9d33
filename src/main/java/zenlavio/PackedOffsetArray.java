/*
 * Shares each 32-bit slot between an offset in the upper half and lower 16 bits that setOffset
 * keeps, except that -1 fills the whole slot.
 */
package zenlavio;

import melrotor.Node;

// Keeps each offset divided by 4 in the upper 16 bits of its entry.
public final class PackedOffsetArray extends OffsetArray {
    @Override
    public final int getOffset(int index) {
        int slot = get(index);
        return slot == -1 ? slot : (slot >>> 16 & 0xFFFF) * 4;
    }

    public PackedOffsetArray(int count, int initialValue) {
        super(count, initialValue);
    }

    @Override
    public final void setOffset(int index, int offset) {
        int slot;
        if (offset == -1) {
            slot = -1;
        } else {
            // For example, offset 40 written over slot 0x00000007 stores 0x000A0007.
            int lowBits = get(index) & 0xFFFF;
            slot = (offset / 4 & 0xFFFF) << 16 | lowBits;
        }

        Node.writeInt(data, index * 4, slot);
    }
}

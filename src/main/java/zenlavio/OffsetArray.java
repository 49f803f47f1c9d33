/*
 * Stores one 32-bit offset per 4-byte slot: setOffset writes at byte index times 4, and getOffsets
 * collects getOffset for each index. A subclass that re-encodes getOffset therefore changes both.
 */
package zenlavio;

import melrotor.Node;
import mne.AbstractIntegerValue;

public class OffsetArray extends AbstractIntegerValue implements OffsetList {
    @Override
    public final int[] getOffsets() {
        int count = size();
        int[] offsets = new int[count];
        for (int j = 0; j < count; j++) {
            offsets[j] = getOffset(j);
        }
        return offsets;
    }

    @Override
    public void setOffset(int index, int offset) {
        int i = index * 4;
        Node.writeInt(data, i, offset);
    }

    public int getOffset(int index) {
        return get(index);
    }

    public OffsetArray(int count, int initialValue) {
        super(count, initialValue);
    }
}

package zenlavio;

import core.Block;
import items.IntegerArrayItem;

/**
 * Each offset is a plain 4-byte integer at byte index * 4. Subclasses may pack it differently.
 */
public class OffsetArray extends IntegerArrayItem implements OffsetList {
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
        Block.putInteger(bytes, i, offset);
    }

    public OffsetArray(int count, int initialValue) {
        super(count, initialValue);
    }
}

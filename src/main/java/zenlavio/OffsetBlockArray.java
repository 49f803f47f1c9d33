package zenlavio;

import core.Block;
import core.BlockArray;
import counter.BlockCounter;
import io.BlockLoadListener;
import io.BlockReader;
import items.BlockItem;
import items.ByteArrayItem;
import items.IntegerItem;
import items.IntegerReference;
import util.Checks;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Elements sit at offsets relative to start, listed in values. The count is in sizeValue, and
 * padding follows the elements.
 */
public abstract class OffsetBlockArray extends BlockArray implements BlockLoadListener {
    public final BlockItem values;
    public final IntegerReference sizeValue;
    public final IntegerReference start;
    public final ByteArrayItem paddingBuf;

    public OffsetBlockArray(OffsetList offsets, IntegerItem sizeItem, IntegerItem startItem) {
        this.values = (BlockItem) offsets;
        this.sizeValue = sizeItem;
        this.start = startItem;
        this.paddingBuf = new ByteArrayItem(0);

        if (Checks.isValid(sizeItem)) {
            sizeItem.binding = this;
        }
    }

    @Override
    public final void onCountUpTo(BlockCounter counter) {
        super.onCountUpTo(counter);

        // Once the counter has found its target, the padding is not counted.
        if (counter.found) {
            return;
        }
        this.paddingBuf.onCountUpTo(counter);
    }

    // Pads the block so that its total length is a multiple of 4.
    public void updatePadding(ByteArrayItem padding) {
        if (items.size() == 0) {
            padding.setBytesLength(0, false);
        } else {
            // Padding is cleared first because countBytes includes it. Otherwise the old padding
            // would skew the remainder.
            padding.setBytesLength(0, false);
            // For example, 22 bytes of content get 2 padding bytes, and 24 bytes get none.
            padding.setBytesLength((4 - countBytes() % 4) % 4, false);
            padding.fillByte = padding.fillByte;
            byte fill = padding.fillByte;
            Arrays.fill(padding.bytes, fill);
        }
    }

    /**
     * By default nothing is read from input. Padding is recomputed from the element sizes instead.
     */
    public void readPadding(BlockReader input, ByteArrayItem padding) {
        this.updatePadding(padding);
    }

    @Override
    public final byte[] getBytes() {
        byte[] bytes = super.getBytes();

        // A null result means nothing to emit, so padding is not appended.
        if (bytes == null) {
            return null;
        }

        return Block.concatBytes(bytes, this.paddingBuf.getBytes());
    }

    @Override
    public final void onBlockLoaded(Block block) {
        if (block == sizeValue) {
            int value = sizeValue.get();
            // Resizes both the elements and the offset table to the loaded count.
            setSize(value);
            ((OffsetList) values).setSize(value);
        }
    }

    public final void updateStart() {
        int countInPool = items.size();
        // An empty array gets start 0 and no padding.
        if (countInPool == 0) {
            start.set(0);
            paddingBuf.setBytesLength(0, false);
            return;
        }

        Block parent = this.parent;
        // Without a parent the start value is left as it was.
        if (parent == null) {
            return;
        }

        int value = parent.getOffsetOf(this);
        start.set(value);
    }

    @Override
    public final int countBytes() {
        int i = super.countBytes();
        return i + paddingBuf.countBytes();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append(getClass().getSimpleName())
                .append(": size = ");

        int i = items.size();
        builder.append(i);

        int j = sizeValue.get();
        if (i != j) {
            builder.append(", sizeValue = ")
                    .append(j);
        }

        builder.append(", start = ")
                .append(start.get());

        return builder.toString();
    }

    @Override
    public final void onRefreshed() {
        int nodesCount = items.size();
        ((OffsetList) values).setSize(nodesCount);

        if (nodesCount != 0) {
            // Null or disabled elements get -1 and take no space. Others get the running byte
            // total. For example, sizes 8, null and 12 give 0, -1 and 8.
            int prefixAccumulator = 0, currentOffset = 0;

            for (int k = 0; k < nodesCount; k++) {
                Block block = get(k);
                if (block == null || block.isNull()) {
                    prefixAccumulator = -1;
                    ((OffsetList) values).setOffset(k, prefixAccumulator);
                } else {
                    prefixAccumulator = currentOffset;
                    currentOffset += block.countBytes();
                    ((OffsetList) values).setOffset(k, prefixAccumulator);
                }
            }
        }

        // Padding comes last because it is computed from the bytes of the elements laid out above.
        int size = items.size();
        sizeValue.set(size);
        updateStart();
        updatePadding(paddingBuf);
    }

    @Override
    public final void onReadBytes(BlockReader input) {
        int count = items.size();
        if (count != 0) {
            int[] offsets = ((OffsetList) values).getOffsets();
            int baseOffset = start.get();
            // A negative start is treated as 0.
            int startPos = baseOffset < 0 ? 0 : baseOffset;
            input.seek(startPos);
            // j tracks the furthest end reached, so padding is read after the last element even
            // when offsets are out of order.
            int i = 0, j = startPos;

            while (i < count) {
                Block block = get(i);
                int position = offsets[i];

                if (position == -1) {
                    block.disable();
                } else {
                    input.seek(startPos + position);
                    block.readBytes(input);
                    int k2 = input.position;
                    if (k2 > j) {
                        j = k2;
                    }
                }
                i++;
            }

            boolean hasEnd = j > 0;
            if (hasEnd) {
                input.seek(j);
                this.readPadding(input, paddingBuf);
            }
        }
    }

    @Override
    public final int writeBytes(OutputStream output) throws IOException {
        int i = super.writeBytes(output);

        // If nothing was written, the padding is skipped too.
        if (i == 0) {
            return 0;
        }

        int paddingResult = paddingBuf.writeTo(output);
        return i + paddingResult;
    }
}

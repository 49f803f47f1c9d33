package zenlavio;

import dorronor.ArrayCollection;
import core.Block;
import io.BlockReader;
import items.ByteArrayItem;
import items.IntegerItem;
import items.LinkItem;
import table.PackageBlock;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Link elements followed by 0xFF padding of at least 8 bytes, unlike the base class's 4-byte
 * alignment.
 */
public final class LinkArray extends OffsetBlockArray implements Iterable {
    @Override
    public final Block[] newArray(int count) {
        return new LinkItem[count];
    }

    // Fills the padding with 0xFF and keeps it at least 8 bytes long.
    @Override
    public final void updatePadding(ByteArrayItem padding) {
        // An empty array has no padding at all.
        if (items.size() == 0) {
            padding.setBytesLength(0, false);
        } else {
            padding.fillByte = -1;
            byte[] bytes = padding.bytes;
            byte b = -1;
            Arrays.fill(bytes, b);
            // Padding longer than 8 bytes is kept at its length, only refilled with 0xFF.
            int k = padding.countBytes();
            if (8 > k) {
                padding.setBytesLength(8, false);
                padding.fillByte = padding.fillByte;
                Arrays.fill(padding.bytes, padding.fillByte);
            }
        }
    }

    // Takes trailing words of -1 as padding and stops before the first other word.
    @Override
    public final void readPadding(BlockReader input, ByteArrayItem padding) {
        padding.setBytesLength(0, false);
        padding.fillByte = -1;

        int j = -1;
        Arrays.fill(padding.bytes, (byte) j);

        // Each word of -1 adds 4 bytes of padding. Input rewinds to the start of the first other
        // word, so the following data can still read it.
        if (input.available() >= 4) {
            IntegerItem word = new IntegerItem(false);
            while (input.available() >= 4) {
                int cur = input.position;
                word.readBytes(input);

                if (word.data != -1) {
                    input.seek(cur);
                    break;
                }

                padding.setBytesLength(padding.countBytes() + 4, false);
                padding.fillByte = padding.fillByte;
                Arrays.fill(padding.bytes, padding.fillByte);
            }
        }
    }

    @Override
    public final boolean sort(Comparator comparator) {
        boolean result = super.sort(comparator);
        int i = 0;
        Iterator iterator = nonNullIterator();
        boolean updated = false;

        // Moves each link to its target's index. The package is notified only when at least one
        // link moved.
        while (iterator.hasNext()) {
            LinkItem item = (LinkItem) iterator.next();
            Block target = item.target;
            if (target != null) {
                int j = target.index;
                if (j != item.index) {
                    updated = true;
                    moveTo(j, item);
                }
            }
        }

        if (updated) {
            ((PackageBlock) getParentInstance(PackageBlock.class)).onLinksMoved();
        }

        int k = this.items.size();
        ArrayCollection items = this.items;
        int index = items.size() - 1;

        while (index >= 0) {
            LinkItem item = (LinkItem) items.elements[index];
            // Trailing links without a target, or not referenced, are dropped. For example, 10
            // links whose last 3 are unused leave size 7.
            boolean jump = item.target != null && item.isReferenced();
            if (jump) break;
            index--;
            i++;
        }

        int offset = k - i;
        if (offset != this.items.size()) {
            setSize(offset);
        }

        return result;
    }

    @Override
    public final Block newElement() {
        return new LinkItem();
    }

    public LinkArray(OffsetList offsets, IntegerItem sizeItem, IntegerItem startItem) {
        super(offsets, sizeItem, startItem);
    }
}

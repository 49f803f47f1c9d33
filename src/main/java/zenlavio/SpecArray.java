package zenlavio;

import dorronor.ArrayCollection;
import core.Block;
import core.BlockArray;
import header.SpecHeader;
import io.BlockLoadListener;
import items.IntegerItem;
import spec.SpecEntry;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Elements compare by id. The count is bound to source in both directions.
 */
public final class SpecArray extends BlockArray implements BlockLoadListener, Comparator {
    public final IntegerItem source;

    public SpecArray(IntegerItem source) {
        this.source = source;
        // Registers as binding so that loading source resizes this array.
        source.binding = this;
    }

    // Picks the entry with the given id (any id for 0) whose header has the largest entry count.
    public static SpecEntry pickLargest(ArrayCollection col, int id) {
        if (col == null || col.size() == 0) {
            return null;
        }

        SpecEntry item;

        // A single element is returned as is when id is 0, without the null check below.
        if (col.size() == 1 && id == 0) {
            Object obj = col.elements[0];
            item = (SpecEntry) obj;
            return item;
        }

        SpecEntry bestChoice = null;

        Iterator<SpecEntry> iterator = col.iterator();

        while (iterator.hasNext()) {
            item = iterator.next();

            if (item == null) {
                continue;
            }

            boolean anyId = id == 0;
            if (!anyId && id != item.getId()) {
                continue;
            }

            boolean keep = bestChoice == null;
            if (!keep) {
                SpecHeader lhs = (SpecHeader) item.header;
                int countLeft = lhs.entryCount.data;

                SpecHeader rhs = (SpecHeader) bestChoice.header;
                int countRight = rhs.entryCount.data;

                // Strict greater-than keeps the first of equal counts. For example, counts 3, 5, 5
                // pick the first 5.
                keep = countLeft > countRight;
            }

            if (keep) {
                bestChoice = item;
            }
        }

        return bestChoice;
    }

    @Override
    public final Block[] newArray(int count) {
        return new SpecEntry[count];
    }

    @Override
    public final int compare(Object first, Object second) {
        SpecEntry item1 = (SpecEntry) first;
        SpecEntry item2 = (SpecEntry) second;

        int i = item1.getId();
        int j = item2.getId();

        // Integer.compare cannot overflow the way subtracting the ids could.
        int result = Integer.compare(i, j);
        return result;
    }

    @Override
    public final void onBlockLoaded(Block block) {
        if (block != this.source) {
            return;
        }
        this.setSize(this.source.data);
    }

    @Override
    public final void onRefreshed() {
        // Writes the element count back to source.
        int size = this.items.size();
        this.source.set(size);
    }

    @Override
    public final Block newElement() {
        return new SpecEntry();
    }
}

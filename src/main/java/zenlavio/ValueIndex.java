package zenlavio;

import dorronor.ArrayCollection;
import core.Block;
import core.BlockArray;
import header.HeaderBlock;
import io.BlockReader;
import items.IntegerItem;
import items.ReferenceItem;
import sorting.Comparators;
import gryppy.ResTable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds ReferenceItem entries, one per 4 bytes between the owner's start and end offsets.
 */
public final class ValueIndex extends BlockArray {
    public boolean dirty;
    public final HeaderBlock owner;
    public final HashMap cache;

    public ValueIndex(HeaderBlock owner) {
        this.owner = owner;
        this.cache = new HashMap();
    }

    /**
     * Building a new array or element clears dirty, so the next read rebuilds the cache.
     */
    @Override
    public final Block[] newArray(int count) {
        this.dirty = false;
        return new ReferenceItem[count];
    }

    @Override
    public final void onPreRefresh() {
        sort(Comparators.DEFAULT);
    }

    @Override
    public final boolean sort(Comparator compare) {
        boolean result = super.sort(compare);
        boolean changed = false;

        // Moves each entry to the index of the block it refers to. The table refreshes its
        // references only if something moved.
        Iterator iterator = nonNullIterator();
        while (iterator.hasNext()) {
            ReferenceItem entry = (ReferenceItem) iterator.next();
            Block node = entry.getValue();
            if (node != null && node.index != entry.index) {
                changed = true;
                moveTo(node.index, entry);
            }
        }

        if (changed) {
            ((ResTable) getParentInstance(ResTable.class)).refreshReferences();
        }

        int size = this.items.size();
        ArrayCollection items = this.items;
        int trailing = 0;

        // Count unused entries at the end of the array.
        for (int index = items.size() - 1; index >= 0; index--) {
            ReferenceItem entry = (ReferenceItem) items.elements[index];
            // Trailing entries with no value or with data 0 are cut off. The scan stops at the
            // first used entry from the end.
            boolean unused = entry.getValue() == null || entry.data == 0;
            if (!unused) break;
            trailing++;
        }

        if (size - trailing != this.items.size()) {
            setSize(size - trailing);
        }
        return result;
    }

    @Override
    public final void onRefreshed() {
    }

    @Override
    public final Block newElement() {
        this.dirty = false;
        return new ReferenceItem(0);
    }

    @Override
    public final void onReadBytes(BlockReader reader) {
        // Each entry is 4 bytes. For example, start 16 and end 40 give 6 entries, and a remainder
        // is dropped.
        setSize((owner.endOffset.data - owner.startOffset.data) / 4);
        super.readElements(reader);

        // The cache maps each entry's data to that entry. With duplicate data, the later entry
        // wins.
        if (!this.dirty) {
            this.dirty = true;
            HashMap cache = this.cache;
            cache.clear();

            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                IntegerItem entry = (ReferenceItem) iterator.next();
                cache.put(entry.data, entry);
            }
        }
    }
}

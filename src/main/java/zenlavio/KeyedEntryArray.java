package zenlavio;

import dorronor.ArrayCollection;
import collection.ValueList;
import core.Block;
import items.IntegerItem;
import items.KeyedEntry;
import items.LinkItem;
import pool.EntryMap;
import sorting.Comparators;
import table.PackageBlock;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class KeyedEntryArray extends OffsetBlockArray {
    public boolean mirrored;

    public KeyedEntryArray(OffsetArray offsets, IntegerItem sizeItem, IntegerItem startItem, boolean mirrored) {
        super(offsets, sizeItem, startItem);
        this.mirrored = mirrored;
    }

    /**
     * Does nothing when unchanged. Otherwise only entries whose flag differs are updated and
     * notified.
     */
    public final void setMirrored(boolean is) {
        if (this.mirrored == is) return;

        this.mirrored = is;
        for (KeyedEntry entry : (Iterable<KeyedEntry>) items) {
            if (entry == null) continue;

            boolean differs = (is != entry.mirrored);
            if (!differs) continue;

            entry.mirrored = is;
            entry.onMirroredChanged();
        }
    }

    @Override
    public void onPreRefresh() {
        this.sort(Comparators.DEFAULT);
    }

    @Override
    public final void onElementRemoved(Block block) {
        KeyedEntry entry = (KeyedEntry) block;
        PackageBlock packageBlock = (PackageBlock) getParentInstance(PackageBlock.class);

        // Pool cleanup is skipped when the package has skipPool set.
        boolean flag = !packageBlock.skipPool;
        if (flag) {
            EntryMap entryPool = packageBlock.entryPool;
            String key = entry.getKey();
            Object lock = entryPool.payload;

            // Changes to the pool map happen under the pool's payload lock.
            synchronized (lock) {
                if (key != null) {
                    Map map = (HashMap) entryPool.map;
                    if (map != null) {
                        Object current = map.get(key);
                        if (current != null) {
                            Class currentClass = current.getClass();
                            Class listClass = ValueList.class;

                            // A key maps either to one entry or to a ValueList. The exact class
                            // check treats anything else as a single entry.
                            flag = currentClass == listClass;
                            if (flag) {
                                ArrayCollection list = (ArrayCollection) current;
                                int id = list.indexOf(entry, 0, true);

                                if (id >= 0) {
                                    list.remove(id);
                                    // An emptied list removes the key. A list with one entry left
                                    // is replaced by that entry, so single keys hold the entry
                                    // itself.
                                    if (list.isEmpty()) {
                                        map.remove(key);
                                    } else if (list.count == 1) {
                                        Object value = list.elements[0];
                                        map.remove(key);
                                        map.put(key, value);
                                    }
                                }
                            } else if (current == entry) {
                                map.remove(key);
                            }
                        }
                    }
                }
            }
        }

        // Detaches the removed entry from its style, its next link and its index, so it no longer
        // points into this array.
        LinkItem styleItem = entry.styleItem;

        if (styleItem != null) {
            styleItem.unlink();
        }

        entry.setNext(null);

        entry.setNext(null);

        entry.setIndex(-1);
    }

    @Override
    public boolean sort(Comparator compare) {
        boolean result = super.sort(compare);
        PackageBlock packageBlock = (PackageBlock) getParentInstance(PackageBlock.class);

        (packageBlock != null ? packageBlock.typeSpecs : null).sort(
                Comparators.DEFAULT
        );

        return result;
    }
}

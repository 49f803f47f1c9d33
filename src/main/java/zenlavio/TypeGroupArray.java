package zenlavio;

import core.Block;
import core.BlockArray;
import header.IdHeader;
import header.TypeHeader;
import items.IntegerItem;
import items.SizedArray;
import spec.TypeEntry;
import types.TypeGroup;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TypeGroupArray extends BlockArray implements Comparator {
    @Override
    public final Block[] newArray(int count) {
        return new TypeGroup[count];
    }

    /**
     * Groups are ordered by the id in their spec header.
     */
    @Override
    public final int compare(Object first, Object second) {
        IdHeader header1 = (IdHeader) ((TypeGroup) first).spec.header;
        IdHeader header2 = (IdHeader) ((TypeGroup) second).spec.header;

        int i = header1.id.get();
        int j = header2.id.get();

        int result = Integer.compare(i, j);
        return result;
    }

    public final TypeGroup getByTypeId(byte typeId) {
        // Unsigned, so (byte) 0x80 gives 128. Type id n is expected at index n - 1, with a linear
        // scan as fallback.
        int i = typeId & 0xFF;
        TypeGroup result = (TypeGroup) get(i - 1);

        if (result != null && result.spec.getTypeId() == typeId) {
            return result;
        }

        for (TypeGroup group : (Iterable<TypeGroup>) items) {
            if (group != null && group.spec.getTypeId() == typeId) {
                return group;
            }
        }

        return null;
    }

    @Override
    public final void onPreRefresh() {
        // Largest entry count per type id.
        HashMap heights = new HashMap();

        for (TypeGroup group : (Iterable<TypeGroup>) items) {
            int count = group.getEntryCount();
            byte key = group.spec.getTypeId();
            // Keys box to Byte, which matches the lookup. Boxing to Integer would never find them.
            Integer val = (Integer) heights.get(key);

            if (val == null || count > val)
                heights.put(key, count);
        }

        for (Map.Entry<Byte, Integer> mapEntry : (Set<Map.Entry<Byte, Integer>>) heights.entrySet()) {
            byte key = (byte) mapEntry.getKey();
            int val = (int) mapEntry.getValue();

            // Each type's spec count array grows or shrinks to the largest count. So do all
            // entries whose flags have bit 0 clear.
            TypeGroup foundItem = getByTypeId(key);
            SizedArray counts = (SizedArray) foundItem.spec.entryCounts;

            counts.setSize(val);
            counts.countItem.set(counts.size());

            for (TypeEntry entry : (Iterable<TypeEntry>) foundItem.typeList.items) {
                TypeHeader header = (TypeHeader) entry.header;

                boolean flagged = ((header.flags.bytes[0] & 1) == 1);
                if (flagged) {
                    continue;
                }

                IntegerItem countItem = header.entryCount;

                int current = countItem.data;

                // Entries already at that count are left alone, so their entries are not resized.
                if (val == current) {
                    continue;
                }

                countItem.set(val);
                entry.entries.setSize(val);
            }
        }
    }

    @Override
    public final void onRefreshed() {
    }

    @Override
    public final Block newElement() {
        return new TypeGroup();
    }
}

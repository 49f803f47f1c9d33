/*
 * Holds Section groups, each with a spec record and a list of type records, ordered by header id.
 * Before an update, onBeforeUpdate finds the largest entry count per type id across the groups. It
 * then resizes the matching group's entryCounts array to that count and sets each unflagged type
 * record in that group to the same count. getByTypeId tries index typeId - 1 first and falls back
 * to a scan.
 */
package zenlavio;

import melrotor.Node;
import melrotor.NodeCollection;
import obteza.IdEntry;
import obteza.TypeHeader;
import mne.IntField;
import items.SizedArray;
import zenberel.TokenRecord;
import garlafen.Section;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TypeGroupArray extends NodeCollection implements Comparator {
    @Override
    public final Node[] allocateChildren(int count) {
        return new Section[count];
    }

    @Override
    public final int compare(Object first, Object second) {
        IdEntry firstHeader = (IdEntry) ((Section) first).spec.header;
        IdEntry secondHeader = (IdEntry) ((Section) second).spec.header;

        int firstId = firstHeader.id.get();
        int secondId = secondHeader.id.get();

        int result = Integer.compare(firstId, secondId);
        return result;
    }

    public final Section getByTypeId(byte typeId) {
        // The id is read as unsigned, so a byte of 0x80 gives 128 rather than -128.
        int i = typeId & 0xFF;
        // The fast path expects id n at index n - 1; for example, id 3 checks index 2, and only on
        // a mismatch are all groups scanned.
        Section result = (Section) getChild(i - 1);

        if (result != null && result.spec.getTypeId() == typeId) {
            return result;
        }

        for (Section group : (Iterable<Section>) (Iterable) children) {
            if (group != null && group.spec.getTypeId() == typeId) {
                return group;
            }
        }

        return null;
    }

    @Override
    public final void onBeforeUpdate() {
        // Largest entry count per type id.
        HashMap maxCounts = new HashMap();

        for (Section group : (Iterable<Section>) (Iterable) children) {
            int count = group.getEntryCount();
            byte key = group.spec.getTypeId();
            Integer maxCount = (Integer) maxCounts.get(key);

            // When several groups share a type id, the larger count wins.
            if (maxCount == null || count > maxCount)
                maxCounts.put(key, count);
        }

        for (Map.Entry<Byte, Integer> mapEntry : (Set<Map.Entry<Byte, Integer>>) maxCounts.entrySet()) {
            byte key = (byte) mapEntry.getKey();
            int maxCount = (int) mapEntry.getValue();

            // Only the group that getByTypeId returns for each id is resized, so other groups
            // sharing that id keep their records as they are.
            Section group = getByTypeId(key);
            SizedArray counts = (SizedArray) group.spec.entryCounts;

            counts.resize(maxCount);
            // The stored count is taken from the array's actual size after resizing.
            counts.countItem.set(counts.size());

            for (TokenRecord entry : (Iterable<TokenRecord>) (Iterable) group.typeList.children) {
                TypeHeader header = (TypeHeader) entry.header;

                boolean flagged = ((header.flags.data[0] & 1) == 1);
                // Records with the lowest flag bit set keep their count.
                if (flagged) {
                    continue;
                }

                IntField countItem = header.count;

                int current = countItem.value;

                // Records already at the maximum are not touched.
                if (maxCount == current) {
                    continue;
                }

                countItem.set(maxCount);
                // The header count and the record's view size are changed together, so the two
                // stay equal.
                entry.view.setSize(maxCount);
            }
        }
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final Node provideNode() {
        return new Section();
    }
}

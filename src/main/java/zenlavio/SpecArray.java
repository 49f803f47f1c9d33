/*
 * Holds SourceRecord elements and serves as their comparator. The count follows countField, being
 * resized on read through childVisited and written back in onUpdate. pickLargest works on any
 * collection: it returns the record whose IdEntry header has the largest entry count, among
 * records matching the type id, or among all records when the id is 0.
 */
package zenlavio;

import dorronor.ArrayCollection;
import melrotor.Node;
import melrotor.NodeCollection;
import obteza.IdEntry;
import otvetili.ContainerNode;
import mne.IntField;
import zenberel.SourceRecord;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Elements compare by id. The count is bound to countField in both directions.
 */
public final class SpecArray extends NodeCollection implements ContainerNode, Comparator {
    public final IntField countField;

    public SpecArray(IntField countField) {
        this.countField = countField;
        // Registers as binding so that loading countField resizes this array.
        countField.listener = this;
    }

    // Picks the entry with the given id (any id for 0) whose header has the largest entry count.
    public static SourceRecord pickLargest(ArrayCollection specs, int id) {
        if (specs == null || specs.size() == 0) {
            return null;
        }

        SourceRecord item;

        // A lone record is returned without any check only when any id is allowed; with a specific
        // id it goes through the loop and its id is checked.
        if (specs.size() == 1 && id == 0) {
            Object first = specs.items[0];
            item = (SourceRecord) first;
            return item;
        }

        SourceRecord bestChoice = null;

        Iterator<SourceRecord> iterator = specs.iterator();

        while (iterator.hasNext()) {
            item = iterator.next();

            if (item == null) {
                continue;
            }

            boolean anyId = id == 0;
            if (!anyId && id != item.getTypeId()) {
                continue;
            }

            // Only a strictly larger count replaces the best, so ties keep the earliest record;
            // for example, counts 3, 5, 5 pick the first record with 5.
            boolean keep = bestChoice == null;
            if (!keep) {
                IdEntry itemHeader = (IdEntry) item.header;
                int countLeft = itemHeader.entryCount.value;

                IdEntry bestHeader = (IdEntry) bestChoice.header;
                int countRight = bestHeader.entryCount.value;

                keep = countLeft > countRight;
            }

            if (keep) {
                bestChoice = item;
            }
        }

        // Null when no non-null record matches the id.
        return bestChoice;
    }

    @Override
    public final Node[] allocateChildren(int count) {
        return new SourceRecord[count];
    }

    @Override
    public final int compare(Object first, Object second) {
        SourceRecord firstSpec = (SourceRecord) first;
        SourceRecord secondSpec = (SourceRecord) second;

        int firstId = firstSpec.getTypeId();
        int secondId = secondSpec.getTypeId();

        int result = Integer.compare(firstId, secondId);
        return result;
    }

    @Override
    public final void childVisited(Node block) {
        if (block != this.countField) {
            return;
        }
        // The stored count becomes the array size as soon as countField is read.
        this.setSize(this.countField.value);
    }

    @Override
    public final void onUpdate() {
        // Writes the element count back to countField.
        int size = this.children.size();
        this.countField.set(size);
    }

    @Override
    public final Node provideNode() {
        return new SourceRecord();
    }
}

package zenlavio;

import dorronor.ArrayCollection;
import melrotor.Node;
import melrotor.NodeCollection;
import obteza.Attribute;
import otvetili.NodeVisitor;
import mne.IntField;
import mne.UsageLink;
import util.Utils;
import pool.StringPool;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds ReferenceItem entries, one per 4 bytes between the owner's start and end offsets.
 */
public final class ValueIndex extends NodeCollection {
    public boolean dirty;
    public final Attribute owner;
    public final HashMap cache;
    public StringPool pool;

    public ValueIndex(Attribute owner) {
        this.owner = owner;
        this.cache = new HashMap();
    }

    /**
     * Building a new array or element clears dirty, so the next read rebuilds the cache.
     */
    @Override
    public final Node[] allocateChildren(int count) {
        this.dirty = false;
        return new UsageLink[count];
    }

    @Override
    public final void onBeforeUpdate() {
        sortChildren(Utils.DEFAULT);
    }

    @Override
    public final boolean sortChildren(Comparator compare) {
        boolean result = super.sortChildren(compare);
        boolean changed = false;

        // Moves each entry to the index of the block it refers to. The table refreshes its
        // references only if something moved.
        // The moves run from the last entry back to the first: a move shifts only the ones after
        // it, and after sorting those already sit at their places.
        java.util.List snapshot = java.util.Arrays.asList(children.toArray());
        java.util.Collections.reverse(snapshot);
        Iterator iterator = new dorronor.FilteringIterator(snapshot.iterator(), node -> !((Node) node).isDisabled());
        while (iterator.hasNext()) {
            UsageLink entry = (UsageLink) iterator.next();
            Node node = entry.getValue();
            if (node != null && node.position != entry.position) {
                changed = true;
                moveChild(node.position, entry);
            }
        }

        if (changed) {
            pool.refresh();
        }

        int size = this.children.size();
        ArrayCollection items = this.children;
        int trailing = 0;

        // Count unused entries at the end of the array.
        for (int index = items.size() - 1; index >= 0; index--) {
            UsageLink entry = (UsageLink) items.items[index];
            // Trailing entries with no value or with data 0 are cut off. The scan stops at the
            // first used entry from the end.
            boolean unused = entry == null || entry.getValue() == null || entry.value == 0;
            if (!unused) break;
            trailing++;
        }

        if (size - trailing != this.children.size()) {
            setSize(size - trailing);
        }
        return result;
    }

    @Override
    public final void onUpdate() {
    }

    /**
     * Ties entry i to string i of the document's pool, so that sorting moves each id along with
     * the name it belongs to. Called once the pool and this list have been read.
     */
    public final void link(StringPool pool) {
        this.pool = pool;
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            UsageLink entry = (UsageLink) iterator.next();
            entry.textValue = (mne.StyledText) pool.getEntry(entry.position);
        }
    }

    @Override
    public final Node provideNode() {
        this.dirty = false;
        return new UsageLink(0);
    }

    @Override
    public final void acceptVisitor(NodeVisitor reader) {
        // Each entry is 4 bytes. For example, start 16 and end 40 give 6 entries, and a remainder
        // is dropped.
        setSize((owner.chunkSize.value - owner.headerSize.value) / 4);
        super.visitChildren(reader);

        // The cache maps each entry's data to that entry. With duplicate data, the later entry
        // wins.
        if (!this.dirty) {
            this.dirty = true;
            HashMap cache = this.cache;
            cache.clear();

            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                IntField entry = (UsageLink) iterator.next();
                cache.put(entry.value, entry);
            }
        }
    }
}

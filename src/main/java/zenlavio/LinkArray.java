/*
 * Holds StyleItem links laid out as an offset block whose padding is made of 0xFF bytes. Sorting
 * applies the comparator, then moves each enabled link to its target node's index, refreshes the
 * StringPool if anything moved, and cuts trailing links that lack a target or spans. A non-empty
 * array writes at least 8 bytes of padding, and reading takes as padding however many -1 words
 * follow the last element.
 */
package zenlavio;

import dorronor.ArrayCollection;
import melrotor.Node;
import otvetili.NodeVisitor;
import mne.Padding;
import mne.IntField;
import mne.StyleItem;
import pool.StringPool;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public final class LinkArray extends OffsetBlockArray implements Iterable {
    @Override
    public final Node[] allocateChildren(int count) {
        return new StyleItem[count];
    }

    // Fills the padding with 0xFF and keeps it at least 8 bytes long.
    @Override
    public final void updatePadding(Padding padding) {
        // An empty array writes no padding at all.
        if (children.size() == 0) {
            padding.resize(0, false);
        } else {
            padding.fill = -1;
            byte[] bytes = padding.data;
            byte fill = -1;
            Arrays.fill(bytes, fill);
            // Padding already 8 bytes or longer keeps its length and is only refilled; for
            // example, 4 bytes grow to 8 and 12 stay 12.
            int length = padding.byteSize();
            if (8 > length) {
                padding.resize(8, false);
                Arrays.fill(padding.data, padding.fill);
            }
        }
    }

    // Takes trailing words of -1 as padding and stops before the first other word.
    @Override
    public final void readPadding(NodeVisitor input, Padding padding) {
        // Padding starts empty and grows by 4 bytes for each -1 word consumed.
        padding.resize(0, false);
        padding.fill = -1;

        int fill = -1;
        Arrays.fill(padding.data, (byte) fill);

        if (input.available() >= 4) {
            IntField word = new IntField(false);
            while (input.available() >= 4) {
                int start = input.position;
                word.visit(input);

                if (word.value != -1) {
                    // Rewinds to the start of the word, so the first non-padding word stays
                    // unread.
                    input.seek(start);
                    break;
                }

                padding.resize(padding.byteSize() + 4, false);
                Arrays.fill(padding.data, padding.fill);
            }
        }
    }

    @Override
    public final boolean sortChildren(Comparator comparator) {
        boolean result = super.sortChildren(comparator);
        int trailing = 0;
        // The moves run from the last link back to the first: a move shifts only the ones after
        // it, and after sorting those already sit at their places.
        java.util.List snapshot = java.util.Arrays.asList(children.toArray());
        java.util.Collections.reverse(snapshot);
        // Disabled links are skipped and stay where they are.
        Iterator iterator = new dorronor.FilteringIterator(snapshot.iterator(), node -> !((Node) node).isDisabled());
        boolean updated = false;

        while (iterator.hasNext()) {
            StyleItem item = (StyleItem) iterator.next();
            Node target = item.target;
            if (target != null) {
                int targetIndex = target.position;
                if (targetIndex != item.position) {
                    updated = true;
                    // Moves the link to its target's index, so that link i sits at the same index
                    // as its target node.
                    moveChild(targetIndex, item);
                }
            }
        }

        // The pool is refreshed only if some link moved.
        if (updated) {
            ((StringPool) findNextInstance(StringPool.class)).refresh();
        }

        int size = this.children.size();
        ArrayCollection items = this.children;
        int index = items.size() - 1;

        while (index >= 0) {
            StyleItem item = (StyleItem) items.items[index];
            // A link counts as used only if it has both a target and spans. For example, with 5
            // links of which the last two are unused, trailing is 2 and the size becomes 3.
            boolean used = item.target != null && item.hasSpans();
            if (used) break;
            index--;
            trailing++;
        }

        int newSize = size - trailing;
        if (newSize != this.children.size()) {
            setSize(newSize);
        }

        return result;
    }

    @Override
    public final Node provideNode() {
        return new StyleItem();
    }

    public LinkArray(OffsetList offsets, IntField sizeItem, IntField startItem) {
        super(offsets, sizeItem, startItem);
    }
}

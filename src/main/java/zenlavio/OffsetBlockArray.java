/*
 * Lays out a node collection as a block of elements reached through a separate offset table, with
 * size and start fields kept outside the block. On read, the size field resizes the collection and
 * the table. acceptVisitor then seeks to start plus each offset, disables elements at -1, and
 * reads padding after the furthest element end. On update, onUpdate rebuilds offsets from element
 * sizes, writes the count and start, and recomputes padding. serialize, writeBody and byteSize
 * each add the padding after the elements.
 */
package zenlavio;

import melrotor.Node;
import melrotor.NodeCollection;
import listva.NodeSearch;
import otvetili.ContainerNode;
import otvetili.NodeVisitor;
import mne.ArrayBlock;
import mne.Padding;
import mne.IntField;
import mne.IntValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class OffsetBlockArray extends NodeCollection implements ContainerNode {
    public final ArrayBlock values;
    public final IntValue sizeValue;
    public final IntValue start;
    public final Padding paddingBuf;

    /**
     * Registers as the size field's listener, so loading that field drives childVisited. The
     * offsets object must be an ArrayBlock as well as an OffsetList, as the cast requires.
     */
    public OffsetBlockArray(OffsetList offsets, IntField sizeItem, IntField startItem) {
        this.values = (ArrayBlock) offsets;
        this.sizeValue = sizeItem;
        this.start = startItem;
        this.paddingBuf = new Padding(0);

        if (sizeItem != null) {
            sizeItem.listener = this;
        }
    }

    @Override
    public final void walk(NodeSearch counter) {
        super.walk(counter);

        // Padding is searched only when the elements did not already satisfy the search.
        if (counter.found) {
            return;
        }
        this.paddingBuf.walk(counter);
    }

    // Pads the block so that its total length is a multiple of 4.
    public void updatePadding(Padding padding) {
        if (children.size() == 0) {
            padding.resize(0, false);
        } else {
            padding.resize(0, false);
            // Pads to the next multiple of 4. Resizing to 0 first keeps old padding out of
            // byteSize. For example, 10 bytes of elements give (4 - 10 % 4) % 4 = 2 padding bytes,
            // and 12 give 0.
            padding.resize((4 - byteSize() % 4) % 4, false);
            byte fill = padding.fill;
            Arrays.fill(padding.data, fill);
        }
    }

    public void readPadding(NodeVisitor input, Padding padding) {
        // Reading just recomputes the padding from the element sizes already read.
        this.updatePadding(padding);
    }

    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize();

        // A null body yields null, with no padding appended.
        if (bytes == null) {
            return null;
        }

        return Node.concatBytes(bytes, this.paddingBuf.serialize());
    }

    @Override
    public final void childVisited(Node block) {
        if (block == sizeValue) {
            int value = sizeValue.get();
            // The offset table is resized to the same count, keeping one offset per element.
            setSize(value);
            ((OffsetList) values).resize(value);
        }
    }

    public final void updateStart() {
        int count = children.size();
        // An empty block stores start 0 and drops its padding.
        if (count == 0) {
            start.set(0);
            paddingBuf.resize(0, false);
            return;
        }

        // The start is this block's offset within the node it is attached to; without one, the old
        // start is kept.
        Node parent = this.next;
        if (parent == null) {
            return;
        }

        int value = parent.offsetOf(this);
        start.set(value);
    }

    @Override
    public final int byteSize() {
        int count = super.byteSize();
        return count + paddingBuf.byteSize();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append(getClass().getSimpleName())
                .append(": size = ");

        int size = children.size();
        builder.append(size);

        int storedSize = sizeValue.get();
        if (size != storedSize) {
            builder.append(", sizeValue = ")
                    .append(storedSize);
        }

        builder.append(", start = ")
                .append(start.get());

        return builder.toString();
    }

    @Override
    public final void onUpdate() {
        int nodesCount = children.size();
        ((OffsetList) values).resize(nodesCount);

        if (nodesCount != 0) {
            int offset = 0, currentOffset = 0;

            for (int k = 0; k < nodesCount; k++) {
                Node block = getChild(k);
                // Missing or disabled elements get offset -1 and take no space. For example, sizes
                // 8, disabled, 12 give offsets 0, -1, 8.
                if (block == null || block.isDisabled()) {
                    offset = -1;
                    ((OffsetList) values).setOffset(k, offset);
                } else {
                    offset = currentOffset;
                    currentOffset += block.byteSize();
                    ((OffsetList) values).setOffset(k, offset);
                }
            }
        }

        int size = children.size();
        sizeValue.set(size);
        updateStart();
        updatePadding(paddingBuf);
    }

    @Override
    public final void acceptVisitor(NodeVisitor input) {
        int count = children.size();
        if (count != 0) {
            int[] offsets = ((OffsetList) values).getOffsets();
            int baseOffset = start.get();
            // A negative stored start is treated as 0.
            int startPos = baseOffset < 0 ? 0 : baseOffset;
            input.seek(startPos);
            // furthestEnd tracks the furthest end reached, so padding is read after the last element even
            // when offsets are out of order.
            int i = 0, furthestEnd = startPos;

            while (i < count) {
                Node block = getChild(i);
                int position = offsets[i];

                // Offset -1 marks a missing element, which is disabled instead of read.
                if (position == -1) {
                    block.disable();
                } else {
                    input.seek(startPos + position);
                    block.visit(input);
                    int end = input.position;
                    if (end > furthestEnd) {
                        furthestEnd = end;
                    }
                }
                i++;
            }

            // Padding is skipped only when start is 0 and no element ends past it.
            boolean hasEnd = furthestEnd > 0;
            if (hasEnd) {
                input.seek(furthestEnd);
                this.readPadding(input, paddingBuf);
            }
        }
    }

    @Override
    public final int writeBody(OutputStream output) throws IOException {
        int written = super.writeBody(output);

        // An empty body writes no padding and reports 0 bytes.
        if (written == 0) {
            return 0;
        }

        int paddingResult = paddingBuf.writeTo(output);
        return written + paddingResult;
    }
}

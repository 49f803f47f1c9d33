package zenlavio;

import core.Block;
import core.BlockArray;
import entries.PlainEntry;
import entries.SizedEntry;
import io.BlockLoadListener;
import io.BlockReader;
import items.IntegerItem;

public final class NodeSlot extends BlockArray implements BlockLoadListener {
    public final IntegerItem source;
    public final int kind;

    /**
     * Only kind 1 makes itself the source's binding. Kind 0 reads the count from source itself in
     * onReadBytes.
     */
    public NodeSlot(int kind, IntegerItem source) {
        this.kind = kind;

        switch (this.kind) {
            case 1:
                this.source = source;
                source.binding = this;
                break;

            default:
                this.source = source;
        }
    }

    @Override
    public final Block[] newArray(int count) {
        // Kind 0 holds PlainEntry elements. Any other kind holds SizedEntry elements.
        switch (this.kind) {
            case 0:
                return new PlainEntry[count];

            default:
                return new SizedEntry[count];
        }
    }

    @Override
    public void onBlockLoaded(Block block) {
        if (block == this.source) {
            this.setSize(this.source.data);
        }
    }

    /**
     * Writes the element count back to source, so the stored count matches after edits.
     */
    @Override
    public final void onRefreshed() {
        switch (this.kind) {
            case 0:
                int size = this.items.size();
                this.source.set(size);
                break;

            default:
                int size1 = this.items.size();
                this.source.set(size1);
        }
    }

    @Override
    public final Block newElement() {
        switch (this.kind) {
            case 0:
                return new PlainEntry();

            default:
                return new SizedEntry(8, 0);
        }
    }

    @Override
    public void onReadBytes(BlockReader input) {
        // Kind 0 takes its size from source just before reading elements, because it never
        // registered as the binding.
        switch (this.kind) {
            case 0:
                this.setSize(this.source.data);
                super.readElements(input);
                break;

            default:
                super.onReadBytes(input);
        }
    }
}

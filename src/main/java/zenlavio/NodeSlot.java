package zenlavio;

import melrotor.Node;
import melrotor.NodeCollection;
import entries.PlainEntry;
import mne.ByteValue;
import otvetili.ContainerNode;
import otvetili.NodeVisitor;
import mne.IntField;

public final class NodeSlot extends NodeCollection implements ContainerNode {
    public final IntField countField;
    public final int kind;

    /**
     * Only kind 1 makes itself the countField's binding. Kind 0 reads the count from countField itself in
     * onReadBytes.
     */
    public NodeSlot(int kind, IntField countField) {
        this.kind = kind;

        switch (this.kind) {
            case 1:
                this.countField = countField;
                countField.listener = this;
                break;

            default:
                this.countField = countField;
        }
    }

    @Override
    public final Node[] allocateChildren(int count) {
        // Kind 0 holds PlainEntry elements. Any other kind holds 8-byte ByteValue elements.
        switch (this.kind) {
            case 0:
                return new PlainEntry[count];

            default:
                return new ByteValue[count];
        }
    }

    @Override
    public void childVisited(Node block) {
        if (block == this.countField) {
            this.setSize(this.countField.value);
        }
    }

    /**
     * Writes the element count back to countField, so the stored count matches after edits.
     */
    @Override
    public final void onUpdate() {
        switch (this.kind) {
            case 0:
                int size = this.children.size();
                this.countField.set(size);
                break;

            default:
                int count = this.children.size();
                this.countField.set(count);
        }
    }

    @Override
    public final Node provideNode() {
        switch (this.kind) {
            case 0:
                return new PlainEntry();

            default:
                return new ByteValue(8, 0);
        }
    }

    @Override
    public void acceptVisitor(NodeVisitor input) {
        // Kind 0 takes its size from countField just before reading elements, because it never
        // registered as the binding.
        switch (this.kind) {
            case 0:
                this.setSize(this.countField.value);
                super.visitChildren(input);
                break;

            default:
                super.acceptVisitor(input);
        }
    }
}

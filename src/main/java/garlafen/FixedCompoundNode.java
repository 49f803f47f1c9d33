/*
 * Holds children in a plain array, filled by index or at the first free slot, and calls
 * setPosition and setNext(this) on each stored node. An update runs onBeforeUpdate, then updates
 * each updatable child, then runs onUpdate.
 */
package garlafen;

/**
 * Упрощенная версия CompoundNode.<br>Используется, если заранее известно количество дочерних узлов
 */
public abstract class FixedCompoundNode extends melrotor.CompositeNode implements tree.Updatable {

    /**
     * Shared zero-length array used when count is 0; the first addChild then replaces it with a
     * one-slot copy.
     */
    public static final melrotor.Node[] NO_CHILDREN = new melrotor.Node[0];
    public melrotor.Node[] children;

    public FixedCompoundNode(int count) {
        children = count == 0 ? NO_CHILDREN : new melrotor.Node[count];
    }

    public final void setChild(int index, melrotor.Node child) {
        children[index] = child;
        child.setPosition(index);
        child.setNext(this);
    }

    /**
     * Puts child in the first free slot, growing the slots by one when all are taken.
     */
    public final void addChild(melrotor.Node child) {
        int index = 0;
        while (index < children.length && children[index] != null) {
            index++;
        }
        // Example: with three filled slots the index is 3, so the array is copied to length 4 and
        // the child goes into slot 3.
        if (index == children.length) {
            children = java.util.Arrays.copyOf(children, index + 1);
        }
        setChild(index, child);
    }

    public void onBeforeUpdate() {
    }

    public void onUpdate() {
    }

    @Override
    public void update() {
        onBeforeUpdate();
        for (melrotor.Node child : children) {
            if (child instanceof tree.Updatable) {
                ((tree.Updatable) child).update();
            }
        }
        onUpdate();
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public final melrotor.Node[] getChildren() {
        return children;
    }
}

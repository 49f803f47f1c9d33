package garlafen;

/**
 * Упрощенная версия CompoundNode.<br>Используется, если заранее известно количество дочерних узлов
 */
public abstract class FixedCompoundNode extends tree.CompositeNode {

    /**
     * All zero-size nodes share this one empty array.
     */
    public static final tree.Node[] NO_CHILDREN = new tree.Node[0];
    public final tree.Node[] children;

    public FixedCompoundNode(int count) {
        children = count == 0 ? NO_CHILDREN : new tree.Node[count];
    }

    public final void setChild(int index, tree.Node child) {
        // index must lie below the count given to the constructor, and child must be non-null.
        children[index] = child;
        child.setPosition(index);
        child.setNext(this);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public final tree.Node[] getChildren() {
        return children;
    }
}

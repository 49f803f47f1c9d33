/*
 * Base for nodes that own an ordered list of children, exposed by index through get and size so
 * that IndexedCollectionIterator can walk them. addChild links each new child to this parent, and
 * both addChild and get lock on this node.
 */
package cvoe;

import java.util.Iterator;
import java.util.function.Predicate;

import dorronor.IndexedCollection;
import dorronor.IndexedCollectionIterator;

public abstract class ParentNode extends Node implements Iterable, IndexedCollection {
    /**
     * Every new node starts with this shared empty list, and addChild swaps it for a fresh
     * ArrayCollection before the first add, so nothing is ever added to the shared one.
     */
    public static final dorronor.EmptyArrayCollection EMPTY_CHILDREN = dorronor.ArrayCollection.EMPTY;
    public int lastCompactSize;
    public dorronor.ArrayCollection children;

    public ParentNode() {
        children = EMPTY_CHILDREN;
    }

    public final dorronor.ChainedFilterIterator getElements(Predicate predicate) {
        return new dorronor.ChainedFilterIterator(new IndexedCollectionIterator(this), Element.class, predicate);
    }

    @Override
    public final Object get(int i) {
        synchronized (this) {
            return (Node) this.children.items[i];
        }
    }

    @Override
    public final int size() {
        return this.children.size();
    }

    public abstract Document getDocument();

    public abstract Element getElement();

    public abstract void invalidate();

    public final void addChild(Node node) {
        if (node == this) {
            return;
        }
        synchronized (this) {
            // Replace the shared empty placeholder with a real collection on first add
            if (this.children == EMPTY_CHILDREN) {
                this.children = new dorronor.ArrayCollection(0);
            }
            // Duplicates are checked by identity: the same object cannot be added twice, but
            // distinct nodes are accepted even when they are equal.
            if (this.children.containsIdentity(node)) {
                throw new IllegalArgumentException("Duplicate node: " + node);
            } else {
                this.children.add(node);
            }
            if (this != node) {
                node.parent = this;
            }
            // Compact the backing storage after every 1000 additions
            if (this.children.size() - this.lastCompactSize > 1000) {
                this.children.trimToSize();
                this.lastCompactSize = this.children.size();
            }
        }
    }

    @Override
    public final Iterator iterator() {
        return new IndexedCollectionIterator(this);
    }

}

/*
 * Wraps an inner chunk and forwards size, serialization, writing, reading, update and toString to
 * it. The constructor links the chunk back to this node with setNext, so code starting at the
 * chunk can reach its node. A disabled node reports size 0 and serializes to null. walk stops once
 * the shared search has found its target, and it checks this node before descending into inner.
 */
package tam;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A node of an XML document: it wraps the chunk (or chunks) that hold it, so reading, counting
 * and writing go to inner.
 */
public abstract class Node extends melrotor.Node implements tree.Updatable {

    public final melrotor.CompositeNode inner;

    public Node(melrotor.CompositeNode inner) {
        this.inner = inner;
        // This back link is how PackageState.getRootNode reaches its node through next.
        inner.setNext(this);
    }

    /**
     * Registers the string references of this node with their strings.
     */
    public void prepare() {
    }

    /**
     * True when the node carries no bytes.
     */
    public boolean isLeaf() {
        return inner.byteSize() == 0;
    }

    /**
     * Registers the string references again, down through the children.
     */
    public void visitChildren() {
    }

    /**
     * The node whose child list holds this one, or null at the top.
     */
    public Node getParent() {
        // The nearest enclosing Node, reached through findNextInstance.
        return (Node) findNextInstance(Node.class);
    }

    @Override
    public final void walk(listva.NodeSearch search) {
        // The search object is shared across the whole walk; once found is set, every later call
        // returns at once.
        if (search.found) return;
        if (search.target == this) {
            search.found = true;
        } else {
            inner.walk(search);
        }
    }

    @Override
    public final byte[] serialize() {
        return isDisabled() ? null : inner.serialize();
    }

    @Override
    public final int byteSize() {
        return isDisabled() ? 0 : inner.byteSize();
    }

    @Override
    public final int writeBody(OutputStream oos) throws IOException {
        return inner.writeTo(oos);
    }

    @Override
    public final void acceptVisitor(otvetili.NodeVisitor reader) {
        inner.visit(reader);
    }

    @Override
    public final void update() {
        // An inner chunk that is not Updatable is left as it is.
        if (inner instanceof tree.Updatable) {
            ((tree.Updatable) inner).update();
        }
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}

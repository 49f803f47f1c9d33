/*
 * Holds only search state: the node sought, whether it was reached, and bytes counted so far.
 */
package listva;

/**
 * Walks nodes in order, adding up their byte sizes in offset until target is found.
 */
public final class NodeSearch {
    public final melrotor.Node target;
    public boolean found;
    public int offset;

    public NodeSearch(melrotor.Node target) {
        this.target = target;
    }
}

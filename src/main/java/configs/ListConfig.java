/*
 * Node factory that always supplies a fresh tam.XmlAttributeHolder, whatever its kind, and arrays
 * of that type. obtainNode only delegates to provideNode, so both give the same kind of node.
 */
package configs;

/**
 * Supplies the nodes of a node list; kind 28 is the attribute list of an XML start element.
 */
public final class ListConfig implements melrotor.NodeFactory {
    public final int kind;

    public ListConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public final melrotor.Node obtainNode() {
        return provideNode();
    }

    @Override
    public final melrotor.Node provideNode() {
        return new tam.XmlAttributeHolder();
    }

    @Override
    public final melrotor.Node[] allocateChildren(int length) {
        return new tam.XmlAttributeHolder[length];
    }
}

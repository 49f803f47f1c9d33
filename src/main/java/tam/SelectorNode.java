/*
 * The end-namespace chunk, of type 6 with no child slots; all of its behaviour comes from
 * ContainerNode.
 */
package tam;

/**
 * The end-namespace chunk, a twin of its Viewport (start) that the Viewport keeps in line.
 */
public final class SelectorNode extends ContainerNode {

    public SelectorNode() {
        super(6, 0);
    }
}

/*
 * Single-slot node: setItem stores a node through setChild, while null clears the slot directly.
 */
package garlafen;

/**
 * Holds one node or none; with none it adds no bytes.
 */
public final class OptionalBlock extends FixedCompoundNode {

    public OptionalBlock() {
        super(1);
    }

    public final void setItem(melrotor.Node item) {
        if (item == null) {
            children[0] = null;
        } else {
            setChild(0, item);
        }
    }
}

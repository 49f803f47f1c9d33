/*
 * Base of the namespace chunks: setId stores the uri string id in the value reference and
 * setPrefixRef stores the prefix in the name reference. refresh registers the references again
 * through resetAll. sync does nothing here and isUnused always answers false unless a subclass
 * overrides them.
 */
package tam;

/**
 * A namespace chunk: the prefix reference and the uri reference (its id). owner is the
 * namespace table of the element that declares it.
 */
public abstract class ContainerNode extends NamespaceNode {

    public NamespaceTable owner;

    public ContainerNode(int type, int childCount) {
        super(type, childCount);
    }

    public void setId(int id) {
        setValueRef(id);
    }

    public void setPrefixRef(int id) {
        setNameRef(id);
    }

    /**
     * Registers the references with their strings again.
     */
    public void refresh() {
        resetAll();
    }

    /**
     * Brings a twin chunk in line with this one.
     */
    public void sync() {
    }

    /**
     * True when nothing in the document uses this namespace.
     */
    public boolean isUnused() {
        return false;
    }

    public final pool.StringPool getStringPool() {
        return findStringPool();
    }
}

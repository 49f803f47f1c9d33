/*
 * Ties the update hooks to two steps: onBeforeUpdate runs sync and updateHeader runs measure. Both
 * are empty here and are filled by subclasses. setNamespaceRef writes the name reference and
 * setTagNameRef the value reference. omitted is a plain flag that isOmitted reads.
 */
package tam;

/**
 * A chunk of an element: its start (with the attributes) or its end. Before writing, sync puts
 * the content in order and measure brings the counts and offsets up to date.
 */
public abstract class LayoutNode extends TagNode {

    public boolean omitted;

    public LayoutNode(int type, int childCount) {
        super(type, childCount);
    }

    public void measure() {
    }

    public void sync() {
    }

    /**
     * The namespace (uri) reference.
     */
    public void setNamespaceRef(int id) {
        setNameRef(id);
    }

    /**
     * The name reference.
     */
    public void setTagNameRef(int id) {
        setValueRef(id);
    }

    public boolean isOmitted() {
        return omitted;
    }

    @Override
    public void onBeforeUpdate() {
        sync();
    }

    @Override
    public void updateHeader() {
        measure();
    }
}

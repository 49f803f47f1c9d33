/*
 * Reads a namespace chunk's prefix from its name reference and its URI from its value reference
 * through the string pool, and prints both in xmlns:prefix="uri" form.
 */
package tam;

public abstract class NamespaceNode extends TagNode {

    public NamespaceNode(int type, int childCount) {
        super(type, childCount);
    }

    public final String getPrefix() {
        mne.AbstractTextValue name = getStringAt(nameRef.value);
        return (name != null) ? name.text : null;
    }

    public final String getUri() {
        mne.AbstractTextValue value = getStringAt(super.valueRef.value);
        return (value != null) ? value.text : null;
    }

    /**
     * True when no node follows in the next chain.
     */
    public boolean isLast() {
        return next == null;
    }


    @Override
    public final String toString() {
        return "xmlns:" + getPrefix()
                + "=\"" + getUri() + "\"";
    }
}

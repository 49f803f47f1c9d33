/*
 * Resolves the name reference through getStringAt; a missing string, a null text or an empty text
 * all count as a leaf, so whitespace-only text does not.
 */
package tam;

/**
 * A text (CDATA) chunk: the text reference, then the typed value of the text.
 */
public final class ElementNode extends TagNode {

    public ElementNode(int type, int childCount) {
        super(type, childCount);
    }

    /** True when the text is missing or empty. */
    public boolean isLeaf() {
        mne.StyledText text = getStringAt(nameRef.value);
        return text == null || text.text == null || text.text.isEmpty();
    }
}

/*
 * A record with a SourceLineAttribute header plus name and value references into a string pool
 * reached by walking the next chain. Each string entry keeps a list of the references that use it.
 * flush and resetAll add the comment, name and value references; setNameRef and setValueRef move a
 * reference from the old string's usages to the new one; detach removes all three. getStringAt
 * turns an index into an entry, or null for negative indexes or when no pool is reachable.
 */
package tam;

public abstract class TagNode extends zenberel.BaseRecord {

    /**
     * Both references start at -1, which getStringAt treats as no entry.
     */
    public final mne.IntField nameRef = new mne.IntField(-1);
    public final mne.IntField valueRef = new mne.IntField(-1);

    public TagNode(int type, int childCount) {
        // two extra slots hold nameRef and valueRef
        super(new obteza.SourceLineAttribute(type), childCount + 2);
        addChild(nameRef);
        addChild(valueRef);
    }

    /**
     * Walks the next chain outward. The first PackageNode found supplies its pool. On reaching an
     * Element, the search ends with the pool of that element's nearest PackageNode, or null if
     * there is none. Any other node is skipped.
     */
    public final pool.StringPool findStringPool() {
        for (melrotor.Node node = next; node != null; node = node.next) {
            if (node instanceof PackageNode) {
                return ((PackageNode) node).stringPool();
            } else if (node instanceof Element) {
                PackageNode parent = (PackageNode) node.findNextInstance(PackageNode.class);
                if (parent != null) {
                    return parent.stringPool();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Without a pool no reference can resolve, so no usage lookup is attempted.
     */
    public void flush() {
        pool.StringPool table = findStringPool();
        if (table == null)
            return;
        addUsageOf(((obteza.SourceLineAttribute) header).commentReference);
        addUsageOf(nameRef);
        addUsageOf(valueRef);
    }

    public void onAttach() {
    }

    /**
     * Example: index -1 returns null without searching for a pool.
     */
    public final mne.StyledText getStringAt(int index) {
        if (index < 0) {
            return null;
        }
        pool.StringPool table = findStringPool();
        if (table != null) {
            return ((mne.StyledText) table.getEntry(index));
        }
        return null;
    }

    /**
     * A reference that resolves to no entry is simply not recorded.
     */
    public final void addUsageOf(mne.IntField ref) {
        mne.StyledText value = getStringAt(ref.value);
        if (value != null) {
            value.usages.add(ref);
        }
    }

    /**
     * Setting the same position returns early, so repeated calls add no duplicate usage. Otherwise
     * the old string loses this usage before the new one gains it.
     */
    public void setNameRef(int pos) {
        int old = nameRef.value;
        if (pos == old)
            return;
        mne.StyledText item = getStringAt(old);
        if (item != null)
            item.removeUsage(nameRef);
        nameRef.set(pos);
        addUsageOf(nameRef);
    }

    /**
     * Same steps as setNameRef, applied to valueRef.
     */
    public void setValueRef(int pos) {
        int old = valueRef.value;
        if (pos == old)
            return;
        mne.StyledText item = getStringAt(old);
        if (item != null)
            item.removeUsage(valueRef);
        valueRef.set(pos);
        addUsageOf(valueRef);
    }

    public String getValueText() {
        mne.AbstractTextValue item = getStringAt(valueRef.value);
        return item != null ? item.text : null;
    }

    /**
     * Unlike flush, this does not check for a pool first; each addUsageOf still does nothing when
     * no entry resolves.
     */
    public void resetAll() {
        addUsageOf(((obteza.SourceLineAttribute) header).commentReference);
        addUsageOf(nameRef);
        addUsageOf(valueRef);
    }

    /**
     * Takes the three references out of the usages of their strings, as when this chunk leaves
     * the document.
     */
    public void detach() {
        mne.IntField[] refs = {((obteza.SourceLineAttribute) header).commentReference, nameRef, valueRef};
        for (mne.IntField ref : refs) {
            mne.StyledText item = getStringAt(ref.value);
            if (item != null)
                item.removeUsage(ref);
        }
    }

    @Override
    public String toString() {
        obteza.SourceLineAttribute tagData = (obteza.SourceLineAttribute) super.header;
        int type = tagData.typeId();
        // Type 0 falls back to the inherited text. Other types print the type name, line number
        // and value text; for example, value reference -1 prints {null}.
        if (type == 0) {
            return super.toString();
        }
        return obteza.Attribute.typeName(type)
                + ": line=" + tagData.lineNumber.value
                + " {" + getValueText() + '}';
    }
}

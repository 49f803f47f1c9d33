package tam;

public abstract class TagNode extends zenberel.BaseRecord {

    /**
     * Both references start at -1, which getAttrAt treats as no entry.
     */
    public final mne.IntField nameAttr = new mne.IntField(-1);
    public final mne.IntField valueAttr = new mne.IntField(-1);

    public TagNode(int type, int childCount) {
        // two extra slots hold nameAttr and valueAttr
        super(new obteza.SourceLineAttribute(type), childCount + 2);
        addChild(nameAttr);
        addChild(valueAttr);
    }

    /**
     * Walks the next chain. The first PackageNode gives its table. The first Element gives its
     * enclosing PackageNode's table, or null, and the walk stops there either way.
     */
    public final pool.StringPool findResTable() {
        for (melrotor.Node node = next; node != null; node = node.next) {
            if (node instanceof PackageNode) {
                return ((PackageNode) node).resTable();
            } else if (node instanceof Element) {
                PackageNode parent = (PackageNode) node.findNextInstance(PackageNode.class);
                if (parent != null) {
                    return parent.resTable();
                }
                break;
            }
        }
        return null;
    }

    public void flush() {
        // Without a table, nothing is registered.
        pool.StringPool table = findResTable();
        if (table == null)
            return;
        putAttr(((obteza.SourceLineAttribute) header).commentReference);
        putAttr(nameAttr);
        putAttr(valueAttr);
    }

    public void onAttach() {
    }

    public final mne.StyledText getAttrAt(int pos) {
        if (pos < 0) {
            return null;
        }
        pool.StringPool table = findResTable();
        if (table != null) {
            return ((mne.StyledText) table.getEntry(pos));
        }
        return null;
    }

    public final void putAttr(mne.IntField val) {
        mne.StyledText value = getAttrAt(val.value);
        if (value != null) {
            value.usages.add(val);
        }
    }

    public void setNameRef(int pos) {
        // Setting the same position does nothing. Otherwise the usage is removed from the old
        // entry before the value changes, because the old position cannot be read afterwards. It
        // is then recorded on the new entry.
        int old = nameAttr.value;
        if (pos == old)
            return;
        mne.StyledText item = getAttrAt(old);
        if (item != null)
            item.removeUsage(nameAttr);
        nameAttr.set(pos);
        putAttr(nameAttr);
    }

    public void setValueRef(int pos) {
        int old = valueAttr.value;
        if (pos == old)
            return;
        mne.StyledText item = getAttrAt(old);
        if (item != null)
            item.removeUsage(valueAttr);
        valueAttr.set(pos);
        putAttr(valueAttr);
    }

    public String getValueText() {
        mne.AbstractTextValue item = getAttrAt(valueAttr.value);
        return item != null ? item.text : null;
    }

    /**
     * Records the usages of all three attributes again without removing earlier ones.
     */
    public void resetAll() {
        putAttr(((obteza.SourceLineAttribute) header).commentReference);
        putAttr(nameAttr);
        putAttr(valueAttr);
    }

    /**
     * Takes the three references out of the usages of their strings, as when this chunk leaves
     * the document.
     */
    public void detach() {
        mne.IntField[] refs = {((obteza.SourceLineAttribute) header).commentReference, nameAttr, valueAttr};
        for (mne.IntField ref : refs) {
            mne.StyledText item = getAttrAt(ref.value);
            if (item != null)
                item.removeUsage(ref);
        }
    }

    @Override
    public String toString() {
        obteza.SourceLineAttribute tagData = (obteza.SourceLineAttribute) super.header;
        int type = tagData.typeId();
        if (type == 0) {
            return super.toString();
        }
        return obteza.Attribute.typeName(type)
                + ": line=" + tagData.lineNumber.value
                + " {" + getValueText() + '}';
    }
}

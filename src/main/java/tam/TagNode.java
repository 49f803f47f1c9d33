package tam;

import News.Messages;

public abstract class TagNode extends zenberel.XmlNode {

    /**
     * Both references start at -1, which getAttrAt treats as no entry.
     */
    public final mne.Attribute nameAttr = new mne.Attribute(-1);
    public final mne.Attribute valueAttr = new mne.Attribute(-1);

    public TagNode(int type, int childCount) {
        // two extra slots hold nameAttr and valueAttr
        super(new obteza.TagData(type), childCount + 2);
        addAttribute(nameAttr);
        addAttribute(valueAttr);
    }

    /**
     * Walks the next chain. The first PackageNode gives its table. The first Element gives its
     * enclosing PackageNode's table, or null, and the walk stops there either way.
     */
    public final gryppy.ResTable findResTable() {
        for (melrotor.BaseNode node = next; node != null; node = node.next) {
            if (node instanceof PackageNode) {
                return ((PackageNode) node).resTable();
            } else if (node instanceof Element) {
                PackageNode parent = (PackageNode) ((Element) node).findAncestor(PackageNode.class);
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
        gryppy.ResType styleRun = findResTable();
        if (styleRun == null)
            return;
        styleRun.addItem(((obteza.TagData) data).elementNode);
        styleRun.addItem(nameAttr);
        styleRun.addItem(valueAttr);
    }

    @Override
    public void onAttach() {
    }

    public final mne.AbstractTextValue getAttrAt(int pos) {
        if (pos < 0) {
            return null;
        }
        gryppy.ResType table = findResTable();
        if (table != null) {
            return ((mne.AbstractTextValue) table.getEntry(pos));
        }
        return null;
    }

    public final void putAttr(mne.Attribute val) {
        mne.StyleItem value = getAttrAt(val.value);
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
        mne.StyleItem item = getAttrAt(old);
        if (item != null)
            item.removeUsage(nameAttr);
        nameAttr.setValue(pos);
        putAttr(nameAttr);
    }

    public void setValueRef(int pos) {
        int old = valueAttr.value;
        if (pos == old)
            return;
        mne.StyleItem item = getAttrAt(old);
        if (item != null)
            item.removeUsage(valueAttr);
        valueAttr.setValue(pos);
        putAttr(valueAttr);
    }

    public String getValueText() {
        mne.TextValue item = getAttrAt(valueAttr.value);
        return item != null ? item.text : null;
    }

    /**
     * Records the usages of all three attributes again without removing earlier ones.
     */
    public void resetAll() {
        putAttr(((obteza.TagData) data).elementNode);
        putAttr(nameAttr);
        putAttr(valueAttr);
    }

    @Override
    public String toString() {
        obteza.TagData tagData = (obteza.TagData) super.data;
        int type = tagData.getType();
        if (type == 0) {
            return super.toString();
        }
        return Messages.describe(type)
                + ": line=" + tagData.lineNo.value
                + " {" + getValueText() + '}';
    }
}

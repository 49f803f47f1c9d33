/*
 * A fixed five-field record: the namespace, name and raw string indexes, a typed value and extra
 * bytes. Each string index it holds is registered as a usage of that StyledText, so it can be
 * updated when the string moves. link registers them all after reading, and the setters release
 * the old usages before pointing at new strings and registering again. The name also ties into the
 * resource map, where entry i gives the resource id of string i. Lookups climb the tree: the pool
 * through the enclosing LayoutElement, the map through the enclosing PackageNode, and the
 * namespace through the nearest ViewportRegistry.
 */
package tam;

import entries.ResourceValue;
import entries.ValueType;
import mne.IntField;
import mne.StyledText;
import mne.UsageLink;

/**
 * One attribute of a start element: the namespace, name and raw-value string references, then
 * the typed value, then any bytes the element's attribute size adds. Each reference that points
 * at a string is one of that string's usages (its handle), so it follows when the string moves.
 */
public final class XmlAttributeHolder extends garlafen.FixedCompoundNode implements Comparable {
    /**
     * -1 means no string; getNamespaceNode reads -1 as no namespace.
     */
    public final IntField namespace = new IntField(-1);
    public final IntField name = new IntField(-1);
    public final IntField raw = new IntField(-1);
    public final ResourceValue value = new ResourceValue(false);
    public final mne.ByteValue extra = new mne.ByteValue(0, 0);
    // The namespace this attribute is listed under, once linked.
    public Viewport viewport;
    // The handles of the namespace, name and raw-value references.
    public IntField namespaceHandle, nameHandle, rawHandle;

    public XmlAttributeHolder() {
        super(5);
        addChild(namespace);
        addChild(name);
        addChild(raw);
        addChild(value);
        addChild(extra);
    }

    /**
     * length is what follows the three references; past the 8-byte value it is kept as extra bytes.
     */
    public final void resize(int length) {
        // With a value of 8 bytes, length 12 keeps 4 extra bytes and length 8 keeps none.
        extra.setLength(length - value.byteSize());
    }

    /** The string pool of the document, or null while the attribute is in none. */
    public final pool.StringPool getStringPool() {
        LayoutElement element = (LayoutElement) findNextInstance(LayoutElement.class);
        // Without an enclosing LayoutElement there is no pool, so getString returns null and no
        // usages are registered.
        return element == null ? null : element.findStringPool();
    }

    public final StyledText getString(int index) {
        pool.StringPool strings = getStringPool();
        return strings == null ? null : (StyledText) strings.getEntry(index);
    }

    /**
     * Slot 0 is the namespace, 1 the name and 2 the raw value. The reference is added to the
     * usages of the string it points at and returned as its handle.
     */
    public final IntField createHandle(int slot) {
        // Any slot other than 0 or 1 selects raw.
        IntField ref = slot == 0 ? namespace : slot == 1 ? name : raw;
        StyledText text = getString(ref.get());
        // An index with no string, such as -1, registers nothing, but the field is still returned
        // as the handle.
        if (text != null) text.addUsage(ref);
        return ref;
    }

    /** Takes the handle out of the usages of its string. */
    public final void release(IntField handle) {
        // The handle is null until link or a setter has set it.
        if (handle == null) return;
        StyledText text = getString(handle.get());
        if (text != null) text.removeUsage(handle);
    }

    /** The typed value, whose data may point at a string too. */
    public final ResourceValue getStorage() {
        return value;
    }

    public final void free(Object storage) {
        ResourceValue typed = (ResourceValue) storage;
        // Only a string-typed value holds a usage, because link and setValueAsString add one only
        // for strings.
        if (typed.type() != ValueType.STRING) return;
        StyledText text = getString(typed.data.get());
        if (text != null) text.removeUsage(typed.data);
    }

    /**
     * Registers every reference with its string, the attribute with its namespace and with the
     * resource id entry of its name.
     */
    public final void link() {
        namespaceHandle = createHandle(0);
        nameHandle = createHandle(1);
        rawHandle = createHandle(2);
        if (value.type() == ValueType.STRING) {
            StyledText text = getString(value.data.get());
            if (text != null) text.addUsage(value.data);
        }
        // The attribute joins the items of the namespace whose uri id matches its namespace index.
        viewport = (Viewport) getNamespaceNode();
        if (viewport != null) viewport.items.add(this);
        UsageLink id = getResourceMapEntry();
        if (id != null) {
            if (id.usages == null) id.usages = new dorronor.ArrayCollection(0);
            // The identity check keeps a second link from listing the attribute twice for the same
            // id.
            if (!id.usages.containsIdentity(this)) id.usages.add(this);
        }
    }

    /** Leaves the users of the resource id entry of the name. */
    public final void clearLinks() {
        UsageLink id = getResourceMapEntry();
        if (id != null && id.usages != null) id.usages.remove(this);
    }

    /** The resource map of the document, or null outside one. */
    public final zenlavio.ValueIndex getResourceMap() {
        PackageNode document = (PackageNode) findNextInstance(PackageNode.class);
        return document == null ? null : (zenlavio.ValueIndex) ((PackageState) document.inner).resourceMap.storage;
    }

    /** The resource map entry of the name: entry i belongs to string i. */
    public final UsageLink getResourceMapEntry() {
        zenlavio.ValueIndex ids = getResourceMap();
        // The name's string index also picks the map entry.
        return ids == null ? null : (UsageLink) ids.getChild(name.get());
    }

    /** The resource id of the attribute's name, 0 when it has none. */
    public final int getRefId() {
        UsageLink id = getResourceMapEntry();
        return id == null ? 0 : id.get();
    }

    public final ContainerNode getNamespaceNode() {
        int ns = namespace.get();
        if (ns == -1) return null;
        ViewportRegistry registry = (ViewportRegistry) findNextInstance(ViewportRegistry.class);
        return registry == null ? null : registry.viewportAt(ns);
    }

    public final String getAttrName() {
        StyledText text = getString(name.get());
        return text == null ? null : text.text;
    }

    /**
     * Points the name at a string with this text. A resource id other than 0 takes the name
     * string of that id in the resource map, which is added, with its string, when missing.
     */
    public final void setAttrName(String attrName, int resId) {
        pool.StringPool strings = getStringPool();
        // Without a pool nothing changes.
        if (strings == null) return;
        int index = -1;
        zenlavio.ValueIndex ids = getResourceMap();
        // With resId 0 or with no map, the name becomes any string with that text, found or added
        // by getOrCreate.
        if (resId != 0 && ids != null) {
            for (int i = 0, size = ids.size(); i < size; i++) {
                UsageLink id = (UsageLink) ids.getChild(i);
                // The loop does not stop at a match, so the last matching entry wins: if entries 3
                // and 5 both fit, index is 5.
                if (id.get() == resId && attrName.equals(getString(i) == null ? null : getString(i).text)) index = i;
            }
            if (index < 0) {
                // The id map covers the first strings only, so the new name goes in right after
                // them; the strings behind it move up and their usages follow.
                index = ids.size();
                StyledText text = (StyledText) strings.entries.createChild();
                text.setText(attrName, true);
                strings.entries.moveChild(index, text);
                // The new entry is appended at index ids.size(), the same index as the moved
                // string, so entry i stays paired with string i; with a map of 10 entries, both
                // land at 10.
                UsageLink id = (UsageLink) ids.createChild();
                id.set(resId);
                id.textValue = text;
                // Enabling the map's chunk makes it be written even when the document had no map
                // on reading, where PackageState disabled it.
                ids.next.disabled = false;
            }
        } else {
            index = strings.getOrCreate(attrName).position;
        }
        // The old usages are dropped before name changes, because release and clearLinks find them
        // through the current index.
        release(nameHandle);
        clearLinks();
        name.set(index);
        nameHandle = createHandle(1);
        UsageLink id = getResourceMapEntry();
        if (id != null) {
            if (id.usages == null) id.usages = new dorronor.ArrayCollection(0);
            id.usages.add(this);
        }
    }

    public final ResourceValue getValue() {
        return value;
    }

    /** The data of the value: for a reference, the resource id it points at. */
    public final int getResourceId() {
        return value.data.get();
    }

    /** The string of the value (its raw string, else a string-typed value), or null. */
    public final String getValueAsString() {
        StyledText text = getString(raw.get());
        // The raw string takes priority; the typed value is read only when raw points at no
        // string.
        if (text == null && value.type() == ValueType.STRING) text = getString(value.data.get());
        return text != null ? text.text : null;
    }

    /**
     * Makes the value a string with this text: the raw value and the typed value both point at
     * the first string with the text, added when there is none.
     */
    public final void setValueAsString(String text) {
        pool.StringPool strings = getStringPool();
        // The old raw and value usages are released while the fields still hold the old indexes.
        release(rawHandle);
        free(value);
        int index = strings.getOrCreate(text).position;
        raw.set(index);
        value.dataType.set(ValueType.STRING.code);
        // Both fields get the same index: for text "x" at index 7, raw is 7 and the value is a
        // string with data 7.
        value.data.set(index);
        rawHandle = createHandle(2);
        // value.data is its own usage next to raw's, so both follow the string if it moves.
        getString(index).addUsage(value.data);
    }

    /**
     * Attributes with a resource id come first, by id; the others follow by name.
     */
    @Override
    public final int compareTo(Object other) {
        XmlAttributeHolder that = (XmlAttributeHolder) other;
        int thisId = getRefId(), thatId = that.getRefId();
        // Ids compare unsigned, so an id with the top bit set, such as 0x80000000, sorts after
        // 0x7f010000 rather than before it.
        if (thisId != 0 && thatId != 0) return Integer.compareUnsigned(thisId, thatId);
        // When only one side has an id, that side comes first.
        if (thisId != 0 || thatId != 0) return thisId != 0 ? -1 : 1;
        return util.Utils.compareStrings(getAttrName(), that.getAttrName());
    }

    @Override
    public final String toString() {
        ContainerNode ns = getNamespaceNode();
        String prefix = ns == null ? null : ns.getPrefix();
        return (prefix != null ? prefix + ":" : "") + getAttrName() + "=\"" + getValueAsString() + "\"";
    }
}

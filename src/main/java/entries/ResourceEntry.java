/*
 * Node for one entry whose layout depends on its flags. acceptVisitor reads the common header,
 * then either the single value or the parent id, count and map. Only the chosen fields are
 * enabled, so only they are written. Lookups search for the FileRecord and TokenRecord to resolve
 * the key string and build the resource id. onUpdate keeps count in step with the map before
 * writing, and the factory methods let the map create named ResourceValue children.
 */
package entries;

import java.util.Iterator;

import dorronor.SingletonIterator;
import dorronor.EmptyListIterator;
import dorronor.FilteringIterator;
import melrotor.Node;
import mne.AbstractTextValue;
import mne.IntField;
import mne.ShortField;
import mne.StyledText;

/**
 * An entry of a type chunk: header size, flags and the key (an index into the package's key
 * strings), then either one value or, when complex, a parent id and a map of named values.
 */
public final class ResourceEntry extends garlafen.FixedCompoundNode implements melrotor.NodeFactory {
    public static final int FLAG_COMPLEX = 0x0001;

    /**
     * Defaults to 8, the size of the simple header: 2 bytes of size, 2 of flags and 4 of key.
     */
    public final ShortField size = new ShortField((short) 8);
    public final ShortField flags = new ShortField(false);
    public final IntField key = new IntField(false);
    public final ResourceValue value = new ResourceValue(false);
    public final IntField parentId = new IntField(false);
    public final IntField count = new IntField(false);
    public final garlafen.CompoundNode map = new garlafen.CompoundNode(this);

    public ResourceEntry() {
        super(7);
        addChild(size);
        addChild(flags);
        addChild(key);
        addChild(value);
        addChild(parentId);
        addChild(count);
        addChild(map);
        // Both complex-only fields start disabled, as in a simple entry.
        parentId.disable();
        count.disable();
        // A new entry is an empty slot (offset -1) until it is read.
        disable();
    }

    public final boolean isComplex() {
        return (flags.value & FLAG_COMPLEX) != 0;
    }

    /**
     * Reads the simple or the complex layout, as the flags say, and so fills the slot; the key then
     * becomes a usage of its key string, so it follows when the keys are sorted.
     */
    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        // Reading a slot re-enables it, so a read entry is written again.
        disabled = false;
        size.visit(reader);
        flags.visit(reader);
        key.visit(reader);
        // Flags must be read before the branch because FLAG_COMPLEX picks the layout, e.g. flags
        // 0x0001 reads parentId, count and map, while flags 0 reads one value.
        boolean complex = isComplex();
        value.disabled = complex;
        parentId.disabled = !complex;
        count.disabled = !complex;
        if (complex) {
            parentId.visit(reader);
            count.visit(reader);
            // The map is sized from count before reading, so exactly count named values are read.
            map.setSize(count.value);
            map.visitChildren(reader);
        } else {
            value.visit(reader);
        }
        // Resolved only after reading because it needs the key, and only a StyledText can record a
        // usage.
        AbstractTextValue keyText = keyString();
        if (keyText instanceof StyledText) ((StyledText) keyText).addUsage(key);
    }

    @Override
    public void onUpdate() {
        // Simple entries keep count disabled, so only complex ones refresh it, e.g. a map grown to
        // 3 values writes count 3.
        if (isComplex()) count.set(map.size());
    }

    @Override
    public final Node obtainNode() {
        return provideNode();
    }

    @Override
    public final Node provideNode() {
        return new ResourceValue(true);
    }

    @Override
    public final Node[] allocateChildren(int length) {
        return new ResourceValue[length];
    }

    public final AbstractTextValue keyString() {
        // Null when no FileRecord is found from this node; there is then no key string.
        zenberel.FileRecord pkg = (zenberel.FileRecord) findNextInstance(zenberel.FileRecord.class);
        return pkg != null ? pkg.keyStrings.getEntry(key.get()) : null;
    }

    /** The entry name, or null when the key string is missing. */
    public final String getKey() {
        AbstractTextValue keyText = keyString();
        return keyText != null ? keyText.text : null;
    }

    /** The value of a simple entry, null for a complex one. */
    public final ResourceValue value() {
        return isComplex() ? null : value;
    }

    /** The one value of a simple entry or the map values of a complex one; with skipNull, NULL values are left out. */
    public final Iterator valueIterator(boolean skipNull) {
        // A simple entry whose value is disabled yields no values.
        Iterator values = isComplex() ? map.iterator()
                : (value.disabled ? EmptyListIterator.INSTANCE : SingletonIterator.of(value));
        if (!skipNull) return values;
        // Drops values whose type byte is NULL. An unknown code gives a null type, so such values
        // are kept.
        return new FilteringIterator(values, item -> ((ResourceValue) item).type() != ValueType.NULL);
    }

    /** The resource id: package id, type id and entry index. */
    public final int getResourceId() {
        zenberel.FileRecord pkg = (zenberel.FileRecord) findNextInstance(zenberel.FileRecord.class);
        zenberel.TokenRecord type = (zenberel.TokenRecord) findNextInstance(zenberel.TokenRecord.class);
        // Without a sparse type, the position in the type's list is the entry index.
        int entryId = position;
        // a sparse type keeps each entry's index in the low 16 bits of its offset word
        if (type != null && type.view.values instanceof zenlavio.PackedOffsetArray) {
            entryId = type.view.values.get(position);
        }
        // Packs 0xPPTTEEEE, e.g. package 0x7f, type 2 and entry 5 give 0x7f020005. A missing
        // package or type leaves its byte zero.
        return (pkg != null ? pkg.getId() << 24 : 0) | (type != null ? (type.getTypeId() & 0xFF) << 16 : 0)
                | (entryId & 0xFFFF);
    }
}

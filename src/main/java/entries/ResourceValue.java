/*
 * Value node that adds its name field only for map entries, so one class serves both simple and
 * complex entries. After the normal read it registers string data as a usage of the pool string.
 * type, index and the string lookups decode the type byte and resolve the data against the
 * RecordGroup's pool.
 */
package entries;

import mne.ByteValue;
import mne.IntField;
import mne.ShortField;
import mne.StyledText;

/**
 * A value: size (8), a zero byte, the type byte and the data. In a map entry it is preceded by the
 * id of the attribute it sets.
 */
public final class ResourceValue extends garlafen.FixedCompoundNode {
    public final IntField name = new IntField(false);
    public final ShortField size = new ShortField((short) 8);
    public final ByteValue res0 = new ByteValue(1, 1);
    public final ByteValue dataType = new ByteValue(1, 1);
    public final IntField data = new IntField(false);

    public ResourceValue(boolean named) {
        super(5);
        if (named) {
            addChild(name);
        }
        addChild(size);
        addChild(res0);
        addChild(dataType);
        addChild(data);
    }

    /** A string value becomes a usage of its string in the table's pool, so it follows moves. */
    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        super.acceptVisitor(reader);
        // type() is null for an unknown code, which simply fails this check.
        if (type() == ValueType.STRING) {
            StyledText text = string();
            if (text != null) text.addUsage(data);
        }
    }

    public ValueType type() {
        // Null for an unknown type byte, so callers must allow for null.
        return ValueType.of(dataType.get());
    }

    public int index() {
        return data.get();
    }

    /** The text of a string value, else null. */
    public String stringValue() {
        StyledText text = type() == ValueType.STRING ? string() : null;
        return text != null ? text.text : null;
    }

    public StyledText string() {
        zenberel.RecordGroup table = (zenberel.RecordGroup) findNextInstance(zenberel.RecordGroup.class);
        // Null when no RecordGroup is found; the cast takes every entry of that pool to be a
        // StyledText.
        return table != null ? (StyledText) table.pool.getEntry(data.get()) : null;
    }
}

/*
 * Adds flags and an entry count after the base fields of type code 517 (id 17). toString prints
 * flags as eight hex digits, but only while the type still maps to id 17.
 */
package obteza;

import mne.IntField;

public final class FieldsAttribute extends Attribute {
    public final IntField flags = new IntField(false);
    public final IntField entryCount = new IntField(false);

    public FieldsAttribute() {
        super((short) 517);
        addChild(flags);
        addChild(entryCount);
    }

    @Override
    public final String toString() {
        if (typeId() != 17) return super.toString();

        return FieldsAttribute.class.getSimpleName() + " {" +
                "flags=" + util.Utils.toHex(flags.value, 8) +
                ", entryCount=" + entryCount +
                '}';
    }
}

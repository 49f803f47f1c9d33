/*
 * Adds one count after the base fields of type code 518 (id 18). toString shows it only while the
 * type still maps to id 18.
 */
package obteza;

import mne.IntField;

public final class RecordAttribute extends Attribute {
    public final IntField count = new IntField(false);

    public RecordAttribute() {
        super((short) 518);
        addChild(count);
    }

    @Override
    public final String toString() {
        if (typeId() != 18) return super.toString();
        return RecordAttribute.class.getSimpleName() + " {" +
                "count=" + count + '}';
    }
}

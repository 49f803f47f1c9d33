/*
 * Adds one count after the base fields of type code 515 (id 15). Once the type changes, toString
 * falls back to the base form.
 */
package obteza;

import mne.IntField;

public final class ExportsAttribute extends Attribute {
    public final IntField count = new IntField(false);

    public ExportsAttribute() {
        super((short) 515);
        addChild(count);
    }

    @Override
    public final String toString() {
        if (typeId() != 15) return super.toString();
        return ExportsAttribute.class.getSimpleName() + " {" +
                "count=" + count + '}';
    }
}

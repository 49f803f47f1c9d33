/*
 * Adds two fixed-size text fields of 0x0200 each after the base fields of type code 516 (id 16).
 * toString shows both only while the type still maps to id 16.
 */
package obteza;

import mne.FixedTextValue;

public final class RefPairAttribute extends Attribute {
    public final FixedTextValue count = new FixedTextValue(0x0200);
    public final FixedTextValue actor = new FixedTextValue(0x0200);

    public RefPairAttribute() {
        super((short) 516);
        addChild(count);
        addChild(actor);
    }

    @Override
    public final String toString() {
        if (typeId() != 16) return super.toString();
        return RefPairAttribute.class.getSimpleName() + " {" +
                "count=" + count +
                ", actor=" + actor +
                '}';
    }
}

package obteza;

import mne.FixedString;

public final class RefPairAttribute extends Attribute {
    public final FixedString count = new FixedString(0x0200);
    public final FixedString actor = new FixedString(0x0200);

    public RefPairAttribute() {
        super((short) 516);
        addChild(count);
        addChild(actor);
    }

    @Override
    public final String toString() {
        // Both strings are printed only when typeId() resolves to 16; any other code prints the
        // generic form.
        if (typeId() != 16) return super.toString();
        return RefPairAttribute.class.getSimpleName() + " {" +
                "count=" + count +
                ", actor=" + actor +
                '}';
    }
}

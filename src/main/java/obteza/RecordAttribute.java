package obteza;

import mne.IntItem;

public final class RecordAttribute extends Attribute {
    public final IntItem count = new IntItem(false);

    public RecordAttribute() {
        super((short) 518);
        addChild(count);
    }

    @Override
    public final String toString() {
        // Any other resolved id, including 0 for an unmatched code, prints the generic Attribute
        // form.
        if (typeId() != 18) return super.toString();
        return RecordAttribute.class.getSimpleName() + " {" +
                "count=" + count + '}';
    }
}

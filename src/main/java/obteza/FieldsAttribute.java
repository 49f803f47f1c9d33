package obteza;

import mne.IntItem;
import mogli.HexUtils;

public final class FieldsAttribute extends Attribute {
    public final IntItem flags = new IntItem(false);
    public final IntItem entryCount = new IntItem(false);

    public FieldsAttribute() {
        super((short) 517);
        addChild(flags);
        addChild(entryCount);
    }

    @Override
    public final String toString() {
        // Flags print as eight hex digits only when typeId() resolves to 17; otherwise the generic
        // form is printed.
        if (typeId() != 17) return super.toString();

        return FieldsAttribute.class.getSimpleName() + " {" +
                "flags=" + HexUtils.hexInt(flags.value, 8) +
                ", entryCount=" + entryCount +
                '}';
    }
}

package obteza;

import mne.ByteValue;
import mne.IntItem;
import mne.ShortItem;
import mogli.HexUtils;

public final class IdEntry extends Attribute {
    public final ByteValue id = new ByteValue(1, 1);
    public final IntItem entryCount;

    public IdEntry() {
        super((short) 514);

        // otherId and parent are read and written in order but kept in no field, so only the child
        // list reaches them.
        ByteValue otherId = new ByteValue(1,1);
        ShortItem parent = new ShortItem(false);
        entryCount = new IntItem(false);

        addChild(id);
        addChild(otherId);
        addChild(parent);
        addChild(entryCount);
    }

    @Override
    public final String toString() {
        if (typeId() != 14) return super.toString();

        return IdEntry.class.getSimpleName() + " {" +
                "id=" + HexUtils.hexByte(id.bytes[0]) +
                ", entryCount=" + entryCount +
                '}';
    }
}

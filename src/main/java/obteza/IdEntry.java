/*
 * Adds a one-byte id, a second byte, a short and an entry count, in that read order, after the
 * base fields of type code 514 (id 14).
 */
package obteza;

import mne.ByteValue;
import mne.IntField;
import mne.ShortField;

public final class IdEntry extends Attribute {
    public final ByteValue id = new ByteValue(1, 1);
    public final IntField entryCount;

    public IdEntry() {
        super((short) 514);

        // The second byte and the short are children, so they are read in place, but no field
        // keeps a reference to them.
        ByteValue otherId = new ByteValue(1,1);
        ShortField parent = new ShortField(false);
        entryCount = new IntField(false);

        addChild(id);
        addChild(otherId);
        addChild(parent);
        addChild(entryCount);
    }

    @Override
    public final String toString() {
        if (typeId() != 14) return super.toString();

        // The id byte is masked to an unsigned value and printed as two hex digits.
        return IdEntry.class.getSimpleName() + " {" +
                "id=" + util.Utils.toHex(id.data[0] & 0xFF, 2) +
                ", entryCount=" + entryCount +
                '}';
    }
}

/*
 * Reads the header of type code 513 (id 13): one-byte id and flags, an unkept short, a count, an
 * entries offset and a ConfigKey. The constructor sets flag bits 0x01 and 0x02 from its arguments.
 * parseHeader peeks at a header and rethrows any failure unchanged.
 */
package obteza;

import Discord.ConfigKey;

import java.io.IOException;

import mne.ByteValue;
import mne.IntField;
import mne.ShortField;
import otvetili.NodeVisitor;

public final class TypeHeader extends Attribute {
    public final ByteValue id = new ByteValue(1, 1);
    public final ByteValue flags = new ByteValue(1, 1);
    public final IntField count;
    public final IntField entriesStart;
    public final ConfigKey config;

    public TypeHeader(boolean sparse, boolean offset16) {
        super((short) 513);

        ShortField parent = new ShortField(false);
        count = new IntField(false);
        entriesStart = new IntField(false);
        config = new ConfigKey();

        addChild(id);
        addChild(flags);
        addChild(parent);
        addChild(count);
        addChild(entriesStart);
        addChild(config);

        // Set or clear flag bits 0x01 and 0x02
        byte flagsBefore = flags.data[0];
        // Only bit 0x01 follows sparse; every other bit of the current byte is kept as it was.
        flags.setByte((byte) (sparse ? flagsBefore | 1 : flagsBefore & 0xfe));
        // Bit 0x02 follows offset16 in the same way. Example: a zero byte with both arguments true
        // becomes 0x03.
        byte flagsAfter = flags.data[0];
        flags.setByte((byte) (offset16 ? flagsAfter | 2 : flagsAfter & 0xfd));
    }

    public static TypeHeader parseHeader ( NodeVisitor reader ) {
        try {
            TypeHeader header = new TypeHeader ( false, false );
            // The check runs after the header is built, and a short reader fails before any byte
            // is read.
            if ( reader.available () < 36 )
                throw new IOException ( "Too few bytes to read type header, available = "
                        + reader.available () );
            int pos = reader.position;
            header.visit ( reader );

            // Restore the reader position after peeking the header
            reader.seek ( pos );
            return header;
        }
        catch ( Throwable e ) {
            // If visit throws, the seek back is skipped, and the exception passes through as
            // thrown.
            throw rethrow(e);
        }
    }

    /**
     * The unchecked cast to T is erased, so a checked exception such as the IOException above
     * leaves the method without being declared.
     */
    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
            throws T {
        throw (T) thrown;
    }

    @Override
    public final String toString() {
        if (typeId() != 13) return super.toString();

        return TypeHeader.class.getSimpleName() + " {" +
                "id=" + util.Utils.toHex(id.data[0] & 0xFF, 2) +
                ", flags=" + util.Utils.toHex(flags.data[0] & 0xFF, 2) +
                ", count=" + count +
                ", entriesStart=" + entriesStart +
                ", config=" + config +
                '}';
    }
}

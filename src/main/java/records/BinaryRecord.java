/*
 * Fixed-size zip record bytes with little-endian helpers, where ints are built from shorts and
 * longs from ints, low half first. Subclasses add variable parts after data by overriding writeTo.
 */
package records;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Little-endian zip record held in data. Offsets count from the record's signature; offset is
 * where the record's flags field sits (the DOS time follows 4 bytes later).
 */
public class BinaryRecord {
    public byte[] data;
    public final int offset;

    public BinaryRecord(int size, int offset) {
        this.data = new byte[size];
        this.offset = offset;
    }

    public final void setSignature(int signature) {
        putInt(0, signature);
    }

    public final void putShort(int off, int value) {
        data[off] = (byte) value;
        data[off + 1] = (byte) (value >>> 8);
    }

    public final void putInt(int off, int value) {
        putShort(off, value);
        putShort(off + 2, value >>> 16);
    }

    public final void putUnsignedInt(int off, long value) {
        // Keeps only the low 32 bits, so larger values wrap; zip64 callers write 0xFFFFFFFF here
        // and the full value in an extra field.
        putInt(off, (int) value);
    }

    public final void putLong(int off, long value) {
        putInt(off, (int) value);
        putInt(off + 4, (int) (value >>> 32));
    }

    public final int getShort(int off) {
        return (data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8;
    }

    public final long getUnsignedInt(int off) {
        // The cast to long before the shift keeps the high half positive, so FF FF FF FF reads as
        // 4294967295.
        return getShort(off) | (long) getShort(off + 2) << 16;
    }

    public final long getLong(int off) {
        return getUnsignedInt(off) | getUnsignedInt(off + 4) << 32;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, 0, data.length);
    }
}

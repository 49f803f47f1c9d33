/*
 * Keeps the field bytes of a config in one array, which ConfigBase resizes to size - 4. Fields are
 * read and written as little-endian values, and a field access past the end is ignored instead of
 * failing.
 */
package Discord;

/**
 * The bytes of a resource config after its size field, read and written as little-endian fields.
 */
public final class ConfigBuffer {
    public byte[] bytes;

    public ConfigBuffer(int length) {
        bytes = new byte[length];
    }

    /** Keeps the leading bytes; new bytes are zero. */
    public final void resize(int length) {
        // A negative length becomes an empty buffer, as when ConfigBase is given a size under 4.
        if (length < 0) {
            length = 0;
        }
        // An equal length keeps the same array, so a reference from toByteArray stays live; any
        // other length swaps in a new array.
        if (length != bytes.length) {
            bytes = java.util.Arrays.copyOf(bytes, length);
        }
    }

    /** An unsigned little-endian value of len bytes; 0 when the field lies past the end. */
    public final int read(int offset, int len) {
        if (offset + len > bytes.length) {
            return 0;
        }
        int value = 0;
        // Bytes are taken from last to first, so bytes 34 12 at offset 0 with len 2 read as
        // 0x1234.
        for (int i = len - 1; i >= 0; i--) {
            value = value << 8 | bytes[offset + i] & 0xFF;
        }
        return value;
    }

    /** A field past the end is not written. */
    public final void write(int offset, int len, int value) {
        if (offset + len > bytes.length) {
            return;
        }
        for (int i = 0; i < len; i++) {
            // Byte i takes the bits from 8*i upward, so write(0, 2, 0x1234) stores 34 then 12, and
            // bits above len bytes are dropped.
            bytes[offset + i] = (byte) (value >>> 8 * i);
        }
    }

    /** A copy of len bytes, zero where they lie past the end; null when len is not positive. */
    public final byte[] readBytes(int offset, int len) {
        if (len <= 0) {
            return null;
        }
        byte[] result = new byte[len];
        // With 10 bytes, readBytes(8, 4) copies 2 and leaves 2 zero; an offset at or past the end
        // copies nothing.
        int available = Math.min(len, bytes.length - offset);
        if (available > 0) {
            System.arraycopy(bytes, offset, result, 0, available);
        }
        return result;
    }

    public final void writeBytes(byte[] source, int offset, int len) {
        System.arraycopy(source, 0, bytes, offset, len);
    }

    /** The buffer itself, not a copy. */
    public final byte[] toByteArray() {
        return bytes;
    }
}

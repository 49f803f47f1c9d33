/*
 * Fills the reflected CRC-32 lookup table once when the class loads; value is a running register
 * kept beside it.
 */
package mogli;

/**
 * CRC-32 register (polynomial 0xEDB88320) and its byte table.
 */
public final class CrcState {
    public static final long[] TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320L ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    public long value;
}

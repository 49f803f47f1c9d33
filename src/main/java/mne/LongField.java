/*
 * Holds an 8-byte value in either byte order. It is written through setLong or set and re-read
 * from its bytes by onChanged. An int written through set is widened as unsigned before it is
 * encoded.
 */
package mne;

import melrotor.Node;

public final class LongField extends ByteArrayElement implements IntValue {

    public long value;

    public final boolean bigEndian;

    public LongField(boolean bigEndian) {
        super(8);
        this.bigEndian = bigEndian;
    }

    @Override
    public final int get() {
        return 0;
    }

    public final void setLong(long l) {
        if (l == value) {
            return;
        }
        value = l;

        int i;
        var b = data;
        if (bigEndian) {
            if (8 <= b.length) {
                // Filling from index 7 down puts the most significant byte first, so
                // 0x0102030405060708 gives the bytes 01 through 08.
                for (i = 7; i >= 0; i--) {
                    b[i] = (byte) (l & 0xFF);
                    l >>>= 8;
                }
            }
        } else {
            if (8 <= b.length) {
                for (i = 0; i < 8; i++) {
                    b[i] = (byte) (l & 0xFF);
                    l >>>= 8;
                }
            }
        }
    }

    // Stores the int as an unsigned value.
    @Override
    public final void set(int i) {
        // The mask keeps the int's 32 bits without sign extension, so -1 becomes 4294967295.
        setLong(i & 0xFFFF_FFFFL);
    }

    @Override
    public final void onChanged() {
        var l = 0L;
        var b = data;
        if (bigEndian) {
            if (8 <= b.length) {
                for (var i = 0; i < 8; i++) {
                    // Each step shifts the earlier bytes up, so b[0] ends up as the most
                    // significant byte.
                    l = (l << 8) | (b[i] & 255);
                }
            }
        } else {
            l = Node.readLong(0, b);
        }
        value = l;
    }

    @Override
    public final String toString() {
        return String.valueOf(value);
    }

}

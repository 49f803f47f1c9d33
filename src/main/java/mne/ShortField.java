/*
 * Holds a 2-byte value mirrored into its bytes: set encodes it and onChanged decodes it, and each
 * then notifies the listener. Big-endian order is encoded inline, while the other order goes
 * through Node.
 */
package mne;

import melrotor.Node;

public final class ShortField extends ByteArrayElement implements IntValue {

    public int value;

    public final boolean bigEndian;

    public ShortField(boolean bigEndian) {
        super(2);
        this.bigEndian = bigEndian;
    }

    public ShortField(short i) {
        this(false);
        set(i & 0xFFFF);
    }

    @Override
    public final int get() {
        return value;
    }

    @Override
    public final void set(int i) {
        // Equal values return early without rewriting the bytes or notifying the listener.
        if (i == value) {
            return;
        }
        value = i;

        var b = data;
        if (bigEndian) {
            b[0] = (byte) ((i >>> 8) & 255);
            b[1] = (byte) (i & 255);
        } else {
            Node.writeInt16(b, 0, i);
        }
        if (listener != null) {
            listener.childVisited(this);
        }
    }

    @Override
    public final void onChanged() {
        int i = 0;

        var b = data;
        if (bigEndian) {
            if (2 <= b.length) {
                i = ((b[0] & 255) << 8) | (b[1] & 255);
            }
        } else {
            // The mask keeps the decoded value in the range 0 to 65535 instead of sign-extending
            // it.
            i = Node.readShort(0, b) & 0xFFFF;
        }
        value = i;
        if (listener != null) {
            listener.childVisited(this);
        }
    }

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}

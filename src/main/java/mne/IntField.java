/*
 * Holds a 4-byte integer whose cached value and backing bytes are kept in step: set encodes a new
 * value into the bytes, onChanged decodes the bytes back into the value, and both then notify the
 * listener. Big-endian order is encoded inline, while the other order goes through Node.
 */
package mne;

import melrotor.Node;

public class IntField extends ByteArrayElement implements ElementRef {

    public int value;

    public final boolean bigEndian;

    public IntField(boolean bigEndian) {
        super(4);
        this.bigEndian = bigEndian;
    }

    public IntField(int i) {
        this(false);
        set(i);
    }

    @Override
    public final int get() {
        return value;
    }

    @Override
    public final void set(int i) {
        // Equal values return early, so the bytes are not rewritten and the listener is not
        // notified.
        if (i == value) {
            return;
        }
        value = i;

        var b = data;
        if (bigEndian) {
            // If the buffer is shorter than 4 bytes, the new value is kept but the bytes are left
            // unchanged.
            if (4 <= b.length) {
                b[0] = (byte) ((i >>> 24) & 255);
                b[1] = (byte) ((i >>> 16) & 255);
                b[2] = (byte) ((i >>> 8) & 255);
                b[3] = (byte) (i & 255);
            }
        } else {
            Node.writeInt(b, 0, i);
        }
        if (listener != null) {
            listener.childVisited(this);
        }
    }

    @Override
    public final void onChanged() {
        var i = 0;
        var b = data;
        if (bigEndian) {
            if (4 <= b.length) {
                // For example, the bytes 12 34 56 78 decode to 0x12345678.
                i = (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | (b[3] & 255);
            }
        } else {
            i = Node.readInt(0, b);
        }
        value = i;
        if (listener != null) {
            listener.childVisited(this);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package mne;

import melrotor.Bytes;

public class OffsetIntField implements IntValue {
    public final ByteField buffer;
    public final int offset;

    public OffsetIntField(ByteField buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    @Override
    public final int get() {
        // Every read decodes little-endian from the buffer's current bytes at offset; nothing is
        // cached.
        var buffer         = this.buffer.getBytes();
        var toReturn = Bytes.readIntLe(offset, buffer);
        return toReturn;
    }

    @Override
    public final void set(int i) {
        // Writes always go to the buffer, even when the value is unchanged.
        var b = buffer.getBytes();
        Bytes.writeIntLe(b, offset, i);
    }

    // Returns the backing buffer if it is of the requested type, otherwise searches from it.
    @Override
    public final Bytes unwrap(Class c) {
        Bytes b = buffer;
        if (c.isInstance(b)) {
            return b;
        }

        return b.find(c);
    }

    @Override
    public String toString() {
        return get() + ":" + buffer;
    }
}

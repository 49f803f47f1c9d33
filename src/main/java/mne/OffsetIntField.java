/*
 * Views a 4-byte integer at a fixed offset inside another element. It reads and writes through the
 * array returned by that element's serialize instead of keeping its own copy.
 */
package mne;

import melrotor.Node;

public class OffsetIntField implements IntValue {
    public final ByteArrayElement buffer;
    public final int offset;

    public OffsetIntField(ByteArrayElement buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    @Override
    public final int get() {
        // Each call fetches the array again, and no value is cached in this object.
        var bytes         = this.buffer.serialize();
        var value = Node.readInt(offset, bytes);
        return value;
    }

    @Override
    public final void set(int i) {
        var b = buffer.serialize();
        Node.writeInt(b, offset, i);
    }

    // Returns the backing buffer if it is of the requested type, otherwise searches from it.
    public final Node unwrap(Class type) {
        ByteArrayElement b = buffer;
        if (type.isInstance(b)) {
            return b;
        }

        return b.findNextInstance(type);
    }

    @Override
    public String toString() {
        return get() + ":" + buffer;
    }
}

/*
 * Pairs an untyped value with an int position and a kind, and toString switches on the kind. The
 * bit accessors test flags in the archive's data through melrotor.Node: nextBit looks one position
 * above index, and currentBit looks at index itself. setValue uses nextBit to decide whether to
 * notify the archive. The mode accessors turn the position into one octal digit and then into an
 * rwx string.
 */
package crazy;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * value and index are read per kind: 4 holds a byte buffer and its
 * int count, 6 an archive's flags and 7 a mode source at position index. Calling a method meant
 * for another kind fails on its cast.
 */
public final class Slot {
    public int index;
    public final Object value;
    public final int kind;

    public Slot(final Object value, final int index, final int kind) {
        super();
        this.kind = kind;
        this.value = value;
        this.index = index;
    }

    // Octal digit of the mode at position index
    public int getPermissionBits() {
        // The loop leaves multiplier at 8^index, so the digit is isolated by taking the mode
        // modulo 8^(index+1) and dividing by 8^index.
        int i = 0;
        int multiplier = 1;
        while (i < this.index) {
            multiplier = multiplier * 8;
            i = i + 1;
        }
        // Example: mode 0755 (493) with index 2 gives multiplier 64; 493 % 512 = 493 and 493 / 64
        // = 7.
        return (((source.ModeSource) this.value).getMode() % (multiplier * 8)) / multiplier;
    }

    public void setNextBit(boolean value) {
        source.Archive mode = (source.Archive) this.value;
        // The write happens only when the flag differs, so setting it to its current value leaves
        // data untouched.
        if (nextBit() != value) {
            int level = this.index + 1;
            melrotor.Node.setBit(mode.data, level, 3, value);
        }
    }

    public boolean nextBit() {
        source.Archive mode = (source.Archive) this.value;
        int level = this.index + 1;
        return melrotor.Node.isBitSet(mode.data, level, 3);
    }

    public boolean currentBit() {
        source.Archive mode = (source.Archive) this.value;
        int level = this.index;
        // Same test as nextBit, but at index itself rather than index + 1.
        return melrotor.Node.isBitSet(mode.data, level, 3);
    }

    public String getPermissionString() {
        int bits = this.getPermissionBits();
        // ASCII 114, 119, 120 and 45 are 'r', 'w', 'x' and '-'. So digit 5 gives "r-x", 6 gives
        // "rw-" and 0 gives "---".
        byte execute = (byte) ((bits & 1) != 0 ? 120 : 45);
        byte[] chars = {(byte) ((bits & 4) != 0 ? 114 : 45), (byte) ((bits & 2) != 0 ? 119 : 45), execute};
        return new String(chars);
    }

    public void setValue(int digit) {
        source.Archive zip = (source.Archive) this.value;
        int idx = this.index;
        // An unchanged digit returns early. Otherwise notifyChanged runs only when the write flips
        // the flag read by nextBit, so a change that leaves that flag alone is not reported.
        if (digit != zip.getValue(idx)) {
            boolean before = this.nextBit();
            zip.setValue(idx, digit);
            boolean after = this.nextBit();
            if (before != after) {
                zip.notifyChanged();
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 6: {
                source.Archive mode = (source.Archive) this.value;
                int idx = this.index;
                // Flags 0 and 6 are read at index directly. Descriptor and UTF8 go through
                // currentBit (index) and nextBit (index + 1).
                return new StringBuilder().append("Enc=").append(melrotor.Node.isBitSet(mode.data, idx, 0)).append(", ").append("Descriptor=").append(this.currentBit()).append(", ").append("StrongEnc=").append(melrotor.Node.isBitSet(mode.data, idx, 6)).append(", ").append("UTF8=").append(this.nextBit()).toString();
            }
            case 7: {
                String who = "";
                int idx = this.index;
                // Positions 0, 1 and 2 name others, group and owner. Any other index leaves who
                // empty, so the result starts with a space.
                if (idx == 0) {
                    who = "others";
                } else {
                    if (idx == 1) {
                        who = "group";
                    } else {
                        if (idx == 2) {
                            who = "owner";
                        }
                    }
                }
                String bits = this.getPermissionString();
                // Example: for mode 0750, index 2 gives "owner rwx" and index 0 gives "others
                // ---".
                return who + " " + bits;
            }
        }
        return super.toString();
    }

    /**
     * Same as the main constructor, with the first two arguments in the other order.
     */
    public Slot(int index, Object value, int kind) {
        this(value, index, kind);
    }

    public Slot() {
        this(new HashMap(), 0, 2);
    }

    public Slot(raz.BufferSource buffer) {
        this.kind = 4;
        // slice shares content from the source buffer's current position but always starts
        // big-endian, so the next line copies the source's byte order onto it.
        this.value = buffer.buffer().slice();
        ((ByteBuffer) this.value).order(buffer.buffer().order());
        // Counts whole 4-byte ints: 10 remaining bytes give 2, and the trailing 2 bytes are not
        // counted.
        this.index = ((Buffer) this.value).remaining() / 4;
    }
}

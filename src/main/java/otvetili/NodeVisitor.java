/*
 * Acts as an InputStream over a fixed array with position exposed, so callers can peek and jump.
 * seek clamps to 0..length, so skip never fails and returns the distance actually moved, negative
 * when moving back.
 */
package otvetili;

import java.io.InputStream;

/**
 * Reads nodes from a little-endian byte array. position may be moved freely with seek and skip,
 * also backwards.
 */
public class NodeVisitor extends InputStream {
    public final byte[] buffer;
    public int position;

    public NodeVisitor(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        return buffer.length - position;
    }

    public final boolean hasNext() {
        return available() > 0;
    }

    public final void seek(int newPosition) {
        position = Math.max(0, Math.min(newPosition, buffer.length));
    }

    @Override
    public long skip(long count) {
        int old = position;
        seek((int) (position + count));
        return position - old;
    }

    @Override
    public int read() {
        if (position >= buffer.length) return -1;
        return buffer[position++] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        int count = Math.min(length, available());
        // A zero-length request returns 0 even at the end; any other request there returns -1.
        if (count <= 0) return length == 0 ? 0 : -1;
        System.arraycopy(buffer, position, bytes, offset, count);
        position += count;
        return count;
    }

    /** Fills bytes from the current position; bytes past the end of the input stay as they were. */
    public final int readFully(byte[] bytes) {
        int count = read(bytes, 0, bytes.length);
        // Turns -1 into 0, so the result is the bytes copied; e.g. a 10-byte array with 3 bytes
        // left gives 3.
        return Math.max(count, 0);
    }
}

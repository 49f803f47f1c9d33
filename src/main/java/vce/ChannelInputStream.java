/*
 * A bounded, buffered InputStream over a FileChannel. It uses positional reads, so the channel's
 * own position is left where it was. A read refills the buffer only when it is empty, caps the
 * fill at the bytes still owed, and returns at most what the buffer holds. release drops the
 * buffer, after which reads throw while available reports only the unread channel bytes.
 */
package vce;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads length bytes of a channel, from its position when the stream is made, through a buffer.
 */
public final class ChannelInputStream extends InputStream {
    public final FileChannel channel;
    public long position;
    public long remaining;
    public ByteBuffer buffer;

    public ChannelInputStream(FileChannel channel, long length, int bufferSize) throws IOException {
        this.channel = channel;
        this.position = channel.position();
        this.remaining = length;
        this.buffer = ByteBuffer.allocate(bufferSize);
        // Flipping a fresh buffer sets its limit to 0, so the first read finds it empty and fills
        // it.
        buffer.flip();
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        ByteBuffer buffer = this.buffer;
        if (buffer == null) {
            throw new IOException("Stream released");
        }
        if (!buffer.hasRemaining()) {
            if (remaining <= 0) {
                return -1;
            }
            buffer.clear();
            if (remaining < buffer.capacity()) {
                // The limit keeps a fill from going past length: with 100 bytes left and an
                // 8192-byte buffer, only 100 are read.
                buffer.limit((int) remaining);
            }
            int n = channel.read(buffer, position);
            if (n < 0) {
                throw new IOException("Unexpected end of " + channel);
            }
            position += n;
            remaining -= n;
            buffer.flip();
        }
        // A call never spans two fills, so it may return fewer than len bytes even before the end.
        int n = Math.min(len, buffer.remaining());
        buffer.get(b, off, n);
        return n;
    }

    @Override
    public int available() {
        ByteBuffer buffer = this.buffer;
        // Buffered plus unread bytes, capped at Integer.MAX_VALUE because remaining is a long.
        return (int) Math.min(Integer.MAX_VALUE, (buffer == null ? 0 : buffer.remaining()) + remaining);
    }

    // Frees the buffer; later reads fail
    public void release() {
        buffer = null;
    }
}

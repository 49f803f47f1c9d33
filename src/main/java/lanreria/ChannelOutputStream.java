/*
 * Writes go straight into a FileChannel at its current position, and the position then moves past
 * the bytes written, so consecutive writes follow one another in order.
 */
package lanreria;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class ChannelOutputStream extends OutputStream {
    public final FileChannel channel;

    public ChannelOutputStream(FileChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        var channel = this.channel;
        long pos = channel.position();
        ByteBuffer bytes = ByteBuffer.wrap(b, off, len);
        int written = channel.write(bytes);
        channel.position(pos + written);
    }

    @Override
    public final void write(int b) throws IOException {
        write(new byte[] {(byte) (b & 0xFF)}, 0, 1);
    }

    @Override
    public final void close() {}
}

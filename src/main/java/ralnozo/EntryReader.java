package ralnozo;

import source.ZipBuffer;
import source.ZipCursor;

public final class EntryReader {
    public final ZipBuffer buffer;

    public EntryReader(ZipBuffer buffer) {
        super();
        this.buffer = buffer;
    }

    public final long size() {
        // Method 8 is deflate, which reports the compressed size; any other method reports
        // storedSize.
        if (this.buffer.compressionMethod() != 8) {
            return this.buffer.storedSize();
        }
        return this.buffer.compressedSize();
    }

    @Override
    public final String toString() {
        return new StringBuilder().append('[').append(this.buffer.name).append("] ").append(this.buffer.description()).append(cursor().describe()).append(mogli.HexFormatter.format(" 0x", this.buffer.crc(), 8)).toString();
    }

    public final ZipCursor cursor() {
        ZipCursor cursor = this.buffer.cursor;
        // The cursor is opened once and attached to the buffer, so later calls reuse it.
        if (cursor == null) {
            cursor = ZipCursor.open(this.buffer);
            this.buffer.attach(cursor);
        }
        return cursor;
    }
}

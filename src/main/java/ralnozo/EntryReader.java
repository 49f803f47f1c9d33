package ralnozo;

import source.CentralHeader;
import source.LocalHeader;

public final class EntryReader {
    public final LocalHeader buffer;

    public EntryReader(LocalHeader buffer) {
        super();
        this.buffer = buffer;
    }

    public final long size() {
        // Method 8 is deflate, which reports the compressed size; any other method reports
        // storedSize.
        if (this.buffer.getMethod() != 8) {
            return this.buffer.getSize();
        }
        return this.buffer.getCompressedSize();
    }

    @Override
    public final String toString() {
        return new StringBuilder().append('[').append(this.buffer.getName()).append("] ").append(this.buffer.description()).append(cursor().describe()).append(String.format(" 0x%08x", this.buffer.getCrc())).toString();
    }

    public final CentralHeader cursor() {
        CentralHeader cursor = this.buffer.cursor;
        // The cursor is opened once and attached to the buffer, so later calls reuse it.
        if (cursor == null) {
            cursor = CentralHeader.from(this.buffer);
            this.buffer.cursor = cursor;
        }
        return cursor;
    }
}

package align;

import lanreria.ChannelFile;

// A span of entry data inside a file
public final class DataRange {
    /**
     * Offset and length count bytes within this file.
     */
    public final ChannelFile channel;
    public final long offset;
    public final long length;

    public DataRange(ChannelFile channel, long offset, long length) {
        this.channel = channel;
        this.offset = offset;
        this.length = length;
    }
}

/*
 * Holds one chunk's index, length and bytes; the buffer reference is stored as given, not copied.
 */
package krychyc;

import java.nio.ByteBuffer;

/**
 * One chunk handed out by a chunk supplier: its index over all sources, its length and its bytes.
 */
public final class Chunk {
    public final int index;
    public final int size;
    public final ByteBuffer data;

    public Chunk(int index, int size, ByteBuffer data) {
        this.index = index;
        this.size = size;
        this.data = data;
    }
}

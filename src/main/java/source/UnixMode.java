/*
 * Reads the mode once, in the constructor, as the top 16 bits of the 32-bit value at offset 38.
 */
package source;

/**
 * Unix mode bits a central header carries in the high half of its external attributes; 0 when
 * none were recorded.
 */
public final class UnixMode implements ModeSource {
    public final int mode;

    public UnixMode(CentralHeader header) {
        mode = (int) (header.getUnsignedInt(38) >>> 16);
    }

    @Override
    public int getMode() {
        return mode;
    }
}

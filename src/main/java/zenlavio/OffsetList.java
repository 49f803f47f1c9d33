package zenlavio;

/**
 * Offset table behind an OffsetBlockArray. An offset of -1 marks an element that has no bytes.
 */
public interface OffsetList {
    int[] getOffsets();

    void resize(int size);

    void setOffset(int index, int offset);
}

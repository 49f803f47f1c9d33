/*
 * Builds a 16-byte data descriptor record. Offset 0 is left to the signature, then CRC, compressed
 * size and size are written as unsigned 32-bit values at 4, 8 and 12.
 */
package descriptor;

import input.Signature;

import records.BinaryRecord;

/**
 * Crc and sizes written after the data of an entry whose flags have bit 3 set.
 */
public final class DataDescriptor extends BinaryRecord {

    public DataDescriptor(long crc, long compressedSize, long size) {
        super(16, 0);
        setSignature(Signature.DATA_DESCRIPTOR);
        putUnsignedInt(4, crc);
        putUnsignedInt(8, compressedSize);
        putUnsignedInt(12, size);
    }
}

/*
 * Builds the central directory entry for a written local header, then writes it followed by its
 * name, extra field and comment. from() copies the shared fields and finds where the local header
 * starts; when sizes or offset reach 32 bits all three move to a zip64 extra field. writeTo fills
 * in the length fields, so the variable parts may change until then.
 */
package source;

import input.Signature;

import java.io.IOException;
import java.io.OutputStream;

import records.BinaryRecord;

/**
 * Central directory header: 46 fixed bytes, the name, then the extra field (zip64 sizes and
 * offset when they pass 32 bits) and comment.
 */
public final class CentralHeader extends BinaryRecord {
    public byte[] nameBytes = new byte[0];
    public byte[] extra = new byte[0];
    public byte[] comment = new byte[0];

    public CentralHeader() {
        super(46, 8);
    }

    /**
     * The record for a local header as written: same versions, flags, method, time, crc and
     * sizes, pointing back at the header's file offset.
     */
    public static CentralHeader from(LocalHeader local) {
        CentralHeader header = new CentralHeader();
        header.setSignature(Signature.CENTRAL_FILE);
        // Both version fields take the local header's version-needed value.
        header.putShort(4, local.getShort(4));
        header.putShort(6, local.getShort(4));
        // flags, method, time, date and crc sit in one run in both headers
        System.arraycopy(local.data, 6, header.data, 8, 14);
        header.nameBytes = local.nameBytes;
        // dataOffset points past the local header, so subtracting its size gives the header's
        // start; e.g. data at 100 with a 10-byte name and no padding gives 60.
        long offset = local.dataOffset - local.getHeaderSize();
        long size = local.getSize();
        long compressedSize = local.getCompressedSize();
        if (local.isZip64() || offset >= 0xFFFFFFFFL) {
            BinaryRecord zip64 = new BinaryRecord(28, 0);
            // Extra block id 1 with 24 data bytes, 8 each for size, compressed size and offset;
            // the 32-bit fields then all become 0xFFFFFFFF.
            zip64.putShort(0, 1);
            zip64.putShort(2, 24);
            zip64.putLong(4, size);
            zip64.putLong(12, compressedSize);
            zip64.putLong(20, offset);
            header.extra = zip64.data;
            size = compressedSize = offset = 0xFFFFFFFFL;
        }
        header.putUnsignedInt(20, compressedSize);
        header.putUnsignedInt(24, size);
        header.putUnsignedInt(42, offset);
        return header;
    }

    public void setTime(long dosTime) {
        putUnsignedInt(offset + 4, dosTime);
    }

    public void setMethod(int method) {
        putShort(10, method);
    }

    public String describe() {
        return " local=" + getUnsignedInt(42);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        putShort(28, nameBytes.length);
        putShort(30, extra.length);
        putShort(32, comment.length);
        super.writeTo(out);
        out.write(nameBytes);
        out.write(extra);
        out.write(comment);
    }
}

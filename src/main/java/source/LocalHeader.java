/*
 * Keeps a local header's fixed bytes in data but name, sizes and padding in fields, so these can
 * change until update() rebuilds the bytes just before writing. getHeaderSize gives the written
 * length, which CentralHeader uses to find where the header starts. Names are encoded and decoded
 * as UTF-8.
 */
package source;

import descriptor.DataDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import records.BinaryRecord;

/**
 * Local file header: 30 fixed bytes, the name, then padding extra bytes. Sizes are kept apart and
 * written by update(), as zip64 values in the extra field when they pass 32 bits.
 */
public final class LocalHeader extends BinaryRecord {
    public byte[] nameBytes = new byte[0];
    public int padding;
    public long size;
    public long compressedSize;
    // File offset of the first data byte
    public long dataOffset;
    public int index;
    public DataDescriptor descriptor;
    public CentralHeader central;

    public LocalHeader() {
        super(30, 6);
    }

    public String getName() {
        return new String(nameBytes, StandardCharsets.UTF_8);
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public void setName(String name) {
        nameBytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public int getMethod() {
        return getShort(8);
    }

    public void setMethod(int method) {
        putShort(8, method);
    }

    public long getCrc() {
        return getUnsignedInt(14);
    }

    public void setCrc(long crc) {
        putUnsignedInt(14, crc);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setTime(long dosTime) {
        putUnsignedInt(offset + 4, dosTime);
    }

    public void setFlags(int flags) {
        putShort(offset, flags);
    }

    public boolean isZip64() {
        // A size equal to 0xFFFFFFFF also counts, since that value itself marks zip64.
        return size >= 0xFFFFFFFFL || compressedSize >= 0xFFFFFFFFL;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getHeaderSize() {
        return 30 + nameBytes.length + padding;
    }

    public String description() {
        return "method=" + getMethod() + " size=" + size + " compressed=" + compressedSize;
    }

    /**
     * Lays out data again from the fixed bytes, name, sizes and padding.
     */
    public void update() {
        byte[] fixed = data;
        data = new byte[getHeaderSize()];
        // Only the 30 fixed bytes carry over; the old name and extra bytes are dropped and
        // rebuilt.
        System.arraycopy(fixed, 0, data, 0, 30);
        // The zip64 block needs 20 bytes (4 of header, 16 of data), so sizes move into it only
        // when padding has room; otherwise their low 32 bits are written as they are.
        boolean zip64 = isZip64() && padding >= 20;
        putUnsignedInt(18, zip64 ? 0xFFFFFFFFL : compressedSize);
        putUnsignedInt(22, zip64 ? 0xFFFFFFFFL : size);
        putShort(26, nameBytes.length);
        putShort(28, padding);
        int n = 30 + nameBytes.length;
        System.arraycopy(nameBytes, 0, data, 30, nameBytes.length);
        // Block id 1 with 16 data bytes, size then compressed size; padding bytes past these 20
        // stay zero.
        if (zip64) {
            putShort(n, 1);
            putShort(n + 2, 16);
            putLong(n + 4, size);
            putLong(n + 12, compressedSize);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // update() runs on every write, so changes to name, sizes or padding always reach the
        // output.
        update();
        super.writeTo(out);
    }
}

/*
 * Builds output entries whose bytes are copied straight out of an existing zip entry rather than
 * produced again. reusableRange points at the entry's raw data in the reader's own file, and
 * createHeader builds a new local header from the source header. Both go through getReader, which
 * a subclass can override.
 */
package align;

import apk.ApkEntry;

import input.Signature;

import java.util.zip.ZipEntry;

import lanreria.ChannelFile;
import lanreria.ZipEntryReader;

import source.LocalHeader;

public class AlignedEntry extends OutputEntry {

    public AlignedEntry(ApkEntry entry) {
        super(entry);
    }

    @Override
    public final DataRange reusableRange() {
        ZipEntryReader reader = getReader();
        ChannelFile file = reader.owner;
        LocalHeader record = reader.entry.header;
        // The raw bytes can be reused only when the stored compression method equals the method
        // asked for on the output entry; otherwise null is returned.
        if (record.getMethod() != ((ApkEntry) source).method) {
            return null;
        }
        long offset = record.dataOffset;
        long length;
        // For a stored entry the raw bytes are the file itself, so the uncompressed size is the
        // length; for another method it is the compressed size, e.g. 10,000 bytes deflated to
        // 3,000 gives a 3,000-byte range.
        if (record.getMethod() == ZipEntry.STORED) {
            length = record.getSize();
        } else {
            length = record.getCompressedSize();
        }
        return new DataRange(file, offset, length);
    }

    @Override
    public final LocalHeader createHeader() {
        LocalHeader srcRecord = getReader().entry.header;
        // update() runs only after every copied field is set.
        LocalHeader dstRecord = new LocalHeader();

        dstRecord.setSignature(Signature.LOCAL_FILE);
        dstRecord.setName(srcRecord.getName());
        int flagBits = srcRecord.getShort(srcRecord.offset);
        dstRecord.setFlags(flagBits);
        dstRecord.setCompressedSize(srcRecord.getCompressedSize());
        dstRecord.setSize(srcRecord.getSize());
        dstRecord.setCrc(srcRecord.getCrc());
        dstRecord.setTime(srcRecord.getUnsignedInt(srcRecord.offset + 4));
        dstRecord.data[5] = srcRecord.data[5];
        dstRecord.putShort(4, srcRecord.getShort(4));
        dstRecord.setMethod(srcRecord.getMethod());
        dstRecord.descriptor = srcRecord.descriptor;
        dstRecord.update();

        return dstRecord;
    }

    public ZipEntryReader getReader() {
        return (ZipEntryReader) source;
    }
}

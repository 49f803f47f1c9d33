package lanreria;

import News.TextUtil;

import ralnozo.ArchiveEntry;
import ralnozo.ZipEntryInfo;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import source.LocalHeader;
import source.ZipHeader;

/**
 * Archive entry whose bytes are read from the owning ChannelFile.
 */
public final class ZipEntryReader extends ArchiveEntry {
    public final ChannelFile owner;
    public final ZipEntryInfo entry;
    
    public ZipEntryReader(ChannelFile owner, ZipEntryInfo entry) {
        super(entryName(entry.header));
        this.owner = owner;
        this.entry = entry;
        this.method = entry.header.getMethod();
        this.time = entry.getRecord().time;
    }

    private static String entryName(LocalHeader header) {
        String name = android.support.v4.media.session.zolotaya_2.cyrovik(header.getNameBytes());
        // If the name bytes give null, a placeholder built from the header index keeps the entry
        // named.
        return name != null ? name : TextUtil.concat(".error_file_path_", header.index);
    }
    
    @Override
    public InputStream openInputStream() {
        ZipEntryInfo entry = this.entry;
        LocalHeader eh = entry.header;
        ZipHeader e = entry.header;
        int method = eh.getMethod();
        ChannelFile owner = this.owner;
        switch (method) {
            // Stored entries are returned as raw bytes.
            case 0: 
                return owner.openBufferedRegion(e.dataOffset, entry.getDataLength());
            case 8:
                // Raw deflate (nowrap), with no zlib header or trailer, read through a 512-byte
                // input buffer.
                return new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.getDataLength()), new Inflater(true), 512);
            default: {
                // Unknown method: probe for deflate data, otherwise treat the entry as stored
                try {
                    byte[] b = new byte[1024];
                    // Trial read of up to 1024 bytes. If the data is not deflate, the read throws
                    // and the entry is treated as stored.
                    new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.getDataLength()), new Inflater(true), 512).read(b, 0, 1024);
                    // Deflate worked. The method is rewritten to 8 in the local header, the
                    // central record and this entry, so later opens take case 8.
                    e.setMethod(8);
                    entry.getRecord().setMethod(8);
                    this.method = 8;
                } catch (Throwable e2) {
                	e.setMethod(0);
                    entry.getRecord().setMethod(0);
                    this.method = 0;
                    // Stored data has equal sizes, so the smaller size is raised to the larger in
                    // both headers.
                    long compressedSize = eh.getCompressedSize();
                    long uncompressedSize = eh.getUncompressedSize();

                    if (compressedSize > uncompressedSize) {
                        eh.setUncompressedSize(compressedSize);
                        source.CentralRecord source = entry.getRecord();
                        source.writeValue(source.getUncompressedSizeOffset(), compressedSize);
                        return owner.openBufferedRegion(e.dataOffset, entry.getDataLength());
                    } else {
                        if (uncompressedSize > compressedSize) {
                            eh.setCompressedSize(uncompressedSize);
                            source.CentralRecord source = entry.getRecord();
                            source.writeValue(16 + source.offset, uncompressedSize);
                        }
                        return owner.openBufferedRegion(e.dataOffset, entry.getDataLength());
                    }
                }
                // A fresh stream is needed: opening this region releases the one the probe
                // consumed.
                return new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.getDataLength()), new Inflater(true), 512);
            }
        }
    }
}

package lanreria;

import ralnozo.ArchiveEntry;
import ralnozo.EntryReader;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import source.LocalHeader;

/**
 * Archive entry whose bytes are read from the owning ChannelFile.
 */
public final class ZipEntryReader extends ArchiveEntry {
    public final EntryReader entry;
    
    public ZipEntryReader(ChannelFile owner, EntryReader entry) {
        super(entryName(entry.buffer));
        this.owner = owner;
        this.entry = entry;
        this.method = entry.buffer.getMethod();
        this.time = entry.cursor().getUnsignedInt(entry.cursor().offset + 4);
    }

    private static String entryName(LocalHeader header) {
        String name = apk.ApkUtils.decodeName(header.getNameBytes());
        // If the name bytes give null, a placeholder built from the header index keeps the entry
        // named.
        return name != null ? name : ".error_file_path_" + header.index;
    }
    
    @Override
    public InputStream openStream() {
        EntryReader entry = this.entry;
        LocalHeader eh = entry.buffer;
        LocalHeader e = entry.buffer;
        int method = eh.getMethod();
        ChannelFile owner = this.owner;
        switch (method) {
            // Stored entries are returned as raw bytes.
            case 0: 
                return owner.openBufferedRegion(e.dataOffset, entry.size());
            case 8:
                // Raw deflate (nowrap), with no zlib header or trailer, read through a 512-byte
                // input buffer.
                return new InflaterInputStream(owner.openBufferedRegion(entry.buffer.dataOffset, entry.size()), new Inflater(true), 512);
            default: {
                // Unknown method: probe for deflate data, otherwise treat the entry as stored
                Inflater probe = new Inflater(true);
                try (InflaterInputStream probeStream = new InflaterInputStream(owner.openBufferedRegion(entry.buffer.dataOffset, entry.size()), probe, 512)) {
                    byte[] b = new byte[1024];
                    // Trial read of up to 1024 bytes. If the data is not deflate, the read throws
                    // and the entry is treated as stored.
                    probeStream.read(b, 0, 1024);
                    // Deflate worked. The method is rewritten to 8 in the local header, the
                    // central record and this entry, so later opens take case 8.
                    e.setMethod(8);
                    entry.cursor().setMethod(8);
                    this.method = 8;
                } catch (Throwable e2) {
                	e.setMethod(0);
                    entry.cursor().setMethod(0);
                    this.method = 0;
                    // Stored data has equal sizes, so the smaller size is raised to the larger in
                    // both headers.
                    long compressedSize = eh.getCompressedSize();
                    long uncompressedSize = eh.getSize();

                    if (compressedSize > uncompressedSize) {
                        eh.setSize(compressedSize);
                        source.CentralHeader source = entry.cursor();
                        source.putUnsignedInt(source.offset + 16, compressedSize);
                        return owner.openBufferedRegion(e.dataOffset, entry.size());
                    } else {
                        if (uncompressedSize > compressedSize) {
                            eh.setCompressedSize(uncompressedSize);
                            source.CentralHeader source = entry.cursor();
                            source.putUnsignedInt(12 + source.offset, uncompressedSize);
                        }
                        return owner.openBufferedRegion(e.dataOffset, entry.size());
                    }
                } finally {
                    // A stream given its own inflater leaves ending it to the caller
                    probe.end();
                }
                // A fresh stream is needed: opening this region releases the one the probe
                // consumed.
                return new InflaterInputStream(owner.openBufferedRegion(entry.buffer.dataOffset, entry.size()), new Inflater(true), 512);
            }
        }
    }
}

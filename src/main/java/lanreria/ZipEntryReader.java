/*
 * Zip entry backed by a ChannelFile. The constructor takes the name, method and a time value from
 * the local and central headers. openStream returns the entry data as a region of the owner,
 * inflated when the method is deflate. An unknown method is resolved by probing, and the result is
 * written into both headers, so later calls take the stored or deflated branch directly.
 */
package lanreria;

import ralnozo.ArchiveEntry;
import ralnozo.EntryReader;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;

import source.LocalHeader;

public final class ZipEntryReader extends ArchiveEntry {
    public final EntryReader entry;
    
    public ZipEntryReader(ChannelFile owner, EntryReader entry) {
        super(entryName(entry.header));
        this.owner = owner;
        this.entry = entry;
        this.method = entry.header.getMethod();
        this.time = entry.central().getUnsignedInt(entry.central().offset + 4);
    }

    private static String entryName(LocalHeader header) {
        String name = apk.ApkUtils.decodeName(header.getNameBytes());
        // When decodeName returns null, a placeholder built from the header index still gives the
        // entry a name.
        return name != null ? name : ".error_file_path_" + header.index;
    }
    
    @Override
    public InputStream openStream() {
        EntryReader entry = this.entry;
        LocalHeader header = entry.header;
        int method = header.getMethod();
        ChannelFile owner = this.owner;
        switch (method) {
            case ZipEntry.STORED: 
                return owner.openBufferedRegion(header.dataOffset, entry.size());
            case ZipEntry.DEFLATED:
                // Inflater(true) reads raw deflate data without a zlib wrapper, and input is
                // buffered 512 bytes at a time.
                return new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.size()), new Inflater(true), 512);
            default: {
                // Unknown method: probe for deflate data, otherwise treat the entry as stored
                Inflater probe = new Inflater(true);
                try (InflaterInputStream probeStream = new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.size()), probe, 512)) {
                    byte[] b = new byte[1024];
                    // Only this first read of up to 1024 bytes is tried; any exception during it
                    // sends the entry to the stored branch.
                    probeStream.read(b, 0, 1024);
                    header.setMethod(ZipEntry.DEFLATED);
                    entry.central().setMethod(ZipEntry.DEFLATED);
                    this.method = 8;
                } catch (Throwable e) {
                	header.setMethod(ZipEntry.STORED);
                    entry.central().setMethod(ZipEntry.STORED);
                    this.method = 0;
                    long compressedSize = header.getCompressedSize();
                    long uncompressedSize = header.getSize();

                    // The smaller of the two sizes is raised to the larger in both the local and
                    // central headers. Compressed 120 and uncompressed 100 become 120 and 120.
                    if (compressedSize > uncompressedSize) {
                        header.setSize(compressedSize);
                        source.CentralHeader central = entry.central();
                        central.putUnsignedInt(central.offset + 16, compressedSize);
                        return owner.openBufferedRegion(header.dataOffset, entry.size());
                    } else {
                        if (uncompressedSize > compressedSize) {
                            header.setCompressedSize(uncompressedSize);
                            source.CentralHeader central = entry.central();
                            central.putUnsignedInt(12 + central.offset, uncompressedSize);
                        }
                        return owner.openBufferedRegion(header.dataOffset, entry.size());
                    }
                } finally {
                    // A stream given its own inflater leaves ending it to the caller
                    probe.end();
                }
                // Reached only after a successful probe. The probe stream has already been read
                // and closed, so a fresh region and inflater start again from the beginning of the
                // data.
                return new InflaterInputStream(owner.openBufferedRegion(entry.header.dataOffset, entry.size()), new Inflater(true), 512);
            }
        }
    }
}

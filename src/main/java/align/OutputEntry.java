/*
 * Holds one entry's write state: a lazily built local header and the DataRange its bytes are
 * copied from. writeData must run before dataRange is read; it either takes the range from
 * reusableRange or recompresses the source into the temp writer and records where the bytes
 * landed. Subclasses may override reusableRange and createHeader.
 */
package align;

import apk.ApkEntry;

import descriptor.DataDescriptor;

import input.Signature;

import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;

import lanreria.CrcOutputStream;

import options.EntryOptions;

import source.LocalHeader;

/**
 * One entry as an ApkWriter writes it: the source, its local header, and the range its data is
 * copied from.
 */
public class OutputEntry {
    public final ApkEntry source;
    public EntryOptions options;
    public DataRange dataRange;
    /**
     * Cached by getHeader; createHeader runs only while this is still null.
     */
    public LocalHeader header;

    public OutputEntry(ApkEntry source) {
        this.source = source;
    }

    /**
     * Range that already holds the data as it must be written; null when it has to be written
     * first.
     */
    public DataRange reusableRange() {
        // The base class never reuses data, so writeData always rewrites it; a subclass can return
        // a range to skip that.
        return null;
    }

    public LocalHeader createHeader() {
        LocalHeader header = new LocalHeader();
        header.setSignature(Signature.LOCAL_FILE);
        // Offset 4 of a local header is the version needed to extract; 20 means 2.0.
        header.putShort(4, 20);
        header.setName(source.path);
        header.setMethod(source.method);
        header.update();
        return header;
    }

    public final LocalHeader getHeader() {
        LocalHeader header = this.header;
        if (header == null) {
            header = this.header = createHeader();
        }
        return header;
    }

    /**
     * Sets dataRange: the reusable range, or else the data written into temp (deflated when the
     * method is 8, stored otherwise) and read back through readBack.
     */
    public final void writeData(LockedFileWriter readBack, PlainFileWriter temp) throws IOException {
        DataRange range = reusableRange();
        if (range == null) {
            LocalHeader header = getHeader();
            // Only deflate (8) is kept; every other method is written as stored (0).
            int method = source.method == ZipEntry.DEFLATED ? ZipEntry.DEFLATED : ZipEntry.STORED;
            long start = temp.position();
            // nowrap true gives raw deflate data with no zlib header, as zip entries hold.
            Deflater deflater = method == ZipEntry.DEFLATED ? new Deflater(Deflater.BEST_COMPRESSION, true) : null;
            // The CRC stream sits outside the deflater, so its crc and count cover the
            // uncompressed bytes, which the header's crc and size must hold.
            CrcOutputStream out = new CrcOutputStream(deflater != null
                    ? new DeflaterOutputStream(temp.outputStream(), deflater) : temp.outputStream());
            source.copyTo(out);
            // Closing finishes the deflate stream and flushes its last bytes into temp; the length
            // below is only complete after this.
            out.close();
            if (deflater != null) {
                // end frees the deflater's native memory, which closing the stream does not do for
                // a Deflater passed in from outside.
                deflater.end();
            }
            // Compressed size is how far temp moved: start 1000 and position 1400 after close give
            // 400.
            long length = temp.position() - start;
            header.setMethod(method);
            // The register is kept without the final inversion
            header.setCrc(out.crc.value ^ 0xFFFFFFFFL);
            header.setSize(out.count);
            header.setCompressedSize(length);
            // Flag bit 3 promises a descriptor after the data; it must carry the new values
            if (header.descriptor != null) {
                header.descriptor = new DataDescriptor(header.getCrc(), length, out.count);
            }
            // The written bytes are read back through readBack from the offsets they were written
            // at.
            range = new DataRange(readBack, start, length);
        }
        dataRange = range;
    }
}

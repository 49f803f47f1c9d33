/*
 * Wraps a local header and reads entry details from it. It builds the matching central record on
 * first need and stores it on the header for reuse.
 */
package ralnozo;

import java.util.zip.ZipEntry;

import source.CentralHeader;
import source.LocalHeader;

public final class EntryReader {
    public final LocalHeader header;

    public EntryReader(LocalHeader header) {
        super();
        this.header = header;
    }

    public final long size() {
        // Deflated entries report the compressed size, and every other method reports the plain
        // size.
        if (this.header.getMethod() != ZipEntry.DEFLATED) {
            return this.header.getSize();
        }
        return this.header.getCompressedSize();
    }

    @Override
    public final String toString() {
        // Gives "[name] ", then the local and central descriptions, then the CRC as eight hex
        // digits, e.g. " 0x0000abcd".
        return new StringBuilder().append('[').append(this.header.getName()).append("] ").append(this.header.description()).append(central().describe()).append(String.format(" 0x%08x", this.header.getCrc())).toString();
    }

    public final CentralHeader central() {
        CentralHeader central = this.header.central;
        // The central record is built once and then kept locally, so later calls reuse it.
        if (central == null) {
            central = CentralHeader.from(this.header);
            this.header.central = central;
        }
        return central;
    }
}

/*
 * Forwards every byte to out, counts it in count and folds it into a table-driven checksum held in
 * crc.value. The checksum starts at 0xFFFFFFFF and is never inverted here. Setting crc to null
 * stops the checksum while counting goes on.
 */
package lanreria;

import java.io.IOException;
import java.io.OutputStream;

import mogli.CrcState;

public final class CrcOutputStream extends OutputStream {
    public final OutputStream out;
    public long count;
    public CrcState crc;

    public CrcOutputStream(OutputStream out) {
        this.out = out;
        crc = new CrcState();
        crc.value = 0xFFFFFFFFL;
    }
    
    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }
    
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Bytes reach out before count and the checksum change, so a write that throws leaves both
        // unchanged.
        if (len == 0) return;
        out.write(b, off, len);
        count += len;
        var crc = this.crc;
        if (crc == null) return;
        long c = crc.value;
        int n = off + len;
        long[] table = CrcState.TABLE;
        for(int i=off;i<n;++i) {
            // & binds tighter than ^, so the index is the low byte of c xored with the unsigned
            // input byte. For c = 0xFFFFFFFF and byte 0x41, the index is 0xFF ^ 0x41 = 0xBE.
            c = table[(int) ((c ^ b[i] & 0xFF) & 0xFF)] ^ (c >> 8);
        }
        crc.value = c;
    }
    
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
    
    @Override
    public String toString() {
        return "[" + count + "]: " + out.getClass().getSimpleName();
    }
}

/*
 * Call read, then decode. read fills the buffer from the stream up to its capacity and always
 * closes the stream, and decode turns the bytes read into output. The buffer takes the larger of
 * the announced size and bufferSize, so bytes past that length are never read.
 */
package decoding;

import android.util.Base64;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole key file and yields its PKCS#8 DER bytes: a PEM file has its armour stripped and
 * its Base64 body decoded, anything else passes through as DER.
 */
public final class KeyDecoder {
    public final InputStream input;
    public final byte[] buffer;
    public int length;
    // When set, a file shorter than announced is an error
    public boolean strict;
    public byte[] output;

    public KeyDecoder(InputStream input, int size, int bufferSize) {
        this.input = input;
        this.buffer = new byte[Math.max(size, bufferSize)];
    }

    public void read() throws IOException {
        try {
            int n;
            // Stops when the buffer is full or when read returns 0 or -1.
            while (length < buffer.length && (n = input.read(buffer, length, buffer.length - length)) > 0) {
                length += n;
            }
        } finally {
            input.close();
        }
        if (strict && length < buffer.length) {
            throw new EOFException("Key file ends after " + length + " bytes");
        }
    }

    public void decode() {
        String text = new String(buffer, 0, length, StandardCharsets.US_ASCII);
        int begin = text.indexOf("-----BEGIN");
        if (begin < 0) {
            output = new byte[length];
            System.arraycopy(buffer, 0, output, 0, length);
            return;
        }
        // The body starts just after the first newline that follows the BEGIN marker, skipping the
        // header line.
        int start = text.indexOf('\n', begin) + 1;
        int end = text.indexOf("-----END", start);
        // The body keeps its line breaks, which Android's Base64 decoder accepts.
        output = Base64.decode(text.substring(start, end), Base64.DEFAULT);
    }
}

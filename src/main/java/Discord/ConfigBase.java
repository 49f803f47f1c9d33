package Discord;

import java.io.IOException;
import java.io.OutputStream;

import listva.NodeSearch;
import otvetili.NodeVisitor;

/**
 * A resource config block: a 4-byte size that counts itself, then size - 4 bytes of fields.
 */
public abstract class ConfigBase extends melrotor.Node {
    public final mne.IntField sizeRef = new mne.IntField(false);
    public final ConfigBuffer data = new ConfigBuffer(0);

    public ConfigBase(int size) {
        setSize(size);
    }

    public final void setSize(int size) {
        sizeRef.set(size);
        data.resize(size - 4);
    }

    /** Clears every field, which makes this the default config. */
    public final void reset() {
        java.util.Arrays.fill(data.bytes, (byte) 0);
    }

    public final int inputFlags() {
        return data.read(14, 1);
    }

    public final int screenLayout() {
        return data.read(24, 1);
    }

    public final int uiMode() {
        return data.read(25, 1);
    }

    public final int colorMode() {
        return data.read(45, 1);
    }

    @Override
    public final void acceptVisitor(NodeVisitor visitor) {
        sizeRef.acceptVisitor(visitor);
        setSize(sizeRef.value);
        visitor.readFully(data.bytes);
    }

    @Override
    public final void walk(NodeSearch search) {
        if (search.found) {
            return;
        }
        if (search.target == this) {
            search.found = true;
        } else {
            search.offset += byteSize();
        }
    }

    @Override
    public final int byteSize() {
        return disabled ? 0 : 4 + data.bytes.length;
    }

    @Override
    public final byte[] serialize() {
        return disabled ? null : concatBytes(sizeRef.data, data.bytes);
    }

    @Override
    public final int writeBody(OutputStream os) throws IOException {
        os.write(sizeRef.data);
        os.write(data.bytes);
        return byteSize();
    }

    public static String nullIfEmpty(String string) {
        return string == null || string.length() == 0 ? null : string;
    }

    /** True for null and for bytes that are all zero. */
    public static boolean isBlank(byte[] bytes) {
        if (bytes != null) {
            for (byte b : bytes) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Drops trailing NUL characters; null when nothing is left. */
    public static char[] trimNulls(char[] chars) {
        if (chars == null) {
            return null;
        }
        int length = chars.length;
        while (length > 0 && chars[length - 1] == '\u0000') {
            length--;
        }
        return length == 0 ? null : java.util.Arrays.copyOf(chars, length);
    }

    /** Pads a locale part with '#' up to len characters, so that it is read back as the same part. */
    public static String formatPart(String part, int len) {
        StringBuilder builder = new StringBuilder(part);
        while (builder.length() < len) {
            builder.append('#');
        }
        return builder.toString();
    }
}

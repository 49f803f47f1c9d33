package android.support.v4.media.session;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;

import chto.Utf8Decoder;

/**
 * Static helpers for APK entry names.
 */
public class zolotaya_2 {

    /**
     * Name shown for an entry path: its last segment.
     */
    public static String cyrovik(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Entry name bytes as strict UTF-8, or null when they do not decode.
     */
    public static String cyrovik(byte[] nameBytes) {
        try {
            return Utf8Decoder.INSTANCE.decode(ByteBuffer.wrap(nameBytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }
}

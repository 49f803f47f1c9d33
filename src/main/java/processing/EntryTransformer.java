/*
 * Returns the new bytes for the given file's data and may throw any exception.
 */
package processing;

import java.io.File;

/**
 * Rewrites the bytes of one unpacked file.
 */
public interface EntryTransformer {
    byte[] transform(File file, byte[] data) throws Exception;
}

/*
 * Temp-file channel that refuses reads until it is marked locked, and deletes its file on close
 * once locked. ApkWriter locks it after writing, reads it back, then closes it.
 */
package align;

import lanreria.ChannelFile;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class LockedFileWriter extends ChannelFile {
    // While set, the file can be read back and is deleted on close
    public boolean locked;

    public LockedFileWriter(File file, int numBuffers) {
        super(file, numBuffers);
    }

    @Override
    public final void close() throws IOException {
        super.close();
        if (locked) {
            File file = this.file;
            if (file.isFile()) {
                file.delete();
            }
            // Clearing the flag keeps a second close from deleting again and makes later
            // ensureChannel calls throw.
            locked = false;
        }
    }

    @Override
    public final FileChannel ensureChannel() {
        try {
            if (!locked) {
                throw new IOException("File locked!");
            }
            return super.ensureChannel();
        } catch (Throwable e) {
            // The generic cast is erased at run time, so a checked IOException escapes without
            // being declared; the return type only lets callers write throw.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

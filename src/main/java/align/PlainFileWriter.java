/*
 * Channel file writer that adds nothing to its base class.
 */
package align;

import lanreria.ChannelFile;

import java.io.File;

public final class PlainFileWriter extends ChannelFile {

    public PlainFileWriter(File file, int numBuffers) {
        super(file, numBuffers);
    }
}

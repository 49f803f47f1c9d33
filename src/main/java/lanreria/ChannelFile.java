/*
 * Wraps one file and opens a single FileChannel for it lazily, handing out a buffered reader over
 * a byte range or a positioned output stream. Both streams share that channel and its position.
 * The first of ensureChannel or openChannel to run decides whether the channel is read-only or
 * read-write, because each returns any channel already open.
 */
package lanreria;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import vce.ChannelInputStream;

public class ChannelFile implements Channel {
	public final int mode;
	public final File file;
	public volatile FileChannel channel;
	public Closeable cachedStream;

	public ChannelFile(File file, int mode) {
		this.mode = mode;
		// Mode 1 starts from an empty file: it rejects a directory, creates missing parent
		// folders, and deletes then recreates an existing file. Any failure is rethrown unchecked.
		try {
			switch (mode) {
				case 1:
					if (file.isDirectory()) {
						throw new IOException("Not file: " + file);
					}
					File parent = file.getParentFile();
					if(parent != null && !parent.exists()) parent.mkdirs();
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
				default:
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

		this.file = file;
	}

	@Override
	public String toString() {
		switch(mode){
			case 0:
				return "File: " + file;
			default:
				return super.toString();
		}
	}

	public FileChannel ensureChannel() {
		// The volatile field lets the common path skip the lock once a channel exists.
		FileChannel channel = this.channel;
		if (channel != null) return channel;
		synchronized (this) {
			try {
				// Another thread may have opened it while this one waited for the lock
				if (this.channel != null) return this.channel;
				return this.channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}
	}

	public long position() throws IOException {
		return openChannel().position();
	}

	/**
	 * Only one region stream exists at a time, and the previous one is released before the shared
	 * channel is moved. The new stream reads at most length bytes through a buffer of 100 * 1024 =
	 * 102400 bytes.
	 */
	public ChannelInputStream openBufferedRegion(long position, long length) {
		try {
			ChannelInputStream stream = (ChannelInputStream) cachedStream;
			if (stream != null) {
				stream.release();
				cachedStream = null;
			}
			FileChannel channel = ensureChannel();
			channel.position(position);
			ChannelInputStream newStream = new ChannelInputStream(channel, length, 100 * 1024);
			cachedStream = newStream;

			return newStream;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public ChannelOutputStream outputStream() throws IOException {
		ChannelOutputStream stream = (ChannelOutputStream) cachedStream;
		if (stream == null) {
			cachedStream = stream = new ChannelOutputStream(openChannel());
		}
		return stream;
	}
	
	public FileChannel openChannel() throws IOException {
		FileChannel channel = this.channel;
        if (channel != null) return channel;
        synchronized (this) {
            if (this.channel != null) return this.channel;
            return this.channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
        }
	}

	@Override
	public final boolean isOpen() {
		switch (mode) {
			default:
				FileChannel channel = this.channel;
				if (channel == null) return false;
				return channel.isOpen();
			case 0:
				channel = this.channel;
				if (channel == null) return false;
				synchronized (this) {
					return channel.isOpen();
				}
		}
	}

	@Override
	public void close() throws IOException {
		switch (mode) {
			default:
				FileChannel channel = this.channel;
				if (channel != null) channel.close();
				return;
			case 0:
				var stream = (ChannelInputStream) cachedStream;
				if (stream != null) {
					stream.release();
					cachedStream = null;
				}

				// In mode 0 the field is cleared after closing, so a later ensureChannel or
				// openChannel opens a new channel; other modes keep the closed channel in the
				// field.
				channel = this.channel;
				if (channel != null) {
					synchronized (this) {
						channel.close();
						this.channel = null;
					}
				}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

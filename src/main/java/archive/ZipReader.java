/*
 * Opens a zip file and builds one EntryReader per central directory record, in directory order. It
 * finds the end record by scanning back from the file's end, switches to the zip64 values when a
 * locator precedes it, reads the whole central directory into one buffer, then reads each entry's
 * fixed local header to learn where its data starts. Sizes, CRC and offsets come from the central
 * record, since local fields may be zero. The channel stays open until close.
 */
package archive;

import descriptor.DataDescriptor;

import input.Signature;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import lanreria.ChannelFile;

import ralnozo.EntryReader;

import source.CentralHeader;
import source.LocalHeader;

/**
 * Reads the end record and central directory of a zip file, and the local header of every entry.
 */
public final class ZipReader implements Closeable {
    public final ChannelFile data;
    public final EntryReader[] entries;

    public ZipReader(File file) throws IOException {
        data = new ChannelFile(file, 0);
        FileChannel channel = data.ensureChannel();
        long fileSize = channel.size();
        // The end record is 22 bytes plus a comment of at most 65535
        int tailSize = (int) Math.min(fileSize, 22 + 0xFFFF);
        // For a file shorter than that, the whole file is read from offset 0.
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        // Scanning starts where a full 22-byte record last fits and moves back one byte at a time,
        // so the signature nearest the end wins; a 100-byte file with no comment has it at 78.
        int end = tailSize - 22;
        while (end >= 0 && tail.getInt(end) != Signature.END_RECORD) {
            end--;
        }
        if (end < 0) {
            throw new IOException("Zip end record not found: " + file);
        }
        // Offsets 10, 12 and 16 of the end record hold the total entry count, the directory size
        // and its offset; the masks read them unsigned.
        long count = tail.getShort(end + 10) & 0xFFFF;
        long cdSize = tail.getInt(end + 12) & 0xFFFFFFFFL;
        long cdOffset = tail.getInt(end + 16) & 0xFFFFFFFFL;
        // The zip64 locator is 20 bytes right before the end record; its field at locator offset
        // 8, that is end - 12, is the zip64 end record's position.
        if (end >= 20 && tail.getInt(end - 20) == Signature.ZIP64_LOCATOR) {
            ByteBuffer zip64 = read(channel, tail.getLong(end - 12), 56);
            // In the zip64 end record, offsets 32, 40 and 48 hold the total count, directory size
            // and directory offset.
            count = zip64.getLong(32);
            cdSize = zip64.getLong(40);
            cdOffset = zip64.getLong(48);
        }
        // The directory is read in one piece, so its size must fit an int.
        ByteBuffer cd = read(channel, cdOffset, (int) cdSize);
        entries = new EntryReader[(int) count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (cd.getInt(pos) != Signature.CENTRAL_FILE) {
                throw new IOException("Bad central directory entry " + i + ": " + file);
            }
            CentralHeader central = new CentralHeader();
            cd.position(pos);
            // central.data takes the fixed part of the record, as long as its array, and the three
            // variable fields follow in that order.
            cd.get(central.data);
            // Offsets 28, 30 and 32 of a central record hold the name, extra and comment lengths.
            central.nameBytes = new byte[central.getShort(28)];
            central.extra = new byte[central.getShort(30)];
            central.comment = new byte[central.getShort(32)];
            cd.get(central.nameBytes).get(central.extra).get(central.comment);
            // pos moves past the variable fields to the next record.
            pos = cd.position();

            // Offsets 24, 20 and 42 are the uncompressed size, compressed size and local header
            // offset.
            long size = central.getUnsignedInt(24);
            long compressedSize = central.getUnsignedInt(20);
            long offset = central.getUnsignedInt(42);
            // zip64 extra: the values whose 32-bit fields are all ones, in this order
            ByteBuffer extra = ByteBuffer.wrap(central.extra).order(ByteOrder.LITTLE_ENDIAN);
            // Each block is a 2-byte id and a 2-byte length, and id 1 is zip64; only all-ones
            // fields appear in it, so with just the offset over 4 GiB its single 8-byte value is
            // the offset.
            while (extra.remaining() >= 4) {
                int id = extra.getShort() & 0xFFFF;
                int length = extra.getShort() & 0xFFFF;
                int next = extra.position() + length;
                if (id == 1) {
                    if (size == 0xFFFFFFFFL) size = extra.getLong();
                    if (compressedSize == 0xFFFFFFFFL) compressedSize = extra.getLong();
                    if (offset == 0xFFFFFFFFL) offset = extra.getLong();
                }
                // The next block starts after the declared length, capped at the limit, so a
                // length running past the end stops the loop.
                extra.position(Math.min(next, extra.limit()));
            }

            LocalHeader local = new LocalHeader();
            // The fixed part of a local header is 30 bytes, at the offset taken from the central
            // record.
            ByteBuffer fixed = read(channel, offset, 30);
            if (fixed.getInt(0) != Signature.LOCAL_FILE) {
                throw new IOException("Bad local header at " + offset + ": " + file);
            }
            fixed.get(local.data);
            // The name bytes are shared with the central record rather than read again from the
            // local header.
            local.nameBytes = central.nameBytes;
            // Local offset 28 is the extra field length; it is kept as padding and counted in the
            // data offset below.
            local.padding = local.getShort(28);
            local.size = size;
            local.compressedSize = compressedSize;
            // With bit 3 the local crc and sizes may be zero; the central record holds them
            local.setCrc(central.getUnsignedInt(16));
            // Bit 3 means a data descriptor follows the data; one is rebuilt from the central
            // values.
            if ((local.getShort(local.offset) & 8) != 0) {
                local.descriptor = new DataDescriptor(local.getCrc(), compressedSize, size);
            }
            // Data starts after the 30 fixed bytes, the name (length at offset 26) and the extra
            // field: offset 1000, name 20 and extra 4 give 1054.
            local.dataOffset = offset + 30 + local.getShort(26) + local.padding;
            local.index = i;
            local.central = central;
            entries[i] = new EntryReader(local);
        }
    }

    private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
        // Little-endian, as every zip field is stored.
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // Reads at absolute positions, leaving the channel's own position alone; a read that
            // hits the end throws instead of looping.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("Unexpected end of zip file");
            }
        }
        // flip makes the buffer readable from index 0, which both the absolute getInt calls and
        // the relative gets rely on.
        buffer.flip();
        return buffer;
    }

    @Override
    public void close() throws IOException {
        data.close();
    }
}

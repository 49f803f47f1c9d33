/*
 * Writes a set of APK entries to an output zip, aligning the data of entries that are not
 * deflated. Source entries are first wrapped as output entries and their data is gathered into a
 * temporary file. Each local header is then written with padding chosen from the alignment
 * settings, followed by a raw channel copy of its data. The central directory and end records go
 * last, at the position where the entries ended. The lock serializes whole runs, and lockedWriter
 * carries the temp file from the gathering step to the copy step.
 */
package align;

import apk.ApkEntry;
import apk.ZipEntryAttributes;

import crazy.Slot;

import descriptor.DataDescriptor;

import input.Signature;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import TorroZa.WrappedSource;

import lanreria.ChannelFile;
import lanreria.ChannelOutputStream;
import lanreria.ZipEntryReader;

import options.EntryOptions;

import records.BinaryRecord;

import source.CentralHeader;
import source.EndRecord;
import source.LocalHeader;
import source.Zip64Record;

public final class ApkWriter implements Closeable {
    public final ChannelFile outFile;
    public final ApkEntry[] entries;
    public final EntryOptions options;
    /**
     * Holds the temp-file writer from buildTemp until align closes it, after every entry's data
     * has been copied out.
     */
    public LockedFileWriter lockedWriter;
    /**
     * index is the default alignment in bytes; value maps name patterns to alignments that
     * writeEntries checks first.
     */
    public Slot alignConfig;
    public final Object lock = new Object();

    public ApkWriter(File outApk, ApkEntry[] entries) {
        this.outFile = new ChannelFile(outApk, 1);
        this.entries = entries;

        // 4-byte alignment by default, native libraries on 4096-byte pages
        Slot config = new Slot();
        config.index = 4;
        // Matches shared libraries under lib/, e.g. "lib/arm64-v8a/libfoo.so", which then get
        // 4096-byte alignment instead of 4.
        Pattern pattern = Pattern.compile("^lib/.+\\.so$");
        // The pattern map lives in the slot's value; the index field holds the fallback
        // alignment.
        HashMap<Pattern, Integer> map = (HashMap<Pattern, Integer>) config.value;
        if (pattern != null) {
            map.remove(pattern);
            map.put(pattern, 4096);
        }
        this.alignConfig = config;
        // A -1 attribute field means keep the header's own value, so these values overwrite time,
        // version made by and version needed on every header. Because attributes are set,
        // buildEntries keeps these options.
        EntryOptions entryOptions = new EntryOptions(15, false);
        ZipEntryAttributes attributes = new ZipEntryAttributes();
        attributes.dosTime = 35719201L;
        attributes.cehVersionMadeBy = 3 << 8;
        attributes.lfhVersionMadeBy = 0;
        attributes.versionExtract = 0;
        entryOptions.attributes = attributes;
        entryOptions.marker = DefaultMarker.INSTANCE;
        this.options = entryOptions;
    }

    /**
     * The order matters: temp file first, then entries, and the central
     * directory last, since it records where the earlier parts ended.
     */
    public final void align() throws IOException {
        // The lock stops two align calls on one writer from interleaving output writes and
        // replacing the shared lockedWriter.
        synchronized (lock) {
            final OutputEntry[] entries = buildEntries();
            buildTemp(entries);
            writeEntries(entries);
            // The temp writer is still marked locked here, so closing it deletes the temporary
            // file once all entry data is copied.
            lockedWriter.close();

            writeCentralDirectory(entries);
            close();
        }
    }

    @Override
    public final void close() throws IOException {
        outFile.close();
    }

    public final void buildTemp(OutputEntry[] entries) throws IOException {
        File destFile = outFile.file;
        File parentFile = destFile.getParentFile();
        // The temp name comes from the hash of the output's absolute path, and the file goes in
        // the same directory as the output.
        String temp = "tmp" + destFile.getAbsolutePath().hashCode();
        File tempFile = parentFile != null ? new File(parentFile, temp) : new File(temp);
        tempFile.deleteOnExit();
        // Both writers open the same temp file, the plain one with one buffer and the locked one
        // with none, and both go to each entry's writeData.
        PlainFileWriter plainOut = new PlainFileWriter(tempFile, 1);
        LockedFileWriter lockedOut = new LockedFileWriter(tempFile, 0);
        OutputEntry resources = null;
        try {
            for (OutputEntry entry : entries) {
                ApkEntry source = entry.source;
                // resources.arsc is written last
                if (resources != null || !"resources.arsc".equals(source.path)) {
                    plainOut.position();
                    entry.writeData(lockedOut, plainOut);
                } else {
                    // Only the first resources.arsc is held back; once resources is set, any later
                    // entry, even one with that name, is written in order.
                    resources = entry;
                }
            }
            // Writing the held-back entry after the loop puts its data at the end of the temp
            // file.
            if (resources != null) {
                resources.writeData(lockedOut, plainOut);
            }
        } catch (Throwable e) {
            // Closing both writers, the second one locked, deletes the temp file
            plainOut.close();
            // Marking it locked before close makes LockedFileWriter delete the partial temp file
            // at once instead of at JVM exit.
            lockedOut.locked = true;
            lockedOut.close();
            throw e;
        }
        plainOut.close();
        // Being locked lets writeEntries read this channel, since ensureChannel throws otherwise,
        // and makes the later close delete the file.
        lockedOut.locked = true;
        lockedWriter = lockedOut;
    }

    public final void writeCentralDirectory(OutputEntry[] entries) throws IOException {
        EndRecord endRecord = new EndRecord();
        endRecord.setSignature(Signature.END_RECORD);
        ChannelFile out = outFile;
        long cdOffset = out.position();
        // An offset that fits in 32 bits goes straight into the end record's field at byte 16,
        // with no zip64 records; 0x100000000 sets a high bit and takes the zip64 path.
        if ((cdOffset & ~0xffffffffL) == 0) {
            endRecord.putUnsignedInt(16, cdOffset);
            endRecord.zip64Locator = null;
            endRecord.zip64Record = null;
        } else {
            Zip64Record zip64 = endRecord.zip64Record;
            if (zip64 == null) {
                zip64 = new Zip64Record(2);
                zip64.setSignature(Signature.ZIP64_RECORD);
                zip64.putLong(4, 44);
                zip64.putShort(12, 0x002d);
                zip64.putShort(14, 0x002d);
                endRecord.zip64Record = zip64;
            }
            // In the zip64 case the 32-bit field is set to all ones, and the real offset goes in
            // the zip64 record at byte 48.
            endRecord.putInt(16, 0xffffffff);
            zip64.putLong(48, cdOffset);
            if (endRecord.zip64Locator == null) {
                Zip64Record locator = new Zip64Record(1);
                locator.setSignature(Signature.ZIP64_LOCATOR);
                locator.putInt(16, 1);
                endRecord.zip64Locator = locator;
            }
        }
        int entryCount = entries.length;
        // The count fills both the per-disk and the total field: bytes 8 and 10 of the end record,
        // and 24 and 32 of the zip64 record if there is one.
        endRecord.putShort(8, entryCount);
        BinaryRecord zip64 = endRecord.zip64Record;
        if (zip64 != null) {
            zip64.putLong(24, entryCount);
        }
        endRecord.putShort(10, entryCount);
        zip64 = endRecord.zip64Record;
        if (zip64 != null) {
            zip64.putLong(32, entryCount);
        }
        for (int i = 0; i < entryCount; i++) {
            OutputEntry entry = entries[i];
            // Each central header is built from the local header as writeEntries left it; the
            // attributes then override its time, version made by (byte 4) and version needed (byte
            // 6) unless a field is -1.
            CentralHeader central = CentralHeader.from(entry.getHeader());
            EntryOptions options = entry.options;
            if (options != null) {
                ZipEntryAttributes attributes = (ZipEntryAttributes) options.attributes;
                if (attributes != null) {
                    long dosTime = attributes.dosTime;
                    if (dosTime != -1L) {
                        central.setTime(dosTime);
                    }
                    int versionMadeBy = attributes.cehVersionMadeBy;
                    if (versionMadeBy != -1) {
                        central.putShort(4, versionMadeBy);
                    }
                    int versionExtract = attributes.versionExtract;
                    if (versionExtract != -1) {
                        central.putShort(6, versionExtract);
                    }
                }
            }
            central.writeTo(out.outputStream());
        }
        // The directory size is the number of bytes written since cdOffset.
        long totalSize = out.position() - cdOffset;
        endRecord.putUnsignedInt(12, totalSize);
        zip64 = endRecord.zip64Record;
        if (zip64 != null) {
            zip64.putLong(40, totalSize);
        }
        ChannelOutputStream output = out.outputStream();
        Zip64Record zip64Record = endRecord.zip64Record;
        if (zip64Record != null) {
            // The position is taken before the zip64 record is written, so the locator after it
            // can point back to it at byte 8.
            final long currOffset = out.position();
            zip64Record.writeTo(output);
            Zip64Record locator = endRecord.zip64Locator;
            locator.putLong(8, currOffset);
            locator.writeTo(output);
        }
        endRecord.writeTo(out.outputStream());
    }

    public final void writeEntries(OutputEntry[] entries) throws IOException {
        int total = entries.length;
        // Page alignment
        Slot config = this.alignConfig;
        for (int i = 0; i < total; i++) {
            OutputEntry entry = entries[i];
            // The entry's data range gives where its bytes sit in the source file; the source
            // channel is placed there because transferFrom reads from the source's current
            // position.
            DataRange source = entry.dataRange;
            FileChannel sourceChannel = source.channel.ensureChannel();
            sourceChannel.position(source.offset);
            LocalHeader record = entry.getHeader();
            ChannelFile out = outFile;

            // Set alignment
            if (config != null) {
                final long headerFileOffset = out.position();
                final long headerDataOffset = headerFileOffset + record.getSize();
                // Alignment is applied only when the header offset plus the record size fits in 32
                // bits; otherwise the header keeps its padding.
                if (headerDataOffset != -1 && (headerDataOffset & ~0xffffffffL) == 0) {
                    // Padding is reset to its base (20 bytes for zip64, else 0) and the record
                    // updated, so getHeaderSize below measures the header without earlier
                    // alignment padding.
                    record.setPadding(record.isZip64() ? 20 : 0);
                    record.update();

                    int padding = 0;
                    // Deflated entries get no alignment padding. Other entries take the alignment
                    // of the first pattern that matches the name, or else the default in index.
                    if (record.getMethod() != ZipEntry.DEFLATED) {
                        String fileName = record.getName();
                        HashMap<Pattern, Integer> pageAlignment = (HashMap<Pattern, Integer>) config.value;
                        int alignment = config.index;
                        if (!pageAlignment.isEmpty()) {
                            for (Map.Entry<Pattern, Integer> e : pageAlignment.entrySet()) {
                                if (e.getKey().matcher(fileName).matches()) {
                                    alignment = e.getValue();
                                    break;
                                }
                            }
                        }
                        // An alignment of 1 fits any offset, so no padding is needed. Otherwise
                        // padding moves the data to the next multiple: a header at 1000 with size
                        // 40 puts data at 1040, so 4096 alignment needs (4096 - 1040) % 4096 =
                        // 3056 bytes, and 4 alignment needs 0.
                        if (alignment != 1) {
                            long dataOffset = headerFileOffset + (record.getHeaderSize() - 0);
                            padding = (int) ((alignment - (dataOffset % alignment)) % alignment);
                        }
                    }
                    // A zip64 header keeps its 20 base bytes on top of the alignment padding.
                    if (record.isZip64()) {
                        padding += 20;
                    }
                    record.setPadding(padding);
                }
            }

            // Set options
            EntryOptions options = entry.options;
            if (options != null) {
                if (options.marker == null) {
                    options.marker = DefaultMarker.INSTANCE;
                }
                int flags = record.getShort(record.offset);
                record.setFlags(flags);
                ZipEntryAttributes attributes = (ZipEntryAttributes) options.attributes;
                if (attributes != null) {
                    // The local header gets the attribute time and lfhVersionMadeBy at byte 4; -1
                    // leaves the header's value.
                    long dosTime = attributes.dosTime;
                    if (dosTime != -1) {
                        record.setTime(dosTime);
                    }
                    int versionMadeBy = attributes.lfhVersionMadeBy;
                    if (versionMadeBy != -1) {
                        record.putShort(4, versionMadeBy);
                    }
                }
            }

            final long entrySize = source.length;
            // The header and its padding are written first, so the position read next is where the
            // entry's data starts, and it is stored on the header.
            record.writeTo(out.outputStream());
            long dataOffset = out.position();
            entry.getHeader().dataOffset = dataOffset;

            // transferFrom does not move the output channel's position, so it is moved forward by
            // the number of bytes actually transferred.
            FileChannel outChannel = out.openChannel();
            long writeOffset = outChannel.position();
            outChannel.position(writeOffset + outChannel.transferFrom(
                    sourceChannel, writeOffset, entrySize));
            // The data descriptor follows the entry data
            DataDescriptor descriptor = entry.getHeader().descriptor;
            if (descriptor != null) {
                descriptor.writeTo(out.outputStream());
            }
        }
    }

    public final OutputEntry[] buildEntries() {
        ApkEntry[] sources = entries;
        final int sourcesCount = sources.length;
        OutputEntry[] result = new OutputEntry[sourcesCount];
        EntryOptions options = this.options;
        // Options with no attributes and only the default marker add nothing, so the entries get
        // null options and the later options blocks are skipped.
        if (options.attributes == null) {
            // Omit empty options
            DefaultMarker dataInfo = (DefaultMarker) options.marker;
            DefaultMarker defaultInfo = DefaultMarker.INSTANCE;
            if (dataInfo == null) {
                options.marker = defaultInfo;
                dataInfo = defaultInfo;
            }
            if (dataInfo == defaultInfo) {
                options = null;
            }
        }
        for (int i = 0; i < sourcesCount; i++) {
            OutputEntry entry;
            ApkEntry source = sources[i];
            // Entries read from an existing zip reuse their raw bytes. A wrapped source qualifies
            // only if it resolves to an entry; anything else becomes a plain OutputEntry.
            if (source instanceof ZipEntryReader) {
                entry = new AlignedEntry(source);
            } else if (source instanceof WrappedSource &&
                    ((WrappedSource) source).findEntry() != null) {
                entry = new NestedAlignedEntry((WrappedSource) source);
            } else {
                entry = new OutputEntry(source);
            }
            // Every entry shares the same options object.
            entry.options = options;
            result[i] = entry;
        }
        return result;
    }
}

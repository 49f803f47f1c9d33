/*
 * Opens an APK through ZipReader and indexes its entries by key in archive order. resources.arsc
 * and AndroidManifest.xml are parsed into trees only when getTable or parseManifest is first
 * called. writeApk rebuilds the zip from the index, taking those two entries from their trees when
 * they were parsed and copying all other entries as stored.
 */
package TorroZa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apk.ApkEntry;
import archive.ZipReader;
import lanreria.ZipEntryReader;
import otvetili.NodeVisitor;
import ralnozo.ArchiveEntry;
import ralnozo.EntryIndex;
import tam.PackageNode;
import resource.ResourceId;
import tools.FileUtils;
import zenberel.FileRecord;
import zenberel.RecordGroup;

/**
 * One APK of a set: its entries by name, and its resources.arsc and AndroidManifest.xml, each read
 * through the resource library on first use. writeApk stores the ones read back in their place.
 */
public final class ApkFile {
    public final String name;
    public boolean isBase;
    public final ZipReader reader;
    public final EntryIndex archive;
    /**
     * Stays null until getTable finds resources.arsc; an APK without that entry keeps it null.
     */
    public RecordGroup resources;
    // The parsed manifest, once parseManifest has run.
    public PackageNode manifest;

    public ApkFile(String name, ZipReader reader) {
        this.name = name;
        this.reader = reader;
        // A LinkedHashMap keeps entries in archive order, and position records each entry's index.
        LinkedHashMap entries = new LinkedHashMap();
        for (int i = 0; i < reader.entries.length; i++) {
            ZipEntryReader entry = new ZipEntryReader(reader.data, reader.entries[i]);
            entry.position = i;
            entries.put(entry.key(), entry);
        }
        this.archive = new EntryIndex(entries);
    }

    public static ApkFile load(File file, String name) throws IOException {
        return new ApkFile(name, new ZipReader(file));
    }

    public final RecordGroup getTable() throws IOException {
        // While resources is null the entry is looked up again on every call, so a missing table
        // is not remembered.
        if (resources == null) {
            ArchiveEntry entry = archive.getEntry(ApkEntry.resourcesName);
            if (entry != null) {
                RecordGroup table = new RecordGroup();
                table.visit(new NodeVisitor(FileUtils.readAllBytes(entry.openStream())));
                resources = table;
            }
        }
        return resources;
    }

    /** The resource with this id, from the table's package of the same id, or null. */
    public final ResourceId findResource(int id) throws IOException {
        RecordGroup table = getTable();
        if (table != null) {
            for (Object item : table.packages.children) {
                FileRecord pkg = (FileRecord) item;
                // The top byte of an id is its package id: 0x7F010000 matches the package with id
                // 0x7F, and with no match the result is null.
                if (pkg.getId() == id >>> 24) return pkg.resolveRef(id);
            }
        }
        return null;
    }

    public final PackageNode parseManifest() throws IOException {
        if (manifest == null) {
            ArchiveEntry entry = archive.getEntry(ApkEntry.manifestName);
            if (entry != null) {
                manifest = readXml(entry);
            }
        }
        return manifest;
    }

    public final PackageNode readXml(ArchiveEntry entry) throws IOException {
        PackageNode document = new PackageNode();
        document.apk = this;
        document.visit(new NodeVisitor(FileUtils.readAllBytes(entry.openStream())));
        return document;
    }

    /**
     * Writes every entry to out, the table and the manifest from their read (and maybe changed)
     * trees. The old signature files are left out, since they no longer match.
     */
    public final void writeApk(File out) throws IOException {
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(out))) {
            for (ArchiveEntry entry : archive.snapshot()) {
                String path = entry.path;
                // Only signature files directly under META-INF are dropped: META-INF/CERT.RSA is
                // skipped, but META-INF/x/CERT.RSA is copied.
                if (path.matches("META-INF/([^/]+\\.(SF|RSA|DSA|EC)|MANIFEST\\.MF)")) continue;
                byte[] data;
                // A tree is written only if it was parsed; an unparsed table or manifest is copied
                // as its original bytes.
                if (path.equals(ApkEntry.resourcesName) && resources != null) {
                    resources.update();
                    data = resources.serialize();
                } else if (path.equals(ApkEntry.manifestName) && manifest != null) {
                    manifest.update();
                    data = manifest.serialize();
                } else {
                    data = FileUtils.readAllBytes(entry.openStream());
                }
                ZipEntry copy = new ZipEntry(path);
                // ZipOutputStream needs the size and CRC before a STORED entry is opened, so they
                // are computed from the new bytes; other entries fall to the stream's default
                // deflate method.
                if (entry.method == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                output.putNextEntry(copy);
                output.write(data);
                output.closeEntry();
            }
        }
    }

    public final void close() {
        try {
            // A failed close is ignored, so close never throws.
            reader.close();
        } catch (IOException ignored) {
        }
    }
}

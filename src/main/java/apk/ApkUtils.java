/*
 * Name helpers and a split merge that extracts an archive to a folder, loads every .apk in it into
 * an ApkSet, merges them into the base and writes the result. The extracted folder and the set are
 * released in every case; the input archive is removed only when ownTemp is set and the merge got
 * through.
 */
package apk;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.Arrays;
import java.util.List;

import TorroZa.ApkFile;
import TorroZa.ApkSet;
import calvarix.ProgressHelper;
import chto.Utf8Decoder;
import tam.PackageNode;
import tools.FileUtils;

/**
 * Static helpers for APK entry names, and the merge of a split set into one APK.
 */
public class ApkUtils {

    /**
     * Name shown for an entry path: its last segment.
     */
    public static String displayName(String path) {
        // lastIndexOf gives -1 when there is no '/', so a bare name comes back whole;
        // "res/layout/main.xml" gives "main.xml".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Entry name bytes as strict UTF-8, or null when they do not decode.
     */
    public static String decodeName(byte[] nameBytes) {
        try {
            return Utf8Decoder.INSTANCE.decode(ByteBuffer.wrap(nameBytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * Merges the APKs inside the archive in into one APK at out: the base gets the others' files
     * and resources, and its manifest loses the split attributes. APKs whose path in the archive,
     * without ".apk", is in excluded are left out. With ownTemp the archive is the app's own
     * temporary pack and is deleted afterwards.
     */
    public static void mergeSplits(String in, String out, String[] excluded, boolean ownTemp) throws Exception {
        File dir = FileUtils.extractApk(new File(in));
        ApkSet set = new ApkSet();
        try {
            // A null excluded array means nothing is skipped.
            List<String> skip = excluded != null ? Arrays.asList(excluded) : Arrays.asList();
            // start is the folder path length plus the separator, so names are relative: folder
            // /x/y and file /x/y/split/a.apk give "split/a.apk".
            addApks(set, dir, dir.getPath().length() + 1, skip);
            // With no APK there is no base to merge, so it fails early, naming the archive.
            if (set.files.isEmpty()) {
                throw new IOException("No APK found in " + in);
            }
            ApkFile base = set.mergeModules();
            PackageNode manifest = base.parseManifest();
            // isSplitRequired would make the installer demand splits that are now merged in.
            ProgressHelper.removeAttribute(manifest, android.R.attr.isSplitRequired);
            ProgressHelper.removeAttribute(manifest, android.R.attr.requiredSplitTypes);
            ProgressHelper.removeAttribute(manifest, android.R.attr.splitTypes);
            base.writeApk(new File(out));
        } finally {
            set.close();
            FileUtils.deleteRecursively(dir);
        }
        // An exception above skips this step, so the archive is kept when the merge fails.
        if (ownTemp) {
            new File(in).delete();
        }
    }

    /**
     * Recurses with the same start, so names stay relative to the top folder; skip holds names
     * without ".apk", so "split_x" in skip excludes "split_x.apk".
     */
    public static void addApks(ApkSet set, File dir, int start, List<String> skip) throws IOException {
        for (File file : dir.listFiles()) {
            String name = file.getPath().substring(start);
            if (file.isDirectory()) {
                addApks(set, file, start, skip);
            } else if (name.endsWith(".apk") && !skip.contains(name.substring(0, name.length() - 4))) {
                set.files.put(name, ApkFile.load(file, name));
            }
        }
    }
}

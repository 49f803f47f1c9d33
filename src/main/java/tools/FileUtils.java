/*
 * Static file helpers built around unpacking archives. extractApk unpacks an archive into a fresh
 * sibling temp directory named by uniqueTempFile, rejects entries whose paths leave that
 * directory, and restores each file's Unix permission bits and DOS timestamp. Each directory it
 * returns is recorded under the "temp_dirs" preference, so clearTempDirs can later remove it with
 * deleteRecursively, which relies on deleteEmptyDirs to drop the emptied folders. The other
 * helpers sanitize names, read streams fully and pick a free " (N)" file name using
 * numberSuffixPattern.
 */
package tools;

import com.nh.aex.Utils;

import crazy.Slot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;

import ralnozo.EntryReader;

import source.LocalHeader;

public abstract class FileUtils {

    /**
     * Matches a " (N)" suffix such as " (3)", at the end of the name or before its extension; group
     * 1 holds the digits.
     */
    public static final Pattern numberSuffixPattern = Pattern.compile("\\s\\((\\d+)\\)(?=\\.[^.]*$|$)");

    /**
     * Deletes file only when no non-empty regular file sits anywhere below it. A single non-empty
     * direct child file returns at once; otherwise subdirectories are pruned first and the
     * directory is listed again. Zero-length files do not block the check but are never removed,
     * so a directory holding one stays, because File.delete fails on a non-empty directory.
     */
    public static void deleteEmptyDirs(File file)
    {
        if (file == null || !file.isDirectory())
            return;

        File[] files = file.listFiles();

        if (files == null || files.length == 0)
            file.delete();
        else
        {
            for (File child : files)
            {
                if (child.isFile() && child.length() != 0)
                    return;
            }

            for (File child : files)
            {
                if (child.isDirectory())
                    deleteEmptyDirs(child);
            }

            // Listing again is needed because the recursive calls may have removed every
            // subdirectory.
            files = file.listFiles();

            if (files == null || files.length == 0)
                file.delete();
        }
    }

    /**
     * Picks a path beside file named "tmp_" plus the name's hash code, which may be negative,
     * giving e.g. "tmp_-42". If that exists, it tries suffixes "_1" through "_999" in order; when
     * all are taken the loop ends on "_999", which then exists.
     */
    public static File uniqueTempFile(File file)
    {
        String tempName = "tmp_" + file.getName().hashCode();
        
        File tmpFile;
        File parent = file.getParentFile();
        if (parent == null)
            tmpFile = new File(tempName);
        else
            tmpFile = new File(parent, tempName);

        if (!tmpFile.exists())
            return tmpFile;

        parent = tmpFile.getParentFile();
        String name = tmpFile.getName();
        String ext = "";
        int i;
        
        // Generated names never contain a dot, so ext stays empty here.
        if (tmpFile.isFile() && (i = name.lastIndexOf('.')) > 0) {
            ext = name.substring(i);
            name = name.substring(0, i);
        }

        for (i = 1; i < 1000 && tmpFile.exists(); i += 1) {
            String fileName = name + "_" + i + ext;
            if (parent == null)
                tmpFile = new File(fileName);
            else
                tmpFile = new File(parent, fileName);
        }
        return tmpFile;
    }
    
    /**
     * Deletes files directly and empties directories depth-first before handing them to
     * deleteEmptyDirs. A null listing, as on an I/O error, still attempts that removal; a missing
     * path is a no-op.
     */
    public static void deleteRecursively(File path)
    {
        if (!path.exists())
            return;

        if (path.isFile())
            path.delete();
        else if (path.isDirectory())
        {
            File[] files = path.listFiles();

            if (files == null)
                deleteEmptyDirs(path);
            else
            {
                for (File file : files)
                {
                    deleteRecursively(file);
                }

                deleteEmptyDirs(path);
            }
        }
    }

    /**
     * Drops control characters 0–31 and 127 and the nine characters / \ : * ? " < > |, keeping all
     * others in order; e.g. "a:b?.txt" becomes "ab.txt". An input made only of such characters
     * yields an empty string.
     */
    public static String sanitizeFileName(String fileName) {
        String result = "";
        char[] fileChars = fileName.toCharArray();
        for (final char c : fileChars) {
            if (c >= 0 && c <= 31) {
                continue;
            }
            switch (c) {
                case '/':
                case '\\':
                case ':':
                case '*':
                case '?':
                case '"':
                case '<':
                case '>':
                case '|':
                case 127:
                    continue;
                default:
                    result += c;
            }
        }
        return result;
    }

    /**
     * Copies the stream in 8 KiB chunks until read returns -1, presizing the output to available()
     * when that exceeds 8 KiB. The stream is closed here, so callers must not use it afterwards.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(8 * 1024, is.available()));
        byte[] buf = new byte[8 * 1024];

        for (int c = is.read(buf); c >= 0; c = is.read(buf))
        {
            baos.write(buf, 0, c);
        }

        is.close();
        return baos.toByteArray();
    }
        /**
         * Unpacks apkFile into a new temp directory, records it in "temp_dirs" and returns it.
         * Throws IOException when an entry's path leaves the directory or the archive has no
         * entries, closing the reader in both cases.
         */
        public static File extractApk(File apkFile) throws IOException {
        File outFile;

        File temp = uniqueTempFile(apkFile);

        // uniqueTempFile can return an existing path once its suffixes run out, so any leftover is
        // cleared first.
        if (temp.exists())
            FileUtils.deleteRecursively(temp);

        temp.deleteOnExit();

        archive.ZipReader zipFile = new archive.ZipReader(apkFile);

        int entryCount = 0;
        try
        {
            for (EntryReader zipEntry : zipFile.entries)
            {

                LocalHeader local = zipEntry.header;

                String fileName = local.getName().replace('/', File.separatorChar);
                File target = new File(temp, fileName);

                // Rejects names such as "../x" that resolve outside temp; extraction stops at the
                // first such entry.
                if (!isInsideDir(temp, target))
                    throw new IOException("Entry is outside of the target dir: " + local.getName());

                // Skips only directory entries, meaning names ending in "/" with size 0;
                // directories are otherwise created as parents of files.
                if (zipEntry.size() != 0 || !local.getName().endsWith("/"))
                {
                    outFile = target;
                    target = outFile.getParentFile();
                    if (target != null && !target.exists())
                        target.mkdirs();
                    OutputStream os = null;
                    InputStream is = null;
                    // Stored data is copied straight from the archive channel at the entry's data
                    // offset, leaving is null so the copy loop below is skipped. Other methods
                    // read a region of size() bytes through a stream instead.
                    if (local.getMethod() != ZipEntry.STORED)
                    {
                        os = new FileOutputStream(outFile);
                        is = zipFile.data.openBufferedRegion(local.dataOffset, zipEntry.size());
                    }
                    else
                    {
                        FileChannel out = new FileOutputStream(outFile).getChannel();
                        try
                        {
                            FileChannel in = zipFile.data.ensureChannel();
                            in.position(local.dataOffset);
                            out.transferFrom(in, 0, zipEntry.size());
                        }
                        finally
                        {
                            out.close();
                        }
                    }

                    // Inflater(true) expects raw deflate data with no zlib header, which is how
                    // zip entries store it.
                    if (local.getMethod() == ZipEntry.DEFLATED)
                        is = new InflaterInputStream(is,
                                                     new Inflater(true), 1024000);

                    if (is != null)
                    {
                        try
                        {
                            int bufferSize = 1024000;
                            byte[] readBuffer = new byte[bufferSize];
                            int read;

                            while ((read = is.read(readBuffer, 0, readBuffer.length)) >= 0)
                            {
                                os.write(readBuffer, 0, read);

                                // Each read that fills the buffer grows it by 1024000 bytes, up to
                                // 10 × 1024000; e.g. after two full reads it is 3072000 bytes.
                                if (read == readBuffer.length)
                                {
                                    if (bufferSize < 1024000 * 10)
                                    {
                                        bufferSize += 1024000;
                                        readBuffer = new byte[bufferSize];
                                    }
                                }
                            }
                        }
                        finally
                        {
                            is.close();
                            os.close();
                        }
                    }

                    // Apply the entry's Unix permission bits to the extracted file.
                    source.CentralHeader header = zipEntry.central();
                    source.UnixMode mode = new source.UnixMode(header);
                    // With a zero mode the file keeps the permissions it was created with.
                    if (mode.getMode() != 0)
                    {
                        Slot user = new Slot(mode, 2, 7);
                        Slot group = new Slot(mode, 1, 7);
                        Slot other = new Slot(mode, 0, 7);

                        // Bits 1, 2 and 4 of each slot drive execute, write and read. A flag goes
                        // to the owner only when the user slot has it and neither group nor other
                        // does. For a user slot of 7 and group and other slots of 5, execute and
                        // read go to everyone and write to the owner only.
                        outFile.setExecutable((user.getPermissionBits() & 1) != 0,
                                                    ((user.getPermissionBits() & 1) != 0) &&
                                                    ((group.getPermissionBits() & 1) == 0) &&
                                                    ((other.getPermissionBits() & 1) == 0));

                        outFile.setWritable((user.getPermissionBits() & 2) != 0,
                                                  ((user.getPermissionBits() & 2) != 0) &&
                                                  ((group.getPermissionBits() & 2) == 0) &&
                                                  ((other.getPermissionBits() & 2) == 0));

                        outFile.setReadable((user.getPermissionBits() & 4) != 0,
                                                  ((user.getPermissionBits() & 4) != 0) &&
                                                  ((group.getPermissionBits() & 4) == 0) &&
                                                  ((other.getPermissionBits() & 4) == 0));
                    }

                    header = zipEntry.central();
                    // The 32-bit value is a packed DOS date and time: year since 1980 in bits
                    // 25–31, month 1–12 in bits 21–24, day in 16–20, hour in 11–15, minute in 5–10
                    // and seconds/2 in 0–4.
                    long dosTime = header.getUnsignedInt(header.offset + 4);

                    Calendar timestamp = Calendar.getInstance();
                    timestamp.set(Calendar.YEAR,  (int) (dosTime >> 25 & 0x7FL) + 1980);
                    // Calendar months start at 0, so a stored month of 3 becomes index 2.
                    timestamp.set(Calendar.MONTH, (int) (dosTime >> 21 & 0x0FL) - 1);
                    timestamp.set(Calendar.DATE,  (int) (dosTime >> 16 & 0x1FL));
                    timestamp.set(Calendar.HOUR_OF_DAY, (int) (dosTime >> 11 & 0x1FL));
                    timestamp.set(Calendar.MINUTE,(int) (dosTime >> 5  & 0x3FL));
                    // Shifting left by one doubles the 5-bit field, so a stored 10 gives 20
                    // seconds.
                    timestamp.set(Calendar.SECOND,(int) (dosTime << 1  & 0x3EL));
                    timestamp.set(Calendar.MILLISECOND, 0);

                    outFile.setLastModified(timestamp.getTime().getTime());
                }

                entryCount += 1;
            }
        }
        finally
        {
            zipFile.close();
        }

        // entryCount includes skipped directory entries, so this fires only for an archive with no
        // entries at all.
        if (entryCount == 0)
            throw new IOException("No *.apk files found on: " + apkFile);
        
        String tempPath = temp.getAbsolutePath();
        // The stored set is copied and a new set is written back, rather than changing the
        // returned set in place.
        ArrayList<String> tempDirs = new ArrayList<>(Utils.prefs.getStringSet("temp_dirs", new HashSet<>()));
        tempDirs.add(tempPath);
        Utils.prefs.edit().putStringSet("temp_dirs", new HashSet<>(tempDirs)).apply();
        return temp;
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * keeps a sibling like "/d/tmp_1_2" from matching "/d/tmp_1".
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }

    /**
     * Returns file itself if it does not exist, else the first free name counting up from " (1)"
     * before the extension: "report.txt", then "report (1).txt", then "report (2).txt". The base
     * is fixed from the first name, so a taken "a (2).txt" leads to "a (2) (3).txt". The name must
     * contain a dot, or substring throws StringIndexOutOfBoundsException.
     */
    public static File nextFreeName(File file) {

        String ext = file.getName().substring(file.getName().lastIndexOf("."));
        String pattern = file.getName().substring(0, file.getName().lastIndexOf("."));

        while (file.exists()) {

            Matcher nameMatcher = numberSuffixPattern.matcher(file.getName());

            if (nameMatcher.find()) {
                int number = Integer.parseInt(nameMatcher.group(1));
                file = new File(file.getParent(), pattern + " (" + ++number + ")" + ext);
            } else {
                file = new File(file.getParent(), pattern + " (1)" + ext);
            }
        }

        return file;
    }
    
    /**
     * Deletes each recorded directory that still exists, then empties the record whatever the
     * outcome.
     */
    public static void clearTempDirs() {
		Set<String> tempDirs = new HashSet<>(Utils.prefs.getStringSet("temp_dirs", new HashSet<>()));

		for (String tempDirPath : tempDirs) {
			File tempDirFile = new File(tempDirPath);
			if (tempDirFile.exists() && tempDirFile.isDirectory()) {
				FileUtils.deleteRecursively(tempDirFile);
			}
		}

		Utils.prefs.edit().putStringSet("temp_dirs", new HashSet<>()).apply();
	}
            
}

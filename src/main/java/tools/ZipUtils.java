/*
 * Moves an archive's contents through a shared temp directory under the work dir. extractZip
 * unpacks an archive there, optionally rewriting each file's bytes, and zipDirectory packs the
 * directory's files into a new archive. Extraction renames clashing files with a "_x", "_xx"…
 * suffix and packing strips it again, so names round-trip when both run over the same directory.
 * Both delete the temp directory on failure. getExternalRoot separately finds and caches the root
 * of a secondary external storage volume.
 */
package tools;

import com.nh.aex.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {

    /**
     * Writes every file under the temp dir to output, visiting them through a stack, so entry
     * order follows the stack rather than listing order; directories get no entries of their own.
     * Any failure deletes the temp dir and throws a new Exception without the original cause.
     */
    public static void zipDirectory(File output, int mode, String lastLib)  throws Exception{
        
        try{
        FileOutputStream fileOut = new FileOutputStream(output);
        ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(fileOut));

        try {
            Stack<File> fileList = new Stack<>();
            fileList.push(getTempDir());


            while (!fileList.isEmpty()) {

                File file = fileList.pop();

                if (file.isDirectory()) {

                    File[] files = file.listFiles();

                    for (File f : files) {
                        fileList.push(f);
                    }

                } else {

                    // Entry names are paths relative to the temp dir, minus any trailing "_x" run
                    // that extractZip added; e.g. "classes.dex_xx" is stored as "classes.dex".
                    ZipEntry zipEntry = new ZipEntry(file.getAbsolutePath().replace(getTempDir().getAbsolutePath() + "/", "").replaceFirst("_x+$", ""));

                    String zipName = zipEntry.getName();

                    // With mode 2, only the lib/ folder named lastLib is kept; other lib/ entries are
                    // skipped.
                    if (mode == 2 && zipName.startsWith("lib/") && !zipName.contains("lib/" + lastLib + "/")) {
                        continue;
                    }

                    InputStream input = new FileInputStream(file);
                    try {
                        // The buffer is sized to the file's remaining bytes and filled by a single
                        // read.
                        byte[] buffer = new byte[input.available()];
                        input.read(buffer, 0, input.available());

                        // ZipOutputStream needs size and CRC before putNextEntry for a STORED
                        // entry; a compressed size of -1 lets it take the uncompressed size.
                        if (zipName.startsWith("lib/") || zipName.startsWith("res/raw/") || zipName.endsWith(".arsc")) {
                            zipEntry.setMethod(ZipEntry.STORED);
                            CRC32 crc = new CRC32();
                            zipEntry.setSize(buffer.length);
                            zipEntry.setCompressedSize(-1);
                            crc.update(buffer);
                            zipEntry.setCrc(crc.getValue());
                        }

                        zip.putNextEntry(zipEntry);
                        zip.write(buffer, 0, buffer.length);

                        zip.closeEntry();
                    } finally {
                        input.close();
                    }
                }
            }
        } finally {
            zip.close();
            fileOut.close();
        }}
        catch(Exception e){
        	FileUtils.deleteRecursively(getTempDir());
        	throw new Exception("Obfuscated?");
        }

    }

    public static File getTempDir() {
        return new File(Utils.getWorkDir() + "/" + "temp");
    }
    
       /**
        * Unpacks file into the temp dir, passing each file's bytes through transformer when type is 1.
        * On any error it deletes the temp dir, reports to the default handler and returns false.
        */
       public static boolean extractZip(String file, int type, processing.EntryTransformer transformer) {

        try {

            ZipFile zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry zipEntry = entries.nextElement();

                String name = zipEntry.getName();
                
                
                File target = new File(getTempDir().getAbsolutePath() + "/" + name);

                // Entries whose canonical path leaves the temp dir are skipped rather than failing
                // the whole extraction.
                if (!isInsideDir(getTempDir(), target)) {
                    continue;
                }

                File directory = target.getParentFile();

                // if parent file (directory) doesn't exists then create directory.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                
                // While target exists, "_x", then "_xx" and so on are appended to its canonical
                // path; e.g. a second "a.txt" becomes "a.txt_x".
                StringBuilder suffix = new StringBuilder("_");
                
                String path = target.getCanonicalPath();
                
                while (target.getCanonicalFile().exists()){
                	suffix.append("x");
                	target = new File(path + suffix);
                }

                boolean created = target.createNewFile();
                
                if (!created) {
                    continue;
                }
                
                FileOutputStream output = new FileOutputStream(target);
                BufferedInputStream input = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                // The entry is read with one read into a buffer sized by available(); the
                // transformer receives the target file together with those bytes.
                byte[] oldData = new byte[input.available()];
                input.read(oldData, 0, oldData.length);

                byte[] newData = oldData;

                if (type == 1 && transformer != null) {
                	newData = transformer.transform(target,oldData);
                }

                output.write(newData);

                input.close();
                output.close();


            }

            zipFile.close();

            return true;

        } catch (Exception e) {
        	FileUtils.deleteRecursively(getTempDir());
        	Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return false;
        }

    }

    
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }

    // -1 marks "not looked up yet"; null means no external root was found.
    public static Object cachedDir = -1;

	/**
	 * Returns the volume root of the second path from getExternalFilesDirs, cut before
	 * "/Android/data/"; e.g. "/storage/ABCD-1234/Android/data/x/files" gives "/storage/ABCD-1234".
	 * The result, null included, is cached after the first call, so a volume mounted later is not
	 * seen.
	 */
	public static File getExternalRoot() {
		
		// The identity check works because -1 boxes to the same cached Integer as
		// Integer.valueOf(-1); a cached null passes it and is returned as null.
		if(cachedDir != Integer.valueOf(-1)) return (File)cachedDir;
		
		try {
			File[] paths = Utils.context.get().getExternalFilesDirs(null);
			if (paths.length > 1 && paths[1] != null) {
				String absPath = paths[1].getAbsolutePath();
				int idx = absPath.indexOf("/Android/data/");
				if (idx >= 0) {
					File root = new File(absPath.substring(0, idx));
					cachedDir = root;
					return root;
				}
			}
		} catch (Exception ignored) {
			
		}
		
		cachedDir = null;
		return null;
	}
    
    

}

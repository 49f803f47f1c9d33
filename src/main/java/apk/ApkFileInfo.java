/*
 * Builds a descriptive record for an APK or .apks file by having the platform package manager
 * parse the archive. Text fields start as the string "null" and are replaced only by non-empty
 * values from the parsed PackageInfo. For an .apks bundle, the file is first extracted to a
 * temporary directory, and the first listed entry is parsed. That directory is then deleted in a
 * finally block.
 */
package apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nh.aex.Utils;

import java.io.File;
import java.io.IOException;

public final class ApkFileInfo {
    public String path;
    public String label;
    public String packageName;
    public String versionName;
    public String versionCode;
    public String parentPath;
    public String baseName;
    public String extension;
    public String summary;
    public long lastModified;
    public PackageInfo packageInfo;
    public String newName;

    public static ApkFileInfo fromPath(String path) {
        File file = new File(path);

        String name = file.getName();

        boolean isApks = name.endsWith(".apks");


        ApkFileInfo info = new ApkFileInfo();
        info.label = "null";
        info.packageName = "null";
        info.versionName = "null";
        info.versionCode = "null";
        info.path = path;
        info.parentPath = file.getParent();
        // The name must contain a dot. For example, "app.apks" gives baseName "app" and extension
        // ".apks".
        info.baseName = name.substring(0, name.lastIndexOf("."));
        info.extension = name.substring(name.lastIndexOf("."));
        info.lastModified = file.lastModified();
        if (isApks) {

            // A split bundle is unpacked first; the first extracted APK is read instead
            try {
                File tempDir = tools.FileUtils.extractApk(file);

                File[] files = tempDir.listFiles();

                if (files != null && files.length > 0) {

                    // Reassigning path makes both the parse and the later cleanup target the
                    // extracted file instead of the bundle.
                    path = files[0].getAbsolutePath();

                } else return info;

            } catch (IOException e) {
                // On an extraction error or an empty directory, only the file-derived fields and
                // the "null" defaults are returned.
                return info;
            }
        }
        PackageInfo packageInfo;
        try {

            // API 33 added the PackageInfoFlags overload, and older levels take int flags.
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = Utils.getPackageManager().getPackageArchiveInfo(
                        path, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
            } else
                packageInfo = Utils.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                info.packageInfo = packageInfo;

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Pointing sourceDir at the archive lets loadLabel read the label from that file's
                // resources.
                applicationInfo.sourceDir = path;
                applicationInfo.publicSourceDir = path;

                String label = applicationInfo.loadLabel(Utils.getPackageManager()).toString();
                if (label != null && !label.isEmpty()) {
                    info.label = label;
                }

                String packageName = packageInfo.packageName;
                if (packageName != null && !packageName.isEmpty()) {
                    info.packageName = packageName;
                }

                String versionName = packageInfo.versionName;

                if (versionName != null && !versionName.isEmpty()) {
                    info.versionName = versionName;
                }

                // versionCode is an int, so the check below always passes; for example, 42 becomes
                // "42".
                String versionCode = String.valueOf(packageInfo.versionCode);


                if (versionCode != null && !versionCode.isEmpty()) {
                    info.versionCode = versionCode;
                }
            }
        } finally {
            if (isApks) {
                // Remove the temporary extraction directory, also when the APK cannot be read
                File fileToDelete = new File(path);
                File dirToDelete = fileToDelete.getParentFile();
                // Only a parent directory named with the "tmp_" prefix is deleted.
                if (dirToDelete != null && dirToDelete.getName().startsWith("tmp_"))
                    tools.FileUtils.deleteRecursively(dirToDelete);

            }
        }
        // packageInfo stays null when the archive could not be parsed.
        return info;
    }


}

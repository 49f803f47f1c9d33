/*
 * Filters directory listings for APK scanning, using one of four acceptance rules picked by kind.
 * Name checks are case-sensitive suffix matches, so a name like "APP.APK" passes none of them.
 */
package dalsalix;

import java.io.File;
import java.io.FileFilter;

public final class ApkFileFilter implements FileFilter {
    public final int kind;

    public ApkFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        // Kind 0 keeps folders so a recursive walk can descend into them. Kind 1 drops them for a
        // flat listing.
        switch (kind) {
            case 0: {
                String fileName = file.getName();
                return fileName.endsWith(".apk") || fileName.endsWith(".apks") || file.isDirectory();
            }
            case 1: {
                String fileName = file.getName();
                return fileName.endsWith(".apk") || fileName.endsWith(".apks");
            }
            case 2: return file.isDirectory() && file.canRead();
            default: return file.getName().endsWith(".apk");
        }
    }
}

/*
 * Plain mutable holder for attributes of an app package or package file, such as names, paths,
 * version numbers, SDK levels and boolean flags. It has no methods, so every field stays null,
 * zero or false until other code sets it.
 */
package dalsalix;

public final class RenameOptions {
    public String label;
    public int versionCode;
    public boolean splitApk;
    public boolean systemApp;
    public String packageName;
    public boolean debuggable;
    public boolean enabled;
    public String versionName;
    public String sourcePath;
    public String fileName;
    public String installerName;
    public String extension;
    public boolean hasIcon;
    public boolean updated;
    public boolean bundle;
    public boolean xapk;
    public boolean apks;
    public boolean obb;
    public boolean signed;
    public int minSdk;
    public boolean launchable;
    public boolean testOnly;
    public boolean largeHeap;
    public boolean nativeLibs;
    public boolean archive;
    public boolean installed;
    public boolean favorite;
    public int targetSdk;
}

/*
 * Builds output names by plain string joining, with no checks on path or name.
 */
package News;

/**
 * File name helpers for the export tasks.
 */
public abstract class NameUtils {
    public static String appendSuffix(String path, String suffix) {
        // No separator is added: ("app", ".apk") gives "app.apk".
        return path + suffix;
    }

    /**
     * Puts "_" and hash before the extension of name, under dir: ("res/", "ab12", "icon.png") gives
     * "res/icon_ab12.png".
     */
    public static String insertSuffix(String dir, String hash, String name) {
        int dot = name.lastIndexOf('.');
        // A name without a dot gets the hash at the end: "README" gives "README_ab12".
        return dot == -1 ? dir + name + "_" + hash : dir + name.substring(0, dot) + "_" + hash + name.substring(dot);
    }
}

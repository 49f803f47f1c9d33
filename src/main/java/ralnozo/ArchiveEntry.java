/*
 * Adds an order position and a time to ApkEntry; key() identifies the entry by its path.
 */
package ralnozo;

import apk.ApkEntry;

/**
 * Entry that lives in an archive, at a position in its entry order.
 */
public abstract class ArchiveEntry extends ApkEntry {
    public int position;
    public long time;

    public ArchiveEntry(String name) {
        super(name);
    }

    public String key() {
        return path;
    }
}

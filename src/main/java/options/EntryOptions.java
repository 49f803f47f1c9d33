/*
 * Plain holder: mask and strict are fixed at construction, while attributes and marker start null
 * and are typed as Object.
 */
package options;

/**
 * Settings shared by the entries an ApkWriter writes: attributes (apk.ZipEntryAttributes, -1 keeps
 * an entry's own value) and a marker (align.DefaultMarker when the defaults hold).
 */
public final class EntryOptions {
    public final int mask;
    public final boolean strict;
    public Object attributes;
    public Object marker;

    public EntryOptions(int mask, boolean strict) {
        this.mask = mask;
        this.strict = strict;
    }
}

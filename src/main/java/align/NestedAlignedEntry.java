/*
 * Aligned entry that looks up its zip reader from the wrapped source on each getReader call.
 */
package align;

import TorroZa.WrappedSource;

import apk.ApkEntry;

import lanreria.ZipEntryReader;

public final class NestedAlignedEntry extends AlignedEntry {

    public NestedAlignedEntry(ApkEntry entry) {
        super(entry);
    }

    @Override
    public final ZipEntryReader getReader() {
        return (ZipEntryReader) ((WrappedSource) source).findEntry();
    }
}

/*
 * Builds a key-string pool with a preset entry count and finds keys by text.
 */
package gryppy;

import mne.StyledText;

/**
 * The entry names (keys) of a package.
 */
public final class ConfigTable extends pool.StringPool {

    public ConfigTable(int count, boolean utf8, boolean indexed) {
        super(2, utf8);
        indexingDisabled = !indexed;
        entries.setSize(count);
    }

    /** The first key string with this text, or null. */
    public final StyledText get(String key) {
        // The scan is linear and the first match wins; null entries are skipped and a null key
        // matches nothing, so get(null) returns null.
        for (Object entry : entries.children) {
            if (entry != null && key != null && key.equals(((StyledText) entry).text)) return (StyledText) entry;
        }
        return null;
    }
}

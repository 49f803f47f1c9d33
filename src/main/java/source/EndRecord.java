/*
 * Fixed 22-byte record; zip64Record and zip64Locator start null until set.
 */
package source;

import records.BinaryRecord;

/**
 * End of central directory record; the zip64 records, when set, are written before it.
 */
public final class EndRecord extends BinaryRecord {
    public Zip64Record zip64Record;
    public Zip64Record zip64Locator;

    public EndRecord() {
        super(22, 0);
    }
}

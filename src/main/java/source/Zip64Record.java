/*
 * Only the length depends on kind; any kind other than 1 gets 56 bytes.
 */
package source;

import records.BinaryRecord;

/**
 * Kind 1 is the zip64 end locator (20 bytes), kind 2 the zip64 end record (56 bytes).
 */
public final class Zip64Record extends BinaryRecord {
    public final int kind;

    public Zip64Record(int kind) {
        super(kind == 1 ? 20 : 56, 0);
        this.kind = kind;
    }
}

/*
 * Each is kept as an int that BinaryRecord.setSignature writes little-endian into the first four
 * bytes of a record.
 */
package input;

// Signatures that open the zip records
public final class Signature {
    public static final int LOCAL_FILE = 0x04034b50;
    public static final int CENTRAL_FILE = 0x02014b50;
    public static final int DATA_DESCRIPTOR = 0x08074b50;
    public static final int END_RECORD = 0x06054b50;
    public static final int ZIP64_RECORD = 0x06064b50;
    public static final int ZIP64_LOCATOR = 0x07064b50;
}

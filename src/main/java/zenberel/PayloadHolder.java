package zenberel;

/**
 * Pairs a payload with its RecordInfo.
 */
public interface PayloadHolder {
    gryppy.Content getPayload();

    RecordInfo getRecord();
}

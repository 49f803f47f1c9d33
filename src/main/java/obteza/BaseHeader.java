/*
 * Peeks at the fixed 8-byte header of the next chunk without reading any payload.
 */
package obteza;

import mne.ByteValue;
import otvetili.NodeVisitor;

public final class BaseHeader extends Attribute {
    public BaseHeader(short i) {
        super(i);
    }

    @Override
    public final void readPayload(ByteValue value, int length) {
    }

    /**
     * Returns null when fewer than 8 bytes remain; otherwise it reads the header and seeks back,
     * so the reader ends where it started.
     */
    public static BaseHeader parseHeader ( NodeVisitor reader ) {
        BaseHeader header = new BaseHeader ( ( short ) 0 );
        if ( reader.available () < 8 ) return null;
        int pos = reader.position;
        header.visit ( reader );
        reader.seek ( pos );
        return header;
    }

    @Override
    public final int byteSize() {
        return 8;
    }
}

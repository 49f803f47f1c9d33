package obteza;

import mne.ByteValue;
import otvetili.NodeVisitor;

public final class BaseHeader extends Attribute {
    public BaseHeader(short i) {
        super(i);
    }

    @Override
    public final void readPayload(ByteValue value, int i) {
    }

    public static BaseHeader parseHeader ( NodeVisitor st ) {
        BaseHeader h = new BaseHeader ( ( short ) 0 );
        // With fewer than 8 bytes it returns null instead of throwing, and the reader position is
        // unchanged.
        if ( st.available () < 8 ) return null;
        int pos = st.position;
        h.visit ( st );
        st.seek ( pos );
        return h;
    }

    @Override
    public final int countNodes() {
        return 8;
    }
}

package zenberel;

import java.io.IOException;

public final class BodyItem extends BaseRecord {
    public final int kind;
    public final mne.ByteValue body;
    
    public BodyItem(int kind) {
        // The header tells its owner's body to follow the chunk size, so the body takes whatever
        // bytes the chunk holds after its header.
        super(new obteza.Attribute((short) 0), 1);
        this.kind = kind;
        body = new mne.ByteValue(0, 0);
        setBody(body);
        header.owner = this;
    }
    
	@Override
	public byte[] serialize() {
		// The output buffer is sized from the header's length field.
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(header.chunkSize.value);
		try {
			writeTo(bos);
			bos.close();
		} catch (IOException e) {
			// write failures are ignored
		}
		return bos.toByteArray();
	}
	
	@Override
	public final String toString() {
		int length = body.data.length;
		return header+" {Body="+length+"}";
	}
}

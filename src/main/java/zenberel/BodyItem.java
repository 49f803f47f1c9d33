package zenberel;

import java.io.IOException;

import mne.SizedBody;

public final class BodyItem extends Element {
    public final int kind;
    public final mne.Body body;
    
    public BodyItem(int kind) {
        // Kind 1 gets a TagHeader and a ByteValue body, and every other kind gets a DataHeader and
        // a SizedBody. The casts below rely on this pairing.
        super(kind == 1 ? new obteza.TagHeader((short) 0) : new obteza.DataHeader(), 1);
        this.kind = kind;
        switch (kind) {
		case 1: {
			body = new mne.ByteValue(0, 0);
	        setBody(body);
			((obteza.TagHeader) header).owner = this;
			break;
		}
		default: {
			body = new SizedBody(((obteza.DataHeader) header).contentLength);
	        setBody(body);
			break;
		}
        }
    }
    
	/**
	 * The header must be a DataHeader, so calling this on kind 1 throws ClassCastException.
	 */
	public byte firstByte() {
		return ((obteza.DataHeader) header).valueField.data[0];
	}
	
	@Override
	public byte[] toBytes() {
		switch (kind) {
		case 1: {
			// The output buffer is sized from the header's length field.
			vce.ByteOutput bos = new vce.ByteOutput(header.lengthField.value);
			try {
				writeTo(bos);
				bos.close();
			} catch (IOException e) {
				// write failures are ignored
			}
			return bos.toByteArray();
		}
		default: {
			return super.toBytes();
		}
		}
	}
	
	@Override
	public void read(obteza.ElementReader reader) {
		switch (kind) {
		case 1: {
			// Kind 1 reads nothing from the reader.
			return;
		}
		default: {
			super.read(reader);
		}
		}
	}
    
	@Override
	public final void updateSize() {
		switch (kind) {
		case 0: {
			// Only kind 0 writes its current body size into the length field.
			SizedBody s = (SizedBody) body;
			s.lengthField.setValue(s.size());
			break;
		}
		default: break;
		}
	}
	
	@Override
	public final String toString() {
		switch (kind) {
		case 0: {
			StringBuilder b = new StringBuilder();
			b.append(super.toString());
			garlafen.TypeListElement taets = (garlafen.TypeListElement) findChild(garlafen.TypeListElement.class);
			garlafen.TypeList s = taets != null ? taets.header : null;
			if (s != null)
				b.append(", typesCount=").append(s.items.size());
			return b.toString();
		}
		default: {
			int l = ((mne.ByteValue) body).data.length;
			return header+" {Body="+l+"}";
		}
		}
	}
	
    private void ping(obteza.ElementReader reader) {}
    private void noop() {}
}

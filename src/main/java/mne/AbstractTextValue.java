/*
 * Keeps a decoded string next to its encoded bytes: setText encodes through the subclass encoder
 * and may notify, while onChanged decodes data back into text.
 */
package mne;

import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Simple text field.
 */
public abstract class AbstractTextValue extends ByteArrayElement
{
	public static final CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder();
	public String text;

	public AbstractTextValue(int bytesCount) {
		super(bytesCount);
	}

	public abstract void onTextChanged(String oldText);

	public abstract String decodeBytes(byte[] bytes);

	public abstract byte[] encodeText(String toEncode);

	public final void setText(String text, boolean notifyChange)
	{
		// Null and empty input become "", so encodeText here always gets a non-null string.
		if (text==null || text.length() == 0) {
			text = "";
		}
		String oldText = this.text;
				// With no bytes yet the text is always re-encoded and the old text reported as
				// null; otherwise unchanged text returns early.
				if (byteSize()==0) {
			oldText = null;
		}
		else if (text.equals(oldText)) {
			return;
		}
		this.text = text;
		byte bytes[] = encodeText(text);
		if (bytes == null || bytes.length == 0) {
					bytes = ByteArrayElement.EMPTY;
		}
		if (bytes != this.data) {
			this.data = bytes;
		}
		if (notifyChange) {
			onTextChanged(oldText);
		}
	}

	@Override
	public final void onChanged()
	{
		// Only decodes; unlike setText it never calls onTextChanged.
		text = decodeBytes(data);
	}
}

/*
 * Fixed-width UTF-16LE text: encodeText pads or cuts to length bytes, decodeBytes reads up to a
 * run of zero bytes, and ordering uses plain text alone.
 */
package mne;

import java.nio.charset.StandardCharsets;

public final class  FixedTextValue extends StyledText
{
	public final int length;

	public FixedTextValue(int byteLength)
	{
		super(true);
		length = byteLength;
		resize(byteLength, true);
	}

	@Override
	public final int compareOrder(final StyledText another)
	{
		if (another == null) {
			return -1;
		}
		return util.Utils.compareStrings(text, another.text);
	}

	@Override
	public final int compareTo(final Object other) {
		return compareOrder((StyledText) other);
	}

	@Override
	public final String decodeBytes(byte[] bytes)
	{
		// Input shorter than two bytes, or with no non-zero byte from index 2 on, decodes to null.
		if (bytes!=null && bytes.length >= 2)
		{
			for (int i = 2, size = bytes.length; i < size; ++i) if (bytes[i] != 0)
			{
				i = 1;
				int lastNonZero = 0;
				boolean terminatorEncountered = false;
				// Scans byte pairs for zeros; for 41 00 42 00 00 00 00 00 the first zero pair is
				// at i=4, the loop breaks at i=6, and i is reset to 4, decoding "AB".
				for (; i < size; ++i) if (bytes[i-1]==0 && bytes[i]==0)
				{
					if (terminatorEncountered && lastNonZero < i-1) {
						break;
					}
					else if (!terminatorEncountered)
					{
						terminatorEncountered = true;
						lastNonZero = i;
					}
				}
				else terminatorEncountered = false;
				if (terminatorEncountered) { // last is 0, 0
					i = lastNonZero;
				}
				return new String(bytes, 0, i, StandardCharsets.UTF_16LE);
			}
		}
		return null;
	}

	@Override
	public final byte[] encodeText(String toEncode)
	{
		byte[] encoded = toEncode.getBytes(StandardCharsets.UTF_16LE);
		// Shorter text is zero-padded, which decodeBytes reads as the end; longer text is cut to
		// length bytes.
		byte[] fixed = new byte[length];
		int copyCount = encoded.length;
		if (copyCount > length) {
			copyCount = length;
		}
		System.arraycopy(encoded, 0, fixed, 0, copyCount);
		return fixed;
	}

	@Override
	public final void onTextChanged(String oldText) {}

	@Override
	public final StyleItem getStyleItem() {
		return null;
	}

	@Override
	public final int getEncodedLength(otvetili.NodeVisitor reader) {
		return length;
	}

	@Override
	public final String toString()
	{
		return "FIXED-" + length + " {" + text + '}';
	}
}

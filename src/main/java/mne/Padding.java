/*
 * Reserves a run of bytes sized by the given alignment. Its text shows the fill byte in hex only
 * when the fill is nonzero, followed by that size.
 */
package mne;

public final class Padding extends ByteArrayElement {

    public byte fill;

	public Padding(int align) {
		super(align);
	}

	@Override
	public final String toString() {
		var alignment = byteSize();
		var fill = this.fill;

		var sb = new StringBuilder();
		if (fill != 0) {
			sb.append("fill=").append(util.Utils.toHex(fill & 0xFF, 2)).append(", ");
		}
		sb.append("align=").append(alignment);
		return sb.toString();
	}
}

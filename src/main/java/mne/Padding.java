package mne;

import mogli.Hex;

public final class Padding extends ByteField {

    public byte fill;

	public Padding(int align) {
		super(align);
	}

	@Override
	public final String toString() {
		var alignment = align();
		var fill = this.fill;

		var sb = new StringBuilder();
		// A fill of zero is left out, so only the alignment is shown.
		if (fill != 0) {
			sb.append("fill=").append(Hex.format(fill)).append(", ");
		}
		sb.append("align=").append(alignment);
		return sb.toString();
	}
}

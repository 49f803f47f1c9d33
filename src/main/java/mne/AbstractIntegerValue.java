/*
 * Treats the inherited byte array as packed 4-byte integers, converting element counts to byte
 * counts for size and resize.
 */
package mne;

public abstract class AbstractIntegerValue extends ArrayBlock
{
	public AbstractIntegerValue(int length, int fill) {
		super(length, fill);
	}

	@Override
	public final int size() {
		return data.length >> 2;
	}

	@Override
	public final void resize(int length) {
		if (length < 0) {
			length = 0;
		}
		int byteLength = length << 2;
		// A length of 0x20000000 shifts to a negative byte count, so it falls through to the
		// exception.
		if (byteLength >= 0) {
			resize(byteLength, true);
			return;
		}
		throw new IndexOutOfBoundsException("Huge integers size = " + length + ", parent = " + next);
	}

	@Override public int get(final int index)
	{
		// An index outside the range returns 0 rather than throwing.
		if (index >= 0 && index < size()) {
			return melrotor.Node.readInt(index << 2, data);
		}
		return 0;
	}
}

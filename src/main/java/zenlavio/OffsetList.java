/*
 * Defines an offset table that can be resized and read or written per index. BaseNameIndex stores
 * each offset as an unsigned 16-bit value divided by 4, with 0xFFFF read back as -1. Offsets are
 * therefore rounded down to multiples of 4; for example, 40 is kept as 10 and read back as 40.
 */
package zenlavio;

public interface OffsetList {
    int[] getOffsets();

    void resize(int size);

    void setOffset(int index, int offset);

	final class BaseNameIndex extends mne.ArrayBlock implements OffsetList
	{
		@Override
		public final void setOffset(int index, int offset)
		{
			// offsets are stored as 16-bit values divided by 4, -1 is kept as is
			melrotor.Node.writeInt16(data, index * 2, offset == -1 ? offset : offset / 4);
		}

		@Override
		public final int[] getOffsets()
		{
			int count = size();
			int[] offsets = new int[count];
			for (int i = 0; i < count; i++)
			{
				int stored = get(i);
				offsets[i] = (stored == 0xFFFF ? -1 : (stored * 4));
			}
			return offsets;
		}

		@Override
		public final int size()
		{
			return data.length / 2;
		}

		@Override
		public final void resize(int count)
		{
			// The count is in entries and doubled to bytes; a negative count gives an empty table.
			resize(Math.max(count, 0) * 2, true);
		}

		@Override
		public final int get(int index)
		{
			return melrotor.Node.readShort(index * 2, data) & 0xFFFF;
		}

		public BaseNameIndex(int length, int fill)
		{
			super(length, fill);
		}
	}
}

package zenlavio;

public final class OffsetList extends mne.ValueArray implements OffsetSource
{
	@Override
	public final void setOffset(int start, int end)
	{
		// offsets are stored as 16-bit values divided by 4, -1 is kept as is
		melrotor.Element.writeShort(buffer, start * 2, end == -1 ? end : end / 4);
	}

	@Override
	public final int[] getOffsets()
	{
		int count = size();
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++)
		{
			int o = get(i);
			// 0xFFFF reads back as -1, and other values are scaled by 4, so a stored 3 gives 12.
			offsets[i] = (o == 0xFFFF ? -1 : (o * 4));
		}
		return offsets;
	}

	public OffsetList(int entry, int end)
	{
		super(entry, end);
	}
}

package zenlavio;

public final class IndexedList extends IndexedListBase
{
	/**
	 * nms is read as unsigned, so (short)-1 becomes 65535. An existing entry is returned.
	 * Otherwise the list grows to cover the index, to at least the context's minimum count.
	 */
	public final Discord.IndexedEntry resolve(short nms)
	{
		int index = nms & 0xFFFF;
		Discord.IndexedEntry fake = findByIndex(index);
		if (fake != null) return fake;
		boolean PC;
		mne.ValueArray gba = indexData;
		PC = gba instanceof PackedIndexArray;
		int count;
		// A packed index adds one new slot, while a direct index grows the list up to the index
		// itself.
		if (PC) count = elements.size() + 1;
		else count = index + 1;

		garlafen.Context fcoms = (garlafen.Context) findComponent(garlafen.Context.class);
		if (fcoms == null) ensureSize(count);
		else
		{
			int defsize = fcoms.getMinimumCount();
			ensureSize(count <= defsize ? defsize : count);
		}

		mne.CountField counter = countField;
		if (!PC)
		{
			// Without a packed array, the element position is the index.
			counter.setValue(elements.size());
			return (Discord.IndexedEntry) getElement(index);
		}

		PackedIndexArray packed = (PackedIndexArray) gba;
		int glyphCount = elements.size();
		// The packed array keeps at least one slot per element.
		if (packed.size() < glyphCount) packed.grow(glyphCount);
		count--;
		// keep the high bits of the existing entry and store the index in the low 16 bits
		int data = index != -1 ? index | packed.get(count) & ~0xFFFF : index;
		// An existing 0x00030007 with index 5 gives 0x00030005.
		melrotor.Element.writeInt(packed.buffer, count * 4, data);
		counter.setValue(elements.size());
		return (Discord.IndexedEntry) getElement(count);
	}

	public final Discord.IndexedEntry findByIndex(int nms)
	{
		mne.ValueArray gba = indexData;
		// With a packed array, nms is matched against the low 16 bits of each slot and replaced by
		// that slot's position, or by -1 when no slot matches.
		if (gba instanceof PackedIndexArray)
		{
			PackedIndexArray rep = (PackedIndexArray) gba;
			int size = rep.size();
			int found = -1;

			for (int i = 0; i < size; i++)
			{
				int data = rep.get(i);
				int ref = (data != -1 ? data & 0xFFFF : -1);
				if (nms == ref)
				{
					found = i;
					break;
				}
			}

			nms = found;
		}

		return (Discord.IndexedEntry) getElement(nms);
	}

	@Override
	public final melrotor.Element[] newArray(int length)
	{
		return new Discord.IndexedEntry[length];
	}

	@Override
	public final melrotor.Element newElement()
	{
		return new Discord.IndexedEntry();
	}

	@Override
	public final String toString()
	{
		return IndexedList.class.getSimpleName() + ": size=" + elements.size();
	}

	public IndexedList(final OffsetSource com, mne.Marker head, mne.Marker tail)
	{
		super(com, head, tail);
	}

}

package zenlavio;

public final class IndexedList extends OffsetBlockArray
{
	/**
	 * nms is read as unsigned, so (short)-1 becomes 65535. An existing entry is returned.
	 * Otherwise the list grows to cover the index, to at least the context's minimum count.
	 */
	public final entries.ResourceEntry resolve(short nms)
	{
		int index = nms & 0xFFFF;
		entries.ResourceEntry fake = findByIndex(index);
		if (fake != null) return fake;
		boolean PC;
		mne.ArrayBlock gba = values;
		PC = gba instanceof PackedOffsetArray;
		int count;
		// A packed index adds one new slot, while a direct index grows the list up to the index
		// itself.
		if (PC) count = children.size() + 1;
		else count = index + 1;

		garlafen.Section fcoms = (garlafen.Section) findNextInstance(garlafen.Section.class);
		if (fcoms == null) ensureSize(count);
		else
		{
			int defsize = fcoms.getEntryCount();
			ensureSize(count <= defsize ? defsize : count);
		}

		mne.IntValue counter = sizeValue;
		if (!PC)
		{
			// Without a packed array, the element position is the index.
			counter.set(children.size());
			return (entries.ResourceEntry) getChild(index);
		}

		PackedOffsetArray packed = (PackedOffsetArray) gba;
		int glyphCount = children.size();
		// The packed array keeps at least one slot per element.
		if (packed.size() < glyphCount) packed.resize(glyphCount);
		count--;
		// keep the high bits of the existing entry and store the index in the low 16 bits
		int data = index != -1 ? index | packed.get(count) & ~0xFFFF : index;
		// An existing 0x00030007 with index 5 gives 0x00030005.
		melrotor.Node.writeInt(packed.data, count * 4, data);
		counter.set(children.size());
		return (entries.ResourceEntry) getChild(count);
	}

	public final entries.ResourceEntry findByIndex(int nms)
	{
		mne.ArrayBlock gba = values;
		// With a packed array, nms is matched against the low 16 bits of each slot and replaced by
		// that slot's position, or by -1 when no slot matches.
		if (gba instanceof PackedOffsetArray)
		{
			PackedOffsetArray rep = (PackedOffsetArray) gba;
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

		return (entries.ResourceEntry) getChild(nms);
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		return new entries.ResourceEntry[length];
	}

	@Override
	public final melrotor.Node provideNode()
	{
		return new entries.ResourceEntry();
	}

	@Override
	public final String toString()
	{
		return IndexedList.class.getSimpleName() + ": size=" + children.size();
	}

	public IndexedList(final OffsetList com, mne.IntField head, mne.IntField tail)
	{
		super(com, head, tail);
	}

}

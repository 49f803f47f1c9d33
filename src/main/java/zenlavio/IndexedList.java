package zenlavio;

public final class IndexedList extends OffsetBlockArray
{
	/**
	 * rawIndex is read as unsigned, so (short)-1 becomes 65535. An existing entry is returned.
	 * Otherwise the list grows to cover the index, to at least the context's minimum count.
	 */
	public final entries.ResourceEntry resolve(short rawIndex)
	{
		int index = rawIndex & 0xFFFF;
		entries.ResourceEntry existing = findByIndex(index);
		if (existing != null) return existing;
		boolean isPacked;
		mne.ArrayBlock offsets = values;
		isPacked = offsets instanceof PackedOffsetArray;
		int count;
		// A packed index adds one new slot, while a direct index grows the list up to the index
		// itself.
		if (isPacked) count = children.size() + 1;
		else count = index + 1;

		garlafen.Section section = (garlafen.Section) findNextInstance(garlafen.Section.class);
		if (section == null) ensureSize(count);
		else
		{
			int entryCount = section.getEntryCount();
			ensureSize(count <= entryCount ? entryCount : count);
		}

		mne.IntValue countField = sizeValue;
		if (!isPacked)
		{
			// Without a packed array, the element position is the index.
			countField.set(children.size());
			return (entries.ResourceEntry) getChild(index);
		}

		PackedOffsetArray packed = (PackedOffsetArray) offsets;
		int childCount = children.size();
		// The packed array keeps at least one slot per element.
		if (packed.size() < childCount) packed.resize(childCount);
		count--;
		// keep the high bits of the existing entry and store the index in the low 16 bits
		int slot = index != -1 ? index | packed.get(count) & ~0xFFFF : index;
		// An existing 0x00030007 with index 5 gives 0x00030005.
		melrotor.Node.writeInt(packed.data, count * 4, slot);
		countField.set(children.size());
		return (entries.ResourceEntry) getChild(count);
	}

	public final entries.ResourceEntry findByIndex(int index)
	{
		mne.ArrayBlock offsets = values;
		// With a packed array, index is matched against the low 16 bits of each slot and replaced by
		// that slot's position, or by -1 when no slot matches.
		if (offsets instanceof PackedOffsetArray)
		{
			PackedOffsetArray packed = (PackedOffsetArray) offsets;
			int size = packed.size();
			int found = -1;

			for (int i = 0; i < size; i++)
			{
				int slot = packed.get(i);
				int slotIndex = (slot != -1 ? slot & 0xFFFF : -1);
				if (index == slotIndex)
				{
					found = i;
					break;
				}
			}

			index = found;
		}

		return (entries.ResourceEntry) getChild(index);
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

	public IndexedList(final OffsetList offsets, mne.IntField sizeItem, mne.IntField startItem)
	{
		super(offsets, sizeItem, startItem);
	}

}

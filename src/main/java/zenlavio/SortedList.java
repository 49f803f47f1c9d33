package zenlavio;

import Discord.Glyph;
import Discord.HeaderTable;

import java.util.Comparator;

public final class SortedList extends melrotor.ElementList implements Comparator
{
	public static final Glyph[] EMPTY = new Glyph[0];

	@Override
	public final melrotor.Element newElement()
	{
		Glyph glyph = new Glyph();
		return glyph;
	}

	@Override
	public final melrotor.Element[] newArray(int length)
	{
		// A zero length returns the shared EMPTY array instead of allocating a new one.
		return length == 0 ? EMPTY : new Glyph[length];
	}

	@Override
	public final int compare(Object a, Object b)
	{
		Glyph gA = (Glyph) a;
		Glyph gB = (Glyph) b;
		if (gA == gB) return 0;
		// Identical references, including two nulls, compare equal, and a null element sorts after
		// every non-null one.
		if (gA == null) return 1;
		if (gB == null) return -1;
		if (gB == gA) return 0;
		int cA = gA.getCode();
		int cB = gB.getCode();
		if (cA == cB) return 0;
		// a code of 0 sorts after all others
		if (cA == 0) return 1;
		if (cB == 0) return -1;
		// Non-zero codes sort ascending, so codes 5, 0, 2 order as 2, 5, 0.
		return Integer.compare(cA, cB);
	}

	@Override
	public final void onUpdate()
	{

	}

	@Override
	public final void onBeforeUpdate()
	{
		// the element count is stored at offset 12 of the header table
		mne.DataBlock dst = (Discord.HeaderData) ((HeaderTable) findAncestor(HeaderTable.class)).data;
		int src = elements.size();
		melrotor.Element.writeInt(dst.buffer, 12, src);
	}
}

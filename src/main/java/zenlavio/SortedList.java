package zenlavio;

import mne.IntField;

import java.util.Comparator;

public final class SortedList extends melrotor.NodeCollection implements Comparator
{
	public static final IntField[] EMPTY = new IntField[0];

	@Override
	public final melrotor.Node provideNode()
	{
		IntField glyph = new IntField(false);
		return glyph;
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		// A zero length returns the shared EMPTY array instead of allocating a new one.
		return length == 0 ? EMPTY : new IntField[length];
	}

	@Override
	public final int compare(Object a, Object b)
	{
		IntField gA = (IntField) a;
		IntField gB = (IntField) b;
		if (gA == gB) return 0;
		// Identical references, including two nulls, compare equal, and a null element sorts after
		// every non-null one.
		if (gA == null) return 1;
		if (gB == null) return -1;
		if (gB == gA) return 0;
		int cA = gA.get();
		int cB = gB.get();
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
		// the element count is stored at offset 12 of the policy header
		obteza.FieldsAttribute dst = (obteza.FieldsAttribute) ((zenberel.BaseRecord) findNextInstance(zenberel.BaseRecord.class)).header;
		int src = children.size();
		dst.entryCount.set(src);
	}
}

/*
 * Holds integer fields as children and orders them by value, with nulls last and zero after every
 * non-zero value. Before an update it writes the child count into the header of the record found
 * by findNextInstance.
 */
package zenlavio;

import mne.IntField;

import java.util.Comparator;

public final class SortedList extends melrotor.NodeCollection implements Comparator
{
	public static final IntField[] EMPTY = new IntField[0];

	@Override
	public final melrotor.Node provideNode()
	{
		IntField field = new IntField(false);
		return field;
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		// Zero-length requests share one empty array instead of allocating a new one.
		return length == 0 ? EMPTY : new IntField[length];
	}

	@Override
	public final int compare(Object a, Object b)
	{
		IntField first = (IntField) a;
		IntField second = (IntField) b;
		if (first == second) return 0;
		if (first == null) return 1;
		if (second == null) return -1;
		if (second == first) return 0;
		int firstCode = first.get();
		int secondCode = second.get();
		if (firstCode == secondCode) return 0;
		// a code of 0 sorts after all others
		if (firstCode == 0) return 1;
		if (secondCode == 0) return -1;
		// Non-zero codes compare numerically, so 3 comes before 7; a pair such as 5 and 0 has
		// already returned above.
		return Integer.compare(firstCode, secondCode);
	}

	@Override
	public final void onUpdate()
	{

	}

	@Override
	public final void onBeforeUpdate()
	{
		// the element count is stored at offset 12 of the policy header
		obteza.FieldsAttribute header = (obteza.FieldsAttribute) ((zenberel.BaseRecord) findNextInstance(zenberel.BaseRecord.class)).header;
		int count = children.size();
		header.entryCount.set(count);
	}
}

/*
 * Creates the list's elements as sortable text values with generated names, and allocates arrays
 * of that same class.
 */
package zenlavio;

import mne.SortableValue;
import mne.AbstractTextValue;

public final class QualifierList extends KeyedEntryArray
{
	public int typeCount;

	@Override
	public final melrotor.Node provideNode()
	{
		AbstractTextValue qualifier = new SortableValue(utf8);
		// Because of the pre-increment, the first node is named type-1 and the second type-2; the
		// counter is never reset here.
		qualifier.setText("type-" + ++typeCount, false);
		return qualifier;
	}

	public QualifierList(OffsetArray offsets, mne.IntField sizeItem, mne.IntField startItem, boolean utf8)
	{
		super(offsets, sizeItem, startItem, utf8);
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		return new SortableValue[length];
	}
}

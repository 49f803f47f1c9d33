package zenlavio;

import mne.SortableValue;
import mne.AbstractTextValue;

public final class QualifierList extends KeyedEntryArray
{
	public int qcount;

	@Override
	public final melrotor.Node provideNode()
	{
		AbstractTextValue qualifier = new SortableValue(mirrored);
		// The counter is pre-incremented, so names run type-1, type-2 and so on; it is not reset
		// here.
		qualifier.setText("type-" + ++qcount, false);
		return qualifier;
	}

	public QualifierList(OffsetArray bentry, mne.IntField head, mne.IntField tail, boolean maxed)
	{
		super(bentry, head, tail, maxed);
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		return new SortableValue[length];
	}
}

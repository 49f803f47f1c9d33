package zenlavio;

import mne.SortableValue;
import mne.AbstractTextValue;

public final class QualifierList extends ValueList
{
	public int qcount;

	@Override
	public final melrotor.Element newElement()
	{
		AbstractTextValue qualifier = new SortableValue(mirrored);
		// The counter is pre-incremented, so names run type-1, type-2 and so on; it is not reset
		// here.
		qualifier.setName("type-" + ++qcount, false);
		return qualifier;
	}

	public QualifierList(ListOwner bentry, mne.Marker head, mne.Marker tail, boolean maxed)
	{
		super(bentry, head, tail, maxed);
	}

	@Override
	public final melrotor.Element[] newArray(int length)
	{
		return new SortableValue[length];
	}
}

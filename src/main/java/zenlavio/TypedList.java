package zenlavio;

import java.util.Comparator;

import mne.RawValue;
import mne.DefaultTextValue;

public final class TypedList extends ValueList
{
	public final int type;

	@Override
	public final melrotor.Element newElement()
	{
		melrotor.Element glyph;
		// type picks the element class: 0 is plain, 1 is default text, and any other value is raw.
		// newArray uses the same mapping.
		switch (type)
		{
		case 0:
			glyph = new mne.PlainValue(mirrored);
			break;

		case 1:
			glyph = new DefaultTextValue(mirrored);
			break;

		default:
			glyph = new RawValue(mirrored);
		}

		return glyph;
	}

	@Override
	public final melrotor.Element[] newArray(int length)
	{
		melrotor.Element[] glyphs;
		switch (type)
		{
		case 0:
			glyphs = new mne.PlainValue[length];
			break;

		case 1:
			glyphs = new DefaultTextValue[length];
			break;

		default:
			glyphs = new RawValue[length];
		}

		return glyphs;
	}

	@Override
	public void onBeforeUpdate()
	{
		switch (type)
		{
		case 0:
			// Type 0 lists are sorted by the default entry order instead of running the base
			// pre-update step.
			final coiyznikov.EntryOrder cmp = mogli.EntryOrders.DEFAULT;
			sortChildren(cmp);
			sortChildren(cmp);
			break;

		default:
			super.onBeforeUpdate();
			break;
		}
	}

	@Override
	public boolean sortChildren(Comparator cmp)
	{
		boolean changed;
		switch (type)
		{
		case 0:
			changed = super.sortChildren(cmp);
			tam.BaseTable formTable = (tam.FormTable) findComponent(tam.FormTable.class);
			SortableList forms = (SortableList) (formTable != null ? ((tam.FormContent) formTable.content).forms : null).entries;
			// After type 0 children are sorted, the form table's entries are also resorted by the
			// default order.
			forms.sortEntries(mogli.EntryOrders.DEFAULT);
			break;

		default:
			changed = super.sortChildren(cmp);
			break;
		}

		return changed;
	}

	public TypedList(ListOwner bentry, mne.Marker head, mne.Marker tail, boolean maxed, int type)
	{
		super(bentry, head, tail, maxed);
		this.type = type;
	}
}

package zenlavio;

import java.util.Comparator;

import melrotor.Node;
import mne.BasicSortable;
import mne.DefaultTextValue;
import mne.IntField;

public final class TypedList extends KeyedEntryArray
{
	public final int type;

	@Override
	public final Node provideNode()
	{
		Node glyph;
		// type picks the element class: 1 is default text, which never has a style, and any other
		// value is a plain string. newArray uses the same mapping.
		switch (type)
		{
		case 0:
			glyph = new BasicSortable(mirrored);
			break;

		case 1:
			glyph = new DefaultTextValue(mirrored);
			break;

		default:
			glyph = new BasicSortable(mirrored);
		}

		return glyph;
	}

	@Override
	public final Node[] allocateChildren(int length)
	{
		Node[] glyphs;
		switch (type)
		{
		case 0:
			glyphs = new BasicSortable[length];
			break;

		case 1:
			glyphs = new DefaultTextValue[length];
			break;

		default:
			glyphs = new BasicSortable[length];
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
			final Comparator cmp = util.Utils.DEFAULT;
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
			pool.StringPool formTable = (pool.StringPool) findNextInstance(pool.StringPool.class);
			LinkArray forms = formTable != null ? formTable.styles : null;
			// After type 0 children are sorted, the form table's entries are also resorted by the
			// default order.
			if (forms != null) forms.sortChildren(util.Utils.DEFAULT);
			break;

		default:
			changed = super.sortChildren(cmp);
			break;
		}

		return changed;
	}

	public TypedList(OffsetArray bentry, IntField head, IntField tail, boolean maxed, int type)
	{
		super(bentry, head, tail, maxed);
		this.type = type;
	}
}

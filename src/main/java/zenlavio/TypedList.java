/*
 * A keyed entry array whose node class, array class and sorting depend on the type fixed at
 * construction. For type 0, an update sorts the children with the default comparator, and each
 * such sort also re-sorts the styles list of a string pool reached through findNextInstance, when
 * one exists. Other types use the superclass update and sort unchanged.
 */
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
		Node node;
		// type picks the element class: 1 is default text, which never has a style, and any other
		// value is a plain string. newArray uses the same mapping.
		switch (type)
		{
		case 0:
			node = new BasicSortable(utf8);
			break;

		case 1:
			node = new DefaultTextValue(utf8);
			break;

		default:
			node = new BasicSortable(utf8);
		}

		return node;
	}

	@Override
	public final Node[] allocateChildren(int length)
	{
		Node[] nodes;
		switch (type)
		{
		case 0:
			nodes = new BasicSortable[length];
			break;

		case 1:
			nodes = new DefaultTextValue[length];
			break;

		default:
			nodes = new BasicSortable[length];
		}

		return nodes;
	}

	@Override
	public void onBeforeUpdate()
	{
		switch (type)
		{
		case 0:
			final Comparator cmp = util.Utils.DEFAULT;
			// Both calls go through the override below, so each one also sorts the pool's styles.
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
			// The returned flag reflects only the children's sort, not the styles sort that
			// follows.
			changed = super.sortChildren(cmp);
			pool.StringPool stringPool = (pool.StringPool) findNextInstance(pool.StringPool.class);
			LinkArray styles = stringPool != null ? stringPool.styles : null;
			if (styles != null) styles.sortChildren(util.Utils.DEFAULT);
			break;

		default:
			changed = super.sortChildren(cmp);
			break;
		}

		return changed;
	}

	public TypedList(OffsetArray offsets, IntField sizeItem, IntField startItem, boolean utf8, int type)
	{
		super(offsets, sizeItem, startItem, utf8);
		this.type = type;
	}
}

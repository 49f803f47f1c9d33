/*
 * Handles taps in a ConvertDialogAdapter list: a tap flips the checked flag kept as the second
 * value of the item's Pair, and for any kind other than 0 the shared dialog's positive button is
 * then enabled only while at least one item is checked.
 */
package tasks;

import android.content.DialogInterface;
import android.util.Pair;

import apk.ApkSession;
import dlia.ConvertDialogAdapter;
import dlia.ItemClickListener;

public final class ItemClickHandler implements ItemClickListener
{
	public final ConvertDialogAdapter adapter;
	public final int kind;
	
    public ItemClickHandler(ConvertDialogAdapter adapter, int kind)
	{
		this.kind = kind;
		this.adapter = adapter;
	}
	
	@Override
	public final void onItemClick(int position)
	{
		switch (kind) {
			case 0:
				adapter.setItemChecked(position, !(Boolean) ((Pair) adapter.items.get(position)).second);
				break;
			default:
				adapter.setItemChecked(position, !(Boolean) ((Pair) adapter.items.get(position)).second);
				// The positive button is usable only while something is checked
				ApkSession.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(adapter.checkedCount > 0);
		}
	}

	@Override
	public final boolean onItemLongClick(int pos)
	{
		switch (kind) {
			case 0:
				return false;
			default:
				return false;
		}
	}
}

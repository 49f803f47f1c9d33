/*
 * Inverts every check mark in a selection adapter when clicked. It then refreshes the list and
 * enables the owning fragment's confirm button only while enough items stay checked. Kind 0 acts
 * on the extract dialog and leaves item 0 untouched. Other kinds act on the convert dialog over
 * all items.
 */
package News;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import dlia.ConvertDialogAdapter;

public final class SelectionClickListener implements View.OnClickListener{

	public final int kind;
	public final AppsFragment fragment;
	public final ConvertDialogAdapter selection;

	public SelectionClickListener(AppsFragment fragment, ConvertDialogAdapter selection, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.selection = selection;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			for (int i = 1; i < selection.items.size(); i++) {
				// inverted
				selection.setItemChecked(i, !((Pair<String, Boolean>) selection.items.get(i)).second);
			}
			// Each flip reads the pair's old second value before setting it, and the refresh then
			// redraws the rows with the new states.
			selection.notifyDataSetChanged();
			fragment.extractDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selection.checkedCount > 1);
			break;
		default:
			for (int i = 0; i < selection.items.size(); i++) {
				selection.setItemChecked(i, !((Pair<String, Boolean>) selection.items.get(i)).second);
			}
			selection.notifyDataSetChanged();
			fragment.convertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selection.checkedCount != 0);
			break;
		}
	}

}

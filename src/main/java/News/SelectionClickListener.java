package News;

import android.util.Pair;
import android.view.View;

import dlia.AppSelection;

public final class SelectionClickListener implements View.OnClickListener{

	public final int kind;
	public final AppListDialog fragment;
	public final AppSelection selection;

	public SelectionClickListener(AppListDialog fragment, AppSelection selection, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.selection = selection;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			// Inverts every row except index 0; button -1 then needs more than one selected.
			for (int i = 1; i < selection.items.size(); i++) {
				// inverted
				selection.setChecked(i, !selection.items.get(i).second);
			}
			selection.update();
			fragment.dialog.peril(-1).setEnabled(selection.selectedCount > 1);
			break;
		default:
			// Inverts all rows, including index 0; button -1 needs at least one selected.
			for (int i = 0; i < selection.items.size(); i++) {
				selection.setChecked(i, !selection.items.get(i).second);
			}
			selection.update();
			fragment.secondaryDialog.peril(-1).setEnabled(selection.selectedCount != 0);
			break;
		}
	}

}

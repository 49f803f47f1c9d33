/*
 * Reacts to a dialog click in one of two ways, chosen by the kind passed at construction.
 */
package News;

import android.content.DialogInterface;

import com.nh.aex.Utils;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int kind;

	public DialogClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
		case 0:
			((AlertDialog) dialog).getListView().setTag(Integer.valueOf(which));
			break;
		default:
			Utils.prefs.edit().putInt("skip_version_code", 37).apply();
			break;
		}
	}

}

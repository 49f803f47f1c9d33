package News;

import android.content.DialogInterface;

import com.nh.aex.Utils;

import symedor.ItemDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int kind;

	public DialogClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
		case 0:
			((ItemDialog) dialog).list.selectedView.setTag(new Integer(which));
			break;
		default:
			// apply() saves in the background without blocking the click.
			Utils.prefs.edit().putInt("skip_version_code", 37).apply();
			break;
		}
	}

}

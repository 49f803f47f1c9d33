package News;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.ckachal_2;

import dalsalix.InputDialog;
import com.nh.aex.Utils;
import dlia.AppSelection;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {

	public final int kind;
	public final ckachal_2 fragment;
	public final Object data;
	public final Object path;
	public final TextView target;
	public final Object extra;

	public ActionClickListener(ckachal_2 fragment, Object data, Object path, TextView target, Object extra, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.data = data;
		this.path = path;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			AppListDialog c = (AppListDialog) fragment;
			AppSelection as = (AppSelection) data;
			String apk = (String) path;
			CheckBox cb = (CheckBox) target;
			DialogInterface d = (DialogInterface) extra;
			ArrayList<String> aq = new ArrayList<>();
			// Index 0 is skipped; only unchecked entries are collected, with every ".apk"
			// occurrence removed from the name.
			for (int i = 1; i < as.items.size(); i++) {
				Pair<String, Boolean> p = as.items.get(i);
				if (p.second) continue;
				aq.add(p.first.replace(".apk", ""));
			}
				// Argument order: apk path, two empty strings, checkbox state, "0", then the
				// collected names.
				String[] a = Utils.buildArgs(apk, "", "", String.valueOf( cb.isChecked()),
					String.valueOf(0), aq.toArray(new String[aq.size()]));
			new ArchiveTask(c, 3).execute(a);
			// The dialog is cancelled once the task is started.
			d.cancel();
			break;
		default:
			InputDialog dial = (InputDialog) fragment;
			EditText s = (EditText) data;
			EditText e = (EditText) path;
			EditText b = (EditText) target;
			EditText q = (EditText) extra;
			ClipboardManager cm = (ClipboardManager) dial.igry().getSystemService("clipboard");
			ClipData clip = cm.getPrimaryClip();
			// An empty clipboard leaves every field untouched; otherwise the first clip item
			// replaces q and the other fields are cleared.
			if (clip != null) {
				dial.nameField.setText("");
				s.setText("");
				e.setText("");
				b.setText("");
				q.setText(clip.getItemAt(0).getText());
				q.setError(null);
				dial.pasteButton.setSelected(false);
			}
			break;
		}
	}

}

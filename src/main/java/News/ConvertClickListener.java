/*
 * Handles the convert dialog's confirm click. It collects the source paths whose adapter rows are
 * checked, derives an output path from args[0], and hands both to a SubmitOptionCallback. If the
 * output path already exists, the fragment's conflict dialog is shown with that callback.
 * Otherwise the callback runs at once with 0 and the dialog is cancelled.
 */
package News;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;

import dlia.ConvertDialogAdapter;

import java.io.File;
import java.util.ArrayList;

public final class ConvertClickListener implements View.OnClickListener {
    public final ConvertDialogAdapter adapter;
    public final String args[];
    public final CheckBox convertCheckBox;
    public final CheckBox signCheckBox;
    public final DialogInterface dialog;
    public final AppsFragment fragment;

    public ConvertClickListener(AppsFragment fragment, ConvertDialogAdapter adapter, String[] args, CheckBox convertCheckBox, CheckBox signCheckBox, DialogInterface dialog) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.args = args;
        this.convertCheckBox = convertCheckBox;
        this.signCheckBox = signCheckBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.items.size(); i++) {
            // Row i maps to sourcePaths[i], so the adapter rows must follow the order of
            // sourcePaths and must not outnumber it.
            if (((Pair<String, Boolean>) adapter.items.get(i)).second) paths.add(fragment.appInfo.sourcePaths[i]);
        }
        // For example, args[0] "/out/app" gives "/out/app" when convert is checked and "/out/apps"
        // when it is not.
        String outPath = args[0] + (convertCheckBox.isChecked() ? "" : "s");
        SubmitOptionCallback callback = new SubmitOptionCallback(fragment, outPath, convertCheckBox, args, signCheckBox, paths, dialog);
        if (new File(outPath).exists()) {
            fragment.showExtractConflictDialog(callback);
        } else {
            // Only this branch closes the dialog; in the conflict branch it stays open.
            callback.accept(0);
            dialog.cancel();
        }
    }
}

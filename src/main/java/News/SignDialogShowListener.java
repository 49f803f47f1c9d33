/*
 * Sets up the extract dialog's three buttons when it is shown. The positive button starts enabled
 * only if more than one row is checked, the same rule as ItemCheckListener in mode 0. It also gets
 * an ActionClickListener carrying the path and sign box, while the neutral button gets a
 * SelectionClickListener.
 */
package News;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import dlia.ConvertDialogAdapter;

public final class SignDialogShowListener implements DialogInterface.OnShowListener {
    public final AppsFragment fragment;
    public final ConvertDialogAdapter adapter;
    public final String path;
    public final CheckBox signCheckBox;

    public SignDialogShowListener(AppsFragment fragment, ConvertDialogAdapter adapter, String path, CheckBox signCheckBox) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.path = path;
        this.signCheckBox = signCheckBox;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AppsFragment fragment = this.fragment;
        // Buttons are looked up on fragment.extractDialog rather than the shown dialog, so that
        // field must already refer to this dialog.
        View positive = fragment.extractDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ConvertDialogAdapter adapter = this.adapter;
        positive.setEnabled(adapter.checkedCount > 1);
        positive.setOnClickListener(new ActionClickListener(fragment, adapter, path, signCheckBox, dialog, 0));
        fragment.extractDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new SelectionClickListener(fragment, adapter, 0));
        // With mode 0, DialogCancelListener only cancels the dialog and leaves the installer
        // registered.
        fragment.extractDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogCancelListener(dialog, 0));
    }
}

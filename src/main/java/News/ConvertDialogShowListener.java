/*
 * Runs once convertDialog is shown. It passes the adapter, args and both check boxes to the
 * positive button's ConvertClickListener, which reads them when clicked.
 */
package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import dlia.ConvertDialogAdapter;

/**
 * Wires the buttons of convertDialog once it is shown: extract the checked files, invert the
 * rows, or cancel.
 */
public final class ConvertDialogShowListener implements DialogInterface.OnShowListener {
    public final AppsFragment fragment;
    public final ConvertDialogAdapter adapter;
    public final String[] args;
    public final CheckBox convertCheckBox;
    public final CheckBox signCheckBox;

    public ConvertDialogShowListener(AppsFragment fragment, ConvertDialogAdapter adapter, String[] args, CheckBox convertCheckBox, CheckBox signCheckBox) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.args = args;
        this.convertCheckBox = convertCheckBox;
        this.signCheckBox = signCheckBox;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // These View listeners replace the dialog's own button handling, so the dialog stays open
        // unless a listener closes it; the positive and negative listeners are given the dialog.
        fragment.convertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConvertClickListener(fragment, adapter, args, convertCheckBox, signCheckBox, dialog));
        fragment.convertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new SelectionClickListener(fragment, adapter, 1));
        fragment.convertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogCancelListener(dialog, 1));
    }
}

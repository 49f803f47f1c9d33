package dlia;

import android.content.DialogInterface;

/**
 * Button listeners are attached once the dialog is shown. Kind 0 wires the neutral button of a
 * FilePickerDialog target. Any other kind wires the positive button of the active dialog for a
 * PickerDialogHolder target.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
	public final int kind;
	public final Object target;

	public DialogShowListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		int i = kind;
		if (i != 0) {
			pickers.PickerDialogHolder holder = (pickers.PickerDialogHolder) target;
			dialogs.ActiveDialogs.dialog.getButton(-1)
					.setOnClickListener(new com.google.android.material.datepicker.pozheltela_2(1, holder));
		} else {
			FilePickerDialog pickerDialog = (FilePickerDialog) target;
			pickerDialog.dialog.getButton(-3).setOnClickListener(new PickerClickListener(pickerDialog, 1));
		}
	}
}

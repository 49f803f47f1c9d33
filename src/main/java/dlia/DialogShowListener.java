package dlia;

import android.content.DialogInterface;

/**
 * Button listeners are attached once the dialog is shown. Kind 0 wires the neutral button of a
 * FilePickerDialog target.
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
		FilePickerDialog pickerDialog = (FilePickerDialog) target;
		pickerDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new PickerButtonListener(pickerDialog, 1));
	}
}

/*
 * Reacts to edits in a dialog's text field in one of two ways chosen by mode. Mode 0 recompiles
 * the date template on each keystroke, and mode 1 enables the dialog's positive button only while
 * the field is non-empty.
 */
package dalsalix;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The type of target follows mode: 0 is a DateTemplateSpan, 1 an AlertDialog. The casts are
 * unchecked, so a wrong pairing throws ClassCastException on the first edit.
 */
public final class ChangeWatcher implements TextWatcher {
    public final Object target;
    public final int mode;

    public ChangeWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0: {
                DateTemplateSpan editDate = (DateTemplateSpan) target;
                // An invalid pattern, such as an unquoted letter like q, makes SimpleDateFormat
                // throw. The null stored then tells DialogConfirmListener to refuse to save.
                try {
                    editDate.owner.dateFormat = new SimpleDateFormat(charSequence.toString(), Locale.getDefault());
                } catch (Exception e) {
                    editDate.owner.dateFormat = null;
                }
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 1: {
                AlertDialog dialog = (AlertDialog) target;
                // This runs after every edit, so deleting the last character disables the button
                // again.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(editable.length() > 0);
                break;
            }
            case 0: break;
        }
    }
}

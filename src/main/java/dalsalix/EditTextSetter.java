/*
 * Copies the text of a loaded HistoryItem into the EditText; both branches make the same call, so
 * kind does not change the result.
 */
package dalsalix;

import android.widget.EditText;

public final class EditTextSetter implements dlia.OnLoaded {
    public final EditText editText;
    public final int kind;

    public EditTextSetter(EditText editText, int i) {
        kind = i;
        this.editText = editText;
    }

    @Override
    public final void onLoaded(dlia.HistoryItem result) {
        switch (kind) {
            case 0 -> editText.setText(result.text);
            default -> editText.setText(result.text);
        }
    }
}

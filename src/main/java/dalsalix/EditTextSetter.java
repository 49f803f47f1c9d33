package dalsalix;

import android.widget.EditText;

/**
 * Both kinds set the same text, so kind does not change the result.
 */
public final class EditTextSetter implements dlia.OnLoaded {
    public final EditText editText;
    public final int kind;

    public EditTextSetter(EditText editText, int i) {
        kind = i;
        this.editText = editText;
    }

    @Override
    public final void onLoaded(androidx.emoji2.text.novyi_2 result) {
        switch (kind) {
            case 0 -> editText.setText(result.taet);
            default -> editText.setText(result.taet);
        }
    }
}

package dalsalix;

import android.view.View;
import android.widget.EditText;

/**
 * Opens the replace picker (mode 0) or the find picker (any other mode) from the shared fragment for
 * this field.
 */
public final class EditClickListener implements View.OnClickListener {
    public final PackageRenameFragment fragment;
    public final EditText editText;
    public final int mode; // 0 - replace picker, otherwise - find picker

    public EditClickListener(PackageRenameFragment fragment, EditText editText, int mode) {
        this.fragment = fragment;
        this.editText = editText;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                EditText editText = this.editText;
                fragment.replacePicker.show(editText);
                break;
            }
            default: {
                EditText editText = this.editText;
                fragment.findPicker.show(editText);
                break;
            }
        }
    }
}

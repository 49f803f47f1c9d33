/*
 * Puts the chosen file's absolute path into the field's text and clears its error; the history
 * callback does nothing.
 */
package karta;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;

import dlia.FileSelectionListener;

/**
 * Writes the file chosen in the picker into one signing-key field: kind 2 the keystore, 3 the
 * pk8 and 1 the pem file.
 */
public final class InputPathCallback implements FileSelectionListener {
    public final TextInputLayout layout;
    public final int kind;

    public InputPathCallback(TextInputLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void onFileSelected(File file) {
        layout.getEditText().setText(file.getAbsolutePath());
        // Clearing the error removes any message left on the field from before the pick.
        layout.setError(null);
    }

    @Override
    public final void onHistoryChanged(ArrayList files) {
    }
}

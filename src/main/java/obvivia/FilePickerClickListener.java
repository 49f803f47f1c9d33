/*
 * Opens a file picker for one of the path fields in the signing key dialog. The type picks the
 * file name pattern and the code given to InputPathCallback, which also gets the TextInputLayout.
 * Type 0 matches .keystore or .jks files with code 2, type 1 matches .pk8 files with code 3, and
 * any other type matches .pem files with code 1.
 */
package obvivia;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import dlia.FilePickerDialog;

import karta.InputPathCallback;

public final class FilePickerClickListener implements View.OnClickListener {
    public final int type;
    public final SettingsFragment fragment;
    public final TextInputLayout layout;

    public FilePickerClickListener(SettingsFragment settingsFragment, TextInputLayout layout, int type) {
        this.type = type;
        fragment = settingsFragment;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        FilePickerDialog filePickerDialog;
        InputPathCallback callback;
        switch (type) {
        case 0: {
        filePickerDialog = new FilePickerDialog(fragment.requireActivity());
        callback = new InputPathCallback(layout, 2);
        filePickerDialog.listener = callback;
        // The pattern is written as a regular expression anchored at the end. For example
        // "app.jks" and "my.keystore" match, while "app.jks.bak" does not.
        filePickerDialog.setFilter(".*\\.(keystore|jks)$");
        filePickerDialog.selectOption(1);
        return;
        }
        case 1: {
        filePickerDialog = new FilePickerDialog(fragment.requireActivity());
        callback = new InputPathCallback(layout, 3);
        filePickerDialog.listener = callback;
        filePickerDialog.setFilter(".*\\.pk8$");
        filePickerDialog.selectOption(1);
        return;
        }
        // Any type other than 0 and 1 ends up here, including the 2 that PreferenceClickListener
        // passes for the PEM field.
        default: {
        filePickerDialog = new FilePickerDialog(fragment.requireActivity());
        callback = new InputPathCallback(layout, 1);
        filePickerDialog.listener = callback;
        filePickerDialog.setFilter(".*\\.pem$");
        filePickerDialog.selectOption(1);
        return;
        }
        }
    }
}

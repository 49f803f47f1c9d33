package dalsalix;

import android.view.View;
import dlia.FilePickerDialog;

/**
 * Click handler shared by several RenameFragment controls. Action 0 picks a source, 1 picks
 * several APKs, 2 opens the pattern picker, and any other value inserts braces.
 */
public final class ActionClickListener
        implements
            android.view.View.OnClickListener {
    public final int action;
    public final PackageRenameFragment owner;

    public ActionClickListener(PackageRenameFragment fragment, int i) {
        this.action = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        PackageRenameFragment fragment = this.owner;
        switch (i) {
            case 0:
                final FilePickerDialog filePickerDialog =
                        new FilePickerDialog(
                                fragment.requireActivity());
                filePickerDialog.listener =
                        fragment.callbacks;
                // Accepts names ending in folder, apks or apk. The dot before the group is
                // escaped, so it matches only a dot.
                filePickerDialog.setFilter(".*\\.(folder|apks|apk)$");
                filePickerDialog.selectOption(
                        7);
                return;
            case 1:
                final FilePickerDialog
                        filePickerDialog2 =
                        new FilePickerDialog(
                                fragment
                                        .requireActivity());
                filePickerDialog2
                        .listener =
                        fragment.callbacks;
                filePickerDialog2
                        .setFilter(
                                ".*\\.(apks|apk)$");
                // Unlike action 0, folders are selectable here, and choice mode 2 (multiple) lets
                // several entries be picked at once.
                filePickerDialog2
                        .folderSelectable =
                        true;
                filePickerDialog2.listView
                        .setChoiceMode(2);
                filePickerDialog2
                        .selectOption(7);
                return;
            case 2:
                fragment.patternPicker
                        .show(
                                fragment.patternInput);
                return;
            default:
                // insert a pair of braces and put the cursor between them
                fragment.patternInput
                        .getText()
                        .insert(
                                fragment.patternInput
                                        .getSelectionStart(),
                                "{}");
                // Stepping back one assumes the insert left the cursor just after the closing
                // brace.
                fragment.patternInput.setSelection(
                        fragment.patternInput
                                        .getSelectionStart()
                                - 1);
                return;
        }
    }
}

/*
 * Handles clicks on buttons tied to a PackageRenameFragment, with the action code fixed at
 * construction choosing what happens. Codes 0 and 1 open a file picker on the fragment's activity
 * and send its choices to the fragment's callbacks. Code 2 shows the fragment's pattern picker
 * against its pattern field, and any other code inserts a pair of braces into that field at the
 * cursor.
 */
package dalsalix;

import android.view.View;
import android.widget.ListView;
import dlia.FilePickerDialog;

public final class ActionClickListener
        implements
            android.view.View.OnClickListener {
    public final int action;
    public final PackageRenameFragment owner;

    public ActionClickListener(PackageRenameFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PackageRenameFragment fragment = this.owner;
        // Every case returns, and any code other than 0, 1 or 2 falls to default, so a new action
        // needs its own case above default.
        switch (action) {
            case 0:
                final FilePickerDialog sourcePicker =
                        new FilePickerDialog(
                                fragment.requireActivity());
                sourcePicker.listener =
                        fragment.callbacks;
                // Accepts names ending in folder, apks or apk. The dot before the group is
                // escaped, so it matches only a dot.
                sourcePicker.setFilter(".*\\.(folder|apks|apk)$");
                sourcePicker.selectOption(
                        7);
                return;
            case 1:
                final FilePickerDialog
                        apksPicker =
                        new FilePickerDialog(
                                fragment
                                        .requireActivity());
                apksPicker
                        .listener =
                        fragment.callbacks;
                apksPicker
                        .setFilter(
                                ".*\\.(apks|apk)$");
                // Unlike the picker for code 0, this one lets folders be chosen, and with multiple
                // choice on its list it lets several entries be picked at once.
                apksPicker
                        .folderSelectable =
                        true;
                apksPicker.listView
                        .setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                apksPicker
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
                // Inserting at the cursor leaves the cursor after the pair, so stepping back one
                // lands between the braces: with the cursor at 3, the braces fill 3 and 4, the
                // cursor moves to 5, and this sets it to 4.
                fragment.patternInput.setSelection(
                        fragment.patternInput
                                        .getSelectionStart()
                                - 1);
                return;
        }
    }
}

/*
 * Opens a file picker for one of four tools on click. The modes differ in the result handler, the
 * file-name pattern and the option passed to selectOption. Each click builds a fresh picker on the
 * fragment's activity and keeps no reference to it.
 */
package dalsalix;

import android.view.View;

import actions.FragmentFileHandler;
import dlia.FilePickerDialog;
import TorroZa.Dispatcher;

public final class ToolClickListener implements View.OnClickListener {
    public final ToolsFragment fragment;
    public final int mode; //0 - select apk to convert, 1 - select apk to clone, 2 - select apk to split, otherwise - select apk to install

    public ToolClickListener(ToolsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        FilePickerDialog dialog;
        switch (mode) {
            case 0: {
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached.
                dialog = new FilePickerDialog(fragment.requireActivity());
                dialog.listener = new Dispatcher(5);
                // Patterns are case-sensitive and anchored at the end. This one leaves out plain
                // .apk files, which the default branch also accepts.
                dialog.setFilter(".*\\.(apks|xapk|apkm|zip)$");
                dialog.selectOption(3);
                break;
            }
            case 1: {
                dialog = new FilePickerDialog(fragment.requireActivity());
                dialog.listener = new FragmentFileHandler(1, fragment);
                dialog.setFilter(".*\\.apk$");
                dialog.selectOption(4);
                break;
            }
            case 2: {
                dialog = new FilePickerDialog(fragment.requireActivity());
                dialog.listener = new Dispatcher(6);
                dialog.setFilter(".*\\.apk$");
                dialog.selectOption(5);
                break;
            }
            default: {
                dialog = new FilePickerDialog(fragment.requireActivity());
                dialog.listener = new Dispatcher(4);
                dialog.setFilter(".*\\.(apk|apks|xapk|apkm|zip)$");
                dialog.selectOption(8);
            }
        }
    }
}

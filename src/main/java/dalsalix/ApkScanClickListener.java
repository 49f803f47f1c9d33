/*
 * Turns the chosen folder into APK files for the rename fragment when a dialog button is pressed.
 * Mode 0 walks the whole folder tree and writes each file found into the fragment's selection list
 * and path view. Any other mode lists only the folder's own files and hands that array to the
 * fragment's callbacks.
 */
package dalsalix;

import android.content.DialogInterface;

import java.io.File;
import java.util.Stack;

public final class ApkScanClickListener implements DialogInterface.OnClickListener {
    public final PackageRenameFragment fragment;
    public final File folder;
    public final int mode; // 0 - collect apk files of all subfolders, otherwise - list apk files of the folder

    public ApkScanClickListener(PackageRenameFragment fragment, File file, int mode) {
        this.fragment = fragment;
        folder = file;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                StringBuilder builder = new StringBuilder();
                Stack<File> stack = new Stack<>();
                stack.push(folder);
                // Walks depth first with an explicit stack rather than recursion. listFiles
                // returns null for a folder it cannot read, and that folder is skipped.
                while (!stack.empty()) {
                    File child = stack.pop();
                    File[] children = child.listFiles(new ApkFileFilter(0));
                    if (children == null) {
                        continue;
                    }
                    for (File apk : children) {
                        if (apk.isDirectory()) {
                            stack.push(apk);
                        } else {
                            builder.append(apk.getAbsolutePath()).append(System.lineSeparator());
                            fragment.selectedFiles.add(apk);
                        }
                    }
                }

                // Each path ends with a line separator, and the view is set once, after the walk
                // has finished.
                fragment.pathView.setText(builder.toString());
                break;
            }
            default: {
                File[] apks = folder.listFiles(new ApkFileFilter(1));
                fragment.callbacks.onFilesSelected(apks);
                break;
            }
        }
    }
}

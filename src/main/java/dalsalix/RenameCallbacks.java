/*
 * Routes picker and history events into the fragment. A picked history item sets the pattern text,
 * a chosen folder goes to askRecursiveScan, and a list of files replaces selectedFiles and is
 * shown in pathView.
 */
package dalsalix;

import dlia.HistoryItem;

import dlia.FileSelectionListener;
import dlia.OnLoaded;

import java.io.File;
import java.util.ArrayList;

public final class RenameCallbacks implements FileSelectionListener, OnLoaded {
    public final PackageRenameFragment fragment;

    public RenameCallbacks(PackageRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(HistoryItem item) {
        fragment.patternInput.setText(item.text);
    }

    @Override
    public void onHistoryChanged(ArrayList items) {
        onFilesSelected(items.toArray(new File[0]));
    }

    @Override
    public void onFileSelected(File folder) {
        fragment.askRecursiveScan(folder);
    }

    /**
     * Each call replaces the selection, and pathView gets one absolute path per line; an empty
     * array leaves both the list and the text empty.
     */
    public void onFilesSelected(Object files) {
        File[] fileArray = (File[]) files;
        PackageRenameFragment frag = fragment;
        ArrayList<File> selected = frag.selectedFiles;
        selected.clear();
        StringBuilder sb = new StringBuilder();
        for (File file : fileArray) {
            sb.append(file.getAbsolutePath()).append(System.lineSeparator());
            selected.add(file);
        }
        frag.pathView.setText(sb.toString());
    }
}

package dlia;

import java.io.File;
import java.util.ArrayList;

/**
 * Слушатель событий диалогов выбора папки/файла.
 */
public interface FileSelectionListener {

    void onFileSelected(File file);

    /**
     * Receives the whole history list after a change, not a single entry.
     */
    void onHistoryChanged(ArrayList history);

}

/*
 * Picker callback that only changes the displayed summary of a preference to the chosen folder's
 * absolute path; history changes are ignored, and nothing is written to preferences here.
 */
package bit;

import androidx.preference.Preference;

import java.io.File;
import java.util.ArrayList;

import dlia.FileSelectionListener;

/**
 * Shows the folder chosen in the picker as the summary of its preference; the picker itself has
 * already stored it under the key of its path type.
 */
public final class PreferencePathCallback implements FileSelectionListener {
    public final int kind;
    public final Preference preference;

    public PreferencePathCallback(int kind, Preference preference) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public final void onFileSelected(File file) {
        preference.setSummary(file.getAbsolutePath());
    }

    @Override
    public final void onHistoryChanged(ArrayList files) {
    }
}

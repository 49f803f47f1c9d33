package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * Positive-button handler that saves the chosen apps.
 */
public final class SaveClickListener implements DialogInterface.OnClickListener {
    public final ui.ListState dialog;
    public final ArrayList apps;
    public final CheckBox colons;
    public final CheckBox capitals;

    public SaveClickListener(ui.ListState dialog, ArrayList apps, CheckBox colons, CheckBox capitals) {
        this.dialog = dialog;
        this.apps = apps;
        this.colons = colons;
        this.capitals = capitals;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // An empty list does nothing.
        if (!apps.isEmpty()) {
            // The first flag is the colons box state; the second is true only when both boxes are
            // checked.
            dialog.appsFragment.saveFiles(apps, colons.isChecked(), colons.isChecked() && capitals.isChecked());
        }

    }
}

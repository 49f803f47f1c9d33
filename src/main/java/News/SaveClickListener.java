package News;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * Positive-button handler that saves the chosen apps.
 */
public final class SaveClickListener implements DialogInterface.OnClickListener {
    public final ui.ListState listState;
    public final ArrayList apps;
    public final CheckBox convert;
    public final CheckBox sign;

    public SaveClickListener(ui.ListState listState, ArrayList apps, CheckBox convert, CheckBox sign) {
        this.listState = listState;
        this.apps = apps;
        this.convert = convert;
        this.sign = sign;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // An empty list does nothing.
        if (!apps.isEmpty()) {
            // The first flag is the convert box state; the second is true only when both boxes are
            // checked.
            listState.appsFragment.saveFiles(apps, convert.isChecked(), convert.isChecked() && sign.isChecked());
        }

    }
}

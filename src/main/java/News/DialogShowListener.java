package News;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * The constructor fixes the mode: mode 0 takes an AppsFragment and mode 1 takes an EditText.
 * onShow casts target to match the mode.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final Object target;
    public final AlertDialog dialog;

    public DialogShowListener(AppsFragment target, AlertDialog dialog) {
        this.mode = 0;
        this.target = target;
        this.dialog = dialog;
    }

    public DialogShowListener(AlertDialog dialog, EditText target) {
        this.mode = 1;
        this.dialog = dialog;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (mode) {
            case 1: {
                // The neutral button gets BracesClickListener with code 6 and the text field.
                this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new BracesClickListener(6, (EditText) target));
                break;
            }
            default: {
                AppsFragment fragment = (AppsFragment) this.target;
                View button = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                // The neutral button opens the colour legend (ActionClickListener action 3).
                button.setOnClickListener(new ActionClickListener(fragment, 3));
            }
        }
    }
}

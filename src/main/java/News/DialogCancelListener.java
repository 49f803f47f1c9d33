package News;

import android.content.DialogInterface;
import android.view.View;

import ieta.ApkInstaller;

/**
 * Cancels the dialog on click. Modes 0 and 1 behave the same; any other mode unregisters
 * the installer before cancelling.
 */
public final class DialogCancelListener implements View.OnClickListener {
    public final int mode;
    public final DialogInterface dialog;

    public DialogCancelListener(DialogInterface dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                dialog.cancel();
                return;
            case 1:
                dialog.cancel();
                return;
            default:
                ApkInstaller.unregister();
                dialog.cancel();
        }
    }
}

package dalsalix;

import android.content.DialogInterface;
import android.widget.Button;

import com.nh.aex.MainActivity;
import com.nh.aex.R;

import java.io.File;

import apk.InstallDialog;

/**
 * Mode 0 opens the file in the running MainActivity's file browser. Any other mode rewires the
 * install dialog's positive button and presses it.
 */
public final class InstallRunnable implements Runnable {
    public final File file;
    public final int mode; // 0 - open path in the main activity, otherwise - press the install button

    public InstallRunnable(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: MainActivity.instance.content.pages.fileBrowser.openFile(file.getAbsolutePath()); break;
            default: {
                Button button = InstallDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setText(R.string.install);
                button.setOnClickListener(new com.google.android.material.datepicker.pozheltela_2(2, file));
                // performClick runs the listener set just above at once, on this thread.
                button.performClick();
            }
        }
    }
}

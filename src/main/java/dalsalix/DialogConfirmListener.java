/*
 * Handles the positive button of two text-entry dialogs. DialogShowListener installs it in place
 * of the default handler, so the dialog closes only when this code closes it. Mode 0 saves a date
 * template to preferences. Mode 1 creates a folder inside a file picker's current directory and
 * opens it.
 */
package dalsalix;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.nh.aex.Utils;

import java.io.File;

import dlia.FilePickerDialog;
import tools.FileUtils;

public final class DialogConfirmListener implements View.OnClickListener {
    public final Object target;
    public final EditText text;
    public final DialogInterface dialog;
    public final int mode; //0 - prf data template, 1 - create directory

    public DialogConfirmListener(Object target, EditText text, DialogInterface dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                DateTemplateSpan editDate = (DateTemplateSpan) target;
                // Null means the text failed to compile as a date pattern, so nothing is saved and
                // the dialog stays open.
                if (editDate.owner.dateFormat != null) {
                    String dateTemplate = text.getText().toString();
                    Utils.prefs.edit().putString("prf_data_template", dateTemplate).apply();
                    dialog.dismiss();
                }
                break;
            }
            default: {
                FilePickerDialog filePickerDialog = (FilePickerDialog) target;
                // The name is sanitized before use. listDirectory runs whether or not mkdirs created
                // anything, so an existing folder of that name is simply opened.
                File newDir = new File(filePickerDialog.currentDir, FileUtils.sanitizeFileName(text.getText().toString()));
                newDir.mkdirs();
                filePickerDialog.listDirectory(newDir);
                // Unlike dismiss, cancel also runs any cancel listener set on the dialog.
                dialog.cancel();
            }
        }
    }
}

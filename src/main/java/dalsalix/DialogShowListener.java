package dalsalix;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

import News.DialogCancelListener;
import apk.ApkFileInfo;
import apk.ApkSession;
import dlia.ConvertDialogAdapter;
import dlia.FilePickerDialog;
import ieta.ApkInstaller;
import ieta.InstallClickListener;

/**
 * Buttons are wired here because they exist only after the dialog is shown. Setting a
 * View.OnClickListener on a button replaces its default close-on-click, so each listener decides
 * when the dialog closes.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    //0: date template dialog, 1: new folder dialog, 2: apk edit dialog buttons, otherwise: rename dialog
    public final Object first, second, third;
    public final int kind;

    public DialogShowListener(Object first, @SuppressWarnings("SameParameterValue") Object second, @SuppressWarnings("SameParameterValue") Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 2: {
                //first = apk editor, second = apk file, third = apk info
                ConvertDialogAdapter adapter = (ConvertDialogAdapter) first;
                File apk = (File) second;
                ApkFileInfo apkInfo = (ApkFileInfo) third;
                // The buttons come from the static ApkInstaller.dialog, while the dialog passed
                // in is what the listeners close. Both must be the same dialog.
                Button button = ApkInstaller.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new InstallClickListener(adapter, apk, apkInfo, dialog));
                button = ApkInstaller.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setOnClickListener(new DialogCancelListener(dialog, 2));
                break;
            }
            // Source order of the cases has no effect. Every kind other than 0, 1 and 2 lands
            // here.
            default: {
                //first = apk editor, second = checkbox, third = the name
                CheckBox checkBox = (CheckBox) second;
                String name = (String) third;
                ConvertDialogAdapter adapter = (ConvertDialogAdapter) first;
                // Apply is disabled while count is zero.
                ApkSession.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(adapter.checkedCount > 0);
                ApkSession.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InstallClickListener(checkBox, name, adapter, dialog));
                break;
            }
            case 1: {
                //first = file picker to open the new folder in, second = current dialog, third = edit text with the folder name
                FilePickerDialog filePickerDialog = (FilePickerDialog) first;
                AlertDialog alertDialog = (AlertDialog) second;
                EditText editText = (EditText) third;
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The confirm listener creates the folder and opens it in the picker, so the
                // dialog stays open until then.
                button.setOnClickListener(new DialogConfirmListener(filePickerDialog, editText, dialog, 1));
                break;
            }
            case 0: {
                //first = date template editor, second = current dialog, third = edit text with the template
                DateTemplateSpan templateSpan = (DateTemplateSpan) first;
                AlertDialog alertDialog = (AlertDialog) second;
                EditText editText = (EditText) third;
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The template is saved only if it parses. Otherwise the dialog stays open.
                button.setOnClickListener(new DialogConfirmListener(templateSpan, editText, dialog, 0));
            }
        }
    }
}

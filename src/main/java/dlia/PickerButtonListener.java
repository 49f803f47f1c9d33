/*
 * Handles the two kinds of FilePickerDialog buttons, chosen by kind. Kind 0 switches the dialog's
 * listing between two roots. Every other kind builds a folder-name prompt whose OK button hands
 * the typed name to NameConfirmListener, which creates the folder and lists it.
 */
package dlia;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nh.aex.R;

import androidx.appcompat.app.AlertDialog;

import dalsalix.ChangeWatcher;
import dalsalix.DialogShowListener;
import tools.ZipUtils;

/**
 * Листенер кнопок {@link FilePickerDialog}.
 * <p>
 * При {@code kind == 0} переключает текущую папку между {@link ZipUtils#getExternalRoot()} и внешним хранилищем;
 * иначе открывает диалог ввода имени новой папки.
 */
public final class PickerButtonListener implements View.OnClickListener {
    public final int kind;
    public final FilePickerDialog dialog;


    public PickerButtonListener(FilePickerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                // The match is a substring test on absolute paths, so any folder below the
                // external root also counts; for example, with root /a/b, both /a/b and /a/b/c
                // switch to external storage.
                if (dialog.currentDir.getAbsolutePath().contains(ZipUtils.getExternalRoot().getAbsolutePath())) {
                    dialog.listDirectory(Environment.getExternalStorageDirectory());
                } else {
                    dialog.listDirectory(ZipUtils.getExternalRoot());
                }
                return;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
                builder.setCancelable(true);
                builder.setTitle(R.string.input_folder_name);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which give a full-width text field;
                // the padding of 40 is in pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                RelativeLayout container = new RelativeLayout(dialog.context);
                container.setLayoutParams(layoutParams);
                container.setPadding(40, 0, 40, 0);
                EditText editText = new EditText(dialog.context);
                editText.setLayoutParams(layoutParams);
                container.addView(editText);
                builder.setView(container);
                builder.setPositiveButton(R.string.ok, new NameConfirmListener(dialog, editText));
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog folderDialog = builder.create();
                editText.addTextChangedListener(new ChangeWatcher(1, folderDialog));
                folderDialog.setOnShowListener(new DialogShowListener(dialog, folderDialog, editText, 1));
                folderDialog.show();
                // Кнопка OK недоступна, пока имя не введено
                folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                return;
        }
    }

}

package dlia;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;

import com.nh.aex.Utils;

import java.io.File;

import tools.FileUtils;

/**
 * Подтверждение ввода в диалоге.
 * <p>
 * Для диалога выбора файла принимает имя новой папки и создает ее: имя {@link FileUtils#sanitizeFileName(String)
 * санитайзится}, папка создается внутри текущей, и диалог сразу переходит в нее.
 * <p>
 * Для настройки сохраняет введенный шаблон имени файла и показывает его в настройке.
 */
public final class NameConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final EditText input;
    public final Object target;

    public NameConfirmListener(EditText input, Preference preference) {
        this.kind = 1;
        this.target = preference;
        this.input = input;
    }

    public NameConfirmListener(FilePickerDialog filePickerDialog, EditText input) {
        this.kind = 0;
        this.target = filePickerDialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Kind 0 is set only by the file-picker constructor and kind 1 only by the preference
        // constructor, so each cast below matches target.
        switch (this.kind) {
            case 0:
                FilePickerDialog picker = (FilePickerDialog) this.target;
                File folder = new File(picker.currentDir, FileUtils.sanitizeFileName(input.getText().toString()));
                // mkdirs also creates missing parents. Its result is ignored, and navigation
                // follows either way.
                folder.mkdirs();
                picker.listDirectory(folder);
                break;
            case 1:
                Preference preference = (Preference) this.target;
                Utils.prefs.edit().putString("file_name_template", input.getText().toString()).apply();
                // apply() updates the in-memory prefs at once, so reading the key back returns the
                // value just stored. The default applies only when the key is absent.
                preference.setSummary(Utils.prefs.getString("file_name_template", "{A}_v{V}.apk"));
                break;

            default: break;
        }
    }

}

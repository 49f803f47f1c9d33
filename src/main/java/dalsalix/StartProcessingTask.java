package dalsalix;

import News.ProcessFileTask;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Copies the rename options from the form into the owning RenameFragment, records history, then
 * runs every selected file on a worker pool.
 */
public final class StartProcessingTask {

    public final PackageRenameFragment owner;
    public final EditText keyField;
    public final EditText findField;
    public final EditText replaceField;
    public final CheckBox checkBox;

    public StartProcessingTask(PackageRenameFragment fragment,
            EditText editText, EditText editText2,
            EditText editText3,
            CheckBox checkBox) {
        this.owner = fragment;
        this.keyField = editText;
        this.findField = editText2;
        this.replaceField = editText3;
        this.checkBox = checkBox;
    }

    /**
     * Always returns null. Any Throwable, checked ones included, leaves unchanged through rethrow.
     */
    public final Object process() {

        try {
            PackageRenameFragment defs = owner;
            ArrayList arrayList =
                    defs.selectedFiles;
            // With nothing selected only a toast is shown, and none of the fragment's settings are
            // touched.
            if (arrayList.isEmpty()) {
                Utils.showToast(
                        defs.getString(
                                R.string
                                        .prf_error_files_no_selected));
            } else {
                defs.spaceReplacement =
                        keyField.getText()
                                .toString();
                String obj = findField
                        .getText().toString();
                // An empty find string clears replacement, so a pair from an earlier run no longer
                // stays in effect.
                if (!obj.isEmpty()) {
                    String obj2 =
                            replaceField
                                    .getText()
                                    .toString();
                    defs.replacement = new Pair(
                            obj, obj2);
                    Utils.saveHistory("find",
                            obj);
                    defs.findPicker
                            .refreshItems();
                    // An empty replacement is still part of the pair but is not added to history.
                    if (!obj2.isEmpty()) {
                        Utils.saveHistory(
                                "replace",
                                obj2);
                        defs.replacePicker
                                .refreshItems();
                    }
                } else {
                    defs.replacement = null;
                }
                defs.useRegex =
                        checkBox.isChecked();
                defs.template = defs.patternInput
                        .getText()
                        .toString();
                Utils.prefs
                        .edit()
                        .putString(
                                "prf_pattern",
                                defs.template)
                        .apply();
                Utils.saveHistory(
                        "pattern",
                        defs.template);
                defs.patternPicker.refreshItems();
                calvarix.ProgressHelper
                        .showProgress(
                                defs.requireContext());
                calvarix.ProgressHelper
                        .setMessage(
                                defs.getString(
                                        R.string
                                                .preparing));
                // The template is read again on every run. Its default gives names shaped as
                // year-month-day_hour-minute-second.
                defs.dateFormat =
                        new SimpleDateFormat(
                                Utils.prefs
                                        .getString(
                                                "prf_data_template",
                                                "yyyy-MM-dd_HH-mm-ss"),
                                Locale
                                        .getDefault());
                // Results from an earlier run are dropped before any new task is submitted.
                defs.results.clear();
                defs.items.clear();
                // One worker per available processor, so with 8 cores up to 8 files are processed
                // at once.
                int time =
                        Runtime.getRuntime()
                                .availableProcessors();
                ExecutorService
                        newFixedThreadPool =
                        Executors
                                .newFixedThreadPool(
                                        time);
                Handler handler =
                        new Handler(
                                Looper
                                        .getMainLooper());
                int size = arrayList
                        .size();
                for (int i = 0; i < size;
                        i++) {
                    File file =
                            (File) arrayList
                                    .get(i);
                    // Files that no longer exist are skipped without notice.
                    if (file.exists()) {
                        defs.items.add(file);
                        newFixedThreadPool
                                .submit(
                                        new ProcessFileTask(
                                                defs,
                                                file,
                                                handler,
                                                4));
                    }
                }
                // shutdown only refuses new tasks; those already queued still run, and the
                // tasks finish in the background.
                newFixedThreadPool
                        .shutdown();
            }
            return null;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause. The return type
     * only exists so callers can write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

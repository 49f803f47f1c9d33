/*
 * Reads the rename options from the form into the fragment, records them in history and
 * preferences, and queues one ProcessFileTask per selected file that still exists on a fixed
 * thread pool. The fragment holds the shared state: its space replacement, find and replace pair,
 * regex flag, template and date format are all set before any task is submitted. Its items and
 * results lists are cleared first, so they hold only this run. The tasks run in the background and
 * get a Handler on the main looper.
 */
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

public final class StartProcessingTask {

    public final PackageRenameFragment owner;
    public final EditText spaceReplacementField;
    public final EditText findField;
    public final EditText replaceField;
    public final CheckBox regexBox;

    public StartProcessingTask(PackageRenameFragment fragment,
            EditText spaceReplacementField, EditText findField,
            EditText replaceField,
            CheckBox regexBox) {
        this.owner = fragment;
        this.spaceReplacementField = spaceReplacementField;
        this.findField = findField;
        this.replaceField = replaceField;
        this.regexBox = regexBox;
    }

    /**
     * Returns null on every path. With no selected files it only shows a toast and changes no
     * fragment state.
     */
    public final Object process() {

        try {
            PackageRenameFragment fragment = owner;
            ArrayList files =
                    fragment.selectedFiles;
            if (files.isEmpty()) {
                Utils.showToast(
                        fragment.getString(
                                R.string
                                        .prf_error_files_no_selected));
            } else {
                fragment.spaceReplacement =
                        spaceReplacementField.getText()
                                .toString();
                String findText = findField
                        .getText().toString();
                // An empty find string clears replacement, so a pair from an earlier run no longer
                // stays in effect.
                if (!findText.isEmpty()) {
                    String replaceText =
                            replaceField
                                    .getText()
                                    .toString();
                    // The pair holds the find text and the replace text, and the replace text may
                    // be empty. Only a non-empty replacement is saved to history.
                    fragment.replacement = new Pair(
                            findText, replaceText);
                    Utils.saveHistory("find",
                            findText);
                    // Each picker is refreshed after its save, so its list includes the new entry.
                    fragment.findPicker
                            .refreshItems();
                    if (!replaceText.isEmpty()) {
                        Utils.saveHistory(
                                "replace",
                                replaceText);
                        fragment.replacePicker
                                .refreshItems();
                    }
                } else {
                    fragment.replacement = null;
                }
                fragment.useRegex =
                        regexBox.isChecked();
                fragment.template = fragment.patternInput
                        .getText()
                        .toString();
                // The template is stored both as the prf_pattern preference and in the pattern
                // history.
                Utils.prefs
                        .edit()
                        .putString(
                                "prf_pattern",
                                fragment.template)
                        .apply();
                Utils.saveHistory(
                        "pattern",
                        fragment.template);
                fragment.patternPicker.refreshItems();
                calvarix.ProgressHelper
                        .showProgress(
                                fragment.requireContext());
                calvarix.ProgressHelper
                        .setMessage(
                                fragment.getString(
                                        R.string
                                                .preparing));
                // The date pattern comes from the prf_data_template preference, falling back to
                // yyyy-MM-dd_HH-mm-ss when unset, and uses the device's default locale. It is
                // rebuilt on each run, so a changed preference takes effect on the next one.
                fragment.dateFormat =
                        new SimpleDateFormat(
                                Utils.prefs
                                        .getString(
                                                "prf_data_template",
                                                "yyyy-MM-dd_HH-mm-ss"),
                                Locale
                                        .getDefault());
                fragment.results.clear();
                fragment.items.clear();
                // The pool gets one worker thread per available processor: with 8 processors, 8
                // files are processed at once and the rest wait in the pool's queue.
                int processors =
                        Runtime.getRuntime()
                                .availableProcessors();
                ExecutorService
                        pool =
                        Executors
                                .newFixedThreadPool(
                                        processors);
                // Whatever a task posts through this handler runs on the main thread, where views
                // may be touched.
                Handler handler =
                        new Handler(
                                Looper
                                        .getMainLooper());
                int size = files
                        .size();
                for (int i = 0; i < size;
                        i++) {
                    File file =
                            (File) files
                                    .get(i);
                    // Files that no longer exist are skipped without a message, so items lists
                    // exactly the files that were queued.
                    if (file.exists()) {
                        fragment.items.add(file);
                        pool
                                .submit(
                                        new ProcessFileTask(
                                                fragment,
                                                file,
                                                handler,
                                                4));
                    }
                }
                // shutdown only refuses new tasks; those already queued still run, and the
                // tasks finish in the background.
                pool
                        .shutdown();
            }
            return null;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Rethrows any Throwable unchanged. The cast to T is erased at runtime, so checked exceptions
     * leave process without being declared or wrapped. The return type is there only so the caller
     * can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

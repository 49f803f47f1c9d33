/*
 * Carries out one of several background jobs, chosen by kind. Kinds 6 and 7 forward progress or an
 * error to an AsyncExecTask. Kind 2 gathers APK files from a path and posts them to a Handler.
 * Kind 5 shows the soft keyboard. Kind 1 streams files into a PackageInstaller session that is
 * held in ApkInstaller's static fields, then commits it with a broadcast to InstallResultReceiver.
 * Kind 0 builds one new file name per item into the fragment's shared results list; the task that
 * fills the list numbers every entry and then either renames the files or shows a preview.
 */
package dalsalix;

import News.FileListTask;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apk.ApkFileInfo;
import ieta.ApkInstaller;
import tools.FileUtils;

import com.nh.aex.R;
import com.nh.aex.support.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one of several unrelated jobs chosen by kind. first and second are cast per kind, so a
 * caller must pass the argument types that kind's branch expects.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Any kind without a case, such as 3 or 4, makes run do nothing.
     */
    public final int kind;
    public final Object first, second;

    /**
     * The argument order is first, kind, second, which is not the order of the fields.
     */
    public BackgroundTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            // For kinds 6 and 7, first must be an AsyncExecTask; for kind 7, second must be an
            // Exception.
            case 7 -> ((calvarix.AsyncExecTask) first).onError((Exception) second);
            case 6 -> ((calvarix.AsyncExecTask) first).onProgress(second);
            case 2 -> {
                Handler handler = (Handler) first;
                String path = (String) second;
                // This task is posted before any file work. Handler messages posted without delay
                // run in order, so it runs before the file list posted below.
                handler.post(new tasks.TaskRunnable(0));
                File file = new File(path);
                // The check is case-sensitive. "x.apk" takes the single-file branch, but "x.APK"
                // or a bundle such as "x.apks" is unpacked by extractApk. The files that
                // ApkFileFilter(3) keeps in the result are sorted and posted; an empty result
                // posts nothing.
                if (!path.endsWith(".apk")) {
                    try {
                        List files = Arrays.asList(FileUtils.extractApk(file).listFiles(new ApkFileFilter(3)));
                        if (!files.isEmpty()) {
                            // Arrays.asList returns a fixed-size list, which Collections.sort can
                            // still reorder in place.
                            Collections.sort(files, new News.SortComparator(7));
                            handler.post(new FileListTask(11, files));
                        }
                    } catch (IOException e) {
                        // the bundle could not be unpacked; nothing is posted
                    }
                } else {
                    // A plain APK is wrapped in a one-element list and posted with FileListTask
                    // kind 12 instead of 11.
                    ArrayList files = new ArrayList();
                    files.add(file);
                    handler.post(new FileListTask(12, files));
                }
            }
            case 5 -> {
                Fragment fragment = (Fragment) first;
                EditText editText = (EditText) second;
                ((InputMethodManager) fragment.requireContext().getSystemService("input_method")).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            // For kind 1, first is the target package name and second is a list of File objects,
            // one per APK to write into the session.
            case 1 -> {
                String packageName = (String) first;
                ArrayList files = (ArrayList) second;
                // The Context held here is read when sdk is 34 or higher and each time the result
                // intent is built, so it must be set before this task runs.
                AtomicReference contextRef = ApkInstaller.activityRef;
                try {
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    sessionParams.setAppPackageName(packageName);
                    // The SDK checks add up: on API 34 all four options are applied, and on API 30
                    // none are.
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 26) {
                        tasks.Api26Impl.setInstallReason(sessionParams);
                    }
                    if (sdk >= 31) {
                        ieta.WindowInsetsHelper.setUserActionNotRequired(sessionParams);
                    }
                    if (sdk >= 33) {
                        sessionParams.setPackageSource(PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE);
                    }
                    if (sdk >= 34) {
                        sessionParams.setInstallerPackageName(((Context) contextRef.get()).getPackageName());
                    }
                    // The open session is stored in the static ApkInstaller.session, so the error
                    // path below can abandon it.
                    int sessionId = ApkInstaller.packageInstaller.createSession(sessionParams);
                    ApkInstaller.session = ApkInstaller.packageInstaller.openSession(sessionId);
                    Iterator it = files.iterator();
                    while (it.hasNext()) {
                        File apkFile = (File) it.next();
                        // Each file is written under its own name with its exact length declared.
                        // fsync persists the bytes before the streams close, which they also do
                        // on an error.
                        try (InputStream in = new FileInputStream(apkFile);
                                OutputStream out = ApkInstaller.session.openWrite(apkFile.getName(), 0L, apkFile.length())) {
                            // Data is copied in 64 KiB chunks until read returns -1.
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = in.read(buffer);
                                if (read != -1) {
                                    out.write(buffer, 0, read);
                                } else {
                                    ApkInstaller.session.fsync(out);
                                    break;
                                }
                            }
                        }
                    }
                    // The result intent is addressed explicitly to InstallResultReceiver with a
                    // custom action. Its PendingIntent uses the session id as the request code, so
                    // each session gets its own PendingIntent.
                    Intent intent = new Intent((Context) contextRef.get(), InstallResultReceiver.class);
                    intent.setAction("com.nh.aex.SESSION_API_PACKAGE_INSTALLED");
                    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                    PendingIntent broadcast = PendingIntent.getBroadcast((Context) contextRef.get(), sessionId, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
                    // The commit only starts the install. Its outcome arrives later through the
                    // broadcast, after the session has been closed here.
                    ApkInstaller.session.commit(broadcast.getIntentSender());
                    ApkInstaller.session.close();
                } catch (IOException e) {
                    PackageInstaller.Session session = ApkInstaller.session;
                    if (session != null) {
                        session.abandon();
                    }
                    ApkInstaller.unregister();
                    throw new RuntimeException(e);
                }
            }
            case 0 -> {
                // For kind 0, first is the PackageRenameFragment and second is the ApkFileInfo to
                // name. One task per item adds to the same results list.
                ApkFileInfo item = (ApkFileInfo) second;
                Pattern pattern = ((PackageRenameFragment) first).placeholderPattern;
                List results = ((PackageRenameFragment) first).results;
                // Each placeholder is replaced literally. For example, the template
                // "{AN}_{AV}.apk" with label "Foo" and version name "1.2" gives "Foo_1.2.apk". {T}
                // formats the file's lastModified with the fragment's dateFormat, and {F} is the
                // name of the parent folder.
                item.newName = ((PackageRenameFragment) first).template
                        .replace("{P}", item.baseName)
                        .replace("{S}", item.extension)
                        .replace("{T}", ((PackageRenameFragment) first).dateFormat.format(Long.valueOf(item.lastModified)))
                        .replace("{F}", new File(item.path).getParentFile().getName())
                        .replace("{AN}", item.label)
                        .replace("{AP}", item.packageName)
                        .replace("{AV}", item.versionName)
                        .replace("{AC}", item.versionCode);
                // An empty spaceReplacement keeps whitespace. Otherwise every whitespace character
                // is replaced; because replaceAll is used, a "$" or "\" in the replacement is read
                // as a group reference or an escape.
                if (!((PackageRenameFragment) first).spaceReplacement.isEmpty()) {
                    String current = item.newName;
                    item.newName = current.replaceAll("\\s", ((PackageRenameFragment) first).spaceReplacement);
                }
                // The optional find/replace pair is used as a regex and regex replacement when
                // useRegex is set, and as plain text otherwise.
                Pair pair = ((PackageRenameFragment) first).replacement;
                if (pair != null) {
                    if (((PackageRenameFragment) first).useRegex) {
                        item.newName = item.newName.replaceAll((String) pair.first, (String) pair.second);
                    } else {
                        item.newName = item.newName.replace((CharSequence) pair.first, (CharSequence) pair.second);
                    }
                }
                results.add(item);
                // once every item is in, number them and either rename the files or show a preview
                if (results.size() >= ((PackageRenameFragment) first).items.size()) {
                    // Only the task that brings results up to the item count gets here, so this
                    // block, including dismissing the progress, runs once per batch.
                    calvarix.ProgressHelper.dismissProgress();
                    // In placeholderPattern, group 1 turns on zero padding when it is non-empty,
                    // and group 2 gives the starting number. For example, group 1 "0" with group 2
                    // "5" starts at 5, padded. If the template has no match, the counter is -1 and
                    // is written only where a substituted value itself matches the pattern.
                    Matcher matcher = pattern.matcher(((PackageRenameFragment) first).template);
                    boolean zeroPad;
                    int counter;
                    if (matcher.find()) {
                        zeroPad = !matcher.group(1).isEmpty();
                        counter = Integer.parseInt(matcher.group(2));
                    } else {
                        counter = -1;
                        zeroPad = false;
                    }
                    Hashtable<String, String> previewNames = new Hashtable<>();
                    ArrayList renamedFiles = new ArrayList();
                    for (Object entry : results) {
                        String oldName = ((ApkFileInfo) entry).newName;
                        String counterRegex = pattern.pattern();
                        StringBuilder sb = new StringBuilder();
                        // Only single digits are padded: with zeroPad, 5 becomes "05" and 10 stays
                        // "10"; without it, 5 stays "5".
                        sb.append(zeroPad && counter < 10 ? "0" : "");
                        sb.append(counter);
                        ((ApkFileInfo) entry).newName = oldName.replaceAll(counterRegex, sb.toString());
                        ((ApkFileInfo) entry).newName = FileUtils.sanitizeFileName(((ApkFileInfo) entry).newName);
                        File file = new File(((ApkFileInfo) entry).path);
                        File target = new File(((ApkFileInfo) entry).parentPath, ((ApkFileInfo) entry).newName);
                        // Mode 2 renames on disk. A target already produced in this batch or taken
                        // by another file gets a unique name instead of being overwritten.
                        // A file whose rename fails is handed on under its old name.
                        if (((PackageRenameFragment) first).mode == 2) {
                            // The first check catches two items in this batch that map to the same
                            // name. The equals test lets a file whose new name equals its current
                            // one keep it without being renamed.
                            if (renamedFiles.contains(target) || (target.exists() && !target.equals(file))) {
                                target = FileUtils.nextFreeName(target);
                            }
                            // When renameTo fails, the original file is passed on under its old
                            // name.
                            if (!file.renameTo(target)) target = file;
                            renamedFiles.add(target);
                        } else {
                            // In preview mode, names are made unique only among the previewed
                            // names. When a name is taken, a number that numberSuffixPattern finds
                            // in it is increased by one; otherwise " (1)" is added. The base name
                            // and extension always come from the first name.
                            String name = target.getName();
                            Collection<String> values = previewNames.values();
                            // A name without a dot gets an empty extension, so the suffix goes at
                            // its end.
                            int dot = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
                            String extension = name.substring(dot);
                            String baseName = name.substring(0, dot);
                            while (values.contains(name)) {
                                Matcher copyMatcher = FileUtils.numberSuffixPattern.matcher(name);
                                if (copyMatcher.find()) {
                                    name = baseName + " (" + (Integer.parseInt(copyMatcher.group(1)) + 1) + ")" + extension;
                                } else {
                                    name = baseName + " (1)" + extension;
                                }
                            }
                            // Keys are the old file names and values the proposed new names.
                            previewNames.put(file.getName(), name);
                        }
                        // The counter advances once per result, in the order the results were
                        // added.
                        counter++;
                    }
                    // Mode 2 hands the renamed files to the callbacks and returns, so no preview
                    // dialog is shown.
                    if (((PackageRenameFragment) first).mode == 2) {
                        ((PackageRenameFragment) first).callbacks.onFilesSelected((File[]) renamedFiles.toArray(new File[0]));
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(((PackageRenameFragment) first).requireContext());
                    builder.setTitle(R.string.prf_preview);
                    CharSequence[] lines = new CharSequence[previewNames.size()];
                    // Hashtable enumeration order is unspecified, so the preview lines may not
                    // follow the order of the results.
                    Enumeration<String> keys = previewNames.keys();
                    StringBuilder copyText = new StringBuilder();
                    int index = 0;
                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        String line = key + " > " + previewNames.get(key);
                        // The spans are computed from the last ">". For "a.apk > b.apk" the arrow
                        // is at 6, so the first span covers [0,5), which is "a.apk", and the
                        // second covers [7,13), which is " b.apk".
                        int arrowIndex = line.lastIndexOf(">");
                        int oldNameEnd = arrowIndex - 1;
                        int newNameStart = arrowIndex + 1;
                        // The uncolored lines, each followed by the platform line separator,
                        // become the text that the Copy button hands to DialogClickHandler.
                        copyText.append(line);
                        copyText.append(System.lineSeparator());
                        spannableStringBuilder.append(line);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF11AA11")), 0, oldNameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF11AA11")), newNameStart, line.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        lines[index] = spannableStringBuilder;
                        index++;
                    }
                    // The items have no click listener, so they only display.
                    builder.setItems(lines, null);
                    builder.setPositiveButton(R.string.close, null);
                    builder.setNegativeButton(R.string.copy, new News.DialogClickHandler(5, copyText));
                    builder.show();
                }
            }
        }
    }
}

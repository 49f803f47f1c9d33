/*
 * Lists the device's installed apps in a swipe-refreshable RecyclerView and drives dialogs for
 * selecting, saving, converting and inspecting the signatures of those apps. loadApps counts the
 * packages of this tab's type into totalApps, then runs one AppLoader per package on a thread
 * pool. addAppItem takes each loaded entry and updates the progress text; once loadedApps reaches
 * totalApps, it sorts and shows the list. Selection lives on each AppInfo and in selectedCount,
 * which toggleSelection, clearSelection and loadApps keep in step and updateToolbar shows in the
 * title. saveFiles starts one AppTask per app with savingAll set, and showSaveResult builds the
 * result dialog and resets that flag.
 */
package News;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import crazy.ScrollerConfig;
import dlia.AppInfo;
import dlia.AppListAdapter;
import dlia.ConvertDialogAdapter;
import dlia.SignatureInfo;
import function.OptionCallback;
import ieta.IntentClickListener;

public class AppsFragment extends androidx.fragment.app.Fragment {
    /**
     * List given to the AppListAdapter at creation; elsewhere this class works on adapter.items
     * rather than this field.
     */
    public final ArrayList apps = new ArrayList();
    public AppListAdapter adapter;
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout loadAppsPage;
    public RecyclerView appList;
    public TextView loadInfo;
    public AlertDialog mainDialog;
    public AlertDialog convertDialog;
    public AlertDialog menuDialog;
    public AlertDialog signatureDialog;
    public AlertDialog extractDialog;
    public SignatureInfo signatureInfo;
    /**
     * Set while a load runs; loadApps ignores calls while it is true, and addAppItem clears it
     * when the load completes.
     */
    public boolean loading;
    /**
     * Progress counters for the current load: loadApps counts totalApps up front, and addAppItem
     * treats loadedApps >= totalApps as completion.
     */
    public int loadedApps;
    public int totalApps;
    /**
     * Number of selected entries; the decrements in this class never take it below zero, and
     * loadApps resets it to zero.
     */
    public int selectedCount;
    /**
     * Set by saveFiles to the number of apps being saved.
     */
    public int pendingCount;
    /**
     * The app whose signatures showSignatures displays; it must be set before that call.
     */
    public AppInfo appInfo;
    /**
     * True during a bulk save started by saveFiles; showSaveResult changes its message and buttons
     * for this case and then resets it.
     */
    public boolean savingAll;
    
    /**
     * Fills the file_name_template preference (default {A}_v{V}.apk) with {A} label, {P} package
     * name, {V} version name and {C} abi, then sanitizes the result; a non-null customExt first
     * replaces the template's extension.
     */
    public static String buildFileName(AppInfo app, String customExt) {
        SharedPreferences prefs = Utils.prefs;
        String template = prefs.getString("file_name_template", "{A}_v{V}.apk");
        if (customExt != null) {
            // The greedy .* makes group 1 the last dot plus everything after it, e.g. .apk in
            // {A}_v{V}.apk; a template with no dot is left unchanged.
            Matcher matcher = Pattern.compile(".*(\\..+)$").matcher(template);
            if (matcher.find()) {
                // String.replace swaps every occurrence of that text, so with customExt .xapk the
                // template {A}.apk_{V}.apk becomes {A}.xapk_{V}.xapk.
                template = template.replace(matcher.group(1), customExt);
            }
        }
        // The extension is swapped before placeholders are filled, so dots inside a version name
        // cannot be taken for the extension.
        return tools.FileUtils.sanitizeFileName(template.replace("{A}", app.label).replace("{P}", app.packageName)
            .replace("{V}", app.versionName).replace("{C}", app.abi));
    }

    /**
     * position indexes adapter.items, the list currently shown; selecting adds one to
     * selectedCount, and deselecting subtracts one unless the count is already zero.
     */
    public static void toggleSelection(AppsFragment fragment, int position) {
        boolean selected = ((AppInfo) fragment.adapter.items.get(position)).selected;
        if (!selected) {
            ++fragment.selectedCount;
        } else if (fragment.selectedCount > 0) {
            --fragment.selectedCount;
        }
        ((AppInfo) fragment.adapter.items.get(position)).selected = !selected;
        // The list is redrawn and the toolbar title updated, so the shown count follows each tap.
        fragment.adapter.notifyDataSetChanged();
        fragment.updateToolbar();
    }

    /**
     * Deselects each selected entry in adapter.items, lowering selectedCount once per entry
     * without going below zero, then refreshes the list and toolbar.
     */
    public final void clearSelection() {
        for (int i = 0; i < adapter.items.size(); ++i) {
            AppInfo item = (AppInfo) adapter.items.get(i);
            if (item.selected) {
                item.selected = false;
                if (selectedCount > 0) {
                    --selectedCount;
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateToolbar();
    }
    
    /**
     * A null app adds nothing but still updates the progress text and runs the completion check;
     * this method reads loadedApps but does not change it.
     */
    public final void addAppItem(AppInfo app) {
        if (app != null) {
            adapter.items.add(app);
        }
        loadInfo.setText(String.format(getString(R.string.load_info_text), loadedApps, totalApps));
        if (loadedApps >= totalApps) {
            appList.setVisibility(View.VISIBLE);
            loadAppsPage.setVisibility(View.GONE);
            List items = adapter.items;
            // The full list is sorted once with SortComparator(2) after the last app arrives,
            // rather than on each insert.
            Collections.sort(items, new SortComparator(2));
            // filter_reverse defaults to true, so the sorted order is reversed unless that
            // preference is false.
            if (Utils.prefs.getBoolean("filter_reverse", true)) {
                Collections.reverse(items);
            }
            adapter.notifyDataSetChanged();
            // Swipe-to-refresh, which loadApps disables, is enabled again only here, and clearing
            // loading lets the next loadApps call run.
            swipeRefresh.setEnabled(true);
            loading = false;
        }
    }
    
    /**
     * Reloads the list for this fragment's type argument: it resets progress and selection, counts
     * matching packages into totalApps, then submits one AppLoader per matching package to a pool
     * sized to the processor count.
     */
    public final void loadApps() {
        try {
            // Re-entry guard: a second call while a load runs does nothing.
            if (loading) return;
            loading = true;
            loadedApps = totalApps = 0;
            appList.setVisibility(View.GONE);
            loadAppsPage.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
            // The reload fills the full list; a search's filtered list is dropped when it ends.
            adapter.items = adapter.allItems;
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            // The new items start unselected, so a selection of the old ones ends here (else
            // selectedCount stayed above zero with nothing left to clear).
            if (selectedCount > 0) {
                selectedCount = 0;
                updateToolbar();
            }
            
            // GET_META_DATA asks the PackageManager to include each app's meta-data bundle.
            List<ApplicationInfo> packages = Utils.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            
            for (ApplicationInfo info : packages) {
                String type = requireArguments().getString("type");
                // FLAG_SYSTEM is tested as a bit in the flags mask; this pass only counts, so
                // totalApps is set before any loader is submitted.
                if (type.contains("system")) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        ++totalApps;
                    }
                    continue;
                }
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    ++totalApps;
                }
            }
            
            // Every loader gets the same lock object and a Handler bound to the main looper, plus
            // a mode: 0 for system apps, 1 for user apps.
            ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            Handler handler = new Handler(Looper.getMainLooper());
            Object lock = new Object();
            
            for (ApplicationInfo info : packages) {
                String type = requireArguments().getString("type");
                if (type.equals("system")) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        executor.submit(new AppLoader(this, lock, info, handler, 0));
                    }
                    continue;
                }
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    executor.submit(new AppLoader(this, lock, info, handler, 1));
                }
            }
            
            // shutdown accepts no new tasks but lets the submitted loaders run to the end.
            executor.shutdown();
            // On SDK 36 and above, close() waits until the submitted loaders have finished before
            // returning. Below that, this method returns while the loaders are still running.
            // On the main thread it does not wait either, so that the screen does not freeze.
            if (android.os.Build.VERSION.SDK_INT >= 36 && Looper.myLooper() != Looper.getMainLooper()) {
                if (executor instanceof AutoCloseable) {
                    ((AutoCloseable) executor).close();
                    return;
                }
                // Reached only on SDK 36 or above, off the main thread, when the executor is not
                // AutoCloseable.
                CompatUtils.shutdownAndAwait(executor);
            }
        } catch (Throwable t) {
            // rethrow never returns; the throw only ends this path, and the original throwable,
            // checked or not, reaches the caller.
            throw rethrow(t);
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so coming back to this fragment keeps the loaded list
        // instead of inflating and loading again.
        if (rootView != null) {
            return rootView;
        }
        
        rootView = inflater.inflate(R.layout.apps_fragment, null);
        appList = rootView.findViewById(R.id.appList);
        loadAppsPage = rootView.findViewById(R.id.loadAppsPage);
        loadInfo = rootView.findViewById(R.id.loadInfo);
        
        // ScrollerConfig gets the stateful thumb drawable as hashCache and a zeroed Rect as
        // providerPackage, created if absent, before install.
        ScrollerConfig scroller = new ScrollerConfig(appList);
        scroller.hashCache = AppCompatResources.getDrawable(requireContext(), R.drawable.afs_thumb_stateful);
        if ((Rect) scroller.providerPackage == null) {
            scroller.providerPackage = new Rect();
        }
        ((Rect) scroller.providerPackage).set(0, 0, 0, 0);
        scroller.install();
        
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        
        // The adapter starts on the apps field; its ContentWrapper is given kind 1 and this
        // fragment.
        appList.setAdapter(adapter = new AppListAdapter(requireContext(), apps, new Discord.ContentWrapper(1, this)));
        
        String type = requireArguments().getString("type");
        // Only the user tab loads on its own, and only when the write_granted preference is true
        // and nothing has been loaded yet.
        if (type.equals("user") && Utils.prefs.getBoolean("write_granted", false)) {
            if (loadedApps == 0) {
                loadApps();
            }
        }
        
        return rootView;
    }
    
    /**
     * Lists the .apk entries inside the given archive, sorted with SortComparator(0) and all
     * checked, in a dialog with a sign option; with no .apk entry a toast appears instead.
     */
    public final void showConvertDialog(String xapkPath) {
        try {
            ArrayList apkList = new ArrayList();
            ZipFile zipFile = new ZipFile(xapkPath);
            Enumeration entries = zipFile.entries();
            
            while (entries.hasMoreElements()) {
                String name = ((ZipEntry) entries.nextElement()).getName();
                if (name.endsWith(".apk")) {
                    apkList.add(name);
                }
            }
            
            // Only entry names are needed, so the archive is closed before the dialog is built.
            zipFile.close();
            
            if (apkList.isEmpty()) {
                Utils.showToast(getString(R.string.convert_no_apk_found));
                return;
            }
            
            Collections.sort(apkList, new SortComparator(0));
            String[] apkNames = (String[]) apkList.toArray(new String[apkList.size()]);
            
            ArrayList choiceItems = new ArrayList();
            for (int i = 0; i < apkNames.length; ++i) {
                // Each Pair holds an entry name and its checked state, all starting checked.
                choiceItems.add(new Pair(apkNames[i], true));
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.convert_apk));
            
            ScrollView scrollView = new ScrollView(requireContext());
            scrollView.setSmoothScrollingEnabled(true);
            
            View dialogView = View.inflate(requireContext(), R.layout.convert_dialog, null);
            CheckBox checkBox = dialogView.findViewById(R.id.convert_checkbox);
            // This dialog reuses the convert layout, hiding its convert box and showing the sign
            // box.
            checkBox.setVisibility(View.GONE);
            CheckBox signCheckbox = dialogView.findViewById(R.id.sign_checkbox);
            signCheckbox.setVisibility(View.VISIBLE);
            
            // Below SDK 24 signing cannot be chosen: the box is unchecked and disabled.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                signCheckbox.setEnabled(false);
                signCheckbox.setChecked(false);
            }
            
            RecyclerView recyclerView = dialogView.findViewById(R.id.multiChoiceItems);
            // With nested scrolling off, the outer ScrollView scrolls the whole dialog, list
            // included.
            recyclerView.setNestedScrollingEnabled(false);
            ConvertDialogAdapter adapter = new ConvertDialogAdapter(requireContext(), choiceItems);
            adapter.listener = new ItemCheckListener(this, adapter, 0);
            recyclerView.setAdapter(adapter);
            
            scrollView.addView(dialogView);
            builder.setView(scrollView);
            
            extractDialog = builder.create();
            // Buttons get null listeners here; SignDialogShowListener receives the adapter, path
            // and sign box and runs when the dialog is shown.
            extractDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.convert_short), (DialogInterface.OnClickListener) null);
            extractDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.inverse_button), (DialogInterface.OnClickListener) null);
            extractDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            extractDialog.setOnShowListener(new SignDialogShowListener(this, adapter, xapkPath, signCheckbox));
            extractDialog.show();
        } catch (Exception e) {
            // A ZipException becomes a damaged-file toast; any other exception goes to the default
            // uncaught-exception handler with the current thread.
            if (e instanceof ZipException) {
                Utils.showToast(getString(R.string.damaged_file));
            } else {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    }
    
    /**
     * Describes the first certificate only: base file name, scheme, signature algorithm (kept in
     * versionName), validity dates, issuer, the Signature hash code, CRC32 of the encoded bytes,
     * and MD5, SHA1 and SHA256 digests formatted per lowerCase and stripColons.
     */
    public static SignatureInfo buildSignatureInfo(String fileName, Signature[] signatures, String scheme, boolean lowerCase, boolean stripColons) throws IOException {
        SignatureInfo sigInfo = new SignatureInfo();
        InputStream certStream = null;
        
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // With a null or empty array nothing is filled, and a SignatureInfo with unset fields
            // is returned.
            if (signatures != null && signatures.length > 0) {
                byte[] certBytes = signatures[0].toByteArray();
                certStream = new ByteArrayInputStream(certBytes);
                X509Certificate cert = (X509Certificate) cf.generateCertificate(certStream);
                
                sigInfo.fileName = new File(fileName).getName();
                sigInfo.scheme = scheme;
                sigInfo.versionName = cert.getSigAlgName();
                
                // A SimpleDateFormat built from a pattern alone uses the default locale and time
                // zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sigInfo.created = dateFormat.format(cert.getNotBefore());
                sigInfo.expires = dateFormat.format(cert.getNotAfter());
                sigInfo.author = Utils.formatPrincipal(cert.getIssuerDN());
                
                // hash holds the hex form of Signature.hashCode followed by the same value in
                // decimal.
                String hashStr = Utils.toHex(signatures[0].hashCode());
                sigInfo.hash = hashStr + " (" + signatures[0].hashCode() + ")";
                
                CRC32 crc32 = new CRC32();
                crc32.update(certBytes, 0, certBytes.length);
                // The cast keeps the low 32 bits as a signed int, so a CRC of 0x80000000 or above
                // shows a negative decimal, e.g. 0xFFFFFFFF becomes -1.
                int crcValue = (int) crc32.getValue();
                crc32.reset();
                String crcHex = Utils.toHex(crcValue);
                sigInfo.crc32 = crcHex + " (" + crcValue + ")";
                
                sigInfo.md5 = Utils.digest(certBytes, "MD5", lowerCase, stripColons);
                sigInfo.sha1 = Utils.digest(certBytes, "SHA1", lowerCase, stripColons);
                sigInfo.sha256 = Utils.digest(certBytes, "SHA256", lowerCase, stripColons);
            }
        } catch (Exception e) {
            // On any failure the stream is closed and the fields set so far are returned, so the
            // result can be partly filled; only this close can throw IOException.
            Throwable er = e;
            if (certStream != null) {
                certStream.close();
            }
            er.fillInStackTrace();
            return sigInfo;
        }
        
        return sigInfo;
    }
    
    /**
     * error must be non-null, since isEmpty is called on it; an empty error is treated as success.
     */
    public final void showSaveResult(String filePath, String error, boolean showInstall) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.info_title);
        
        // In bulk mode the message names the output folder rather than filePath, and the selection
        // is cleared.
        // An error is shown in place of the folder.
        if (savingAll) {
            builder.setMessage(error.isEmpty() ? getString(R.string.files_saved_at) + Utils.getSavePath() : error);
            clearSelection();
        } else if (error.isEmpty()) {
            builder.setMessage(getString(R.string.file_saved_at) + filePath);
        } else {
            builder.setMessage(error);
        }
        
        // Install is offered only after a success with showInstall set; otherwise the positive
        // button just closes.
        if (error.isEmpty() && showInstall) {
            builder.setPositiveButton(R.string.install, new IntentClickListener(requireContext(), filePath));
        } else {
            builder.setPositiveButton(R.string.close, null);
        }
        
        // Share appears only for a single save that succeeded.
        if (!savingAll && error.isEmpty()) {
            builder.setNeutralButton(R.string.share_title, new IntentClickListener(filePath, requireContext()));
        }
        
        // After this reset the next result dialog is treated as a single save unless saveFiles
        // runs again first.
        savingAll = false;
        builder.show();
    }
    
    /**
     * Asks how to handle a file that already exists: replace, skip, or save a copy; the first
     * option is checked at start, and OK is handled by a DialogClickHandler that holds listener.
     */
    public final void showExtractConflictDialog(OptionCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.extract_file_already_exists);
        
        CharSequence[] items = new CharSequence[] {
            getString(R.string.extract_copy_and_replace),
            getString(R.string.extract_skip),
            getString(R.string.extract_copy_and_save)
        };
        
        DialogClickListener choiceListener = new DialogClickListener(0);
        builder.setSingleChoiceItems(items, 0, choiceListener);
        
        String okText = getString(R.string.ok);
        DialogClickHandler okListener = new DialogClickHandler(1, listener);
        builder.setPositiveButton(okText, okListener);
        
        builder.setNegativeButton(getString(R.string.cancel), null);
        
        AlertDialog dialog = builder.create();
        // The list view's tag starts as Integer 0, matching the option checked at start; it is set
        // after create() because the builder has no list view.
        dialog.getListView().setTag(Integer.valueOf(0));
        dialog.show();
    }
    
    /**
     * Starts one AppTask per app; each output path is the save folder, a slash, and the name from
     * buildFileName without a custom extension.
     */
    public final void saveFiles(ArrayList apps, boolean convert, boolean sign) {
        savingAll = true;
        // With an empty list no task starts, and savingAll stays true until showSaveResult next
        // runs.
        pendingCount = apps.size();
        
        for (int i = 0; i < apps.size(); ++i) {
            AppInfo app = (AppInfo) apps.get(i);
            String outputDir = Utils.getSavePath();
            StringBuilder pathBuilder = new StringBuilder();
            // With the default template, label Foo and version 1.2, the name part is Foo_v1.2.apk
            // as far as sanitizeFileName leaves it.
            pathBuilder.append(outputDir).append("/").append(buildFileName(app, null));
            
            // isSplit is true exactly when the app has more than one source path.
            boolean isSplit = app.sourcePaths.length > 1;
            AppTask task = new AppTask(this, 1);
            // The fourth flag is true only when both convert and sign are set.
            task.execute(Utils.buildArgs(pathBuilder.toString(),
                String.valueOf(convert),
                String.valueOf(isSplit),
                String.valueOf(convert && sign),
                String.valueOf(4),
                app.sourcePaths));
        }
    }
    
    /**
     * Fills the signatures dialog from appInfo, which must be set, using its first source path;
     * digests start in lower case without colons.
     */
    public final void showSignatures() throws IOException {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(true);
        
        AlertDialog dialog = builder.create();
        signatureDialog = dialog;
        
        View signatureView = requireActivity().getLayoutInflater().inflate(R.layout.signatures_dialog, null);
        
        signatureInfo = buildSignatureInfo(appInfo.sourcePaths[0], appInfo.signatures, 
            appInfo.signature, true, true);
        
        TextView fileText = signatureView.findViewById(R.id.signature_file);
        fileText.setText(signatureInfo.fileName);
        
        TextView schemeText = signatureView.findViewById(R.id.signature_scheme);
        schemeText.setText(signatureInfo.scheme);
        
        TextView algorithmText = signatureView.findViewById(R.id.signature_algorithm);
        algorithmText.setText(signatureInfo.versionName);
        
        TextView createdText = signatureView.findViewById(R.id.signature_created);
        createdText.setText(signatureInfo.created);
        
        TextView expiresText = signatureView.findViewById(R.id.signature_expires);
        expiresText.setText(signatureInfo.expires);
        
        TextView authorText = signatureView.findViewById(R.id.signature_author);
        authorText.setText(signatureInfo.author);
        
        TextView hashText = signatureView.findViewById(R.id.signature_hash);
        hashText.setText(signatureInfo.hash);
        
        TextView crc32Text = signatureView.findViewById(R.id.signature_crc32);
        crc32Text.setText(signatureInfo.crc32);
        
        TextView md5Text = signatureView.findViewById(R.id.signature_md5);
        md5Text.setText(signatureInfo.md5);
        
        TextView sha1Text = signatureView.findViewById(R.id.signature_sha1);
        sha1Text.setText(signatureInfo.sha1);
        
        TextView sha256Text = signatureView.findViewById(R.id.signature_sha256);
        sha256Text.setText(signatureInfo.sha256);
        
        CheckBox colonsCheck = signatureView.findViewById(R.id.signature_colons);
        CheckBox capitalsCheck = signatureView.findViewById(R.id.signature_capitals);
        // One listener serves both boxes and is given the three digest views, so toggling colons
        // or capitals can rewrite them.
        CheckedStateListener stateListener = new CheckedStateListener(this, colonsCheck, capitalsCheck, 
            md5Text, sha1Text, sha256Text);
        colonsCheck.setOnCheckedChangeListener(stateListener);
        capitalsCheck.setOnCheckedChangeListener(stateListener);
        
        signatureDialog.setView(signatureView);
        
        // Close and compare get null listeners; AppDialogShowListener(this, 1) is attached to run
        // when the dialog is shown.
        signatureDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.close), (DialogInterface.OnClickListener) null);
        signatureDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.compare_button), (DialogInterface.OnClickListener) null);
        signatureDialog.setOnShowListener(new AppDialogShowListener(this, 1));
        signatureDialog.show();
    }

    /**
     * With no selection the activity's buttons are switched off and the app name restored;
     * otherwise the title shows the count, e.g. three selected items give toolbar_title_selected
     * formatted with 3.
     */
    public final void updateToolbar() {
        if (selectedCount == 0) {
            MainActivity.instance.listState.updateButtons(false);
            MainActivity.instance.supportBar.setTitle(R.string.app_name);
        } else {
            MainActivity.instance.supportBar.setTitle(
                String.format(getString(R.string.toolbar_title_selected), selectedCount)
            );
        }
    }

    // Rethrows any throwable without declaring it, so checked exceptions pass through unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

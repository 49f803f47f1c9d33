package Discord;

import News.TextUtil;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.android.apksig.internal.asn1.Asn1OpaqueObject;
import com.android.apksig.internal.pkcs7.Attribute;
import com.android.apksig.internal.pkcs7.Pkcs7DecodingException;
import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import widget.FileListener;
import widget.PositionListener;
import widget.ToolbarItemClickListener;
import widget.ToolbarMenuListener;

/**
 * Several unrelated helpers sharing one class; {@code kind} selects which one an instance is
 * and {@code value} holds its state.
 */
public class ContentWrapper implements apps.OnAppClickListener, FileListener, androidx.emoji2.text.povtoril_2, apps.OnAppLongClickListener, sink.ByteSink, history.HistoryListener, collection.IndexedSource, install.DiagnosticsListener, content.ContentBuilder, content.ContentSource, menu.PresenterCallback, menu.MenuCallback, PositionListener {
    public final int kind;
    public Object value;

    public ContentWrapper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 26:
                // API 26 and newer get their own node provider; older releases use the legacy one.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.value = new accessibility.NodeProviderApi26(this);
                    return;
                } else {
                    this.value = new accessibility.NodeProviderLegacy(this);
                    return;
                }
            default:
                this.value = new dorronor.ArrayCollection(0);
                return;
        }
    }

    public ContentWrapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * This constructor leaves value null; the caller sets it before use.
     */
    public ContentWrapper(int kind, boolean marker) {
        this.kind = kind;
    }

    public ContentWrapper(ByteArrayOutputStream out) {
        this.kind = 14;
        // Rejected up front so a null stream fails here instead of on the first write.
        if (out == null) {
            throw new NullPointerException("out == null");
        }
        this.value = out;
    }

    public ContentWrapper(Context applicationContext) {
        this.kind = 3;
        this.value = applicationContext.getApplicationContext();
    }

    public ContentWrapper(ContentInfo clip) {
        this.kind = 24;
        if (clip == null) {
            // Throwing null raises a NullPointerException for a null clip.
            throw null;
        }
        this.value = (ContentInfo) clip;
    }

    public ContentWrapper(ClipData clip, int source) {
        this.kind = 23;
        this.value = compat.ContentApi.newBuilder(clip, source);
    }

    public ContentWrapper(List<Attribute> attributes) throws Pkcs7DecodingException {
        this.kind = 16;
        HashMap<String, List<Asn1OpaqueObject>> attrsMap = new HashMap<>(attributes.size());
        for (Attribute attr : attributes) {
            // A repeated attribute type is rejected outright rather than overwritten, so every key
            // in the map occurs exactly once in the input.
            if (attrsMap.put(attr.attrType, attr.attrValues) != null) {
                throw new Pkcs7DecodingException("Duplicate signed attribute: " + attr.attrType);
            }
        }
        this.value = attrsMap;
    }

    // One event list per character position plus a trailing one; spans add open/close events.
    public static ContentWrapper[] buildSpans(String content, model.SpanDocument spans) {
        int contentLength = content.length();
        // One slot per character plus a trailing slot at index contentLength, so a span ending at
        // the end of the text still has a slot for its close event.
        ContentWrapper[] wrappers = new ContentWrapper[contentLength + 1];
        for (int i = 0; i < contentLength; i++) {
            ContentWrapper wrapper = new ContentWrapper(20);
            ((dorronor.ArrayCollection) wrapper.value).add(new xml.SpanEvent(2, content.charAt(i), null));
            wrappers[i] = wrapper;
        }
        wrappers[contentLength] = new ContentWrapper(20);
        Iterator it = spans.entries.iterate();
        while (it.hasNext()) {
            xml.Span span = (xml.Span) it.next();
            int leftIndex = span.start();
            // Spans whose start or end falls past the last slot are dropped without any event.
            if (leftIndex >= wrappers.length) {
                continue;
            }
            int rightIndex = span.end();
            if (rightIndex >= wrappers.length) {
                continue;
            } else if (leftIndex >= rightIndex) {
                ((dorronor.ArrayCollection) wrappers[leftIndex].value).add(new xml.SpanEvent(0, '\0', span));
            } else {
                ((dorronor.ArrayCollection) wrappers[leftIndex].value).add(new xml.SpanEvent(1, '\0', span));
                ((dorronor.ArrayCollection) wrappers[rightIndex].value).add(new xml.SpanEvent(3, '\0', span));
            }
        }
        return wrappers;
    }

    @Override
    public ClipData getClipData() {
        return ((ContentInfo) this.value).getClip();
    }

    public Asn1OpaqueObject getSingleValue(String s) throws Pkcs7DecodingException {
        List values = (List) ((HashMap) this.value).get(s);
        // A missing attribute and an attribute with an empty value list both yield null; only more
        // than one value is an error.
        if (values == null || values.isEmpty()) {
            return null;
        }
        if (values.size() > 1) {
            throw new Pkcs7DecodingException(TextUtil.join("Attribute ", s, " has multiple values"));
        }
        return (Asn1OpaqueObject) values.get(0);
    }

    @Override
    public content.ContentData build() {
        return new content.ContentData(new ContentWrapper(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public boolean onMenuItemSelected(menu.MenuModel menuModel, MenuItem menuItem) {
        widget.MenuItemClickListener listener = ((ActionMenuView) this.value).mOnMenuItemClickListener;
        if (listener != null) {
            Toolbar toolbar = ((ToolbarItemClickListener) listener).toolbar;
            Iterator it = ((CopyOnWriteArrayList) toolbar.mMenuHostHelper.mMenuProviders).iterator();
            boolean handled;
            // Menu providers are offered the item first and the first one that handles it wins;
            // only when none does is the toolbar's own listener asked, through the window callback
            // with feature id 0.
            while (true) {
                if (!it.hasNext()) {
                    ToolbarMenuListener toolbarListener = toolbar.mOnMenuItemClickListener;
                    // With no toolbar listener the item counts as unhandled.
                    handled = toolbarListener != null ? ((ui.ToolbarMenuCallback) toolbarListener).actionBar.windowCallback.onMenuItemSelected(0, menuItem) : false;
                    break;
                }
                if (((androidx.fragment.app.yzhacnaia_2) it.next()).zolotaya.voshla()) {
                    handled = true;
                    break;
                }
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    public void appendToken(QualifierToken token) {
        // A null token leaves the builder unchanged.
        if (token == null) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(token.text);
    }

    @Override
    public void closeFile(int fd) {
        compat.ContentApi.setFlags((ContentInfo.Builder) this.value, fd);
    }

    @Override
    public Object get(int index) {
        return (xml.XmlAttr) ((xml.Element) this.value).attributes.items[index];
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public void appendDp(String quantity, int dimension) {
        // A zero dimension adds nothing. For example, ("w", 600) appends "-w600dp".
        if (dimension == 0) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(quantity).append(dimension).append("dp");
    }

    /**
     * Returns the first child of type FORMATS, or the first child when none matches; an empty
     * child array makes this throw ArrayIndexOutOfBoundsException.
     */
    public ContentWrapper findFormatsChild() {
        SectionType format = SectionType.FORMATS;
        ContentWrapper[] wrapperArr = (ContentWrapper[]) this.value;
        for (ContentWrapper wrapper : wrapperArr) {
            if (((Node) wrapper.value).getType() == format) {
                return wrapper;
            }
        }
        return wrapperArr[0];
    }

    public void refresh() {
        ((androidx.fragment.app.krychyc_2) this.value).pozheltela.nirazy();
    }

    public void appendPrefixed(String quantity, int dimension) {
        // A zero dimension adds nothing. For example, ("h", 480) appends "-h480".
        if (dimension == 0) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(quantity).append(dimension);
    }

    @Override
    public void onFile(File file) {
    }

    @Override
    public void onPositionChanged(int basePosition) {
    }

    @Override
    public void onCountChanged(int excessCount) {
    }

    @Override
    public void consume(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        switch (this.kind) {
            case 12:
                try {
                    ((ByteBuffer) this.value).put(buffer, 0, byteCount);
                    return;
                } catch (BufferOverflowException e) {
                    throw new IOException(TextUtil.wrapNumber(byteCount, "Insufficient space in output buffer for ", " bytes"), e);
                }
            case 13:
                for (MessageDigest messageDigest : (MessageDigest[]) this.value) {
                    messageDigest.update(buffer, 0, byteCount);
                }
                return;
            case 14:
                ((OutputStream) this.value).write(buffer, 0, byteCount);
                return;
            default:
                sink.ByteSink[] bufferSinkArr = (sink.ByteSink[]) this.value;
                for (sink.ByteSink sink : bufferSinkArr) {
                    sink.consume(buffer, 0, byteCount);
                }
                return;
        }
    }

    @Override
    public void onHistoryChanged(ArrayList<File> list) {
        ((files.HistoryView) this.value).list.setItems((File[]) list.toArray(new File[0]));
    }

    public accessibility.NodeInfo createNodeInfo(int id) {
        return null;
    }

    @Override
    public void onItemClick(int i) {
        News.AppsPage page = (News.AppsPage) this.value;
        // While a selection is active a click only toggles the item; the details dialog opens only
        // outside selection mode and once write access has been granted.
        if (page.selectedCount > 0) {
            News.AppsPage.toggle(page, i);
        } else if (Utils.prefs.getBoolean("write_granted", false)) {
            dlia.AppInfo app = (dlia.AppInfo) page.adapter.items.get(i);
            page.current = app;
            // Details are filled in once, on the first click.
            if (app.category == null) {
                DateFormat dateFormat = app.dateFormat;
                String launchActivity = "";
                Intent launchIntent = Utils.packageManager().getLaunchIntentForPackage(app.packageName);
                try {
                    PackageManager packageManager = Utils.packageManager();
                    // Apps without a launch intent end up here and are caught below, leaving the
                    // launch activity as the empty string.
                    if (launchIntent == null) {
                        throw null;
                    }
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(launchIntent, 0);
                    if (!activities.isEmpty()) {
                        ActivityInfo activityInfo = activities.get(0).activityInfo;
                        String target = activityInfo.targetActivity;
                        // An activity alias reports its real activity in targetActivity; otherwise
                        // the activity's own name is used.
                        if (target == null) {
                            target = activityInfo.name;
                        }
                        launchActivity = target;
                    }
                } catch (Exception ignored) {
                }
                ArrayList permissionList = new ArrayList<>();
                HashMap<String, Boolean> grantedByName = new HashMap<>();
                int index = 0;
                if (app.packageInfo.requestedPermissions != null) {
                    while (true) {
                        PackageInfo packageInfo = app.packageInfo;
                        String[] requested = packageInfo.requestedPermissions;
                        if (index >= requested.length) {
                            break;
                        }
                        // Bit 2 of requestedPermissionsFlags is REQUESTED_PERMISSION_GRANTED, so
                        // each requested permission maps to whether it is currently granted.
                        grantedByName.put(requested[index], Boolean.valueOf((packageInfo.requestedPermissionsFlags[index] & 2) != 0));
                        index++;
                    }
                }
                if (!grantedByName.isEmpty()) {
                    Collections.sort(permissionList);
                    for (Map.Entry<String, Boolean> entry : grantedByName.entrySet()) {
                        try {
                            // A permission whose info cannot be loaded is skipped, so the list may
                            // be shorter than the requested permissions.
                            PermissionInfo permissionInfo = Utils.packageManager().getPermissionInfo(entry.getKey(), 128);
                            CharSequence label = permissionInfo.loadLabel(Utils.packageManager());
                            String group = (String) permissions.PermissionGroups.byPermission.get(entry.getKey());
                            // Permissions with no known group are shown under the generic "other"
                            // group label.
                            CharSequence groupLabel = group != null ? Utils.packageManager().getPermissionGroupInfo(group, 128).loadLabel(Utils.packageManager()) : MainActivity.instance.getString(R.string.Manifest_permission_group_OTHER);
                            // getProtection() exists only from API 28; older releases fall back to
                            // the protectionLevel field.
                            if (Build.VERSION.SDK_INT >= 28) {
                                permissionList.add(new apps.PermissionItem(label, groupLabel, entry.getKey(), permissionInfo.loadDescription(Utils.packageManager()), permissionInfo.getProtection(), entry.getValue().booleanValue()));
                            } else {
                                permissionList.add(new apps.PermissionItem(label, groupLabel, entry.getKey(), permissionInfo.loadDescription(Utils.packageManager()), permissionInfo.protectionLevel, entry.getValue().booleanValue()));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                app.launchActivity = launchActivity;
                app.uid = String.valueOf(app.appInfo.uid);
                ApplicationInfo applicationInfo = app.appInfo;
                app.versionName = applicationInfo.icon;
                app.signatures = app.packageInfo.signatures;
                app.permissions = permissionList;
                // Index 0 is the internal data directory and index 1 the app's folder under
                // external storage; the dialog shows the second only when it exists.
                app.dataPaths = new String[]{applicationInfo.dataDir, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + app.packageName};
                app.category = dateFormat.format(new Date(app.packageInfo.firstInstallTime));
                app.label2 = dateFormat.format(new Date(app.packageInfo.lastUpdateTime));
                // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM.
                app.system = (app.appInfo.flags & 1) != 0;
                page.current = app;
            }
            crazy.DialogBuilder dialogBuilder = new crazy.DialogBuilder(page.context());
            ((ui.DialogParams) dialogBuilder.params).cancelable = true;
            page.dialog = dialogBuilder.create();
            View dialogView = page.hostActivity().getLayoutInflater().inflate(R.layout.app_dialog, null);
            dialogView.findViewById(R.id.app_icon).setOnClickListener(new News.IconClickListener(page, 0));
            ((ImageView) dialogView.findViewById(R.id.app_icon)).setImageDrawable(page.current.icon);
            ((TextView) dialogView.findViewById(R.id.app_name)).setText(page.current.name);
            ((TextView) dialogView.findViewById(R.id.app_version)).setText(page.current.version);
            ((TextView) dialogView.findViewById(R.id.app_verCode)).setText(page.current.versionCode);
            TextView packageView = (TextView) dialogView.findViewById(R.id.app_package);
            packageView.setText(page.current.packageName);
            if (Utils.wrapLines()) {
                packageView.setSingleLine(false);
            }
            TextView sizeView = (TextView) dialogView.findViewById(R.id.app_pkgSize);
            StringBuilder sizeText = new StringBuilder();
            sizeText.append(Utils.formatSize(page.current.size));
            if (page.current.split) {
                sizeText.append("<font color=\"#EE3939\"> (SPLIT)</font>");
            }
            sizeView.setText(Utils.fromHtml(sizeText.toString()));
            if (Utils.wrapLines()) {
                sizeView.setSingleLine(false);
            }
            String signature = page.current.signature;
            // A missing signature is computed in the background by task 4; failures to start it go
            // to the default uncaught exception handler instead of being swallowed.
            if (signature == null || signature.isEmpty()) {
                try {
                    new News.AppTask(page, 4).start(null);
                } catch (Exception e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            } else {
                TextView signatureView = (TextView) dialogView.findViewById(R.id.app_signature);
                if (page.current.signature == page.resString(R.string.check_failed)) {
                    // -65536 is opaque red (0xFFFF0000).
                    signatureView.setTextColor(-65536);
                }
                signatureView.setText(page.current.signature);
                if (Utils.wrapLines()) {
                    signatureView.setSingleLine(false);
                }
            }
            TextView dataPathView = (TextView) dialogView.findViewById(R.id.app_dataPath1);
            dataPathView.setText(page.current.dataPaths[0]);
            if (Utils.wrapLines()) {
                dataPathView.setSingleLine(false);
            }
            if (new File(page.current.dataPaths[1]).exists()) {
                TextView externalPathView = (TextView) dialogView.findViewById(R.id.app_dataPath2);
                externalPathView.setText(page.current.dataPaths[1]);
                if (Utils.wrapLines()) {
                    externalPathView.setSingleLine(false);
                }
            } else {
                // 8 is View.GONE, which hides the whole external data path row.
                dialogView.findViewById(R.id.app_lineDataPath2).setVisibility(8);
            }
            TextView apkPathView = (TextView) dialogView.findViewById(R.id.app_apkPath);
            apkPathView.setText(page.current.apkPaths[0]);
            if (Utils.wrapLines()) {
                apkPathView.setSingleLine(false);
            }
            TextView launchView = (TextView) dialogView.findViewById(R.id.app_launchActivity);
            // The launch activity row is made visible (0 is View.VISIBLE) only for apps that have
            // one.
            if (!page.current.launchActivity.isEmpty()) {
                dialogView.findViewById(R.id.app_lineLaunchActivity).setVisibility(0);
                launchView.setText(page.current.launchActivity);
                if (Utils.wrapLines()) {
                    launchView.setSingleLine(false);
                }
            }
            TextView installView = (TextView) dialogView.findViewById(R.id.app_installDate);
            installView.setText(page.current.category);
            if (Utils.wrapLines()) {
                installView.setSingleLine(false);
            }
            TextView updateView = (TextView) dialogView.findViewById(R.id.app_updateDate);
            updateView.setText(page.current.label2);
            if (Utils.wrapLines()) {
                updateView.setSingleLine(false);
            }
            TextView linkView = (TextView) dialogView.findViewById(R.id.app_link);
            linkView.setText("https://play.google.com/store/apps/details?id=" + page.current.packageName);
            if (Utils.wrapLines()) {
                linkView.setSingleLine(false);
            }
            Boolean onPlayStore = page.current.onPlayStore;
            // An unknown or negative Play Store result triggers task 0 again; the row is shown
            // only after a positive result.
            if (onPlayStore == null || !onPlayStore.booleanValue()) {
                new News.AppTask(page, 0).start(null);
            } else {
                dialogView.findViewById(R.id.app_lineGooglePlay).setVisibility(page.current.onPlayStore.booleanValue() ? 0 : 8);
            }
            ((TextView) dialogView.findViewById(R.id.app_uid)).setText(page.current.uid);
            ui.MessageDialog dialog = page.dialog;
            ui.DialogController controller = dialog.controller;
            controller.view = dialogView;
            controller.viewSpacingSpecified = false;
            // -1 and -3 are the positive and neutral dialog buttons.
            dialog.addButton(page.resString(R.string.extract_button), -1);
            page.dialog.addButton(page.resString(R.string.more_button), -3);
            page.dialog.setOnShowListener(new News.DialogShowListener(page, 0));
            page.dialog.show();
        } else {
            MainActivity.instance.requestWriteAccess();
        }
    }

    @Override
    public void onProgress(int position, float offset) {
    }

    @Override
    public void onMenuModeChange(menu.MenuModel menuModel) {
        menu.MenuCallback callback = ((ActionMenuView) this.value).mMenuBuilderCallback;
        if (callback != null) {
            callback.onMenuModeChange(menuModel);
        }
    }

    @Override
    public void pomeniaiy(compat.LoaderCallback listener) {
        androidx.emoji2.text.zolotaya_2 threadFactory = new androidx.emoji2.text.zolotaya_2("EmojiCompatInitializer");
        // At most one thread, created on demand; allowCoreThreadTimeOut lets it end after 15 idle
        // seconds, and the unbounded queue holds any further tasks.
        ThreadPoolExecutor iconThread = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        iconThread.allowCoreThreadTimeOut(true);
        iconThread.execute(new News.LoaderTask(this, listener, iconThread, 2));
    }

    @Override
    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    @Override
    public void onResult(int code, Object data) {
        String str;
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                // Unknown codes are logged with an empty message but are still passed on as the
                // result code.
                str = "";
                break;
        }
        // Codes 6, 7 and 8 are failures and are logged as errors with data as their cause, so for
        // these codes data must be a Throwable.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    public boolean onRequest(int id, int action, Bundle bundle) {
        return false;
    }

    @Override
    public void consumeBuffer(ByteBuffer data) throws IOException {
        switch (this.kind) {
            case 12:
                // The remaining count is taken before put() so the error message reports the size
                // that was requested.
                int remaining = data.remaining();
                try {
                    ((ByteBuffer) this.value).put(data);
                    return;
                } catch (BufferOverflowException e) {
                    throw new IOException(TextUtil.wrapNumber(remaining, "Insufficient space in output buffer for ", " bytes"), e);
                }
            case 13:
                int position = data.position();
                for (MessageDigest messageDigest : (MessageDigest[]) this.value) {
                    ((Buffer) data).position(position);
                    messageDigest.update(data);
                }
                return;
            case 14:
                OutputStream outputStream = (OutputStream) this.value;
                if (data.hasRemaining()) {
                    // An array-backed buffer is written straight from its backing array, offset by
                    // arrayOffset plus position; the position is then moved to the limit so the
                    // buffer reads as fully consumed, the same as a get() would leave it.
                    if (data.hasArray()) {
                        outputStream.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
                        ((Buffer) data).position(data.limit());
                        return;
                    }
                    // Other buffers are copied through a chunk of at most 64 KiB. For example,
                    // 100000 bytes remaining gives a 65536-byte chunk, written as 65536 and then
                    // 34464 bytes.
                    byte[] chunk = new byte[Math.min(data.remaining(), 65536)];
                    while (data.hasRemaining()) {
                        int count = Math.min(data.remaining(), chunk.length);
                        data.get(chunk, 0, count);
                        outputStream.write(chunk, 0, count);
                    }
                    return;
                }
                return;
            default:
                sink.ByteSink[] bufferSinkArr = (sink.ByteSink[]) this.value;
                int start = data.position();
                for (int i = 0; i < bufferSinkArr.length; i++) {
                    // The first sink reads from the caller's position as it stands; every later
                    // sink is rewound to that same start so all sinks receive identical bytes.
                    if (i > 0) {
                        ((Buffer) data).position(start);
                    }
                    bufferSinkArr[i].consumeBuffer(data);
                }
                return;
        }
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public void setExtras(Bundle bundle) {
        compat.ContentApi.setExtras((ContentInfo.Builder) this.value, bundle);
    }

    @Override
    public int size() {
        return ((xml.Element) this.value).attributes.size();
    }

    @Override
    public boolean onItemLongClick(int i) {
        News.AppsPage page = (News.AppsPage) this.value;
        // A long click starts selection only when nothing is selected yet and the activity allows
        // selecting; the click is always reported as handled.
        if (page.selectedCount == 0 && MainActivity.instance.state.selectionAllowed) {
            News.AppsPage.toggle(page, i);
            MainActivity.instance.header.setSelecting(true);
        }
        return true;
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public String toString() {
        String name = null;
        Object result = null;
        switch (this.kind) {
            case 8: {
                ContentWrapper[] wrapperArr = (ContentWrapper[]) this.value;
                StringBuilder sb = new StringBuilder();
                Placement placement = (Placement) ((Node) findFormatsChild().value).getComponent(Placement.class);
                if (placement != null) {
                    model.Position position = placement.position;
                    int indexInParent;
                    // The index comes from the placement's position, else from its slot owner; -1
                    // means neither is present and no config entry is looked up.
                    if (position != null) {
                        indexInParent = position.index;
                    } else {
                        Slot slot = placement.slot;
                        if (slot != null) {
                            indexInParent = slot.owner.index();
                        } else {
                            indexInParent = -1;
                        }
                    }
                    if (indexInParent >= 0) {
                        tree.ResourceInfo info = (tree.ResourceInfo) placement.getComponent(tree.ResourceInfo.class);
                        if (info != null) {
                            result = (model.ConfigEntry) info.configs.valueAt(indexInParent);
                        }
                    }
                    // When no config entry was found this appends the text "null".
                    sb.append(result);
                }
                int length = wrapperArr.length;
                sb.append(", childes=").append(length);
                for (int i = 0; i < length; i++) {
                    ContentWrapper child = wrapperArr[i];
                    // Children are numbered from 1 in the output.
                    sb.append("\n    [").append(i + 1).append("]  ").append(child.toString());
                }
                return sb.toString();
            }
            case 9: {
                StringBuilder sb2 = new StringBuilder();
                Node node = (Node) this.value;
                // A name is looked up in the resource list only for untyped nodes; every other
                // node, or a failed lookup, is shown by its formatted id.
                if (node.getType() == null) {
                    int id = node.getId();
                    tree.ResourceInfo info = node.getInfo();
                    tree.ResourceGroup parent;
                    names.NameEntry list;
                    if (info != null && (parent = info.findListAncestor()) != null) {
                        list = parent.lookup(info, id);
                    } else {
                        list = null;
                    }
                    if (list != null) {
                        name = list.getName();
                        result = name;
                    }
                }
                if (result == null) {
                    int snapshotId = node.getId();
                    registry.TableEntry[] tables = registry.Tables.entries;
                    name = util.Support.formatId("r0x", snapshotId);
                    result = name;
                }
                sb2.append(name).append("=");
                // The raw value is always printed as 8 hex digits.
                sb2.append(util.Support.toHex(node.getRawValue(), 8));
                return sb2.toString();
            }
            case 24:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void setLinkUri(Uri uri) {
        compat.ContentApi.setLinkUri((ContentInfo.Builder) this.value, uri);
    }

    @Override
    public boolean onOpenSubMenu(menu.MenuModel menuModel) {
        widget.ActionPresenter presenter = (widget.ActionPresenter) this.value;
        // The presenter's own menu is not treated as a submenu; for a real submenu its item id is
        // recorded before the callback runs.
        if (menuModel == presenter.menu) {
            return false;
        }
        presenter.openSubMenuId = ((menu.SubMenuModel) menuModel).item.itemId;
        menu.PresenterCallback callback = presenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menuModel);
        }
        return false;
    }

    public accessibility.NodeInfo findFocus(int focus) {
        return null;
    }

    public void writeTo(xml.XmlWriter writer) throws IOException {
        dorronor.ArrayCollection events = (dorronor.ArrayCollection) this.value;
        // Events are sorted before writing, so their order inside one slot comes from
        // util.Support.eventOrder and not from insertion order.
        util.Support.sort(events, util.Support.eventOrder);
        int size = events.count;
        for (int i = 0; i < size; i++) {
            xml.SpanEvent event = (xml.SpanEvent) events.items[i];
            xml.Span span = event.element;
            int type = event.type;
            // Type 2 is a character, 0 a self-closing element (start and end tag with attributes),
            // 1 an opening tag with attributes, and 3 a closing tag; any other type aborts the
            // write with an IOException.
            if (type == 2) {
                writer.text(String.valueOf(event.ch));
            } else if (type == 0) {
                xml.Element element = span.getElement();
                String tagName = element.name;
                writer.startTag(null, tagName);
                collection.IndexedIterator attributes = new collection.IndexedIterator(new ContentWrapper(19, element));
                while (attributes.hasNext()) {
                    xml.XmlAttr attr = (xml.XmlAttr) attributes.next();
                    writer.attribute(null, attr.name, attr.value());
                }
                writer.endTag(null, tagName);
            } else if (type == 1) {
                xml.Element element = span.getElement();
                writer.startTag(null, element.name);
                collection.IndexedIterator attributes = new collection.IndexedIterator(new ContentWrapper(19, element));
                while (attributes.hasNext()) {
                    xml.XmlAttr attr = (xml.XmlAttr) attributes.next();
                    writer.attribute(null, attr.name, attr.value());
                }
            } else if (type == 3) {
                writer.endTag(null, span.tagName());
            } else {
                throw new IOException(TextUtil.appendNumber("Unknown span event: ", type));
            }
        }
    }

    @Override
    public void onCloseMenu(menu.MenuModel menuModel, boolean allMenusAreClosing) {
        // Closing a submenu also closes its root menu, so nested menus do not stay open behind it.
        if (menuModel instanceof menu.SubMenuModel) {
            ((menu.SubMenuModel) menuModel).parentMenu.rootMenu().close(false);
        }
        menu.PresenterCallback callback = ((widget.ActionPresenter) this.value).callback;
        if (callback != null) {
            callback.onCloseMenu(menuModel, allMenusAreClosing);
        }
    }
}

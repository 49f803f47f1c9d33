/*
 * Wraps several unrelated callbacks behind one type: the int kind chosen at construction decides
 * how each call treats the untyped value field. As an apksig DataSink it sends bytes into a
 * ByteBuffer (kind 12), a set of MessageDigests (13), an OutputStream (14) or, for any other kind,
 * a fan-out of further sinks. The list constructor (kind 16) turns PKCS#7 signed attributes into a
 * lookup map, and the append helpers build a dash-separated qualifier string in a StringBuilder.
 * Other instances log profile-installer results, filter the apps list from a SearchView, or handle
 * taps on the apps list by opening a detail dialog for the tapped app.
 */
package Discord;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import com.android.apksig.internal.asn1.Asn1OpaqueObject;
import com.android.apksig.internal.pkcs7.Attribute;
import com.android.apksig.internal.pkcs7.Pkcs7DecodingException;
import com.android.apksig.util.DataSink;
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
import java.util.List;
import java.util.Map;

/**
 * Several unrelated helpers sharing one class; {@code kind} selects which one an instance is
 * and {@code value} holds its state.
 */
public class ContentWrapper implements dlia.ItemClickListener, SearchView.OnQueryTextListener, DataSink, ProfileInstaller.DiagnosticsCallback {
    /**
     * Fixed at construction and read on every consume call; the other methods do not check it and
     * simply cast value to the type they expect.
     */
    public final int kind;
    /**
     * Its runtime type must match kind or the method in use: ByteBuffer, MessageDigest[],
     * OutputStream, DataSink[], HashMap, StringBuilder, MainActivity, News.AppsFragment or
     * ProfileInstallReceiver.
     */
    public Object value;

    public ContentWrapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * The marker argument is ignored and value stays null, so it must be assigned before any
     * method that casts it is called.
     */
    public ContentWrapper(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Fixes kind to 14 so both consume overloads write to this stream; a null stream is rejected
     * here rather than on the first write.
     */
    public ContentWrapper(ByteArrayOutputStream out) {
        this.kind = 14;
        if (out == null) {
            throw new NullPointerException("out == null");
        }
        this.value = out;
    }

    public ContentWrapper(List<Attribute> attributes) throws Pkcs7DecodingException {
        this.kind = 16;
        // Sized to the attribute count so that filling it one entry per attribute does not need to
        // grow the map.
        HashMap<String, List<Asn1OpaqueObject>> attrsMap = new HashMap<>(attributes.size());
        for (Attribute attr : attributes) {
            // HashMap.put returns the list stored earlier under the same type, so a second
            // attribute with an already-seen type fails decoding instead of replacing the first.
            if (attrsMap.put(attr.attrType, attr.attrValues) != null) {
                throw new Pkcs7DecodingException("Duplicate signed attribute: " + attr.attrType);
            }
        }
        this.value = attrsMap;
    }

    /**
     * Reads the map built by the list constructor: returns null when the type is absent or has no
     * values, the only value when there is one, and throws when there are two or more.
     */
    public Asn1OpaqueObject getSingleValue(String attrType) throws Pkcs7DecodingException {
        List values = (List) ((HashMap) this.value).get(attrType);
        if (values == null || values.isEmpty()) {
            return null;
        }
        if (values.size() > 1) {
            throw new Pkcs7DecodingException("Attribute " + attrType + " has multiple values");
        }
        return (Asn1OpaqueObject) values.get(0);
    }

    /**
     * Appends a dash followed by the token text to the StringBuilder in value; a null token adds
     * nothing, so no stray dash appears.
     */
    public void appendToken(QualifierToken token) {
        if (token == null) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(token.text);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Writes the same fixed debug message whatever code and data are passed.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * A zero dimension is skipped; otherwise appendDp("w", 600) adds "-w600dp" to the builder.
     */
    public void appendDp(String quantity, int dimension) {
        if (dimension == 0) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(quantity).append(dimension).append("dp");
    }

    /**
     * Same as appendDp without the unit, so appendPrefixed("v", 21) adds "-v21"; zero again adds
     * nothing.
     */
    public void appendPrefixed(String quantity, int dimension) {
        if (dimension == 0) {
            return;
        }
        ((StringBuilder) this.value).append('-').append(quantity).append(dimension);
    }

    @Override
    public void consume(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        switch (this.kind) {
            case 12:
                // ByteBuffer.put with an array moves no bytes when fewer than byteCount remain and
                // throws BufferOverflowException, which is turned into the IOException that
                // DataSink callers expect.
                try {
                    ((ByteBuffer) this.value).put(buffer, byteOffset, byteCount);
                    return;
                } catch (BufferOverflowException e) {
                    throw new IOException("Insufficient space in output buffer for " + byteCount + " bytes", e);
                }
            case 13:
                // Every digest gets the same slice, so one pass over the input feeds several hash
                // algorithms at once.
                for (MessageDigest messageDigest : (MessageDigest[]) this.value) {
                    messageDigest.update(buffer, byteOffset, byteCount);
                }
                return;
            case 14:
                ((OutputStream) this.value).write(buffer, byteOffset, byteCount);
                return;
            default:
                // Any kind not handled above is treated as a fan-out, so value must then be a
                // DataSink[]; the sinks are called in array order, and an exception stops the
                // rest.
                DataSink[] sinks = (DataSink[]) this.value;
                for (DataSink sink : sinks) {
                    sink.consume(buffer, byteOffset, byteCount);
                }
                return;
        }
    }

    @Override
    public void onItemClick(int i) {
        // Short taps have three outcomes: while items are selected they toggle selection, with the
        // write_granted preference set they open the details dialog, and otherwise they ask
        // MainActivity for storage permission.
        News.AppsFragment page = (News.AppsFragment) this.value;
        if (page.selectedCount > 0) {
            News.AppsFragment.toggleSelection(page, i);
        } else if (Utils.prefs.getBoolean("write_granted", false)) {
            dlia.AppInfo app = (dlia.AppInfo) page.adapter.items.get(i);
            page.appInfo = app;
            // Details are filled in once, on the first click.
            if (app.category == null) {
                DateFormat dateFormat = app.dateFormat;
                String launchActivity = "";
                Intent launchIntent = Utils.getPackageManager().getLaunchIntentForPackage(app.packageName);
                try {
                    PackageManager packageManager = Utils.getPackageManager();
                    if (launchIntent == null) {
                        // With no launch intent, throw null raises a NullPointerException that the
                        // catch below swallows, leaving launchActivity as the empty string that
                        // later hides the launch-activity row.
                        throw null;
                    }
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(launchIntent, 0);
                    if (!activities.isEmpty()) {
                        // Only the first matching activity is used, and its targetActivity is
                        // preferred so an alias resolves to the activity it points at.
                        ActivityInfo activityInfo = activities.get(0).activityInfo;
                        String target = activityInfo.targetActivity;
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
                // requestedPermissions is null when a package requests none, so the map stays
                // empty and the sorting block below is skipped.
                if (app.packageInfo.requestedPermissions != null) {
                    while (true) {
                        PackageInfo packageInfo = app.packageInfo;
                        String[] requested = packageInfo.requestedPermissions;
                        if (index >= requested.length) {
                            break;
                        }
                        // Flag value 2 is PackageInfo.REQUESTED_PERMISSION_GRANTED, so each map
                        // value records whether that permission is currently granted; the map key
                        // also removes repeated names.
                        grantedByName.put(requested[index], Boolean.valueOf((packageInfo.requestedPermissionsFlags[index] & 2) != 0));
                        index++;
                    }
                }
                if (!grantedByName.isEmpty()) {
                    for (Map.Entry<String, Boolean> entry : grantedByName.entrySet()) {
                        try {
                            // A permission this device does not define makes getPermissionInfo
                            // throw, and the catch drops just that entry, so the list can be
                            // shorter than the map.
                            PermissionInfo permissionInfo = Utils.getPackageManager().getPermissionInfo(entry.getKey(), 128);
                            CharSequence label = permissionInfo.loadLabel(Utils.getPackageManager());
                            String group = (String) calvarix.PermissionGroups.groups.get(entry.getKey());
                            // Permissions missing from calvarix.PermissionGroups.groups are
                            // labelled with the generic "other" group string.
                            CharSequence groupLabel = group != null ? Utils.getPackageManager().getPermissionGroupInfo(group, 128).loadLabel(Utils.getPackageManager()) : MainActivity.instance.getString(R.string.Manifest_permission_group_OTHER);
                            // PermissionInfo.getProtection exists from API 28; earlier releases
                            // read the raw protectionLevel field.
                            if (Build.VERSION.SDK_INT >= 28) {
                                permissionList.add(new dlia.PermissionItem(label, groupLabel, entry.getKey(), permissionInfo.loadDescription(Utils.getPackageManager()), permissionInfo.getProtection(), entry.getValue().booleanValue()));
                            } else {
                                permissionList.add(new dlia.PermissionItem(label, groupLabel, entry.getKey(), permissionInfo.loadDescription(Utils.getPackageManager()), permissionInfo.protectionLevel, entry.getValue().booleanValue()));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Ordering comes from dlia.PermissionItem's compareTo.
                    Collections.sort(permissionList);
                }
                app.launchActivity = launchActivity;
                app.uid = String.valueOf(app.applicationInfo.uid);
                ApplicationInfo applicationInfo = app.applicationInfo;
                app.signatures = app.packageInfo.signatures;
                app.permissions = permissionList;
                // Index 0 is the internal data directory and index 1 the app's folder under
                // external storage; the dialog below shows index 1 only if it exists.
                app.dataPaths = new String[]{applicationInfo.dataDir, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + app.packageName};
                // category receives the formatted first-install time, and that is the text the
                // dialog shows as the install date.
                app.category = dateFormat.format(new Date(app.packageInfo.firstInstallTime));
                app.lastUpdated = dateFormat.format(new Date(app.packageInfo.lastUpdateTime));
                // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM.
                app.system = (app.applicationInfo.flags & 1) != 0;
                page.appInfo = app;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(page.requireContext());
            dialogBuilder.setCancelable(true);
            // The dialog is stored on the page before it is filled, so the action listeners and
            // tasks created below reach it through page.mainDialog.
            page.mainDialog = dialogBuilder.create();
            View dialogView = page.requireActivity().getLayoutInflater().inflate(R.layout.app_dialog, null);
            dialogView.findViewById(R.id.app_icon).setOnClickListener(new News.ActionClickListener(page, 0));
            ((ImageView) dialogView.findViewById(R.id.app_icon)).setImageDrawable(page.appInfo.icon);
            ((TextView) dialogView.findViewById(R.id.app_name)).setText(page.appInfo.label);
            ((TextView) dialogView.findViewById(R.id.app_version)).setText(page.appInfo.versionName);
            ((TextView) dialogView.findViewById(R.id.app_verCode)).setText(page.appInfo.versionCode);
            TextView packageView = (TextView) dialogView.findViewById(R.id.app_package);
            packageView.setText(page.appInfo.packageName);
            if (Utils.wrapLines()) {
                packageView.setSingleLine(false);
            }
            TextView sizeView = (TextView) dialogView.findViewById(R.id.app_pkgSize);
            StringBuilder sizeText = new StringBuilder();
            sizeText.append(Utils.formatSize(page.appInfo.totalSize));
            if (page.appInfo.multipleSources) {
                // The HTML span is turned into a red suffix by fromHtml on the next line when the
                // app has more than one source.
                sizeText.append("<font color=\"#EE3939\"> (SPLIT)</font>");
            }
            sizeView.setText(News.CompatUtils.fromHtml(sizeText.toString()));
            if (Utils.wrapLines()) {
                sizeView.setSingleLine(false);
            }
            String signature = page.appInfo.signature;
            // Without a stored signature, News.AppTask runs with mode 4 instead of filling the
            // signature row; if starting it throws, the exception goes straight to the default
            // uncaught-exception handler.
            if (signature == null || signature.isEmpty()) {
                try {
                    new News.AppTask(page, 4).execute(null);
                } catch (Exception e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            } else {
                TextView signatureView = (TextView) dialogView.findViewById(R.id.app_signature);
                // A signature equal to the check_failed string is shown in red.
                if (page.appInfo.signature.equals(page.getString(R.string.check_failed))) {
                    signatureView.setTextColor(Color.RED);
                }
                signatureView.setText(page.appInfo.signature);
                if (Utils.wrapLines()) {
                    signatureView.setSingleLine(false);
                }
            }
            TextView dataPathView = (TextView) dialogView.findViewById(R.id.app_dataPath1);
            dataPathView.setText(page.appInfo.dataPaths[0]);
            if (Utils.wrapLines()) {
                dataPathView.setSingleLine(false);
            }
            if (new File(page.appInfo.dataPaths[1]).exists()) {
                TextView externalPathView = (TextView) dialogView.findViewById(R.id.app_dataPath2);
                externalPathView.setText(page.appInfo.dataPaths[1]);
                if (Utils.wrapLines()) {
                    externalPathView.setSingleLine(false);
                }
            } else {
                dialogView.findViewById(R.id.app_lineDataPath2).setVisibility(View.GONE);
            }
            TextView apkPathView = (TextView) dialogView.findViewById(R.id.app_apkPath);
            // Only the first entry of sourcePaths is shown.
            apkPathView.setText(page.appInfo.sourcePaths[0]);
            if (Utils.wrapLines()) {
                apkPathView.setSingleLine(false);
            }
            TextView launchView = (TextView) dialogView.findViewById(R.id.app_launchActivity);
            // The launch-activity row becomes visible only for a non-empty name, so it relies on
            // the layout hiding it by default.
            if (!page.appInfo.launchActivity.isEmpty()) {
                dialogView.findViewById(R.id.app_lineLaunchActivity).setVisibility(View.VISIBLE);
                launchView.setText(page.appInfo.launchActivity);
                if (Utils.wrapLines()) {
                    launchView.setSingleLine(false);
                }
            }
            TextView installView = (TextView) dialogView.findViewById(R.id.app_installDate);
            installView.setText(page.appInfo.category);
            if (Utils.wrapLines()) {
                installView.setSingleLine(false);
            }
            TextView updateView = (TextView) dialogView.findViewById(R.id.app_updateDate);
            updateView.setText(page.appInfo.lastUpdated);
            if (Utils.wrapLines()) {
                updateView.setSingleLine(false);
            }
            TextView linkView = (TextView) dialogView.findViewById(R.id.app_link);
            linkView.setText("https://play.google.com/store/apps/details?id=" + page.appInfo.packageName);
            if (Utils.wrapLines()) {
                linkView.setSingleLine(false);
            }
            Boolean onPlayStore = page.appInfo.onPlayStore;
            // An unknown or false onPlayStore starts News.AppTask with mode 0; in the other branch
            // the value is true, so that row is shown.
            if (onPlayStore == null || !onPlayStore.booleanValue()) {
                new News.AppTask(page, 0).execute(null);
            } else {
                dialogView.findViewById(R.id.app_lineGooglePlay).setVisibility(page.appInfo.onPlayStore.booleanValue() ? View.VISIBLE : View.GONE);
            }
            ((TextView) dialogView.findViewById(R.id.app_uid)).setText(page.appInfo.uid);
            AlertDialog dialog = page.mainDialog;
            dialog.setView(dialogView);
            // Both buttons are added with null listeners; the show listener set next receives the
            // dialog once it is displayed.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, page.getString(R.string.extract_button), (DialogInterface.OnClickListener) null);
            page.mainDialog.setButton(DialogInterface.BUTTON_NEUTRAL, page.getString(R.string.more_button), (DialogInterface.OnClickListener) null);
            page.mainDialog.setOnShowListener(new News.AppDialogShowListener(page, 0));
            page.mainDialog.show();
        } else {
            MainActivity.instance.requestStoragePermission();
        }
    }

    @Override
    public void onResultReceived(int code, Object data) {
        String resultName;
        // Codes 9 and any code outside this list get an empty name, which is still logged and
        // stored.
        switch (code) {
            case 1:
                resultName = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultName = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultName = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultName = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultName = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                resultName = "";
                break;
        }
        // For codes 6, 7 and 8 the data argument is cast to Throwable and logged as an error with
        // its stack trace, so those codes must carry a Throwable or null.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", resultName, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", resultName);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    @Override
    public void consume(ByteBuffer data) throws IOException {
        switch (this.kind) {
            case 12:
                // Taken before put, because a successful put advances data to its limit.
                int remaining = data.remaining();
                try {
                    ((ByteBuffer) this.value).put(data);
                    return;
                } catch (BufferOverflowException e) {
                    throw new IOException("Insufficient space in output buffer for " + remaining + " bytes", e);
                }
            case 13:
                // Each digest's update consumes the buffer, so resetting to the saved start gives
                // every digest the same bytes; afterwards data sits at its limit.
                int position = data.position();
                for (MessageDigest messageDigest : (MessageDigest[]) this.value) {
                    ((Buffer) data).position(position);
                    messageDigest.update(data);
                }
                return;
            case 14:
                OutputStream outputStream = (OutputStream) this.value;
                if (data.hasRemaining()) {
                    if (data.hasArray()) {
                        // Writing straight from the backing array does not move the buffer, so the
                        // position is set to the limit by hand to show everything was consumed.
                        outputStream.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
                        ((Buffer) data).position(data.limit());
                        return;
                    }
                    // Direct buffers are copied through a scratch array of at most 65536 bytes:
                    // with 100000 bytes remaining the loop writes 65536, then 34464.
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
                DataSink[] sinks = (DataSink[]) this.value;
                // Each sink advances data, so every sink after the first starts again from the
                // saved start position.
                int start = data.position();
                for (int i = 0; i < sinks.length; i++) {
                    if (i > 0) {
                        ((Buffer) data).position(start);
                    }
                    sinks[i].consume(data);
                }
                return;
        }
    }

    // Kind 2: the search field filters the apps list on screen
    @Override
    public boolean onQueryTextChange(String newText) {
        News.AppsFragment page = ((MainActivity) this.value).listState.appsFragment;
        if (page != null && page.adapter != null) {
            page.adapter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Applies the same filter as typing; returning false leaves the SearchView's own submit
        // handling in place.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onItemLongClick(int i) {
        News.AppsFragment page = (News.AppsFragment) this.value;
        // A long press starts selection mode only when nothing is selected and the list is not
        // loading; returning true consumes the event either way.
        if (page.selectedCount == 0 && !page.loading) {
            News.AppsFragment.toggleSelection(page, i);
            MainActivity.instance.listState.updateButtons(true);
        }
        return true;
    }

}

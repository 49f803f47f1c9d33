/*
 * Drives an APK install through static state that every caller shares. install records the current
 * activity, registers an InstallSessionCallback with the platform PackageInstaller, and passes the
 * path to a background task on a single-thread executor. showInstallDialog shows the parsed APK
 * beside any installed version and lists the files as checkable splits. unregister removes the
 * callback and clears the temp dirs. install must run before the other methods because they read
 * the activity from activityRef, and any Throwable in install is rethrown unchecked through
 * sneakyThrow.
 */
package ieta;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import apk.ApkFileInfo;
import calvarix.ProgressHelper;
import dlia.AppInfo;
import dlia.ConvertDialogAdapter;
import tasks.InstallSessionCallback;
import tasks.ItemClickHandler;
import tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ApkInstaller {
    /**
     * Set by install and read by showReadError, showInstallDialog and InstallClickListener, so
     * calling any of them first makes get() return null and fail with a NullPointerException.
     */
    public static final AtomicReference<Context> activityRef = new AtomicReference<>();
    public static AlertDialog dialog;
    public static PackageInstaller.Session session;
    /**
     * Set by install and nulled by unregister, so a second unregister skips the unregistration
     * step.
     */
    public static InstallSessionCallback sessionCallback;
    public static PackageInstaller packageInstaller;
    /**
     * Tears down the install state before reporting, so the read error appears with no progress
     * dialog left open.
     */
    public static void showReadError() {
        unregister();
        ProgressHelper.dismissProgress();
        Utils.showLaunchDialog(activityRef.get().getString(R.string.installer_unknown), activityRef.get().getString(R.string.installer_error_file_read), "",false);
    }
    /**
     * The session callback is registered before the task is submitted, on the main looper so any
     * thread may call this. shutdown accepts no further tasks but lets the submitted one run.
     */
    public static void install(final String apkPath){try{if(Utils.isEnabled())Utils.logEvent("INSTALL");activityRef.set(MainActivity.instance);packageInstaller=Utils.getPackageManager().getPackageInstaller();sessionCallback=new InstallSessionCallback();packageInstaller.registerSessionCallback(sessionCallback,new Handler(Looper.getMainLooper()));final ExecutorService executor=Executors.newSingleThreadExecutor();Handler handler=new Handler(Looper.getMainLooper());executor.submit(new dalsalix.BackgroundTask(handler,2,apkPath));executor.shutdown();
    }catch(Throwable t){throw sneakyThrow(t);}}private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown
    )throws T{throw(T)thrown;
    }
    /**
     * Needs a non-empty list. Only the first file is parsed for label, icon and versions. Its
     * parent directory is passed to the show listener as the base for the listed names.
     */
    public static void showInstallDialog(List<File>apkFiles){ApkFileInfo apkInfo=ApkFileInfo.fromPath(apkFiles.get(0).getAbsolutePath());
    // An unreadable first file ends here with the read error, before any dialog is built.
    if(apkInfo.packageInfo==null){showReadError();return;}AppInfo pkgOnDevice=new AppInfo();
    // A NameNotFoundException means no package with this name is installed, so pkgOnDevice becomes
    // null and the dialog offers a fresh install.
    try{
    // API 33 and above take the PackageInfoFlags overload; older releases use the int-flag one.
    PackageInfo packageInfo;if(Build.VERSION.SDK_INT>=33)packageInfo=
       Utils.getPackageManager().getPackageInfo(apkInfo.packageName,PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
    else packageInfo=Utils.getPackageManager().getPackageInfo(apkInfo.packageName,PackageManager.GET_META_DATA);
    pkgOnDevice.versionName=packageInfo.versionName;
    pkgOnDevice.versionCode=
       String.valueOf(packageInfo.versionCode);
    }catch(PackageManager.NameNotFoundException ignored){pkgOnDevice=null;
    }File appFilesDir=apkFiles.get(0).getParentFile();ArrayList<Pair<String,Boolean>>splits=new ArrayList<>();
    // Every file starts checked. For example, base.apk and split_config.apk give two rows marked
    // true, and InstallClickListener installs only rows whose Boolean is still true.
    for(int i=0;i<apkFiles.size();i++)splits.add(new Pair<>(apkFiles.get(i).getName(),true));
    // Not cancelable, so the dialog can only be left through its buttons.
    AlertDialog.Builder builder=new AlertDialog.Builder(activityRef.get());builder.setCancelable(false);
    ScrollView scrollView=new ScrollView(activityRef.get());scrollView.setSmoothScrollingEnabled(true);
    View
       content;content=View.inflate(activityRef.get(),R.layout.install_dialog,null);ImageView icon=content.findViewById(R.id.install_icon);
    TextView
            name=content.findViewById(R.id.install_name);
    TextView pkg=content.findViewById(R.id.install_package);
    TextView versionNameCurrent=content.findViewById(R.id.install_versionName_current);
    TextView versionNameInstalled=content.findViewById(R.id.install_versionName_installed);
    TextView versionCodeCurrent=content.findViewById(R.id.install_versionCode_current);
    TextView versionCodeInstalled=content.findViewById(R.id.install_versionCode_installed);
    icon.setImageDrawable(Utils.loadIcon(activityRef.get(),apkInfo.packageInfo.applicationInfo,apkInfo.path));
    name.setText(apkInfo.label);
    pkg.setText(apkInfo.packageName
    );versionNameCurrent.setText(apkInfo.versionName);
    versionCodeCurrent.setText(apkInfo.versionCode);
    // The installed columns show the device version, or the "no" string when the package is
    // absent.
    if(pkgOnDevice!=null){versionNameInstalled.setText(pkgOnDevice.versionName);
    versionCodeInstalled.setText(pkgOnDevice.versionCode);
    }else{versionNameInstalled.setText(R.string.no);versionCodeInstalled.setText(R.string.no);}
    // With nested scrolling off, the outer ScrollView scrolls the list together with the header.
    RecyclerView splitList=content.findViewById(R.id.multiChoiceItems);splitList.setNestedScrollingEnabled(false);
    ConvertDialogAdapter adapter=new ConvertDialogAdapter(activityRef.get(),splits);
    adapter.listener=new ItemClickHandler(adapter, 0);splitList.setAdapter(adapter);
    scrollView.addView(content);
    builder.setView(scrollView);
    // No click listener is attached here. The positive label is install for a new package and
    // update when a version is already installed.
    dialog=builder.create();dialog.setButton(Dialog.BUTTON_POSITIVE,activityRef.get().getString((pkgOnDevice==null?R.string.install:R.string.update)),(DialogInterface.OnClickListener)null);
    dialog.setButton(Dialog.BUTTON_NEGATIVE,activityRef.get().getString(R.string.cancel),(DialogInterface.OnClickListener)null);
    // The show listener is given the adapter, the base directory and the parsed APK info when the
    // dialog appears.
    dialog.setOnShowListener(
            new dalsalix.DialogShowListener(adapter, appFilesDir,
                    apkInfo,2));
    dialog.show();
    }
    /**
     * The callback is unregistered only if install set both references. Calling this again only
     * repeats the progress dismissal and the temp-dir clearing.
     */
    public static void unregister(){ProgressHelper.dismissProgress();if(packageInstaller!=null&&sessionCallback!=null){packageInstaller.unregisterSessionCallback(sessionCallback);sessionCallback=null;}FileUtils.clearTempDirs();
    }
}

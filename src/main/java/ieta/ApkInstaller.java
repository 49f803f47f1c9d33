package ieta;

import News.ExecutorCloser;

import android.app.Dialog;
import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import com.nh.aex.MainActivity;
import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.AppInfo;
import dlia.SplitListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ApkInstaller {
    public static final AtomicReference<Context> activityRef = new AtomicReference<>();
    public static symedor.AppDialog dialog;
    public static PackageInstaller.Session session;
    public static InstallSessionCallback sessionCallback;
    public static PackageInstaller packageInstaller;
    /**
     * Needs activityRef to be set, otherwise the string lookups throw a NullPointerException.
     */
    public static void showReadError() {
        unregister();
        calvarix.ProgressDialogs.dismiss();
        Utils.showLaunchDialog(activityRef.get().getString(R.string.installer_unknown), activityRef.get().getString(R.string.installer_error_file_read), "",false);
    }
    /**
     * The session callback is registered before the task is submitted. shutdown accepts no further
     * tasks but lets the submitted one run. On API 36 and above, close waits for that task to end.
     */
    public static void install(final String pkgInstallerPath){try{if(Utils.isActionLoggingEnabled())Utils.logAction("INSTALL");activityRef.set(MainActivity.instance);packageInstaller=Utils.getPackageManager().getPackageInstaller();sessionCallback=new InstallSessionCallback();packageInstaller.registerSessionCallback(sessionCallback);final ExecutorService executor=Executors.newSingleThreadExecutor();Handler handler=new Handler(Looper.getMainLooper());executor.submit(new dalsalix.InstallTask(handler,2,pkgInstallerPath));executor.shutdown();if(Build.VERSION.SDK_INT>=36&&executor instanceof AutoCloseable){((AutoCloseable)executor).close();}
    else if(Build.VERSION.SDK_INT>=36) {
        ExecutorCloser.close(executor);
    }
    }catch(Throwable gandalin){throw lipa(gandalin);}}private static <T extends Throwable> RuntimeException lipa(Throwable thrown
    )throws T{throw(T)thrown;
    }
    /**
     * Details come from the first file only. An empty list throws IndexOutOfBoundsException.
     */
    public static void showInstallDialog(List<File>pkgs){dlia.ApkDetails installedPkg=dlia.ApkDetails.parse(pkgs.get(0).getAbsolutePath());
    if(installedPkg.packageInfo==null){showReadError();return;}AppInfo pkgOnDevice=new AppInfo();
    try{
    // The flags argument differs by API level: from 33 on, the other getPackageInfo overload is
    // used.
    PackageInfo pInfo;if(Build.VERSION.SDK_INT>=33)pInfo=
       Utils.getPackageManager().getPackageInfo(installedPkg.packageName,androidx.activity.pozheltela_2.lestnitsa());
    else pInfo=Utils.getPackageManager().getPackageInfo(installedPkg.packageName,PackageManager.GET_META_DATA);
    pkgOnDevice.versionName=pInfo.versionName;
    pkgOnDevice.versionCode=
       String.valueOf(pInfo.versionCode);
    }catch(PackageManager.NameNotFoundException ignored){pkgOnDevice=null;
    }File appFilesDir=pkgs.get(0).getParentFile();ArrayList<Pair<String,Boolean>>splits=new ArrayList<>();
    // Every split starts out checked. The split names are later resolved against appFilesDir.
    for(int i=0;i<pkgs.size();i++)splits.add(new Pair<>(pkgs.get(i).getName(),true));
    // The dialog cannot be cancelled, so it closes only through its buttons.
    crazy.DialogBuilder b=new crazy.DialogBuilder(activityRef.get());symedor.DialogParams params=(symedor.DialogParams)b.params;params.cancelable=false;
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
    icon.setImageDrawable(Utils.loadApkIcon(activityRef.get(),installedPkg.packageInfo.applicationInfo,installedPkg.apkPath));
    name.setText(installedPkg.label);
    pkg.setText(installedPkg.packageName
    );versionNameCurrent.setText(installedPkg.versionName);
    versionCodeCurrent.setText(installedPkg.versionCode);
    if(pkgOnDevice!=null){versionNameInstalled.setText(pkgOnDevice.versionName);
    versionCodeInstalled.setText(pkgOnDevice.versionCode);
    }else{versionNameInstalled.setText(R.string.no);versionCodeInstalled.setText(R.string.no);}
    RecyclerView rv=content.findViewById(R.id.multiChoiceItems);rv.setNestedScrollingEnabled(false);
    SplitListAdapter adapter=new SplitListAdapter(activityRef.get(),splits);
    adapter.listener=new SplitCheckListener(adapter, 0);rv.setAdapter(adapter);
    scrollView.addView(content);
    params.view=scrollView;
    dialog=b.create();dialog.addButton(activityRef.get().getString((pkgOnDevice==null?R.string.install:R.string.update)),Dialog.BUTTON_POSITIVE);
    dialog.addButton(activityRef.get().getString(R.string.cancel),Dialog.BUTTON_NEGATIVE);
    dialog.setOnShowListener(
            new dalsalix.InstallDialogShowListener(adapter, appFilesDir,
                    installedPkg,2));
    dialog.show();
    }
    /**
     * The callback is set to null after unregistering, so a second call does not unregister it
     * again.
     */
    public static void unregister(){calvarix.ProgressDialogs.dismiss();if(packageInstaller!=null&&sessionCallback!=null){packageInstaller.unregisterSessionCallback(sessionCallback);sessionCallback=null;}dobavlena.InstallCleanup.cleanup();
    }
}

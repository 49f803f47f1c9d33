/*
 * Handles a dialog button click in one of two modes, chosen by the constructor overload, which
 * stores its arguments in the untyped first and second fields. Mode 0 starts a background install
 * of the checked splits from the adapter on a new thread. Mode 1 saves the auto-install choice and
 * source name in ApkSession and runs a PackApkTask over all adapter items. Both modes cancel the
 * dialog afterwards.
 */
package ieta;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nh.aex.R;

import apk.ApkFileInfo;
import apk.ApkSession;
import calvarix.ProgressHelper;
import dlia.ConvertDialogAdapter;
import tasks.PackApkTask;

import java.io.File;
import java.util.ArrayList;

public final class InstallClickListener implements View.OnClickListener {
    /**
     * The casts in onClick depend on the mode: File and ApkFileInfo in mode 0, CheckBox and String
     * path in mode 1.
     */
    public final Object first;
    public final Object second;
    public final int mode;
    public final DialogInterface dialog;
    public final ConvertDialogAdapter adapter;
   public InstallClickListener(ConvertDialogAdapter adapter, File appFilesDir,
                               ApkFileInfo apkInfo, DialogInterface dialog) {
      this.mode = 0;
      this.adapter = adapter;
      this.first = appFilesDir;
      this.second = apkInfo;
      this.dialog = dialog;
   }
    public InstallClickListener(CheckBox autoInstallBox, String sourcePath,
                         ConvertDialogAdapter adapter, DialogInterface dialog) {
       this.mode = 1;
       this.first = autoInstallBox;
       this.second = sourcePath;
       this.adapter = adapter;
       this.dialog = dialog;
    }
   @Override
   public final void onClick(View v) {
      switch (this.mode) {
         case 0:
            File appFilesDir = (File)this.first;
            ApkFileInfo apkInfo = (ApkFileInfo)this.second;
            ArrayList<File> apkPaths = new ArrayList<>();
            // Only items whose Boolean is true are resolved against appFilesDir. For example,
            // (base.apk,true) and (split.apk,false) yield just appFilesDir/base.apk.
            for(int i = 0;i<this.adapter.items.size();i++) {
              Pair <String,Boolean> p = ((Pair<String, Boolean>) this.adapter.items.get(i));
              if (p.second.booleanValue()) {
                 File file = new File(appFilesDir, p.first);
                  apkPaths.add(file);
               }
            }
              String packageName = apkInfo.packageName;
              // With nothing checked, the read error is shown instead of a task. The dialog is
              // cancelled in both branches.
              if(!apkPaths.isEmpty()){ProgressHelper.showProgress(ApkInstaller.activityRef.get());ProgressHelper.setMessage(ApkInstaller.activityRef.get().getString(R.string.installer_install));
                  (new Thread(new dalsalix.BackgroundTask(packageName, 1, apkPaths)))
                          .start();}
              else ApkInstaller.showReadError();this.dialog.cancel();break;
         default:
            CompoundButton autoInstallBox = (CompoundButton)this.first;
            String sourcePath = (String)this.second;
            ApkSession.autoInstall = autoInstallBox.isChecked();
            String filename = new File(sourcePath).getName();
            // The name is cut at the last dot, so the path must contain one. For example,
            // /x/app.apks gives app and a.b.apk gives a.b.
            ApkSession.source = new Pair<>(sourcePath, filename.substring(0, filename.lastIndexOf(".")));
           PackApkTask task = new PackApkTask();task.failed = false;task.execute(adapter.items);this.dialog.cancel();
      }
   }
}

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
    public final Object first;
    public final Object second;
    public final int mode;
    public final DialogInterface dialog;
    public final ConvertDialogAdapter adapter;
   public InstallClickListener(ConvertDialogAdapter adapter, File appFilesDir,
                               ApkFileInfo inst, DialogInterface dialog) {
      this.mode = 0;
      this.adapter = adapter;
      this.first = appFilesDir;
      this.second = inst;
      this.dialog = dialog;
   }
    public InstallClickListener(CheckBox global, String finalToDelete,
                         ConvertDialogAdapter adapter, DialogInterface dialog) {
       this.mode = 1;
       this.first = global;
       this.second = finalToDelete;
       this.adapter = adapter;
       this.dialog = dialog;
    }
   @Override
   public final void onClick(View v) {
      switch (this.mode) {
         case 0:
            // Only checked splits are collected, each resolved against appFilesDir.
            File appFilesDir = (File)this.first;
            ApkFileInfo inst = (ApkFileInfo)this.second;
            ArrayList<File> apkPaths = new ArrayList<>();
            for(int e = 0;e<this.adapter.items.size();e++) {
              Pair <String,Boolean> p = ((Pair<String, Boolean>) this.adapter.items.get(e));
              if (p.second.booleanValue()) {
                 File file = new File(appFilesDir, p.first);
                  apkPaths.add(file);
               }
            }
              String pkgInstaller = inst.packageName;
              // The install runs on its own thread, with a progress dialog shown. With no split
              // checked, the read error is shown instead. The dialog is cancelled in both cases.
              if(!apkPaths.isEmpty()){ProgressHelper.showProgress(ApkInstaller.activityRef.get());ProgressHelper.setMessage(ApkInstaller.activityRef.get().getString(R.string.installer_install));
                  (new Thread(new dalsalix.BackgroundTask(pkgInstaller, 1, apkPaths)))
                          .start();}
              else ApkInstaller.showReadError();this.dialog.cancel();break;
         default:
            CompoundButton global = (CompoundButton)this.first;
            String finalToDelete = (String)this.second;
            ApkSession.autoInstall = global.isChecked();
            String filename = new File(finalToDelete).getName();
            // The name must contain a dot. Everything before the last dot is kept, so "a.b.apk"
            // gives "a.b".
            ApkSession.source = new Pair<>(finalToDelete, filename.substring(0, filename.lastIndexOf(".")));
           PackApkTask batchTask = new PackApkTask();batchTask.failed = false;batchTask.execute(adapter.items);this.dialog.cancel();
      }
   }
}

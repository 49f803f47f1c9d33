/*
 * Background work started from incoming intents. Kind 0 uses the Uri and Handler constructor: it
 * streams the content into the cache directory and posts either an install or a read error to the
 * handler. Kind 1 uses the directory and list constructor and calls the rename screen's callbacks
 * directly. The constructor must match the kind, because run casts source and target by kind.
 */
package ui;

import android.net.Uri;
import android.os.Handler;

import com.nh.aex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ieta.ApkInstaller;

/**
 * Kind 0 copies the file an "InstallApk" intent names into the cache and installs it on the main
 * thread; kind 1 hands a shared folder or files to the rename screen.
 */
public final class MainTask implements Runnable {
   public final MainActivity activity;
   public final Object source;
   public final Object target;
   public final int kind;

   public MainTask(MainActivity activity, AtomicReference<File> directory, List<File> files, int kind) {
      this.activity = activity;
      this.source = directory;
      this.target = files;
      this.kind = kind;
   }

   public MainTask(MainActivity activity, Uri uri, Handler handler, int kind) {
      this.activity = activity;
      this.source = uri;
      this.target = handler;
      this.kind = kind;
   }

   @Override
   public void run() {
      if (kind == 0) {
         Uri uri = (Uri) source;
         String name = new File(uri.getPath()).getName();
         // A name without a dot gets .apk appended: a path ending in 123 becomes 123.apk, while
         // app.apk stays as it is.
         File file = new File(activity.getCacheDir(), name.contains(".") ? name : name + ".apk");
         try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
               out.write(buffer, 0, n);
            }
         } catch (Exception e) {
            // activityRef is set before posting, so it is already in place when showReadError runs
            // on the handler's thread.
            ApkInstaller.activityRef.set(activity);
            ((Handler) target).post(ApkInstaller::showReadError);
            return;
         }
         ((Handler) target).post(() -> ApkInstaller.install(file.getAbsolutePath()));
      } else {
         // A non-null directory means a folder was shared and takes precedence; otherwise the list
         // of files is passed on as an array.
         File directory = ((AtomicReference<File>) source).get();
         if (directory != null) {
            activity.renameFragment.callbacks.onFileSelected(directory);
         } else {
            activity.renameFragment.callbacks.onFilesSelected(((List<File>) target).toArray(new File[0]));
         }
      }
   }
}

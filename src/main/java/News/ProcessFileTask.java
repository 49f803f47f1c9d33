/*
 * Runs on a worker for each file: it parses the file by its absolute path, then posts a
 * BackgroundTask carrying the result to handler.
 */
package News;

import android.os.Handler;

import apk.ApkFileInfo;
import dalsalix.BackgroundTask;
import dalsalix.PackageRenameFragment;

import java.io.File;

/**
 * Worker step of a batch rename: reads one file's APK details and hands them to the main thread,
 * where BackgroundTask kind 0 builds the new name.
 */
public final class ProcessFileTask implements Runnable {
  public final PackageRenameFragment fragment;
  public final File file;
  public final Handler handler;
  public final int kind;

  public ProcessFileTask(PackageRenameFragment fragment, File file, Handler handler, int kind) {
    this.fragment = fragment;
    this.file = file;
    this.handler = handler;
    this.kind = kind;
  }

  @Override
  public final void run() {
    ApkFileInfo item = ApkFileInfo.fromPath(file.getAbsolutePath());
    // Only the parsed item crosses to the handler's thread; fragment state is not touched here.
    handler.post(new BackgroundTask(fragment, 0, item));
  }
}

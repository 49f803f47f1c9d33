/*
 * Carries the file list from a worker to the main thread and passes it unchanged to
 * ApkInstaller.showInstallDialog.
 */
package News;

import ieta.ApkInstaller;

import java.io.File;
import java.util.List;

/**
 * Main-thread step of an install: shows the install dialog for the prepared files. Kind 11 gets
 * the APKs of an unpacked bundle, kind 12 a single APK.
 */
public final class FileListTask implements Runnable {
  public final int kind;
  public final List<File> files;

  public FileListTask(int kind, List<File> files) {
    this.kind = kind;
    this.files = files;
  }

  @Override
  public final void run() {
    ApkInstaller.showInstallDialog(files);
  }
}

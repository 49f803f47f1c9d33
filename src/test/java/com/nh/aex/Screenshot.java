/*
 * Runs as a JUnit test only to render the app, not to check anything. It grants storage the same
 * way the other tests do and builds an intent for the chosen activity alias. It then lets the main
 * looper run for a while and paints the activity window, with any dialog that is showing, into one
 * PNG.
 */
package com.nh.aex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Starts MainActivity as the launcher does, or through the
 * alias -Dalias=PacketRenaming|InstallApk with -Dfile=PATH, with storage access granted, idles the
 * main looper and writes the window, with a dialog it shows, to -Dshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshot {
   @Test
   public void start() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ToolsTest.sdcard();
      shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
      shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
      // Any alias other than the two below keeps the launcher intent; the value still becomes the
      // component's class name.
      String alias = System.getProperty("alias", "MainActivity");
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
      if (alias.equals("PacketRenaming")) {
         // The share alias gets a SEND intent carrying the file as clip data. The file property
         // must be set, or new File throws a NullPointerException.
         intent = new Intent(Intent.ACTION_SEND).setType("*/*");
         intent.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(System.getProperty("file")))));
      } else if (alias.equals("InstallApk")) {
         intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(System.getProperty("file"))));
      }
      // The component names the alias while Robolectric builds MainActivity itself, so the
      // activity sees the alias as the component it was started through.
      intent.setComponent(new ComponentName(app, "com.nh.aex." + alias));
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
      // Twenty rounds of a 100 ms real sleep and 500 ms of looper time, so background loading and
      // the dialogs it opens have time to settle.
      for (int i = 0; i < 20; i++) {
         Thread.sleep(100);
         shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
      }
      View root = activity.getWindow().getDecorView().getRootView();
      // The bitmap takes the root view's laid-out size, so the dialog is drawn onto the same
      // canvas after the window.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
      root.draw(canvas);
      // A dialog the start opened (permission, install, folder scan) is drawn over the middle.
      android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         View decor = dialog.getWindow().getDecorView();
         // The offset is half the size difference on each axis; for a 1080-wide root and a
         // 900-wide dialog, the dialog is drawn from x 90.
         canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
         decor.draw(canvas);
      }
      // The output goes to the shot property, or to target/screenshot.png relative to the working
      // folder.
      try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screenshot.png"))) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
   }
}

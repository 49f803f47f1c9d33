/*
 * Builds small real APKs with the aapt command-line tool and installs one as a package through
 * Robolectric's package manager shadow. It then drives MainActivity's home list and dialogs to run
 * three jobs on worker threads: icon export, save with merge and bundle convert. Each test polls
 * with this class's longer await until the progress dialog is gone and the output file exists. It
 * then inspects the result with aapt dump or ZipFile. The @Before step must run first, because
 * start and the tests read the dir, base and split fields it sets.
 */
package com.nh.aex;

import static com.nh.aex.ToolsTest.click;
import static com.nh.aex.ToolsTest.dialog;
import static com.nh.aex.ToolsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import News.AppsFragment;

/** The jobs that read and write APKs through the resource library: icon export, merge on save, convert. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {
   /**
    * Folder on the current card that holds the built APKs; start also passes it as the app's
    * native library folder.
    */
   File dir;
   /**
    * Read by start at call time, so a test can replace it with another APK before calling start.
    */
   File base;
   File split;

   /** base.apk holds the mdpi icon and asks for its splits; split_config.hdpi.apk the hdpi one. */
   @Before
   public void apks() throws Exception {
      // A new card for every test, so APKs, bundles and save folders from earlier tests are not
      // seen.
      ToolsTest.sdcard();
      dir = new File(Environment.getExternalStorageDirectory(), "apks");
      base = aapt("base", "android:isSplitRequired=\"true\"", ICON, "mdpi");
      // The split's application tag is empty apart from hasCode false, so it carries only
      // resources.
      split = aapt("split_config.hdpi", "split=\"config.hdpi\"", "<application android:hasCode=\"false\"/>", "hdpi");
   }

   static final String ICON = "<application android:label=\"Icons\" android:icon=\"@mipmap/icon\"/>";

   /** An APK that aapt makes from a res folder with one icon for each density. */
   File aapt(String name, String attributes, String application, String... densities) throws Exception {
      // A temporary work folder per call holds res and the manifest; only the finished APK is
      // written into dir.
      File work = Files.createTempDirectory(name).toFile();
      for (String density : densities) {
         new File(work, "res/mipmap-" + density).mkdirs();
         // The bitmap width is the density name's length, which is 4 for both mdpi and hdpi, so
         // every icon is 4 by 4. Only the folder each PNG goes into tells the densities apart.
         android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(density.length(), 4, android.graphics.Bitmap.Config.ARGB_8888);
         try (FileOutputStream out = new FileOutputStream(new File(work, "res/mipmap-" + density + "/icon.png"))) {
            icon.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
         }
      }
      File manifest = new File(work, "AndroidManifest.xml");
      // attributes are placed inside the manifest tag and application becomes its only child, so
      // one template serves both the base and the split.
      Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"org.example.icons\" "
            + attributes + ">" + application + "</manifest>").getBytes());
      dir.mkdirs();
      File apk = new File(dir, name + ".apk");
      // Runs aapt from the PATH against the system framework resources, with the test's output
      // inherited so aapt's errors show. A non-zero exit fails the test before the APK is used.
      assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", work + "/res",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
      return apk;
   }

   /** As ToolsTest.await, with room for a merge on a busy machine. */
   static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
      // Up to 800 rounds of a 25 ms sleep, so at least 20 s of real waiting, against 200 rounds in
      // ToolsTest.await. Each round also idles the main looper so results posted by workers are
      // handled.
      for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
         Thread.sleep(25);
         idle();
      }
      // Checked once more after the loop, so a timeout ends in a failed assertion rather than a
      // silent return.
      assertTrue(done.getAsBoolean());
   }

   /**
    * Runs aapt dump with the given arguments and returns its output as one string. stderr is
    * merged in, so an aapt error shows up in the text that callers search or pass as an assertion
    * message.
    */
   static String dump(String... args) throws Exception {
      java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("aapt", "dump"));
      Collections.addAll(command, args);
      Process aapt = new ProcessBuilder(command).redirectErrorStream(true).start();
      // All output is read before waitFor, so a full pipe cannot stall aapt while the test waits
      // for it to exit.
      String out = new String(aapt.getInputStream().readAllBytes());
      aapt.waitFor();
      return out;
   }

   /** The home page once it lists the test app, installed from base and the given splits. */
   AppsFragment start(String... splits) throws InterruptedException {
      // A hand-made PackageInfo whose paths point at the APKs built in apks(), so the app list
      // works on real files.
      PackageInfo info = new PackageInfo();
      info.packageName = "org.example.icons";
      info.versionName = "1.0";
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = info.packageName;
      info.applicationInfo.sourceDir = base.getPath();
      // Both split arrays are the same array, and both are null rather than empty when no split is
      // given.
      info.applicationInfo.splitSourceDirs = info.applicationInfo.splitPublicSourceDirs = splits.length > 0 ? splits : null;
      info.applicationInfo.nativeLibraryDir = dir.getPath();
      info.applicationInfo.icon = 0x7f020000;
      android.app.Application app = RuntimeEnvironment.getApplication();
      // After the package is registered, the app's own uid is mapped to its package and all-files
      // access is allowed. This is the same grant that ToolsTest.start makes.
      shadowOf(app.getPackageManager()).installPackage(info);
      shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
      shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
            android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
      // The details dialog checks the store; nothing listens at this address, so the check fails at once.
      androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("write_granted", true)
            .putString("store_url", "http://127.0.0.1:1/?id=").apply();
      // setup() takes the activity through create, start and resume; the page is then read from
      // MainActivity.instance, not from the controller.
      Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
      // The save folder that an earlier test's start made is on that test's card.
      Utils.reloadSavePath();
      // The save folder is created here so that the jobs' output has somewhere to go on this card.
      new File(Utils.getSavePath()).mkdirs();
      idle();
      AppsFragment page = MainActivity.instance.listState.mainList;
      // The wait ends once at least one app is loaded and loading has stopped, which is when the
      // test app can be found in the adapter.
      await(() -> page.loadedApps > 0 && !page.loading);
      return page;
   }

   /** Opens the details dialog of the test app. */
   static AppsFragment details(AppsFragment page) {
      // Every row whose package matches is clicked, not only the first; with one such app
      // installed, exactly one details dialog opens.
      for (int i = 0; i < page.adapter.items.size(); i++) {
         if (((dlia.AppInfo) page.adapter.items.get(i)).packageName.equals("org.example.icons")) page.adapter.listener.onItemClick(i);
      }
      idle();
      return page;
   }

   @Test
   public void iconExportZipsTheIconOfEveryDensity() throws Exception {
      // One APK with both densities and no split requirement, built before start so the installed
      // app points at it.
      base = aapt("both", "", ICON, "mdpi", "hdpi");
      AppsFragment page = details(start());
      // Tapping the icon in the details dialog asks whether to export icons; the positive button
      // of that prompt starts the job.
      page.mainDialog.findViewById(R.id.app_icon).performClick();
      idle();
      click(dialog(), DialogInterface.BUTTON_POSITIVE);
      // The expected name comes from the same buildFileName with the _icons.zip suffix, so the
      // test follows the current name template.
      File zip = new File(Utils.getSavePath(), AppsFragment.buildFileName(page.appInfo, "_icons.zip"));
      await(() -> calvarix.ProgressHelper.progressDialog == null && zip.exists());
      try (ZipFile icons = new ZipFile(zip)) {
         // Each density's icon keeps its res path, including the -v4 folder suffix, and one more
         // copy sits at the zip's root as icon.png.
         assertTrue(icons.getEntry("res/mipmap-mdpi-v4/icon.png") != null);
         assertTrue(icons.getEntry("res/mipmap-hdpi-v4/icon.png") != null);
         assertTrue(icons.getEntry("icon.png") != null);
      }
   }

   @Test
   public void savingASplitAppWithMergeWritesOneApk() throws Exception {
      // The app is installed as the base plus the hdpi split. The details dialog's positive button
      // opens the convert dialog, where the merge box is ticked before saving.
      AppsFragment page = details(start(split.getPath()));
      click(page.mainDialog, DialogInterface.BUTTON_POSITIVE);
      ((CheckBox) page.convertDialog.findViewById(R.id.convert_checkbox)).setChecked(true);
      page.convertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // A null suffix gives the plain APK file name for this app.
      File apk = new File(Utils.getSavePath(), AppsFragment.buildFileName(page.appInfo, null));
      await(() -> calvarix.ProgressHelper.progressDialog == null && apk.exists());
      String resources = dump("--values", "resources", apk.getPath());
      // The merged resource table must still hold base's mdpi config and must point at the hdpi
      // icon that came from the split. The dump text serves as the failure message.
      assertTrue(resources, resources.contains("config mdpi-v4") && resources.contains("\"res/mipmap-hdpi-v4/icon.png\""));
      // Once merged, the manifest must no longer ask for splits.
      assertFalse(dump("xmltree", apk.getPath(), "AndroidManifest.xml").contains("isSplitRequired"));
      try (ZipFile merged = new ZipFile(apk)) {
         assertTrue(merged.getEntry("res/mipmap-hdpi-v4/icon.png") != null);
      }
   }

   @Test
   public void convertMergesTheBundleFromTools() throws Exception {
      // A .apks bundle is a zip holding the base and split APKs as entries. It is placed in a
      // bundles folder under dir, which becomes convert_path below.
      File bundle = new File(dir, "bundles/Icons app.apks");
      bundle.getParentFile().mkdirs();
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
         for (File apk : new File[] {base, split}) {
            zip.putNextEntry(new ZipEntry(apk.getName()));
            zip.write(Files.readAllBytes(apk.toPath()));
         }
      }
      start();
      MainActivity activity = MainActivity.instance;
      Utils.prefs.edit().putString("convert_path", bundle.getParent()).apply();
      ApkToolsTest.pick(activity, 0);
      await(() -> activity.listState.mainList.extractDialog != null && activity.listState.mainList.extractDialog.isShowing());
      // A row holder that showed row 0 (which cannot be unticked) and is bound to row 1 hands a tap on to the row
      androidx.recyclerview.widget.RecyclerView files = ToolsTest.find(activity.listState.mainList.extractDialog.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
      // Holder 0 is rebound to row 1 by hand, to stand in for a recycled row without scrolling the
      // list.
      androidx.recyclerview.widget.RecyclerView.ViewHolder recycled = files.findViewHolderForAdapterPosition(0);
      files.getAdapter().bindViewHolder(recycled, 1);
      // The first tap on the rebound holder must turn the positive button off and the second must
      // turn it back on.
      for (boolean ticked : new boolean[] {false, true}) {
         // A down and an up at (5, 5) send the tap through the touch path rather than
         // performClick, as a finger would.
         recycled.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
         recycled.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
         idle();
         assertEquals(ticked, activity.listState.mainList.extractDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
      }
      activity.listState.mainList.extractDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The output name is the bundle's name with its space turned into an underscore: Icons
      // app.apks gives Icons_app.apk.
      File apk = new File(Utils.getSavePath(), "Icons_app.apk");
      await(() -> calvarix.ProgressHelper.progressDialog == null && apk.exists());
      // The badging must list the hdpi icon for density 240, which only the split held, so the
      // split's resources were merged into the result.
      assertTrue(dump("badging", apk.getPath()).contains("application-icon-240:'res/mipmap-hdpi-v4/icon.png'"));
   }
}

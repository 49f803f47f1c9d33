/*
 * Robolectric tests that drive the app's APK tools end to end: splitting by ABI and signing, zip
 * alignment, free output names, and installing single APKs or bundles through PackageInstaller
 * sessions. A Session shadow records written bytes in a static map and answers commit with a
 * status intent, so tests can compare installed bytes with their source files and wait for the
 * result dialog. Helpers build test APKs with aapt and pick files through the Tools grid. The
 * @Before method resets the static state that the shadow and ApkInstaller keep between tests.
 */
package com.nh.aex;

import static com.nh.aex.ToolsTest.await;
import static com.nh.aex.ToolsTest.click;
import static com.nh.aex.ToolsTest.dialog;
import static com.nh.aex.ToolsTest.field;
import static com.nh.aex.ToolsTest.find;
import static com.nh.aex.ToolsTest.idle;
import static com.nh.aex.ToolsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.apksig.ApkVerifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/** Signing, split by ABI and install (Tools > Install, the InstallApk alias), each from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkToolsTest.SessionBytes.class)
public class ApkToolsTest {
   /**
    * Robolectric's session drops what is written; this one keeps it, by file name. Its commit reports
    * as the system does: the status with the package name, a failure with its message once one is set.
    */
   @Implements(PackageInstaller.Session.class)
   public static class SessionBytes extends ShadowPackageInstaller.ShadowSession {
      /**
       * A concurrent map, since await polls it while the install may write from another thread.
       */
      static final Map<String, ByteArrayOutputStream> written = new java.util.concurrent.ConcurrentHashMap<>();
      /**
       * When non-null, the next commit reports STATUS_FAILURE with this message; commit then
       * clears it, so it applies only once.
       */
      static String failure;

      @Implementation
      protected OutputStream openWrite(String name, long offset, long length) {
         // A later write with the same name replaces the earlier stream, so only the last bytes
         // written under a name are kept.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         written.put(name, out);
         return out;
      }

      @Implementation
      protected void commit(IntentSender statusReceiver) {
         // the installer the app opened the session from
         PackageInstaller installer = ieta.ApkInstaller.packageInstaller;
         List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
         // The newest session is taken as the one being committed, which holds while a test
         // commits one session at a time.
         PackageInstaller.SessionInfo session = sessions.get(sessions.size() - 1);
         boolean success = failure == null;
         Intent status = new Intent().putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, session.getAppPackageName())
               .putExtra(PackageInstaller.EXTRA_STATUS, success ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE)
               .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, failure);
         // Cleared before sending, so later commits report success unless the test sets a failure
         // again.
         failure = null;
         try {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
         } catch (IntentSender.SendIntentException e) {
            // A failed send is rethrown unchecked, so the test fails at once instead of hanging in
            // await.
            throw new IllegalStateException(e);
         }
         for (PackageInstaller.SessionCallback callback : shadowOf(installer).getAllSessionCallbacks()) {
            // Callbacks are posted rather than called, so they run only when the main looper is
            // next drained, after commit has returned.
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(session.getSessionId(), success));
         }
      }
   }

   /** The install result dialog that the manifest's receiver shows, once it has the given title. */
   static AlertDialog result(int title) throws InterruptedException {
      String expected = RuntimeEnvironment.getApplication().getString(title);
      // The title check lets the wait pass over other dialogs, such as the progress or install
      // dialog, until the one with this title is up.
      await(() -> dialog() != null && dialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
            && text(dialog(), androidx.appcompat.R.id.alertTitle).equals(expected));
      return dialog();
   }

   File root;

   @Before
   public void files() throws Exception {
      ToolsTest.sdcard();
      // nanoTime gives each test its own folder, so the picker lists only this test's files.
      root = new File(Environment.getExternalStorageDirectory(), "t" + System.nanoTime());
      root.mkdirs();
      // Static state of the shadow and of ApkInstaller would otherwise carry over from test to
      // test.
      SessionBytes.written.clear();
      SessionBytes.failure = null;
      // Tests wait for ApkInstaller.dialog to become non-null, so a dialog left from an earlier
      // test must not count.
      ieta.ApkInstaller.dialog = null;
   }

   MainActivity start(Intent intent) {
      // Launching goes through ToolsTest, so every test class starts the activity the same way.
      return new ToolsTest().start(intent);
   }

   MainActivity start() {
      return new ToolsTest().start();
   }

   /** An APK that Debian's aapt makes from a tiny res folder, with a native library for each abi. */
   File apk(String name, String manifestAttributes, String... abis) throws Exception {
      File dir = Files.createTempDirectory("res").toFile();
      new File(dir, "res/values").mkdirs();
      Files.write(new File(dir, "res/values/strings.xml").toPath(), "<resources><string name=\"app\">Split</string></resources>".getBytes());
      // versionName 1.3 is what the install tests later read back as the current version in the
      // dialog.
      Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.nh.split\""
            + " android:versionCode=\"3\" android:versionName=\"1.3\" " + manifestAttributes + "><application android:label=\"@string/app\"/></manifest>").getBytes());
      File base = new File(dir, "base.apk");
      // framework-res.apk gives aapt the android: attributes the manifest uses; aapt and that file
      // must both be installed on the host running the test.
      Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", base.getPath()).inheritIO().start();
      // A non-zero exit fails here, rather than later on a missing base.apk.
      assertEquals(0, aapt.waitFor());
      File out = new File(root, name);
      try (ZipInputStream in = new ZipInputStream(new FileInputStream(base)); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
         for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // Entries are copied into fresh ZipEntry objects, so sizes and CRCs are worked out
            // again on write.
            zip.putNextEntry(new ZipEntry(entry.getName()));
            in.transferTo(zip);
         }
         for (String abi : abis) {
            zip.putNextEntry(new ZipEntry("lib/" + abi + "/libx.so"));
            // Each library's content is just its ABI name, which is enough for the split to sort
            // libraries by folder.
            zip.write(abi.getBytes(StandardCharsets.UTF_8));
         }
      }
      return out;
   }

   /** Picks the only file in the picker of the Tools grid item. */
   static void pick(MainActivity activity, int item) {
      activity.showScreen(2);
      idle();
      GridView grid = activity.findViewById(R.id.tools_fragment);
      // item is the tool's grid position; the tests use 3 for the split tool and 5 for install.
      grid.getAdapter().getView(item, null, grid).performClick();
      idle();
      AlertDialog picker = dialog();
      ListView list = find(picker.getWindow().getDecorView(), ListView.class);
      // "..", then the only file
      list.performItemClick(null, 1, 1);
      click(picker, DialogInterface.BUTTON_POSITIVE);
   }

   static String libs(File apk) throws Exception {
      try (ZipFile zip = new ZipFile(apk)) {
         // Only names under lib/ are joined, in zip order, so a split with one ABI gives a single
         // name.
         return zip.stream().map(ZipEntry::getName).filter(name -> name.startsWith("lib/")).collect(java.util.stream.Collectors.joining(" "));
      }
   }

   @Test
   public void splitSignsWithTheKeystoreChosenInSettings() throws Exception {
      File keystore = new File(root, "k.jks");
      // The JDK's keytool makes a JKS keystore whose store and key passwords differ, so both
      // password fields of the dialog are exercised.
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
            "-storetype", "JKS", "-alias", "me", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=me", "-validity", "1000",
            "-storepass", "store1", "-keypass", "key123").inheritIO().start();
      assertEquals(0, keytool.waitFor());
      File apk = apk("app.apk", "", "arm64-v8a", "x86");
      MainActivity activity = start();
      activity.showScreen(3);
      idle();
      activity.settingsFragment.findPreference("signkey").performClick();
      idle();
      AlertDialog keys = dialog();
      ((android.widget.RadioButton) keys.findViewById(R.id.signkey_keystore)).setChecked(true);
      field(keys.getWindow().getDecorView(), R.id.signkey_keystore_file).setText(keystore.getPath());
      field(keys.getWindow().getDecorView(), R.id.signkey_keystore_password).setText("store1");
      field(keys.getWindow().getDecorView(), R.id.signkey_keystore_alias).setText("me");
      field(keys.getWindow().getDecorView(), R.id.signkey_keystore_password_alias).setText("key123");
      click(keys, DialogInterface.BUTTON_POSITIVE);
      // Checking the saved type first keeps a dialog failure from showing up later as a signing
      // failure.
      assertEquals(1, Utils.prefs.getInt("sign_type", 0));

      // split_path makes the picker open in this test's folder.
      Utils.prefs.edit().putString("split_path", root.getPath()).apply();
      pick(activity, 3);
      // Accepting the split dialog unchanged splits every ABI found.
      click(dialog(), DialogInterface.BUTTON_POSITIVE);
      // The progress popup going away marks the end of the split.
      await(() -> calvarix.ProgressHelper.progressDialog == null);
      for (String abi : new String[] {"arm64-v8a", "x86"}) {
         // Outputs take the input's name plus an underscore and the ABI, so app.apk gives
         // app_x86.apk.
         ApkVerifier.Result result = new ApkVerifier.Builder(new File(Utils.getSavePath(), "app_" + abi + ".apk")).build().verify();
         assertTrue(result.getErrors().toString(), result.isVerified());
         // All three signing schemes must be present, and the signer must be the keystore's key
         // rather than any other.
         assertTrue(result.isVerifiedUsingV1Scheme() && result.isVerifiedUsingV2Scheme() && result.isVerifiedUsingV3Scheme());
         assertEquals("CN=me", result.getSignerCertificates().get(0).getSubjectX500Principal().getName());
      }
   }

   @Test
   public void splitKeepsOnlyTheTickedAbisLibsAndInstallsWhenTicked() throws Exception {
      File apk = apk("two.apk", "", "arm64-v8a", "x86");
      MainActivity activity = start();
      Utils.prefs.edit().putString("split_path", root.getPath()).apply();
      pick(activity, 3);
      AlertDialog split = dialog();
      RecyclerView abis = find(split.getWindow().getDecorView(), RecyclerView.class);
      // Clicking position 0 unticks arm64-v8a, which leaves only x86.
      abis.findViewHolderForAdapterPosition(0).itemView.performClick();
      ((CheckBox) split.findViewById(R.id.sign_checkbox)).setChecked(true);
      click(split, DialogInterface.BUTTON_POSITIVE);
      // dialog() != split waits until the split dialog has been replaced by the saved-files
      // message.
      await(() -> calvarix.ProgressHelper.progressDialog == null && dialog() != split);
      assertEquals(activity.getString(R.string.files_saved_at) + Utils.getSavePath(), text(dialog(), android.R.id.message));
      File out = new File(Utils.getSavePath(), "two_x86.apk");
      assertFalse(new File(Utils.getSavePath(), "two_arm64-v8a.apk").exists());
      assertEquals("lib/x86/libx.so", libs(out));
      // Ticking sign_checkbox is what leads to the install dialog once saving is done.
      await(() -> ieta.ApkInstaller.dialog != null && ieta.ApkInstaller.dialog.isShowing());
      click(ieta.ApkInstaller.dialog, DialogInterface.BUTTON_POSITIVE);
      await(() -> SessionBytes.written.containsKey(out.getName()));
      // The session must receive the split file byte for byte, under the file's own name.
      assertArrayEquals(Files.readAllBytes(out.toPath()), SessionBytes.written.get(out.getName()).toByteArray());
      result(R.string.installer_success);
   }

   @Test
   public void splitAlertsWithoutLibsOrWithOneAbi() throws Exception {
      MainActivity activity = start();
      // Handing the file straight to TorroZa.Dispatcher with 6 reaches the split checks without
      // the picker.
      new TorroZa.Dispatcher(6).onFileSelected(apk("none.apk", ""));
      idle();
      assertEquals(activity.getString(R.string.no_nativeLibs_alert), text(dialog(), android.R.id.message));
      new TorroZa.Dispatcher(6).onFileSelected(apk("one.apk", "", "x86"));
      idle();
      assertEquals(String.format(activity.getString(R.string.one_arch_alert), "x86"), text(dialog(), android.R.id.message));
   }

   @Test
   public void nextFreeNameBumpsTheNumberBeforeTheExtension() throws Exception {
      // Both names are taken, so the search has to step past (2) to (3).
      new File(root, "app (1).apk").createNewFile();
      new File(root, "app (1) (2).apk").createNewFile();
      // The call runs on its own thread, so a hang shows up as a timeout on get.
      java.util.concurrent.FutureTask<File> next = new java.util.concurrent.FutureTask<>(() -> tools.FileUtils.nextFreeName(new File(root, "app (1).apk")));
      Thread thread = new Thread(next);
      // a loop that never ends must not keep the run from ending
      thread.setDaemon(true);
      thread.start();
      // Only the last parenthesized number before the extension is bumped; the earlier (1) stays.
      assertEquals("app (1) (3).apk", next.get(20, java.util.concurrent.TimeUnit.SECONDS).getName());
   }

   @Test
   public void alignsStoredEntriesTo4AndLibrariesTo4096() throws Exception {
      File stored = new File(root, "stored.apk");
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(stored))) {
         zip.putNextEntry(new ZipEntry("classes.dex"));
         // classes.dex uses ZipOutputStream's default deflate method, so its offset is exempt from
         // alignment (modulo 1 below).
         zip.write(new byte[33]);
         for (String name : new String[] {"lib/x86/liba.so", "res/raw/b.txt", "lib/x86/libc.so"}) {
            ZipEntry entry = new ZipEntry(name);
            // STORED entries need their size and CRC set before the data is written;
            // ZipOutputStream throws otherwise.
            entry.setMethod(ZipEntry.STORED);
            // Each entry's content is its own name, which makes the content check at the end
            // simple.
            entry.setSize(name.length());
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(name.getBytes());
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(name.getBytes());
         }
      }
      File aligned = new File(root, "aligned.apk");
      try (archive.ZipReader zip = new archive.ZipReader(stored)) {
         apk.ApkEntry[] entries = new apk.ApkEntry[zip.entries.length];
         for (int i = 0; i < entries.length; i++) {
            // Every source entry is wrapped for rewriting, reading from the opened archive's data.
            entries[i] = new lanreria.ZipEntryReader(zip.data, zip.entries[i]);
         }
         new align.ApkWriter(aligned, entries).align();
      }
      try (archive.ZipReader zip = new archive.ZipReader(aligned)) {
         for (ralnozo.EntryReader entry : zip.entries) {
            String name = entry.header.getName();
            // Required data offsets: 4096 for .so libraries, 4 for the other stored entries, and
            // any offset for the deflated dex.
            assertEquals(name, 0, entry.header.dataOffset % (name.endsWith(".so") ? 4096 : name.endsWith(".dex") ? 1 : 4));
         }
      }
      try (ZipFile check = new ZipFile(aligned)) {
         // Reading a moved entry back through java.util.zip shows the padding left its local
         // header and data intact.
         assertArrayEquals("res/raw/b.txt".getBytes(), check.getInputStream(check.getEntry("res/raw/b.txt")).readAllBytes());
      }
   }

   @Test
   public void installPicksTheTickedSplitsOfABundleAndClearsItsTempDir() throws Exception {
      File base = apk("base.apk", "");
      // split="config.x86" marks the second APK as a configuration split of the same package.
      File config = apk("split_config.x86.apk", "split=\"config.x86\"", "x86");
      File bundle = new File(root, "b.apks");
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
         for (File file : new File[] {base, config}) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
         }
      }
      // An installed 1.2 makes the dialog show both versions and label its button as an update.
      PackageInfo installed = new PackageInfo();
      installed.packageName = "com.nh.split";
      installed.versionName = "1.2";
      MainActivity activity = start();
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
      new TorroZa.Dispatcher(4).onFileSelected(bundle);
      await(() -> ieta.ApkInstaller.dialog != null && ieta.ApkInstaller.dialog.isShowing());
      AlertDialog install = ieta.ApkInstaller.dialog;
      assertEquals("com.nh.split", text(install, R.id.install_package));
      assertEquals("1.3", text(install, R.id.install_versionName_current));
      assertEquals("1.2", text(install, R.id.install_versionName_installed));
      assertEquals(activity.getString(R.string.update), install.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
      RecyclerView splits = find(install.getWindow().getDecorView(), RecyclerView.class);
      // Two rows, one per APK in the bundle: base and the config split.
      assertEquals(2, splits.getAdapter().getItemCount());
      // Clicking row 1 unticks the config split, so only base.apk should reach the session.
      splits.findViewHolderForAdapterPosition(1).itemView.performClick();
      click(install, DialogInterface.BUTTON_POSITIVE);
      // temp_dirs becomes empty once the extracted bundle folder has been deleted; the tmp_ check
      // below confirms nothing is left on disk.
      await(() -> Utils.prefs.getStringSet("temp_dirs", null).isEmpty());
      assertEquals(0, root.list((dir, name) -> name.startsWith("tmp_")).length);
      assertEquals(1, SessionBytes.written.size());
      assertArrayEquals(Files.readAllBytes(base.toPath()), SessionBytes.written.get("base.apk").toByteArray());
      result(R.string.installer_success);
   }

   @Test
   public void installFromToolsCommitsASessionAndShowsItsResult() throws Exception {
      MainActivity activity = start();
      File apk = new File(root, "w.apk");
      try (java.io.InputStream in = activity.getResources().openRawResource(R.raw.web2app_template)) {
         Files.copy(in, apk.toPath());
      }
      Utils.prefs.edit().putString("install_path", root.getPath()).apply();
      // Registers the template's package as launchable, so the success dialog's button has an
      // activity to start.
      DetailsTest.launchable("com.nh.webapp");
      pick(activity, 5);
      await(() -> ieta.ApkInstaller.dialog != null && ieta.ApkInstaller.dialog.isShowing());
      assertEquals("com.nh.webapp", text(ieta.ApkInstaller.dialog, R.id.install_package));
      click(ieta.ApkInstaller.dialog, DialogInterface.BUTTON_POSITIVE);
      // Accepting the success dialog starts the installed app, which the next line checks.
      click(result(R.string.installer_success), DialogInterface.BUTTON_POSITIVE);
      assertEquals("com.nh.webapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
      // the installer's own message on a failure, and no launch button
      SessionBytes.failure = "conflict";
      // Cleared so the await below waits for the new install dialog, not the one already
      // dismissed.
      ieta.ApkInstaller.dialog = null;
      pick(activity, 5);
      await(() -> ieta.ApkInstaller.dialog != null && ieta.ApkInstaller.dialog.isShowing());
      click(ieta.ApkInstaller.dialog, DialogInterface.BUTTON_POSITIVE);
      assertEquals("conflict", text(result(R.string.installer_error), android.R.id.message));
      assertEquals(android.view.View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
   }

   @Test
   public void installResultAsksToConfirm() throws Exception {
      MainActivity activity = start();
      Intent result = new Intent("com.nh.aex.SESSION_API_PACKAGE_INSTALLED").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
      // The receiver is called directly with the pending-user-action status that a session would
      // send.
      new com.nh.aex.support.InstallResultReceiver().onReceive(activity, result);
      Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals("android.content.pm.action.CONFIRM_INSTALL", confirm.getAction());
      // The confirm intent is started as given, with EXTRA_NOT_UNKNOWN_SOURCE added.
      assertTrue(confirm.getBooleanExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, false));
   }

   @Test
   public void installApkAliasInstallsTheOpenedFile() throws Exception {
      File apk = apk("opened.apk", "");
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
      // Targeting the InstallApk alias makes MainActivity take the install path for the intent's
      // Uri.
      intent.setComponent(new android.content.ComponentName(RuntimeEnvironment.getApplication(), "com.nh.aex.InstallApk"));
      start(intent);
      await(() -> ieta.ApkInstaller.dialog != null && ieta.ApkInstaller.dialog.isShowing());
      assertEquals("com.nh.split", text(ieta.ApkInstaller.dialog, R.id.install_package));
      click(ieta.ApkInstaller.dialog, DialogInterface.BUTTON_POSITIVE);
      // The cache copy keeps the name opened.apk because that name already contains a dot.
      await(() -> SessionBytes.written.containsKey("opened.apk"));
      assertArrayEquals(Files.readAllBytes(apk.toPath()), SessionBytes.written.get("opened.apk").toByteArray());
      result(R.string.installer_success);
   }
}

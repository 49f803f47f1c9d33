/*
 * Holds the helpers that the other test classes share, along with tests for the Tools grid, folder
 * picker, rename, Web2App, clone, crash log and startup notice. The helpers cover: a fresh card,
 * starting MainActivity with storage granted, idling and polling the main looper, finding dialogs
 * and views, and a local HTTP server. Under JUnit, files runs before each test and stop after it;
 * code that makes a ToolsTest by hand must call files itself before start. Work on other threads
 * is awaited by polling: a real sleep lets the worker progress, then an idle runs what it posted
 * to the main looper.
 */
package com.nh.aex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calvarix.CrashHandler;

/** The Tools screen's jobs, the crash log and the startup notice, each from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
   /**
    * Created on the first serve call, on a free local port, and stopped after each test.
    */
   HttpServer server;
   /**
    * A folder unique to each test, named from nanoTime, on the current card, holding apks/sub.
    */
   File root;

   @Before
   public void files() throws IOException {
      sdcard();
      root = new File(Environment.getExternalStorageDirectory(), "t" + System.nanoTime());
      new File(root, "apks/sub").mkdirs();
   }

   /** A fresh external storage folder that Robolectric's Environment knows. */
   static void sdcard() throws IOException {
      // Each call makes a new temporary folder and registers it as both the external storage
      // folder and an external dir, so files from earlier tests are not seen.
      java.nio.file.Path sdcard = java.nio.file.Files.createTempDirectory("sdcard");
      org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard);
      org.robolectric.shadows.ShadowEnvironment.addExternalDir(sdcard.toString());
   }

   @After
   public void stop() {
      if (server != null) server.stop(0);
   }

   /**
    * Before building, the app's uid is mapped to its own package and the all-files access app op
    * is set to allowed for it. The activity therefore starts with storage access already granted.
    */
   MainActivity start(Intent intent) {
      android.app.Application app = RuntimeEnvironment.getApplication();
      shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
      shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
            android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
      // One idle lets messages posted during setup run before the activity is handed back.
      idle();
      return activity;
   }

   MainActivity start() {
      // A launcher MAIN intent, as a tap on the home screen icon sends.
      return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
   }

   static void idle() {
      // Advances the main looper's clock by 100 ms and runs whatever becomes due; it does not wait
      // for other threads.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
   }

   /** Idles the main looper until the condition holds, while worker threads run. */
   static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
      // Up to 200 rounds of a 25 ms real sleep, so at least 5 s of waiting, each round followed by
      // an idle of the main looper.
      for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
         Thread.sleep(25);
         idle();
      }
      // Checked once more after the loop, so a timeout ends in a failed assertion rather than a
      // silent return.
      assertTrue(done.getAsBoolean());
   }

   static AlertDialog dialog() {
      // Null when no dialog has been shown since the last ShadowDialog.reset; a dialog that is not
      // an AlertDialog fails the cast.
      return (AlertDialog) ShadowDialog.getLatestDialog();
   }

   static String text(AlertDialog dialog, int id) {
      return ((TextView) dialog.findViewById(id)).getText().toString();
   }

   /**
    * Depth-first search: returns the view itself if it is of the type, otherwise the first match
    * among its children in order, otherwise null.
    */
   static <T extends View> T find(View view, Class<T> type) {
      if (type.isInstance(view)) return type.cast(view);
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
         }
      }
      return null;
   }

   static void click(AlertDialog dialog, int button) {
      dialog.getButton(button).performClick();
      // Idles after the click, so the dialog's listener and anything it posts have run when this
      // returns.
      idle();
   }

   static EditText field(View root, int id) {
      // The id must name a TextInputLayout; its inner EditText is returned.
      return ((TextInputLayout) root.findViewById(id)).getEditText();
   }

   void serve(String path, String body) throws IOException {
      serve(path, body.getBytes(StandardCharsets.UTF_8));
   }

   void serve(String path, byte[] bytes) throws IOException {
      // The server is created once and then shared by every path. Port 0 lets the system pick a
      // free port, which the tests read back through getAddress.
      if (server == null) {
         server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
         server.start();
      }
      // Each call adds a context for its path; a second call with the same path makes HttpServer
      // throw. The handler answers every request with status 200 and the same bytes.
      server.createContext(path, exchange -> {
         exchange.sendResponseHeaders(200, bytes.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
         }
      });
   }

   @Test
   public void toolsGridLongClickExplainsATool() {
      MainActivity activity = start();
      activity.showScreen(2);
      idle();
      GridView grid = activity.findViewById(R.id.tools_fragment);
      // The grid has six tools. A long press on position 3 must show the split tool's description
      // as a toast and mark the warning as seen.
      assertEquals(6, grid.getAdapter().getCount());
      grid.getAdapter().getView(3, null, grid).performLongClick();
      assertEquals(activity.getString(R.string.tools_split_description), ShadowToast.getTextOfLatestToast());
      assertTrue(Utils.prefs.getBoolean("long_click_warn_seen", false));
   }

   @Test
   public void pickerCreatesAFolderAndRemembersIt() throws Exception {
      MainActivity activity = start();
      // rename_path makes the picker open in apks, where only the sub folder exists.
      Utils.prefs.edit().putString("rename_path", new File(root, "apks").getPath()).apply();
      activity.showScreen(6);
      idle();
      activity.findViewById(R.id.prf_select_folder).performClick();
      idle();
      AlertDialog picker = dialog();
      ListView list = find(picker.getWindow().getDecorView(), ListView.class);
      // "..", "sub"; folder mode lists no files
      assertEquals(2, list.getAdapter().getCount());
      click(picker, DialogInterface.BUTTON_NEUTRAL);
      AlertDialog input = dialog();
      // The name dialog's positive button stays off until a name is typed.
      assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
      find(input.getWindow().getDecorView(), EditText.class).setText("made");
      click(input, DialogInterface.BUTTON_POSITIVE);
      File made = new File(root, "apks/made");
      assertTrue(made.isDirectory());
      // Confirming the picker now stores the new folder's path as rename_path.
      click(picker, DialogInterface.BUTTON_POSITIVE);
      assertEquals(made.getPath(), Utils.prefs.getString("rename_path", ""));
      // the rename screen asks whether to scan the subfolders
      assertEquals(activity.getString(R.string.prf_scan_folder_recursive), text(dialog(), androidx.appcompat.R.id.alertTitle));
   }

   /** Starts the app on the rename screen with the apks folder scanned, its subfolders as button says. */
   private MainActivity renameScreen(int button) throws Exception {
      MainActivity activity = start();
      activity.showScreen(6);
      idle();
      // askRecursiveScan is called directly on the apks folder; the button given decides whether
      // subfolders are scanned.
      activity.renameFragment.askRecursiveScan(new File(root, "apks"));
      click(dialog(), button);
      return activity;
   }

   @Test
   public void renameByPatternPreviewsThenRenamesOnDisk() throws Exception {
      new File(root, "apks/b.apk").createNewFile();
      new File(root, "apks/sub/a.apk").createNewFile();
      MainActivity activity = renameScreen(DialogInterface.BUTTON_POSITIVE);
      // With subfolders scanned, both b.apk and sub/a.apk are selected.
      assertEquals(2, activity.renameFragment.selectedFiles.size());
      View view = activity.renameFragment.rootView;
      // This pattern is expected to turn the two files into x01.apk and x02.apk, each staying in
      // its own folder.
      field(view, R.id.prf_pattern).setText("x{z1}{S}");
      view.findViewById(R.id.prf_preview).performClick();
      await(() -> dialog().getListView() != null && dialog().getListView().getCount() == 2);
      view.findViewById(R.id.prf_rename).performClick();
      // Which file gets which number is not fixed, so either pairing is accepted.
      await(() -> new File(root, "apks/x01.apk").exists() && new File(root, "apks/sub/x02.apk").exists()
            || new File(root, "apks/x02.apk").exists() && new File(root, "apks/sub/x01.apk").exists());
      // The pattern that was used is kept in the preferences.
      assertEquals("x{z1}{S}", Utils.prefs.getString("prf_pattern", ""));
   }

   @Test
   public void renameFieldsDropPastedColonsAndAClearedFindStopsReplacing() throws Exception {
      new File(root, "apks/b.apk").createNewFile();
      MainActivity activity = renameScreen(DialogInterface.BUTTON_NEGATIVE);
      View view = activity.renameFragment.rootView;
      EditText find = field(view, R.id.prf_find);
      ((android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
            .setPrimaryClip(android.content.ClipData.newPlainText(null, "b::"));
      // Pasting b:: must leave b with the cursor after it, so the colons are dropped on paste.
      find.onTextContextMenuItem(android.R.id.paste);
      assertEquals("b", find.getText().toString());
      assertEquals(1, find.getSelectionStart());
      field(view, R.id.prf_replace).setText("c");
      field(view, R.id.prf_pattern).setText("{P}{S}");
      // In the first round, finding b and replacing it with c previews as c.apk. The find field is
      // then cleared, and the same preview must keep the name as it is.
      for (String shown : new String[] {"b.apk > c.apk", "b.apk > b.apk"}) {
         // Clears the latest dialog, so the wait sees only the new preview and not the previous
         // one.
         ShadowDialog.reset();
         view.findViewById(R.id.prf_preview).performClick();
         await(() -> dialog() != null && dialog().getListView() != null && dialog().getListView().getCount() == 1);
         assertEquals(shown, dialog().getListView().getItemAtPosition(0).toString());
         find.setText("");
      }
   }

   @Test
   public void renameThatFailsKeepsTheFileUnderItsOldName() throws Exception {
      File b = new File(root, "apks/b.apk");
      b.createNewFile();
      MainActivity activity = renameScreen(DialogInterface.BUTTON_NEGATIVE);
      View view = activity.renameFragment.rootView;
      // a name longer than the file system allows
      field(view, R.id.prf_pattern).setText("x".repeat(300) + "{S}");
      view.findViewById(R.id.prf_rename).performClick();
      // Checked right after the click and before any wait, so the job is known to have started and
      // to end by closing this dialog.
      assertNotNull(calvarix.ProgressHelper.progressDialog);
      await(() -> calvarix.ProgressHelper.progressDialog == null);
      assertTrue(b.exists());
      // The path view still lists the old full path, one per line.
      assertEquals(b.getAbsolutePath() + System.lineSeparator(), ((TextView) activity.renameFragment.pathView).getText().toString());
   }

   /** Starts the app on the Web2App screen with the name and package filled in. */
   private MainActivity web2AppScreen() throws Exception {
      MainActivity activity = start();
      activity.showScreen(5);
      idle();
      field(activity.web2AppFragment.rootView, R.id.web2app_name).setText("Site");
      field(activity.web2AppFragment.rootView, R.id.web2app_package).setText("com.nh.webapp.site");
      return activity;
   }

   @Test
   public void web2AppFetchesTheIconAndBuildsASignedApp() throws Exception {
      serve("/", "<html><head><link rel=\"icon\" href=\"/icon.png\"></head></html>");
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      // A 16 by 16 black PNG made with desktop ImageIO, served as the icon that the page links to.
      javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
      serve("/icon.png", png.toByteArray());
      MainActivity activity = web2AppScreen();
      View view = activity.web2AppFragment.rootView;
      // The link is built from the port the server was given.
      String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      field(view, R.id.web2app_link).setText(link);
      // versionName defaults to 1.0, which with the default name template gives the Site_v1.0.apk
      // name expected below.
      assertEquals("1.0", field(view, R.id.web2app_versionName).getText().toString());
      // Entering the link starts an icon fetch; the wait ends once the fetched image is shown as a
      // BitmapDrawable.
      await(() -> activity.web2AppFragment.iconView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
      assertFalse(activity.web2AppFragment.iconView.isSelected());
      view.findViewById(R.id.web2app_create).performClick();
      File apk = new File(Utils.getSavePath(), "Site_v1.0.apk");
      await(() -> calvarix.ProgressHelper.progressDialog == null);
      assertEquals(activity.getString(R.string.file_saved_at) + apk.getPath(), text(dialog(), android.R.id.message));
      try (ZipFile zip = new ZipFile(apk)) {
         Properties config = new Properties();
         // The built APK carries the link in assets/config.properties and has code in classes.dex.
         config.load(zip.getInputStream(zip.getEntry("assets/config.properties")));
         assertEquals(link, config.getProperty("link"));
         assertNotNull(zip.getEntry("classes.dex"));
      }
      // The package name typed into the form must be the built APK's package.
      assertEquals("com.nh.webapp.site", activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
   }

   @Test
   public void web2AppShowsAFormatErrorForAVersionCodeOrTextSizeThatIsNoInt() throws Exception {
      MainActivity activity = web2AppScreen();
      View view = activity.web2AppFragment.rootView;
      field(view, R.id.web2app_link).setText("http://127.0.0.1:1/");
      // 99999999999 is larger than Integer.MAX_VALUE (2147483647), and big is not a number, so
      // both fields must show the format error.
      field(view, R.id.web2app_versionCode).setText("99999999999");
      field(view, R.id.web2app_textsize).setText("big");
      view.findViewById(R.id.web2app_create).performClick();
      idle();
      assertEquals(activity.getString(R.string.web2app_incorrect_format), field(view, R.id.web2app_versionCode).getError().toString());
      assertEquals(activity.getString(R.string.web2app_incorrect_format), field(view, R.id.web2app_textsize).getError().toString());
   }

   @Test
   public void sharedFolderOpensTheRenameScreen() throws Exception {
      new File(root, "apks/c.apk").createNewFile();
      Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*");
      // The shared folder arrives as clip data on a SEND intent aimed at the PacketRenaming alias,
      // as a share sheet would send it.
      intent.setClipData(android.content.ClipData.newRawUri(null, android.net.Uri.fromFile(new File(root, "apks"))));
      intent.setComponent(new android.content.ComponentName(RuntimeEnvironment.getApplication(), "com.nh.aex.PacketRenaming"));
      MainActivity activity = start(intent);
      await(() -> dialog() != null && dialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
            && text(dialog(), androidx.appcompat.R.id.alertTitle).equals(activity.getString(R.string.prf_scan_folder_recursive)));
      // Answering no to the recursive question lists only c.apk, which lies directly in apks.
      click(dialog(), DialogInterface.BUTTON_NEGATIVE);
      assertEquals(new File(root, "apks/c.apk").getAbsolutePath() + System.lineSeparator(), ((TextView) activity.renameFragment.pathView).getText().toString());
   }

   @Test
   public void cloneRewritesThePackageAndSigns() throws Exception {
      MainActivity activity = start();
      File apk = new File(root, "apks/w.apk");
      // The raw web2app template is copied in as the APK to clone.
      try (java.io.InputStream in = activity.getResources().openRawResource(R.raw.web2app_template)) {
         java.nio.file.Files.copy(in, apk.toPath());
      }
      Utils.prefs.edit().putString("clone_path", apk.getParent()).apply();
      activity.showScreen(2);
      idle();
      GridView grid = activity.findViewById(R.id.tools_fragment);
      // Position 1 is the clone tool; its picker opens in clone_path.
      grid.getAdapter().getView(1, null, grid).performClick();
      idle();
      AlertDialog picker = dialog();
      // Item 2 picks w.apk, after the .. and sub entries.
      find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
      click(picker, DialogInterface.BUTTON_POSITIVE);
      AlertDialog clone = dialog();
      // The clone dialog is expected to suggest com.nh.webapp.clone as the new package for this
      // template.
      assertEquals("com.nh.webapp.clone", find(clone.getWindow().getDecorView(), EditText.class).getText().toString());
      click(clone, DialogInterface.BUTTON_POSITIVE);
      await(() -> calvarix.ProgressHelper.progressDialog == null);
      // The output name is the input name with _clone added before .apk.
      File out = new File(Utils.getSavePath(), "w_clone.apk");
      assertEquals(activity.getString(R.string.file_saved_at) + out.getPath(), text(dialog(), android.R.id.message));
      assertEquals("com.nh.webapp.clone", activity.getPackageManager().getPackageArchiveInfo(out.getPath(), 0).packageName);
   }

   @Test
   public void crashIsLoggedAndHandedOn() throws Exception {
      start();
      Throwable[] handed = new Throwable[1];
      // The handler is given the handler to pass crashes on to. The test checks that the exception
      // reaches it and is also written to .logs in the save folder.
      new CrashHandler((thread, e) -> handed[0] = e).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
      assertEquals("boom", handed[0].getMessage());
      String log = new String(java.nio.file.Files.readAllBytes(new File(Utils.getSavePath(), ".logs").toPath()));
      assertTrue(log.contains("IllegalStateException: boom"));
   }

   @Test
   public void startupShowsTheNoticeFromTheSetAddressUntilThisVersionIsSkipped() throws Exception {
      // The served text holds %now%; the notice dialog must show it as Update now followed by a
      // newline.
      serve("/notice", "Update %now%");
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("notices_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/notice").commit();
      // Close lets the notice show at the next start; Skip this version does not
      for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
         ShadowDialog.reset();
         start();
         await(() -> dialog() != null && dialog().findViewById(android.R.id.message) != null);
         assertEquals("Update now\n", text(dialog(), android.R.id.message));
         click(dialog(), button);
      }
      ShadowDialog.reset();
      start();
      // Waits for an empty task on the shared executor, then idles, before checking that no notice
      // dialog appeared at this start.
      tasks.Shared.executor.submit(() -> { }).get();
      idle();
      assertEquals(null, dialog());
   }
}

/*
 * Drives the app details dialog of the Home list end to end under Robolectric. Setup signs a
 * bundled template APK and installs it as a package with a certificate, two requested permissions
 * and a launcher activity. It also installs a second package whose split list points at that
 * signed APK, then reloads the list. Each test opens one package's card through open and follows
 * one path out of the dialog: copying and the store link, the actions grid, the permissions list,
 * the store lookup, signature digests, single and split extraction, and a bulk save of a
 * selection.
 */
package com.nh.aex;

import static com.nh.aex.ToolsTest.await;
import static com.nh.aex.ToolsTest.click;
import static com.nh.aex.ToolsTest.dialog;
import static com.nh.aex.ToolsTest.find;
import static com.nh.aex.ToolsTest.idle;
import static com.nh.aex.ToolsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import News.AppsFragment;
import apk.ApkSession;
import dlia.AppInfo;

/** The app details dialog from a click in the Home list, on an installed package whose signed APK exists. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
   /**
    * The only package given a signature, permissions and a launcher; its label "Web" and
    * versionName "1.0" from HomeTest.packageInfo give the expected extract name Web_v1.0.apk.
    */
   static final String PKG = "com.nh.webapp";
   /**
    * Supplies the per-test storage root, the activity start and the local server used by the store
    * test.
    */
   ToolsTest tools = new ToolsTest();
   MainActivity activity;
   AppsFragment page;
   /**
    * Signed copy of the template; its length and path are what the dialog must show as size and
    * APK path, and what every extracted copy must match.
    */
   File apk;
   /**
    * Encoded test certificate, attached as the package signature and hashed by md5 to predict the
    * signature dialog's digest.
    */
   byte[] cert;

   @Before
   public void installed() throws Exception {
      tools.files();
      // The activity starts its own first load before any package below exists, so that load finds
      // none of them and the final loadApps is what lists them.
      activity = tools.start();
      page = activity.listState.mainList;
      // a reload asked for while the first load runs is dropped
      await(() -> !page.loading);
      // the save folder is cached for the process; this test's storage is new
      Utils.reloadSavePath();
      Utils.ensureInit();
      // nothing listens here, so the store check fails at once
      Utils.prefs.edit().putString("store_url", "http://127.0.0.1:1/?id=").commit();
      // The template is copied out of the raw resources into a real file, because signing reads it
      // from a path and org.split later uses that path as its base APK.
      File template = new File(tools.root, "template.apk");
      try (InputStream in = activity.getResources().openRawResource(R.raw.web2app_template)) {
         java.nio.file.Files.copy(in, template.toPath());
      }
      apk = new File(tools.root, "app/base.apk");
      apk.getParentFile().mkdirs();
      ApkSession.sign(template, apk);
      try (InputStream in = activity.getResources().openRawResource(R.raw.testkey_x509)) {
         // getEncoded gives the bytes Signature is built from, so md5(cert) must equal the digest
         // the dialog computes from the installed signature.
         cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
      }
      // Reuses HomeTest's builder, which sets the label, version "1.0" and sourceDir to the signed
      // APK.
      PackageInfo info = HomeTest.packageInfo(PKG, "Web", apk);
      info.signatures = new Signature[] {new Signature(cert)};
      info.requestedPermissions = new String[] {"android.permission.CAMERA", "android.permission.INTERNET"};
      // Flags are matched to requestedPermissions by index: CAMERA is granted and INTERNET is not,
      // which the permissions test expects as a tick and a cross in front of the labels.
      info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0};
      HomeTest.install(info);
      // The source file given here is replaced on the next lines: the template becomes the base
      // and the signed APK its one split, so extracting org.split lists two files and a base-only
      // pack holds "template.apk".
      PackageInfo split = HomeTest.packageInfo("org.split", "Split", new File(tools.root, "app/template.apk"));
      split.applicationInfo.sourceDir = template.getPath();
      split.applicationInfo.splitPublicSourceDirs = new String[] {apk.getPath()};
      HomeTest.install(split);
      // Only PKG gets a launcher activity; the returned shadow is the same package manager the
      // permission records are added to.
      org.robolectric.shadows.ShadowPackageManager pm = launchable(PKG);
      // One dangerous and one normal protection level, so the two rows must get the two different
      // backgrounds the permissions test asserts.
      pm.addPermissionInfo(permission("android.permission.CAMERA", "take pictures", PermissionInfo.PROTECTION_DANGEROUS));
      pm.addPermissionInfo(permission("android.permission.INTERNET", "use the network", PermissionInfo.PROTECTION_NORMAL));
      // Only a camera group is registered; the permissions test expects this label on the camera
      // row and the OTHER group string on the internet row.
      PermissionGroupInfo group = new PermissionGroupInfo();
      group.name = "android.permission-group.CAMERA";
      group.nonLocalizedLabel = "Camera";
      pm.addPermissionGroupInfo(group);
      page.loadApps();
      // Waiting here keeps every test from reading a half-filled adapter or having its own reload
      // dropped.
      await(() -> !page.loading);
   }

   /** Gives the package a launcher activity. */
   static org.robolectric.shadows.ShadowPackageManager launchable(String pkg) {
      // The shadow of the application's package manager, the same one HomeTest installs packages
      // into.
      org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
      // pkg + ".Main" is what the dialog must show as launch activity and what the launch action
      // must start.
      ComponentName main = new ComponentName(pkg, pkg + ".Main");
      pm.addActivityIfNotPresent(main);
      // Only an activity with a MAIN filter in the LAUNCHER category counts as the launcher; the
      // launch test clears this filter to take it away.
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      pm.addIntentFilterForActivity(main, launcher);
      return pm;
   }

   /**
    * nonLocalizedLabel is the text the permission row shows after its tick or cross; no group is
    * set on the record itself.
    */
   static PermissionInfo permission(String name, String label, int level) {
      PermissionInfo info = new PermissionInfo();
      info.name = name;
      info.nonLocalizedLabel = label;
      info.protectionLevel = level;
      return info;
   }

   /**
    * Finds the card by package name rather than by position, since the order depends on the stored
    * sort. It clicks that card, idles so the dialog shows, and returns the fragment's mainDialog.
    * An unlisted package fails the test with an AssertionError naming it.
    */
   AlertDialog open(String pkg) {
      for (int i = 0; i < page.adapter.items.size(); i++) {
         if (((AppInfo) page.adapter.items.get(i)).packageName.equals(pkg)) {
            HomeTest.card(activity, i).performClick();
            idle();
            return page.mainDialog;
         }
      }
      throw new AssertionError(pkg);
   }

   String signatureLabel() throws InterruptedException {
      // The signature is filled in after the dialog opens, so the label is read only once
      // appInfo.signature is set.
      await(() -> page.appInfo.signature != null);
      return text(page.mainDialog, R.id.app_signature);
   }

   /**
    * Clicks a row without a laid-out list: it creates a holder of view type 0 and binds it to the
    * row, then clicks its item view. The click therefore reaches whatever handler the adapter set
    * in bind, so changes land in the adapter's data, not in a shown child.
    */
   static void tap(RecyclerView list, int row) {
      RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
      list.getAdapter().bindViewHolder(holder, row);
      holder.itemView.performClick();
   }

   /**
    * Formats the digest as lowercase two-digit hex per byte, each followed by a colon, then drops
    * the last colon. Negative bytes format unsigned, so bytes 0x0a and 0xff give "0a:ff:" and then
    * "0a:ff".
    */
   static String md5(byte[] data) throws Exception {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
         hex.append(String.format("%02x:", b));
      }
      return hex.substring(0, hex.length() - 1);
   }

   @Test
   public void detailsShowTheAppAndTextClicksAct() throws Exception {
      AlertDialog details = open(PKG);
      assertEquals("Web", text(details, R.id.app_name));
      assertEquals(PKG, text(details, R.id.app_package));
      assertEquals("1.0", text(details, R.id.app_version));
      // The caption is the first child of the version value's parent, so this pins the label next
      // to the version, not just the value.
      assertEquals(activity.getString(R.string.install_version_name), ((TextView) ((android.view.ViewGroup) details.findViewById(R.id.app_version).getParent()).getChildAt(0)).getText().toString());
      assertEquals(Utils.formatSize(apk.length()), text(details, R.id.app_pkgSize));
      assertEquals(apk.getPath(), text(details, R.id.app_apkPath));
      assertEquals(PKG + ".Main", text(details, R.id.app_launchActivity));
      // The second data path row stays hidden for a package with no second data directory.
      assertEquals(View.GONE, details.findViewById(R.id.app_lineDataPath2).getVisibility());
      // A click on the package name copies it to the clipboard and shows the copied toast, both
      // checked below.
      details.findViewById(R.id.app_package).performClick();
      ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
      assertEquals(PKG, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
      assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
      details.findViewById(R.id.app_link).performClick();
      Intent view = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("https://play.google.com/store/apps/details?id=" + PKG, view.getDataString());
   }

   @Test
   public void actionsGridStartsTheAppItsSettingsAndUninstall() throws Exception {
      AlertDialog details = open(PKG);
      // grid positions: launch, details, permissions, uninstall; no force stop without FORCE_STOP_PACKAGES
      String[] actions = {Intent.ACTION_MAIN, "android.settings.APPLICATION_DETAILS_SETTINGS", null, Intent.ACTION_DELETE};
      for (int position : new int[] {0, 1, 3}) {
         // The menu is reopened on every pass because picking an item closes it, as the loop
         // asserts.
         details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
         idle();
         GridView grid = find(page.menuDialog.getWindow().getDecorView(), GridView.class);
         assertEquals(4, grid.getAdapter().getCount());
         grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
         idle();
         assertFalse(page.menuDialog.isShowing());
         Intent started = shadowOf(activity).getNextStartedActivity();
         assertEquals(actions[position], started.getAction());
         // Launch is checked by the started component's class; details and uninstall by their
         // "package:" data URI.
         assertEquals(position == 0 ? PKG + ".Main" : "package:" + PKG, position == 0 ? started.getComponent().getClassName() : started.getDataString());
      }
   }

   @Test
   public void launchOfAnAppWhoseLauncherIsGoneStartsNothing() throws Exception {
      AlertDialog details = open(PKG);
      // The activity stays registered but is no longer a launcher, so picking launch must close
      // the menu and start nothing.
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(new ComponentName(PKG, PKG + ".Main"));
      details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      idle();
      GridView grid = find(page.menuDialog.getWindow().getDecorView(), GridView.class);
      grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
      idle();
      assertFalse(page.menuDialog.isShowing());
      assertEquals(null, shadowOf(activity).getNextStartedActivity());
   }

   @Test
   public void permissionsDialogColoursByProtectionAndExplainsTheColours() throws Exception {
      AlertDialog details = open(PKG);
      details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      idle();
      GridView grid = find(page.menuDialog.getWindow().getDecorView(), GridView.class);
      // Position 2 of the grid is permissions.
      grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
      idle();
      AlertDialog permissions = dialog();
      RecyclerView rows = find(permissions.getWindow().getDecorView(), RecyclerView.class);
      // One row per requested permission, in the order requestedPermissions lists them.
      assertEquals(2, rows.getAdapter().getItemCount());
      RecyclerView.ViewHolder camera = rows.getAdapter().createViewHolder(rows, 0);
      rows.getAdapter().bindViewHolder(camera, 0);
      assertEquals("[\u2714]take pictures", ((TextView) camera.itemView.findViewById(R.id.permission_name)).getText().toString());
      assertEquals("Camera", ((TextView) camera.itemView.findViewById(R.id.permission_group)).getText().toString());
      assertEquals(android.graphics.Color.parseColor("#3fE74C3C"), ((ColorDrawable) camera.itemView.findViewById(R.id.permission_root).getBackground()).getColor());
      RecyclerView.ViewHolder internet = rows.getAdapter().createViewHolder(rows, 0);
      rows.getAdapter().bindViewHolder(internet, 1);
      assertEquals("[\u2716]use the network", ((TextView) internet.itemView.findViewById(R.id.permission_name)).getText().toString());
      assertEquals(activity.getString(R.string.Manifest_permission_group_OTHER), ((TextView) internet.itemView.findViewById(R.id.permission_group)).getText().toString());
      assertEquals(android.graphics.Color.parseColor("#3f2ECC71"), ((ColorDrawable) internet.itemView.findViewById(R.id.permission_root).getBackground()).getColor());
      // The neutral button of the permissions dialog opens a dialog titled with the colour
      // explanation.
      permissions.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      idle();
      assertEquals(activity.getString(R.string.colors_description), text(dialog(), androidx.appcompat.R.id.alertTitle));
   }

   @Test
   public void storeCheckOfflineHidesTheStoreRowAndTheSchemeIsLabelled() throws Exception {
      AlertDialog details = open(PKG);
      // The scheme label comes from the APK signed in setup.
      assertEquals("V1 + V2 + V3", signatureLabel());
      // onPlayStore stays null until the store check ends; it becomes false because the request to
      // the unused port fails.
      await(() -> page.appInfo.onPlayStore != null);
      assertFalse(page.appInfo.onPlayStore);
      assertEquals(View.GONE, details.findViewById(R.id.app_lineGooglePlay).getVisibility());
   }

   @Test
   public void storeCheckShowsTheRowWhenListed() throws Exception {
      // The local server answers /details with a page, so the store URL plus the package id
      // reaches it and the package counts as listed.
      tools.serve("/details", "<html><head><base href=\"/\"></head></html>");
      Utils.prefs.edit().putString("store_url", "http://127.0.0.1:" + tools.server.getAddress().getPort() + "/details?id=").commit();
      AlertDialog details = open(PKG);
      await(() -> page.appInfo.onPlayStore != null);
      assertTrue(page.appInfo.onPlayStore);
      assertEquals(View.VISIBLE, details.findViewById(R.id.app_lineGooglePlay).getVisibility());
   }

   @Test
   public void signaturesDialogFormatsDigestsAndComparesAPastedHash() throws Exception {
      AlertDialog details = open(PKG);
      signatureLabel();
      details.findViewById(R.id.app_signature).performClick();
      idle();
      AlertDialog signatures = page.signatureDialog;
      assertTrue(signatures.isShowing());
      String md5 = md5(cert);
      // By default the digest shows with no colons and in lowercase; each box below changes one of
      // the two.
      assertEquals(md5.replace(":", ""), text(signatures, R.id.signature_md5));
      ((CheckBox) signatures.findViewById(R.id.signature_colons)).setChecked(true);
      assertEquals(md5, text(signatures, R.id.signature_md5));
      ((CheckBox) signatures.findViewById(R.id.signature_capitals)).setChecked(true);
      assertEquals(md5.toUpperCase(), text(signatures, R.id.signature_md5));
      // The neutral button opens the compare dialog, whose first button pastes the clipboard into
      // its field.
      signatures.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      idle();
      AlertDialog compare = dialog();
      ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText(null, md5.toUpperCase()));
      View root = compare.getWindow().getDecorView();
      find(root, android.widget.Button.class).performClick();
      EditText input = find(root, EditText.class);
      assertEquals(md5.toUpperCase(), input.getText().toString());
      // The verdict view is found by position: the second child of the first child of the field's
      // grandparent.
      TextView verdict = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) input.getParent().getParent()).getChildAt(0)).getChildAt(1);
      // An uppercase paste still matches, so the comparison ignores case and colons.
      assertEquals("MD5 \u221a", verdict.getText().toString());
      input.setText(md5.replace('a', 'b').replace('0', '1'));
      assertEquals("MD5 \u00d7", verdict.getText().toString());
      compare.dismiss();
      signatures.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertFalse(signatures.isShowing());
   }

   @Test
   public void extractCopiesTheApkAndAsksOnAConflict() throws Exception {
      AlertDialog details = open(PKG);
      // The extract name is built from the label and version; deleting first makes the first
      // extract a plain save, not a conflict.
      File out = new File(Utils.getSavePath(), "Web_v1.0.apk");
      out.delete();
      details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Extraction runs behind a progress dialog; the result is read once that is gone and a
      // dialog other than the details is on top.
      await(() -> calvarix.ProgressHelper.progressDialog == null && dialog() != details);
      assertEquals(activity.getString(R.string.file_saved_at) + out.getPath(), text(dialog(), android.R.id.message));
      assertEquals(apk.length(), out.length());
      // The neutral button of the result dialog shares the file; the started intent wraps the
      // share intent in EXTRA_INTENT.
      click(dialog(), DialogInterface.BUTTON_NEUTRAL);
      Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      // The stream URI is the provider's "external" root plus the file path relative to external
      // storage.
      assertEquals("content://com.nh.aex.provider/external" + out.getPath().substring(android.os.Environment.getExternalStorageDirectory().getPath().length()),
            share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
      // the file exists now: skip does nothing, save a copy writes "(1)"
      details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      AlertDialog conflict = dialog();
      assertEquals(activity.getString(R.string.extract_file_already_exists), text(conflict, androidx.appcompat.R.id.alertTitle));
      // List item 1 is skip; confirming it must write nothing, which the final count of two files
      // proves.
      conflict.getListView().performItemClick(null, 1, 1);
      click(conflict, DialogInterface.BUTTON_POSITIVE);
      details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      conflict = dialog();
      // List item 2 is save a copy, which picks the first free name with " (1)".
      conflict.getListView().performItemClick(null, 2, 2);
      click(conflict, DialogInterface.BUTTON_POSITIVE);
      File copy = new File(Utils.getSavePath(), "Web_v1.0 (1).apk");
      await(() -> copy.length() == apk.length());
      assertEquals(2, new File(Utils.getSavePath()).list((dir, name) -> name.startsWith("Web_v1.0")).length);
   }

   @Test
   public void extractOfASplitAppPacksTheTickedFiles() throws Exception {
      // org.split has a base and one split, so extract must offer a pick of files and write an
      // .apks pack.
      open("org.split");
      File out = new File(Utils.getSavePath(), "Split_v1.0.apks");
      page.mainDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      AlertDialog pick = page.convertDialog;
      RecyclerView files = find(pick.getWindow().getDecorView(), RecyclerView.class);
      assertEquals(2, files.getAdapter().getItemCount());
      // Both rows start ticked, so tapping both leaves none ticked and the save button disabled.
      tap(files, 0);
      tap(files, 1);
      assertFalse(pick.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
      // Invert ticks both again, then the split (row 1) is unticked
      pick.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      tap(files, 1);
      // With only the base ticked, saving is allowed again.
      assertTrue(pick.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
      click(pick, DialogInterface.BUTTON_POSITIVE);
      await(() -> out.exists() && !pick.isShowing() && dialog() != pick);
      try (ZipFile zip = new ZipFile(out)) {
         assertEquals(1, zip.size());
         // The pack holds one entry, named after the ticked base file.
         assertTrue(zip.getEntry("template.apk") != null);
      }
   }

   @Test
   public void saveSelectedAppsAsksForSplitsThenReports() throws Exception {
      // The first matching card is long-clicked to start a selection; later ones are clicked,
      // which toggles them while selecting.
      for (int i = 0; i < page.adapter.items.size(); i++) {
         if (((AppInfo) page.adapter.items.get(i)).label.matches("Web|Split")) {
            View card = HomeTest.card(activity, i);
            if (page.selectedCount == 0) card.performLongClick();
            else card.performClick();
         }
      }
      activity.findViewById(R.id.selection_save).performClick();
      idle();
      AlertDialog options = dialog();
      // A selection holding a split app first asks how to save splits.
      assertEquals(activity.getString(R.string.extract_split_settings), text(options, androidx.appcompat.R.id.alertTitle));
      click(options, DialogInterface.BUTTON_POSITIVE);
      File single = new File(Utils.getSavePath(), "Web_v1.0.apk");
      File splits = new File(Utils.getSavePath(), "Split_v1.0.apks");
      // pendingCount reaches zero once every selected app has been written.
      await(() -> page.pendingCount == 0 && dialog() != options);
      assertEquals(activity.getString(R.string.files_saved_at) + Utils.getSavePath(), text(dialog(), android.R.id.message));
      assertEquals(apk.length(), single.length());
      try (ZipFile zip = new ZipFile(splits)) {
         // The default split settings pack both files of org.split.
         assertEquals(2, zip.size());
      }
      // Selection mode ends once the bulk save reports.
      assertEquals(0, page.selectedCount);
      // a bulk save offers no Share
      assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
   }
}

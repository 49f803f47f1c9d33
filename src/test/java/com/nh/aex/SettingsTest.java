/*
 * Starts MainActivity through a ToolsTest helper, switches the bottom navigation to Settings, and
 * works each preference through its dialogs. Each test checks what lands in Utils.prefs, the
 * summary each preference then shows, and the effect elsewhere: save folder, theme, locale,
 * signing key pair or logs. Dialogs are reached as ShadowDialog's latest one, and the main looper
 * is idled after each click so that listeners and recreations run before the assertions.
 */
package com.nh.aex;

import static com.nh.aex.ToolsTest.click;
import static com.nh.aex.ToolsTest.dialog;
import static com.nh.aex.ToolsTest.field;
import static com.nh.aex.ToolsTest.find;
import static com.nh.aex.ToolsTest.idle;
import static com.nh.aex.ToolsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tools.KeyUtils;

/** The Settings and Logs screens, from MainActivity's start and the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
   /**
    * A ToolsTest object, not a subclass, supplies the storage root and the start helper.
    */
   ToolsTest tools = new ToolsTest();
   MainActivity activity;

   @Before
   public void settings() throws Exception {
      // files() must come before start so that the activity starts on this test's fresh card.
      tools.files();
      activity = tools.start();
      // the save folder is cached for the process; this test's storage is new
      Utils.reloadSavePath();
      Utils.ensureInit();
      // Settings is opened through the bottom navigation, so settingsFragment is set and its
      // preferences can be found.
      activity.bottomNavigation.setSelectedItemId(R.id.settings);
      idle();
   }

   Preference preference(String key) {
      return activity.settingsFragment.findPreference(key);
   }

   /**
    * Copies a raw resource into the storage root under the given name; Files.copy throws if a file
    * of that name already exists.
    */
   File raw(int id, String name) throws Exception {
      File file = new File(tools.root, name);
      try (InputStream in = activity.getResources().openRawResource(id)) {
         java.nio.file.Files.copy(in, file.toPath());
      }
      return file;
   }

   @Test
   public void saveFolderPickerStoresTheFolderAndExportsGoThere() throws Exception {
      // Before any change the summary shows the current save folder.
      assertEquals(Utils.getSavePath(), preference("save_path").getSummary().toString());
      File sub = new File(Utils.getSavePath(), "sub");
      sub.mkdir();
      preference("save_path").performClick();
      idle();
      AlertDialog picker = dialog();
      ListView list = find(picker.getWindow().getDecorView(), ListView.class);
      // "..", "sub"
      list.performItemClick(null, 1, 1);
      click(picker, DialogInterface.BUTTON_POSITIVE);
      // The picked folder must reach the stored preference, the summary and the cached path alike.
      assertEquals(sub.getPath(), Utils.prefs.getString("save_path", ""));
      assertEquals(sub.getPath(), preference("save_path").getSummary().toString());
      // the change listener reloads the cached folder
      assertEquals(sub.getPath(), Utils.getSavePath());
   }

   @Test
   public void fileNameTemplateDialogInsertsBracesAndSaves() {
      assertEquals("{A}_v{V}.apk", preference("file_name_template").getSummary().toString());
      preference("file_name_template").performClick();
      idle();
      AlertDialog template = dialog();
      EditText input = find(template.getWindow().getDecorView(), EditText.class);
      input.setText("{P}-");
      // The cursor is placed after the four characters of {P}-, so the neutral button's braces go
      // at the end. Typing V at the cursor then gives {P}-{V}.
      input.setSelection(4);
      template.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      input.getText().insert(input.getSelectionStart(), "V");
      assertEquals("{P}-{V}", input.getText().toString());
      click(template, DialogInterface.BUTTON_POSITIVE);
      assertEquals("{P}-{V}", Utils.prefs.getString("file_name_template", ""));
      assertEquals("{P}-{V}", preference("file_name_template").getSummary().toString());
   }

   @Test
   public void themeChoiceRecreatesInTheLightTheme() {
      // The summary shows the dark theme's label in Russian, since the test runs in the Russian
      // locale.
      assertEquals("Тёмная", preference("theme").getSummary().toString());
      preference("theme").performClick();
      idle();
      AlertDialog choice = dialog();
      // Item 0 stores theme "0" and the activity is recreated, so MainActivity.instance then
      // points at a new object.
      choice.getListView().performItemClick(null, 0, 0);
      idle();
      assertEquals("0", Utils.prefs.getString("theme", ""));
      MainActivity light = MainActivity.instance;
      assertTrue(light != activity);
      android.util.TypedValue value = new android.util.TypedValue();
      light.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
      // isLightTheme resolves to non-zero data only in a light theme.
      assertEquals(1, value.data != 0 ? 1 : 0);
      // The recreated activity comes back on screen 1.
      assertEquals(1, light.currentScreen);
   }

   @Test
   public void languageChoiceRecreatesInThatLocale() {
      assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
      assertEquals("Настройки", activity.bottomNavigation.getMenu().findItem(R.id.settings).getTitle().toString());
      preference("language").performClick();
      idle();
      // Item 1 stores en; the recreated activity's resources use that locale, and the menu title
      // changes with it.
      dialog().getListView().performItemClick(null, 1, 1);
      idle();
      assertEquals("en", Utils.prefs.getString("language", ""));
      assertEquals("en", MainActivity.instance.getResources().getConfiguration().getLocales().get(0).getLanguage());
      assertEquals("Settings", MainActivity.instance.bottomNavigation.getMenu().findItem(R.id.settings).getTitle().toString());
   }

   @Test
   public void signingKeyTakesPk8AndPemFilesAndRejectsABadKeystore() throws Exception {
      File pk8 = raw(R.raw.testkey, "key.pk8");
      File pem = raw(R.raw.testkey_x509, "key.pem");
      // A PEM certificate copied under a .jks name, so reading it as a keystore must fail.
      File bad = raw(R.raw.testkey_x509, "bad.jks");
      preference("signkey").performClick();
      idle();
      AlertDialog keys = dialog();
      View root = keys.getWindow().getDecorView();
      // The built-in test key is chosen by default, and the pk8 and pem fields are hidden.
      assertTrue(((RadioButton) root.findViewById(R.id.signkey_testkey)).isChecked());
      assertEquals(View.GONE, root.findViewById(R.id.signkey_pk8pem_layout).getVisibility());
      // a keystore that is no keystore: the error alert, the dialog stays
      ((RadioButton) root.findViewById(R.id.signkey_keystore)).setChecked(true);
      assertEquals(View.VISIBLE, root.findViewById(R.id.signkey_keystore_layout).getVisibility());
      field(root, R.id.signkey_keystore_file).setText(bad.getPath());
      field(root, R.id.signkey_keystore_password).setText("x");
      field(root, R.id.signkey_keystore_alias).setText("x");
      field(root, R.id.signkey_keystore_password_alias).setText("x");
      keys.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertEquals(activity.getString(R.string.error_read_key_alert), text(dialog(), android.R.id.message));
      assertTrue(keys.isShowing());
      // A rejected keystore leaves sign_type at 0.
      assertEquals(0, Utils.prefs.getInt("sign_type", 0));
      dialog().dismiss();
      // pk8 + pem: the pk8 through the picker
      ((RadioButton) root.findViewById(R.id.signkey_pk8pem)).setChecked(true);
      assertEquals(View.GONE, root.findViewById(R.id.signkey_keystore_layout).getVisibility());
      // default_path opens the picker in the test root; of the three files copied there, only
      // key.pk8 is listed.
      Utils.prefs.edit().putString("default_path", tools.root.getPath()).commit();
      root.findViewById(R.id.signkey_select_pk8).performClick();
      idle();
      AlertDialog picker = dialog();
      ListView list = find(picker.getWindow().getDecorView(), ListView.class);
      // "..", "apks", "key.pk8"
      assertEquals(3, list.getAdapter().getCount());
      list.performItemClick(null, 2, 2);
      click(picker, DialogInterface.BUTTON_POSITIVE);
      assertEquals(pk8.getPath(), field(root, R.id.signkey_pk8_file).getText().toString());
      field(root, R.id.signkey_x509_pem_file).setText(pem.getPath());
      click(keys, DialogInterface.BUTTON_POSITIVE);
      assertFalse(keys.isShowing());
      // A pk8 with a pem is stored as sign_type 2, and the summary names that choice.
      assertEquals(2, Utils.prefs.getInt("sign_type", 0));
      assertEquals(activity.getString(R.string.signkey_pk8pem), preference("signkey").getSummary().toString());
      // loadUserKeyPair must read the saved pk8 and pem back as a pair that verifySignature
      // accepts.
      assertTrue(KeyUtils.verifySignature(KeyUtils.loadUserKeyPair()));
   }

   @Test
   public void logsScreenShowsTheLogAndClearLogsEmptiesIt() throws Exception {
      // An entry is written first, so the logs screen has text to show and clearing has something
      // to remove.
      Utils.writeLog("first entry");
      // Settings > Logs opens the logs screen
      preference("toLogs").performClick();
      idle();
      // The logs screen is screen 4, and its clear action is shown in the menu.
      assertEquals(4, activity.currentScreen);
      assertTrue(activity.logsFragment.logsView.getText().toString().contains("first entry"));
      assertTrue(activity.menu.findItem(R.id.clear_logs).isVisible());
      activity.menu.performIdentifierAction(R.id.clear_logs, 0);
      // Clearing both empties the view and removes the .logs file from the save folder.
      assertEquals("", activity.logsFragment.logsView.getText().toString());
      assertFalse(new File(Utils.getSavePath(), ".logs").exists());
   }
}

package obvivia;

import News.StringHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;

import togo.ActionClickListener;

import zabratca.BasePreferenceFragment;
import zabratca.PreferenceController;
import zabratca.PreferenceXmlInflater;

public class SettingsFragment extends BasePreferenceFragment {

   /**
    * True only for a non-empty path naming an existing file longer than 0 bytes. A null name
    * throws.
    */
   public static boolean isNonEmptyFile(String fileName) {
      if (!fileName.isEmpty()) {
         File file = new File(fileName);
         if (file.exists()) {
            long length = file.length();
            return length > 0;
         }
      }
      return false;
   }

   @Override
   public final void onCreatePreferences(String key) {
      PreferenceController controller = this.preferenceController;
      if (controller == null) {
         // preferenceController is set up by super.onCreate, so nothing below can run before it.
         throw new RuntimeException("This should be called after super.onCreate.");
      }
      // inflate the settings hierarchy and bind it as the root screen
      Context context = igry();
      // Set while the hierarchy is inflated and attached. Any pending editor is applied once
      // afterward, then the flag is cleared.
      controller.noCommit = true;
      PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, controller);
      XmlResourceParser xml = context.getResources().getXml(R.layout.settings_fragment);
      PreferenceGroup group;
      try {
         group = inflater.inflate(xml);
      } finally {
         xml.close();
      }
      PreferenceScreen screen = (PreferenceScreen) group;
      Preference preference = screen;
      preference.grezitsa(controller);
      SharedPreferences.Editor editor = controller.editor;
      if (editor != null) {
         editor.apply();
      }
      controller.noCommit = false;
      // A non-null key selects a nested screen as root. A key naming anything else is rejected.
      if (key != null) {
         preference = screen.kritika(key);
         if (!(preference instanceof PreferenceScreen)) {
            throw new IllegalArgumentException(StringHelper.concat("Preference object with key ", key,
                  " is not a PreferenceScreen"));
         }
      }
      PreferenceScreen rootScreen = (PreferenceScreen) preference;
      PreferenceController currentController = this.preferenceController;
      PreferenceGroup currentRoot = currentController.rootGroup;
      // Acts only when the root actually changes. The hasMessages check keeps message 1 from being
      // queued twice.
      if (rootScreen != currentRoot) {
         if (currentRoot != null) {
            currentRoot.listva();
         }
         currentController.rootGroup = rootScreen;
         if (rootScreen != null) {
            hasPreferences = true;
            if (initDone) {
               Handler handler = this.handler;
               if (!handler.hasMessages(1)) {
                  handler.obtainMessage(1).sendToTarget();
               }
            }
         }
      }

      Preference saveFolder = findPreference("save_path");
      saveFolder.listva = new PreferenceClickListener(this, saveFolder, 0);
      saveFolder.ecli(Utils.getSavePath());

      findPreference("toLogs").listva = new ActionClickListener(3);

      Preference fileNameTemplate = findPreference("file_name_template");
      fileNameTemplate.listva = new PreferenceClickListener(this, fileNameTemplate, 1);
      fileNameTemplate.ecli(Utils.prefs.getString("file_name_template", "{A}_v{V}.apk"));

      Preference changeTheme = findPreference("theme");
      changeTheme.pozheltela = new OptionChangeListener(this, 0);
      // The theme is stored as a string index into R.array.themes, default "1". A non-numeric or
      // out-of-range value throws here.
      changeTheme.ecli(grezitsa().getStringArray(R.array.themes)[Integer.parseInt(Utils.prefs.getString("theme",
            "1"))]);

      Preference changeLang = findPreference("language");
      changeLang.pozheltela = new OptionChangeListener(this, 1);
      // Reads the default shared preferences, not Utils.prefs. Any language other than "ru" maps
      // to index 1.
      changeLang.ecli(grezitsa().getStringArray(R.array.languages)[!PreferenceManager.getDefaultSharedPreferences((Context) Utils.contextRef.get())
            .getString("language", "ru").equals("ru") ? 1 : 0]);

      Preference signkeyPreference = findPreference("signkey");
      signkeyPreference.listva = new PreferenceClickListener(this, signkeyPreference, 2);
      // 0 shows the test key, 1 the keystore, and every other value the pk8/pem summary.
      int summaryId = Utils.prefs.getInt("sign_type", 0) == 0 ? R.string.signkey_testkey
            : Utils.prefs.getInt("sign_type", 0) == 1 ? R.string.signkey_keystore : R.string.signkey_pk8pem;
      signkeyPreference.ecli(signkeyPreference.taet.getString(summaryId));
   }
}

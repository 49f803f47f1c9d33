/*
 * Builds the settings screen from R.xml.settings_fragment and gives its entries listeners and
 * summaries of their current values. Clicks on the save folder, file name template and signing key
 * entries go to PreferenceClickListener with types 0, 1 and 2. Theme and language changes go to
 * OptionChangeListener with 0 and 1. The logs entry goes to ActionClickListener with 3.
 * PreferenceClickListener uses the static isNonEmptyFile check to decide which saved key paths to
 * prefill.
 */
package obvivia;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;

import togo.ActionClickListener;


public class SettingsFragment extends PreferenceFragmentCompat {

   /**
    * Returns true only for a non-empty name of an existing file whose length is above zero; "" and
    * missing paths give false. A null argument throws at isEmpty.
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
   public final void onCreatePreferences(Bundle savedInstanceState, String key) {
      // inflate the settings hierarchy and bind it as the root screen
      setPreferencesFromResource(R.xml.settings_fragment, key);

      // findPreference returns null when the key is missing from the XML, and the next line would
      // then throw.
      Preference saveFolder = findPreference("save_path");
      saveFolder.setOnPreferenceClickListener(new PreferenceClickListener(this, saveFolder, 0));
      saveFolder.setSummary(Utils.getSavePath());

      findPreference("toLogs").setOnPreferenceClickListener(new ActionClickListener(3));

      Preference fileNameTemplate = findPreference("file_name_template");
      fileNameTemplate.setOnPreferenceClickListener(new PreferenceClickListener(this, fileNameTemplate, 1));
      fileNameTemplate.setSummary(Utils.prefs.getString("file_name_template", "{A}_v{V}.apk"));

      Preference changeTheme = findPreference("theme");
      changeTheme.setOnPreferenceChangeListener(new OptionChangeListener(this, 0));
      // The theme is stored as a string index into R.array.themes, defaulting to "1". For example,
      // "0" picks the first entry. A non-numeric or out-of-range value throws here.
      changeTheme.setSummary(getResources().getStringArray(R.array.themes)[Integer.parseInt(Utils.prefs.getString("theme",
            "1"))]);

      Preference changeLang = findPreference("language");
      changeLang.setOnPreferenceChangeListener(new OptionChangeListener(this, 1));
      // The language is read from the default SharedPreferences, not from Utils.prefs. "ru", or no
      // stored value, picks entry 0 of R.array.languages and anything else picks entry 1, which
      // matches the choice OptionChangeListener makes.
      changeLang.setSummary(getResources().getStringArray(R.array.languages)[!PreferenceManager.getDefaultSharedPreferences((Context) Utils.context.get())
            .getString("language", "ru").equals("ru") ? 1 : 0]);

      Preference signkeyPreference = findPreference("signkey");
      signkeyPreference.setOnPreferenceClickListener(new PreferenceClickListener(this, signkeyPreference, 2));
      // A sign_type of 0, or no stored value, shows the test key summary. 1 shows the keystore
      // summary, and any other value shows the pk8/PEM summary.
      int summaryId = Utils.prefs.getInt("sign_type", 0) == 0 ? R.string.signkey_testkey
            : Utils.prefs.getInt("sign_type", 0) == 1 ? R.string.signkey_keystore : R.string.signkey_pk8pem;
      signkeyPreference.setSummary(signkeyPreference.getContext().getString(summaryId));
   }
}

package obvivia;

import androidx.preference.Preference;

import com.nh.aex.R;
import com.nh.aex.Utils;

/**
 * Holds the fragment and an option index. SettingsFragment uses 0 for the theme and 1 for the
 * language. A new value is stored, shown as the summary, and the activity is recreated so that
 * the theme or the locale takes effect.
 */
public final class OptionChangeListener implements Preference.OnPreferenceChangeListener {
    public final int option;
    public final SettingsFragment fragment;

    public OptionChangeListener(SettingsFragment settingsFragment, int option) {
        this.option = option;
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        Utils.prefs.edit().putString(preference.getKey(), value).commit();
        switch (option) {
            case 0:
                preference.setSummary(fragment.getResources().getStringArray(R.array.themes)[Integer.parseInt(value)]);
                break;
            default:
                preference.setSummary(fragment.getResources().getStringArray(R.array.languages)[value.equals("ru") ? 0 : 1]);
        }
        fragment.requireActivity().recreate();
        return true;
    }
}

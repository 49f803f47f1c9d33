package News;

import android.content.SharedPreferences;

import com.nh.aex.Utils;

import java.util.Objects;

public final class PreferencesChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the "save_path" key triggers a reload; a null key is ignored without error.
        if (Objects.equals(s, "save_path")) Utils.reloadSavePath();
    }
}

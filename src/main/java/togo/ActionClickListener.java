package togo;

import androidx.preference.Preference;

import com.nh.aex.MainActivity;

/**
 * A settings entry that opens one of the main screens; the kind is the screen number less one
 * (3 opens the logs, screen 4).
 */
public final class ActionClickListener implements Preference.OnPreferenceClickListener {
    public final int kind;

    public ActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MainActivity.instance.showScreen(kind + 1);
        return true;
    }
}

package obvivia;

/**
 * Holds the fragment and an option index. SettingsFragment uses 0 for the theme and 1 for the
 * language.
 */
public final class OptionChangeListener {
    public final int option;
    public final SettingsFragment fragment;

    public OptionChangeListener(SettingsFragment fragment1, int option) {
        this.option = option;
        fragment = fragment1;
    }
}

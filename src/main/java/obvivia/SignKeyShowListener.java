/*
 * Runs when the signing key dialog appears. It checks the radio button for the stored sign_type
 * and then takes over the dialog's positive button. Its fields are the views, preference, dialog
 * and fragment passed through unchanged to SignKeyConfirmListener, which does the saving. This
 * happens in onShow because the positive button exists only after show(). A click listener set
 * straight on the button replaces the dialog's own handler, which would otherwise dismiss the
 * dialog on every click.
 */
package obvivia;

import android.content.DialogInterface;
import android.widget.RadioButton;

import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.aex.Utils;

public final class SignKeyShowListener implements DialogInterface.OnShowListener {
    public final RadioButton testKeyRadio;
    public final RadioButton keystoreRadio;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Preference preference;
    public final RadioButton pk8PemRadio;
    public final TextInputLayout keystorePathLayout;
    public final TextInputLayout keystorePasswordLayout;
    public final TextInputLayout keystoreAliasLayout;
    public final TextInputLayout keystoreAliasPasswordLayout;
    public final TextInputLayout pk8PathLayout;
    public final TextInputLayout pemPathLayout;
    public final SettingsFragment fragment;

    public SignKeyShowListener(RadioButton testKeyRadio, RadioButton keystoreRadio, RadioButton pk8PemButton, Preference preference, TextInputLayout keystorePathInput, TextInputLayout keystorePasswordLayout, TextInputLayout keystoreAliasLayout, TextInputLayout keystoreAliasPasswordLayout, TextInputLayout pk8PathLayout, TextInputLayout pemPathLayout, androidx.appcompat.app.AlertDialog dialog, SettingsFragment settingsFragment) {
        fragment = settingsFragment;
        this.testKeyRadio = testKeyRadio;
        this.keystoreRadio = keystoreRadio;
        pk8PemRadio = pk8PemButton;
        this.dialog = dialog;
        this.preference = preference;
        keystorePathLayout = keystorePathInput;
        this.keystorePasswordLayout = keystorePasswordLayout;
        this.keystoreAliasLayout = keystoreAliasLayout;
        this.keystoreAliasPasswordLayout = keystoreAliasPasswordLayout;
        this.pk8PathLayout = pk8PathLayout;
        this.pemPathLayout = pemPathLayout;
    }

    @Override
    public final void onShow(DialogInterface shownDialog) {
        int currentSignType;
        // 0, which is also the value when nothing is stored, checks the test key button. A value
        // other than 0, 1 or 2 leaves the layout's default selection.
        currentSignType = Utils.prefs.getInt("sign_type", 0);
        RadioButton testKeyRadiobutton = testKeyRadio;
        RadioButton keystoreRadioButton = keystoreRadio;
        RadioButton pk8PemRadioButton = pk8PemRadio;

        switch (currentSignType) {
            case 0: {
                // Checking a button that was not already checked fires the group's
                // KeyTypeVisibilityListener, which shows the matching input section.
                testKeyRadiobutton.setChecked(true);
                break;
            }
            case 1: {
                keystoreRadioButton.setChecked(true);
                break;
            }
            case 2: {
                pk8PemRadioButton.setChecked(true);
                break;
            }
        }

        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        // the positive button gets its own handler, which dismisses the dialog only after a valid key was saved
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SignKeyConfirmListener(testKeyRadiobutton, keystoreRadioButton, pk8PemRadioButton, preference, keystorePathLayout, keystorePasswordLayout, keystoreAliasLayout, keystoreAliasPasswordLayout, pk8PathLayout, pemPathLayout, dialog, fragment));
    }
}

/*
 * Handles clicks on the settings entries that SettingsFragment wires to it, and type chooses the
 * action. Type 0 opens a folder picker whose result goes to bit.PreferencePathCallback with the
 * stored preference. Type 1 opens a dialog that edits the output file name template. Any other
 * type opens the signing key dialog, where this method only builds the views and attaches
 * listeners. FilePickerClickListener fills the path fields, KeyTypeVisibilityListener toggles the
 * sections, and SignKeyShowListener runs once the dialog is shown. Each branch returns true, so
 * the click counts as handled.
 */
package obvivia;

import News.DialogShowListener;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.FilePickerDialog;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    /**
     * SettingsFragment passes 0 for the save folder, 1 for the file name template and 2 for the
     * signing key.
     */
    public final int type;
    public final SettingsFragment fragment;
    /**
     * The dialogs are handed this stored preference, not the clicked argument.
     */
    public final Preference preference;

    public PreferenceClickListener(SettingsFragment settingsFragment, Preference pref, int type) {
        this.type = type;
        fragment = settingsFragment;
        preference = pref;
    }

    @Override
    public final boolean onPreferenceClick(Preference clicked) {
        switch (type) {
        case 0: {
            FilePickerDialog filePickerDialog = new FilePickerDialog(fragment.requireActivity());
            Preference preference = this.preference;
            bit.PreferencePathCallback callback = new bit.PreferencePathCallback(7, preference);
            filePickerDialog.listener = callback;
            filePickerDialog.setFilter("folder");
            // Shows the Create button, so a new folder can be made and chosen.
            filePickerDialog.showCreateButton = true;
            filePickerDialog.selectOption(2);
            return true;
        }
        case 1: {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        // Not cancelable, so the back key and taps outside the dialog do not close it; only its
        // buttons do.
        builder.setCancelable(false);
        builder.setTitle(R.string.fileNameTemplate_title);
        // -1 is MATCH_PARENT for both width and height. The same params object is shared by the
        // container, the edit text and the help text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        LinearLayout linearLayout = new LinearLayout(fragment.requireContext());
        // The side padding comes from Utils.dialogPadding(). The top padding is 10 pixels and the
        // bottom padding is 0.
        linearLayout.setPadding(Utils.dialogPadding(), 10, Utils.dialogPadding(), 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        EditText editText = new EditText(fragment.requireContext());
        editText.setLayoutParams(layoutParams);
        editText.setSingleLine(true);
        editText.setTextSize(19);
        // Starts from the saved template, or from the same default that SettingsFragment shows as
        // the summary when none is saved.
        editText.setText(Utils.prefs.getString("file_name_template", "{A}_v{V}.apk"));
        editText.setOnFocusChangeListener(new EditTextFocusListener(fragment, editText));
        editText.requestFocus();
        TextView textView = new TextView(fragment.requireContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(R.string.fileNameTemplate_help);
        textView.setTextColor(Utils.resolveColor(android.R.attr.textColorPrimary));
        linearLayout.addView(editText);
        linearLayout.addView(textView);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.save, new dlia.NameConfirmListener(editText, preference));
        builder.setNegativeButton(R.string.cancel, null);
        // The neutral "{ }" button has no listener when the dialog is built. DialogShowListener,
        // which gets both the dialog and the edit text, runs once the dialog is shown.
        builder.setNeutralButton("{ }", null);
        AlertDialog dialog = builder.create();
        // The show listener is set before show() so that it runs on this first show.
        dialog.setOnShowListener(new DialogShowListener(dialog, editText));
        dialog.show();
        return true;
        }
        default: {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle(R.string.sign_apk);
        View signKeyView = View.inflate(fragment.requireContext(), R.layout.signkey_dialog, null);
        LinearLayout keystoreLayout = (LinearLayout) signKeyView.findViewById(R.id.signkey_keystore_layout);
        LinearLayout pk8PemLayout = (LinearLayout) signKeyView.findViewById(R.id.signkey_pk8pem_layout);
        View divider = signKeyView.findViewById(R.id.divider);
        RadioButton testKeyRadiobutton = (RadioButton) signKeyView.findViewById(R.id.signkey_testkey);
        RadioButton keystoreRadioButton = (RadioButton) signKeyView.findViewById(R.id.signkey_keystore);
        RadioButton pk8PemRadioButton = (RadioButton) signKeyView.findViewById(R.id.signkey_pk8pem);
        TextInputLayout keystorePathLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_keystore_file);
        // A saved path is filled in only when its file still exists and is longer than zero bytes.
        // Otherwise the field keeps its layout content. The same rule applies to the pk8 and PEM
        // paths below.
        if (SettingsFragment.isNonEmptyFile(Utils.prefs.getString("sign_keystore_path", "")))
            keystorePathLayout.getEditText().setText(Utils.prefs.getString("sign_keystore_path", ""));
        TextInputLayout keystorePasswordLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_keystore_password);
        TextInputLayout keystoreAliasLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_keystore_alias);
        TextInputLayout keystoreAliasPasswordLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_keystore_password_alias);
        TextInputLayout pk8PathLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_pk8_file);
        if (SettingsFragment.isNonEmptyFile(Utils.prefs.getString("sign_pk8_path", "")))
            pk8PathLayout.getEditText().setText(Utils.prefs.getString("sign_pk8_path", ""));
        TextInputLayout pemPathLayout = (TextInputLayout) signKeyView.findViewById(R.id.signkey_x509_pem_file);
        if (SettingsFragment.isNonEmptyFile(Utils.prefs.getString("sign_pem_path", "")))
            pemPathLayout.getEditText().setText(Utils.prefs.getString("sign_pem_path", ""));
        ImageButton selectKeystore = (ImageButton) signKeyView.findViewById(R.id.signkey_select_keystore);
        // Types 0, 1 and 2 pick keystore, pk8 and PEM files. The 2 reaches the default branch of
        // FilePickerClickListener.
        selectKeystore.setOnClickListener(new FilePickerClickListener(fragment, keystorePathLayout, 0));
        ImageButton selectPk8 = (ImageButton) signKeyView.findViewById(R.id.signkey_select_pk8);
        selectPk8.setOnClickListener(new FilePickerClickListener(fragment, pk8PathLayout, 1));
        ImageButton selectPem = (ImageButton) signKeyView.findViewById(R.id.signkey_select_pem);
        selectPem.setOnClickListener(new FilePickerClickListener(fragment, pemPathLayout, 2));
        // show only the input fields of the selected key type
        RadioGroup keyTypeGroup = (RadioGroup) signKeyView.findViewById(R.id.singleChoiceItems);
        // This is attached before the dialog is shown. So when SignKeyShowListener.onShow checks a
        // button that was not already checked, this listener fires and sets the section visibility
        // for the stored type.
        keyTypeGroup.setOnCheckedChangeListener(new KeyTypeVisibilityListener(keyTypeGroup, keystoreLayout, pk8PemLayout, divider));
        builder.setView(signKeyView);
        // The listener is null here because SignKeyShowListener replaces the button's click
        // handler after show(). Before that, getButton has no button to return.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog signKeyDialog = builder.create();
        // dialog onShow -> onShowListener -> onClick
        signKeyDialog.setOnShowListener(new SignKeyShowListener(testKeyRadiobutton, keystoreRadioButton, pk8PemRadioButton, preference, keystorePathLayout, keystorePasswordLayout, keystoreAliasLayout, keystoreAliasPasswordLayout, pk8PathLayout, pemPathLayout, signKeyDialog, fragment));
        signKeyDialog.show();
        return true;
        }
        }
    }
}

/*
 * Handles the Save button of the signing key dialog and stores a key type only once that key can
 * be used. The test key choice just saves type 0. The keystore choice loads the keystore and
 * writes the alias's certificate as PEM and its private key bytes as userKey.pk8 into the keys
 * folder. It then saves both paths and type 1 if tools.KeyUtils.verifySignature accepts the pair
 * from loadUserKeyPair. The pk8/PEM choice copies both files to the same names and saves type 2
 * after the same check. Only success dismisses the dialog.
 */
package obvivia;

import android.util.Base64;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class SignKeyConfirmListener implements View.OnClickListener {
    public final RadioButton testKeyRadio;
    public final Preference signKeyPreference;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final RadioButton pk8PemRadio;
    public final TextInputLayout pk8PathLayout;
    public final TextInputLayout pemPathLayout;
    public final RadioButton keystoreRadio;
    public final TextInputLayout keystorePathLayout;
    public final TextInputLayout keystorePasswordLayout;
    public final TextInputLayout keystoreAliasLayout;
    public final TextInputLayout keystoreAliasPasswordLayout;
    public final SettingsFragment fragment;

    public SignKeyConfirmListener(RadioButton testKeyButton, RadioButton keystoreRadio, RadioButton pk8PemRadio, Preference preference, TextInputLayout keystorePathLayout, TextInputLayout keystorePasswordLayout, TextInputLayout keystoreAliasLayout, TextInputLayout keystoreAliasPasswordLayout, TextInputLayout pk8PathLayout, TextInputLayout pemPathLayout, androidx.appcompat.app.AlertDialog dialog, SettingsFragment settingsFragment) {
        fragment = settingsFragment;
        testKeyRadio = testKeyButton;
        signKeyPreference = preference;
        this.dialog = dialog;
        this.keystoreRadio = keystoreRadio;
        this.pk8PemRadio = pk8PemRadio;
        this.keystorePathLayout = keystorePathLayout;
        this.keystorePasswordLayout = keystorePasswordLayout;
        this.keystoreAliasLayout = keystoreAliasLayout;
        this.keystoreAliasPasswordLayout = keystoreAliasPasswordLayout;
        this.pk8PathLayout = pk8PathLayout;
        this.pemPathLayout = pemPathLayout;
    }

    @Override
    public final void onClick(View v) {
        // The options are tested in order. If no button is checked, nothing happens and the dialog
        // stays open.
        if (testKeyRadio.isChecked()) {
        Utils.prefs.edit().putInt("sign_type", 0).apply();
        signKeyPreference.setSummary(signKeyPreference.getContext().getString(R.string.signkey_testkey));
        dialog.dismiss();
        return;
        }
        else if (keystoreRadio.isChecked()) {
        Fragment host = fragment;
        String keystorePath = keystorePathLayout.getEditText().getText().toString();
        String keystorePass = keystorePasswordLayout.getEditText().getText().toString();
        String keyAlias = keystoreAliasLayout.getEditText().getText().toString();
        String keyPass = keystoreAliasPasswordLayout.getEditText().getText().toString();
        // An empty field only shows a toast here; the check below decides whether to go on.
        if (keystorePath.isEmpty() || keystorePass.isEmpty() || keyAlias.isEmpty() || keyPass.isEmpty()) {
            Utils.showToast(host.getString(R.string.all_fields_need_fill_toast));
        }
        File keyStoreFile = new File(keystorePath);
        // Needs an existing keystore file plus all three text fields. An empty path fails
        // exists(), so such a click ends after the toast with the dialog open.
        if (keyStoreFile.exists() && !keystorePass.isEmpty() && !keyAlias.isEmpty() && !keyPass.isEmpty()) {
            // The path is saved before the key is read, so it is prefilled next time even when
            // reading the key fails.
            Utils.prefs.edit().putString("sign_keystore_path", keystorePath).apply();
            byte[] keyData = tools.KeyUtils.payload;
            try {
                // This BouncyCastle KeyStore is used only for its provider, which the JKS store
                // built on the next line gets. A failing getInstance ends in the catch below.
                KeyStore keyStore = KeyStore.getInstance("BouncyCastle");
                keyStore = new tools.JksKeyStore(new tools.JksKeyStoreSpi(), keyStore.getProvider());
                try (FileInputStream keystoreInput = new FileInputStream(keystorePath)) {
                    // try-with-resources closes the input even when a wrong store password makes
                    // load throw.
                    keyStore.load(keystoreInput, keystorePass.toCharArray());
                }
                // An unknown alias gives a null certificate, so getPublicKey throws and the error
                // alert is shown. A wrong key password fails in getKey the same way.
                Certificate certificate = keyStore.getCertificate(keyAlias);
                Key key = keyStore.getKey(keyAlias, keyPass.toCharArray());
                KeyPair keyPair = new KeyPair(certificate.getPublicKey(), (PrivateKey) key);
                // Both output files are overwritten in the keys folder on every successful read,
                // whatever folder the keystore came from.
                FileOutputStream outputStream = new FileOutputStream(new File(tools.KeyUtils.getKeysDir(), "userKey.x509.pem"));
                try {
                    outputStream.write("-----BEGIN CERTIFICATE-----\n".getBytes());
                    // Base64 flag 0 is DEFAULT, which breaks the text into lines of 76 characters
                    // between the PEM header and footer.
                    outputStream.write(Base64.encode(certificate.getEncoded(), 0));
                    outputStream.write("\n-----END CERTIFICATE-----".getBytes());
                } finally {
                    outputStream.close();
                }
                outputStream = new FileOutputStream(new File(tools.KeyUtils.getKeysDir(), "userKey.pk8"));
                try {
                    byte[] keyBytes = keyPair.getPrivate().getEncoded();
                    outputStream.write(keyBytes);
                } finally {
                    outputStream.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading, reading or writing ends here. The dialog stays open
                // and sign_type keeps its old value.
                Utils.showError(host.getString(R.string.error_read_key_alert));
                return;
            }
            if (tools.KeyUtils.verifySignature(tools.KeyUtils.loadUserKeyPair())) {
                // The stored paths point to the copies in the keys folder, not to the keystore.
                String pk8Path = new File(tools.KeyUtils.getKeysDir(), "userKey.pk8").getAbsolutePath();
                Utils.prefs.edit().putString("sign_pk8_path", pk8Path).apply();
                String x509pemPath = new File(tools.KeyUtils.getKeysDir(), "userKey.x509.pem").getAbsolutePath();
                Utils.prefs.edit().putString("sign_pem_path", x509pemPath).apply();
                Utils.prefs.edit().putInt("sign_type", 1).apply();
                signKeyPreference.setSummary(signKeyPreference.getContext().getString(R.string.signkey_keystore));
                dialog.dismiss();
                return;
            }
            // A pair that fails verification leaves sign_type unchanged, but the new keystore path
            // was already saved above.
            Utils.showError(host.getString(R.string.error_read_key_alert));
            return;
        }
        }
        else if (pk8PemRadio.isChecked()) {
        Fragment host = fragment;
        String pk8SourcePath = pk8PathLayout.getEditText().getText().toString();
        String pemSourcePath = pemPathLayout.getEditText().getText().toString();
        // As above, a toast alone does not stop the method; the existence check below does.
        if (pk8SourcePath.isEmpty() || pemSourcePath.isEmpty()) {
            Utils.showToast(host.getString(R.string.all_fields_need_fill_toast));
        }
        // Both source files must exist; empty paths fail here and nothing else happens.
        if (new File(pk8SourcePath).exists() && new File(pemSourcePath).exists()) {
            String pk8Path = new File(tools.KeyUtils.getKeysDir(), "userKey.pk8").getAbsolutePath();
            String x509pemPath = new File(tools.KeyUtils.getKeysDir(), "userKey.x509.pem").getAbsolutePath();
            // The copies replace any earlier userKey files before verification. So a pair that
            // fails the check has already overwritten them, while the stored paths and type stay
            // unchanged.
            Utils.copyFile(pk8SourcePath, pk8Path);
            Utils.copyFile(pemSourcePath, x509pemPath);
            if (tools.KeyUtils.verifySignature(tools.KeyUtils.loadUserKeyPair())) {
                Utils.prefs.edit().putString("sign_pk8_path", pk8Path).apply();
                Utils.prefs.edit().putString("sign_pem_path", x509pemPath).apply();
                Utils.prefs.edit().putInt("sign_type", 2).apply();
                signKeyPreference.setSummary(signKeyPreference.getContext().getString(R.string.signkey_pk8pem));
                dialog.dismiss();
                return;
            }
            // On failure the dialog stays open and no preference is written.
            Utils.showError(host.getString(R.string.error_read_key_alert));
        }
        }
    }
}

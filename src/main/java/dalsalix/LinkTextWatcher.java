package dalsalix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nh.aex.Utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watches the link field and, whenever it holds an accepted link, fills empty fields with defaults
 * taken from the host.
 */
public final class LinkTextWatcher
        implements TextWatcher {

    public final Web2AppFragment owner;
    public final EditText packageField;
    public final EditText versionNameField;
    public final EditText versionCodeField;

    public LinkTextWatcher(Web2AppFragment fragment,
            EditText editText,
            EditText editText2,
            EditText editText3) {
        this.owner = fragment;
        this.packageField = editText;
        this.versionNameField =
                editText2;
        this.versionCodeField =
                editText3;
    }

    @Override
    public final void afterTextChanged(
            Editable editable) {
        EditText editText =
                versionCodeField;
        EditText editText2 =
                versionNameField;
        EditText editText3 =
                packageField;
        Web2AppFragment fragment = owner;
        try {
            String obj = editable
                    .toString();
            AtomicReference
                    atomicReference =
                    Utils.context;
            boolean z = false;
            try {
                new URL(obj).toURI();
                z = obj.contains(".");
            } catch (MalformedURLException
                    | URISyntaxException unused) {
            }
            if (z) {
                // An icon fetch starts on every edit that yields an accepted link, unless the user
                // already chose an icon.
                if (!fragment.iconView
                        .isSelected()) {
                    new Web2AppTask(
                            fragment,
                            1)
                                    .start(
                                            obj);
                }
                // derive defaults from the host name without its top-level domain and first subdomain
                String host =
                        new URL(
                                obj).getHost();
                String substring = host
                        .substring(
                                0,
                                host.lastIndexOf(
                                        "."));
                if (substring.contains(
                        ".")) {
                    substring = substring
                            .substring(
                                    substring
                                            .indexOf(
                                                    ".")
                                            + 1,
                                    substring
                                            .length());
                }
                String formattedName =
                        Utils.formatName(
                                substring);
                if (fragment.nameField
                        .getText()
                        .toString()
                        .isEmpty()) {
                    fragment.nameField
                            .setText(
                                    formattedName);
                    fragment.nameField
                            .setError(
                                    null);
                }
                // With a formatted name of "2048-game", "com.nh.webapp.2048-game" becomes
                // "com.nh.webapp.-game" and then "com.nh.webapp.game".
                String replaceAll = ("com.nh.webapp."
                        + formattedName)
                        .replaceAll(
                                "\\.\\d+",
                                ".")
                        .replaceAll(
                                "^\\d+",
                                "")
                        .replaceAll(
                                "\\.\\.",
                                ".")
                        .replaceAll(
                                "-", "");
                // Fields the user already filled are never overwritten. Clearing the error removes
                // a required-input mark left by an earlier create attempt.
                if (editText3.getText()
                        .toString()
                        .isEmpty()) {
                    editText3.setText(
                            replaceAll);
                    editText3.setError(
                            null);
                }
                if (editText2.getText()
                        .toString()
                        .isEmpty()) {
                    // Default version name "1.0" and version code "1".
                    editText2.setText(
                            "1.0");
                    editText2.setError(
                            null);
                }
                if (editText.getText()
                        .toString()
                        .isEmpty()) {
                    editText.setText(
                            "1");
                    editText.setError(
                            null);
                }
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence,
            int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(
            CharSequence charSequence,
            int i, int i2, int i3) {
    }
}

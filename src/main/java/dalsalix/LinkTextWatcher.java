/*
 * Watches the link field and, whenever its text passes the same URL and dot test as the create
 * button, fills in defaults from it. It may start a Web2AppTask in mode 1 with the link. It then
 * derives a site name from the host and writes that name, a package name built from it, version
 * name 1.0 and version code 1 into whichever of those fields are still empty, clearing their
 * errors. Any exception inside is swallowed, so a link that cannot be taken apart further leaves
 * the remaining fields as they were.
 */
package dalsalix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nh.aex.Utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class LinkTextWatcher
        implements TextWatcher {

    public final Web2AppFragment owner;
    public final EditText packageField;
    public final EditText versionNameField;
    public final EditText versionCodeField;

    public LinkTextWatcher(Web2AppFragment fragment,
            EditText packageField,
            EditText versionNameField,
            EditText versionCodeField) {
        this.owner = fragment;
        this.packageField = packageField;
        this.versionNameField =
                versionNameField;
        this.versionCodeField =
                versionCodeField;
    }

    @Override
    public final void afterTextChanged(
            Editable editable) {
        EditText versionCodeInput =
                versionCodeField;
        EditText versionNameInput =
                versionNameField;
        EditText packageInput =
                packageField;
        Web2AppFragment fragment = owner;
        try {
            String link = editable
                    .toString();
            boolean validLink = false;
            try {
                new URL(link).toURI();
                validLink = link.contains(".");
            } catch (MalformedURLException
                    | URISyntaxException unused) {
            }
            if (validLink) {
                // The task starts only while the icon view is not selected, and the fragment sets
                // it unselected when building its view. This runs on every edit, so each edit that
                // still gives a valid link starts another task.
                if (!fragment.iconView
                        .isSelected()) {
                    new Web2AppTask(
                            fragment,
                            1)
                                    .start(
                                            link);
                }
                // derive defaults from the host name without its top-level domain and first subdomain
                String host =
                        new URL(
                                link).getHost();
                String siteName = host
                        .substring(
                                0,
                                host.lastIndexOf(
                                        "."));
                if (siteName.contains(
                        ".")) {
                    siteName = siteName
                            .substring(
                                    siteName
                                            .indexOf(
                                                    ".")
                                            + 1,
                                    siteName
                                            .length());
                }
                String formattedName =
                        Utils.formatName(
                                siteName);
                // Only empty fields are filled, so values the user typed are not overwritten by a
                // later edit of the link.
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
                // The regex steps drop digits that follow a dot, leading digits, doubled dots and
                // hyphens, so a formatted name of 123shop gives com.nh.webapp.shop.
                String packageName = ("com.nh.webapp."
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
                if (packageInput.getText()
                        .toString()
                        .isEmpty()) {
                    packageInput.setText(
                            packageName);
                    packageInput.setError(
                            null);
                }
                if (versionNameInput.getText()
                        .toString()
                        .isEmpty()) {
                    versionNameInput.setText(
                            "1.0");
                    versionNameInput.setError(
                            null);
                }
                if (versionCodeInput.getText()
                        .toString()
                        .isEmpty()) {
                    versionCodeInput.setText(
                            "1");
                    versionCodeInput.setError(
                            null);
                }
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence,
            int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(
            CharSequence charSequence,
            int start, int before, int count) {
    }
}

/*
 * Validates the web-app form when the create button is clicked and, if every check passes, copies
 * the form into a new Web2AppConfig and starts a Web2AppTask with it. The fields and check boxes
 * are handed over by the fragment at construction and are read only at click time; the app name
 * field is read from the fragment itself. Each failing field gets an error message on its own
 * view, and nothing is built until a later click finds no errors.
 */
package dalsalix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class CreateAppClickListener
        implements
            View.OnClickListener {

    /**
     * These are references to the form's views, stored unchanged by the constructor. Each click
     * reads their current contents, so edits made after construction are seen.
     */
    public final Web2AppFragment owner;
    public final EditText linkField;
    public final EditText versionNameField;
    public final EditText versionCodeField;
    public final EditText packageField;
    public final Spinner orientationSpinner;
    public final EditText userAgentField;
    public final CheckBox lightAppThemeBox;
    public final CheckBox forceDarkBox;
    public final CheckBox fullscreenBox;
    public final CheckBox zoomBox;
    public final CheckBox javascriptBox;
    public final CheckBox downloadBox;
    public final CheckBox fullVersionBox;
    public final CheckBox swiperefreshBox;
    public final CheckBox excludeFromRecentsBox;
    public final CheckBox maxBrightnessBox;
    public final CheckBox keepScreenOnBox;
    public final CheckBox blockScreenshotBox;
    public final CheckBox deepLinkBox;
    public final CheckBox cacheModeBox;
    public final CheckBox launchModeBox;
    public final CheckBox geolocationBox;
    public final CheckBox cameraBox;
    public final CheckBox microphoneBox;
    public final EditText textSizeField;
    public final EditText listClassesField;
    public final EditText listIdsField;

    /**
     * Arguments are stored one-to-one in the fields of the same names. Their order must match the
     * call in the fragment, because many share a type and a swapped pair would still compile.
     */
    public CreateAppClickListener(Web2AppFragment fragment,
            EditText linkField, EditText versionNameField,
            EditText versionCodeField,
            EditText packageField,
            Spinner orientationSpinner,
            EditText userAgentField,
            CheckBox lightAppThemeBox,
            CheckBox forceDarkBox,
            CheckBox fullscreenBox,
            CheckBox zoomBox,
            CheckBox javascriptBox,
            CheckBox downloadBox,
            CheckBox fullVersionBox,
            CheckBox swiperefreshBox,
            CheckBox excludeFromRecentsBox,
            CheckBox maxBrightnessBox,
            CheckBox keepScreenOnBox,
            CheckBox blockScreenshotBox,
            CheckBox deepLinkBox,
            CheckBox cacheModeBox,
            CheckBox launchModeBox,
            CheckBox geolocationBox,
            CheckBox cameraBox,
            CheckBox microphoneBox,
            EditText textSizeField,
            EditText listClassesField,
            EditText listIdsField) {
        this.owner = fragment;
        this.linkField = linkField;
        this.versionNameField =
                versionNameField;
        this.versionCodeField =
                versionCodeField;
        this.packageField = packageField;
        this.orientationSpinner =
                orientationSpinner;
        this.userAgentField = userAgentField;
        this.lightAppThemeBox =
                lightAppThemeBox;
        this.forceDarkBox = forceDarkBox;
        this.fullscreenBox = fullscreenBox;
        this.zoomBox = zoomBox;
        this.javascriptBox = javascriptBox;
        this.downloadBox = downloadBox;
        this.fullVersionBox = fullVersionBox;
        this.swiperefreshBox = swiperefreshBox;
        this.excludeFromRecentsBox =
                excludeFromRecentsBox;
        this.maxBrightnessBox =
                maxBrightnessBox;
        this.keepScreenOnBox =
                keepScreenOnBox;
        this.blockScreenshotBox =
                blockScreenshotBox;
        this.deepLinkBox = deepLinkBox;
        this.cacheModeBox = cacheModeBox;
        this.launchModeBox = launchModeBox;
        this.geolocationBox =
                geolocationBox;
        this.cameraBox = cameraBox;
        this.microphoneBox =
                microphoneBox;
        this.textSizeField = textSizeField;
        this.listClassesField =
                listClassesField;
        this.listIdsField = listIdsField;
    }

    @Override
    public final void onClick(View view) {
        EditText linkInput = linkField;
        String link = linkInput.getText()
                .toString();
        boolean validLink = false;
        try {
            new URL(link).toURI();
            validLink = link.contains(".");
        } catch (MalformedURLException
                | URISyntaxException unused) {
        }
        // All checks run even after one fails, so every bad field shows its error together. hasError ends
        // true if any check failed.
        boolean hasError = !validLink;
        Web2AppFragment fragment = owner;
        if (hasError) {
            linkInput.setError(fragment.getString(
                    R.string
                            .web2app_link_not_support));
            hasError = true;
        }
        // The name field belongs to the fragment, and LinkTextWatcher fills it from the link when
        // it is empty.
        if (fragment.nameField.getText()
                .toString().isEmpty()) {
            fragment.nameField.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            hasError = true;
        }
        EditText versionNameInput =
                versionNameField;
        if (versionNameInput.getText()
                .toString().isEmpty()) {
            versionNameInput.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            hasError = true;
        }
        EditText versionCodeInput =
                versionCodeField;
        // An empty version code gets the necessary-input message, and the parse below is skipped
        // in that case, so this message is not replaced.
        if (versionCodeInput.getText()
                .toString().isEmpty()) {
            versionCodeInput.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            hasError = true;
        }
        // A version code that is not an int shows the format error instead of throwing below.
        try {
            if (!versionCodeInput.getText().toString().isEmpty()) Integer.parseInt(versionCodeInput.getText().toString());
        } catch (NumberFormatException e) {
            versionCodeInput.setError(fragment.getString(R.string.web2app_incorrect_format));
            hasError = true;
        }
        EditText packageInput = packageField;
        if (packageInput.getText()
                .toString().isEmpty()) {
            packageInput.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            hasError = true;
        }
        // the package name needs at least one dot and must not end with one
        if (packageInput.getText()
                .toString()
                .replaceAll(
                        "[^.]", "")
                .isEmpty()
                || packageInput.getText()
                        .toString()
                        .endsWith(".")) {
            // Removing every non-dot character leaves only the dots, so an empty result means the
            // name has none. myapp fails, com.app. fails on its trailing dot, and com.app passes.
            // An empty field fails here too, so its necessary-input message from above is replaced
            // by this one.
            packageInput.setError(
                    fragment.getString(
                            R.string
                                    .web2app_incorrect_format));
            hasError = true;
        }
        // The same for a text size, which may be left empty.
        try {
            if (!textSizeField.getText().toString().isEmpty()) Integer.parseInt(textSizeField.getText().toString());
        } catch (NumberFormatException e) {
            textSizeField.setError(fragment.getString(R.string.web2app_incorrect_format));
            hasError = true;
        }
        // Everything below reads the same views that were just checked; no config is built if any
        // check failed.
        if (!hasError) {
            Web2AppConfig config =
                    new Web2AppConfig();
            config.name =
                    fragment.nameField
                            .getText()
                            .toString();
            config.packageName =
                    packageInput.getText()
                            .toString();
            config.versionName = versionNameInput
                    .getText()
                    .toString();
            // Checked above, so neither non-numeric text nor a value beyond int range throws
            // NumberFormatException here.
            config.versionCode =
                    Integer.parseInt(
                            versionCodeInput
                                    .getText()
                                    .toString());
            // getSelectedItemId returns a long, cast here to int, and only three ids are mapped
            // below.
            int selectedItemId =
                    (int) orientationSpinner
                            .getSelectedItemId();
            // Id 0 stores 10, id 1 stores 1 and id 2 stores 0. Any other id leaves orientation
            // untouched.
            if (selectedItemId != 0) {
                if (selectedItemId != 1) {
                    if (selectedItemId == 2) {
                        config.orientation = 0;
                    }
                } else {
                    config.orientation = 1;
                }
            } else {
                config.orientation = 10;
            }
            config.link =
                    linkInput.getText()
                            .toString();
            config.userAgent =
                    userAgentField
                            .getText()
                            .toString();
            // Each check box value is copied as is; no option is made to depend on another here.
            config.lightAppTheme =
                    lightAppThemeBox
                            .isChecked();
            config.forceDarkAllowed =
                    forceDarkBox
                            .isChecked();
            config.fullscreen =
                    fullscreenBox
                            .isChecked();
            config.zoom =
                    zoomBox.isChecked();
            config.javascript =
                    javascriptBox
                            .isChecked();
            config.download =
                    downloadBox
                            .isChecked();
            config.fullVersion =
                    fullVersionBox
                            .isChecked();
            config.swipeRefresh =
                    swiperefreshBox
                            .isChecked();
            config.excludeFromRecents =
                    excludeFromRecentsBox
                            .isChecked();
            config.maxBrightness =
                    maxBrightnessBox
                            .isChecked();
            config.keepScreenOn =
                    keepScreenOnBox
                            .isChecked();
            config.blockScreenshot =
                    blockScreenshotBox
                            .isChecked();
            config.deepLinkSupport =
                    deepLinkBox
                            .isChecked();
            config.cacheMode =
                    cacheModeBox
                            .isChecked();
            config.launchMode =
                    launchModeBox
                            .isChecked();
            config.geolocation =
                    geolocationBox
                            .isChecked();
            config.camera =
                    cameraBox.isChecked();
            config.microphone =
                    microphoneBox
                            .isChecked();
            String textSize = textSizeField
                    .getText().toString();
            // An empty text size falls back to 8. Otherwise the text already passed the parse
            // check above, so this parse cannot throw.
            if (textSize.isEmpty()) {
                config.textSize = 8;
            } else {
                config.textSize =
                        Integer.parseInt(
                                textSize);
            }
            // The class and id lists go into the config as typed, with no check on their content.
            config.listClasses =
                    listClassesField
                            .getText()
                            .toString();
            config.listIds =
                    listIdsField
                            .getText()
                            .toString();
            // Mode 0 receives the config here, while LinkTextWatcher starts the same task class
            // with mode 1 and the link. A new task is created for each click, so repeated clicks
            // start separate runs.
            new Web2AppTask(fragment, 0)
                    .start(config);
        }
    }
}

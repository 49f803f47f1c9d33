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
import java.util.concurrent.atomic.AtomicReference;

/**
 * Checks the web-to-app form, and only if every check passes builds a Web2AppConfig and starts
 * Web2AppTask with it.
 */
public final class CreateAppClickListener
        implements
            View.OnClickListener {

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

    public CreateAppClickListener(Web2AppFragment fragment,
            EditText editText, EditText editText2,
            EditText editText3,
            EditText editText4,
            Spinner spinner,
            EditText editText5,
            CheckBox checkBox,
            CheckBox checkBox2,
            CheckBox checkBox3,
            CheckBox checkBox4,
            CheckBox checkBox5,
            CheckBox checkBox6,
            CheckBox checkBox7,
            CheckBox checkBox8,
            CheckBox checkBox9,
            CheckBox checkBox10,
            CheckBox checkBox11,
            CheckBox checkBox12,
            CheckBox checkBox13,
            CheckBox checkBox14,
            CheckBox checkBox15,
            CheckBox checkBox16,
            CheckBox checkBox17,
            CheckBox checkBox18,
            EditText editText6,
            EditText editText7,
            EditText editText8) {
        this.owner = fragment;
        this.linkField = editText;
        this.versionNameField =
                editText2;
        this.versionCodeField =
                editText3;
        this.packageField = editText4;
        this.orientationSpinner =
                spinner;
        this.userAgentField = editText5;
        this.lightAppThemeBox =
                checkBox;
        this.forceDarkBox = checkBox2;
        this.fullscreenBox = checkBox3;
        this.zoomBox = checkBox4;
        this.javascriptBox = checkBox5;
        this.downloadBox = checkBox6;
        this.fullVersionBox = checkBox7;
        this.swiperefreshBox = checkBox8;
        this.excludeFromRecentsBox =
                checkBox9;
        this.maxBrightnessBox =
                checkBox10;
        this.keepScreenOnBox =
                checkBox11;
        this.blockScreenshotBox =
                checkBox12;
        this.deepLinkBox = checkBox13;
        this.cacheModeBox = checkBox14;
        this.launchModeBox = checkBox15;
        this.geolocationBox =
                checkBox16;
        this.cameraBox = checkBox17;
        this.microphoneBox =
                checkBox18;
        this.textSizeField = editText6;
        this.listClassesField =
                editText7;
        this.listIdsField = editText8;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = linkField;
        String obj = editText.getText()
                .toString();
        AtomicReference atomicReference =
                Utils.context;
        // Stays false when either parse throws.
        boolean z5 = false;
        try {
            new URL(obj).toURI();
            z5 = obj.contains(".");
        } catch (MalformedURLException
                | URISyntaxException unused) {
        }
        // All checks run even after one fails, so every bad field shows its error together. z ends
        // true if any check failed.
        boolean z = !z5;
        Web2AppFragment fragment = owner;
        if (z) {
            editText.setError(fragment.getString(
                    R.string
                            .web2app_link_not_support));
            z = true;
        }
        if (fragment.nameField.getText()
                .toString().isEmpty()) {
            fragment.nameField.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            z = true;
        }
        EditText editText2 =
                versionNameField;
        if (editText2.getText()
                .toString().isEmpty()) {
            editText2.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            z = true;
        }
        EditText editText3 =
                versionCodeField;
        if (editText3.getText()
                .toString().isEmpty()) {
            editText3.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            z = true;
        }
        // A version code that is not an int shows the format error instead of throwing below.
        try {
            if (!editText3.getText().toString().isEmpty()) Integer.parseInt(editText3.getText().toString());
        } catch (NumberFormatException e) {
            editText3.setError(fragment.getString(R.string.web2app_incorrect_format));
            z = true;
        }
        EditText editText4 = packageField;
        if (editText4.getText()
                .toString().isEmpty()) {
            editText4.setError(
                    fragment.getString(
                            R.string
                                    .web2app_necessarily_input));
            z = true;
        }
        // the package name needs at least one dot and must not end with one
        if (editText4.getText()
                .toString()
                .replaceAll(
                        "[^.]", "")
                .isEmpty()
                || editText4.getText()
                        .toString()
                        .endsWith(".")) {
            // "com" and "com.example." fail while "com.example" passes. An empty package fails
            // here too, so this message replaces the required-input one.
            editText4.setError(
                    fragment.getString(
                            R.string
                                    .web2app_incorrect_format));
            z = true;
        }
        // The same for a text size, which may be left empty.
        try {
            if (!textSizeField.getText().toString().isEmpty()) Integer.parseInt(textSizeField.getText().toString());
        } catch (NumberFormatException e) {
            textSizeField.setError(fragment.getString(R.string.web2app_incorrect_format));
            z = true;
        }
        if (!z) {
            Web2AppConfig config =
                    new Web2AppConfig();
            config.name =
                    fragment.nameField
                            .getText()
                            .toString();
            config.packageName =
                    editText4.getText()
                            .toString();
            config.versionName = editText2
                    .getText()
                    .toString();
            // Checked above, so neither non-numeric text nor a value beyond int range throws
            // NumberFormatException here.
            config.versionCode =
                    Integer.parseInt(
                            editText3
                                    .getText()
                                    .toString());
            // Spinner ids map 0 to 10, 1 to 1 and 2 to 0. Any other id leaves orientation at its
            // default.
            int selectedItemId =
                    (int) orientationSpinner
                            .getSelectedItemId();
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
                    editText.getText()
                            .toString();
            config.userAgent =
                    userAgentField
                            .getText()
                            .toString();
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
            String obj2 = textSizeField
                    .getText().toString();
            // An empty text size becomes 8; otherwise the text is parsed as given and must be an
            // int.
            if (obj2.isEmpty()) {
                config.textSize = 8;
            } else {
                config.textSize =
                        Integer.parseInt(
                                obj2);
            }
            config.listClasses =
                    listClassesField
                            .getText()
                            .toString();
            config.listIds =
                    listIdsField
                            .getText()
                            .toString();
            // Mode 0 is started here with the config; LinkTextWatcher starts mode 1 with the link
            // instead.
            new Web2AppTask(fragment, 0)
                    .start(config);
        }
    }
}

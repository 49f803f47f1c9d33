/*
 * Builds the form for turning a web link into an app and wires each control to its handler. The
 * view is inflated once and kept in rootView. The text fields and check boxes are looked up and
 * passed to CreateAppClickListener, which validates them and starts the build, while
 * LinkTextWatcher fills defaults as the link is typed. The two patterns find an icon href in page
 * markup.
 */
package dalsalix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.util.regex.Pattern;

public class Web2AppFragment
        extends Fragment {
    /**
     * Set on the first onCreateView and kept for as long as the fragment object lives.
     */
    public View rootView;
    public EditText nameField;
    /**
     * Group 1 captures the href value and stops at the first closing quote, because the group is
     * lazy. Each \s stands for exactly one whitespace character, so rel must come directly before
     * href: rel="shortcut icon" href="/favicon.ico" yields /favicon.ico.
     */
    public final Pattern shortcutIconPattern =
            Pattern.compile(
                    "rel=\"shortcut\\sicon\"\\shref=\"(.+?)\"");
    /**
     * Captures the href the same way for a plain rel="icon" attribute. It does not match the
     * shortcut icon form, because the rel value must be exactly icon.
     */
    public final Pattern iconPattern =
            Pattern.compile(
                    "rel=\"icon\"\\shref=\"(.+?)\"");
    /**
     * LinkTextWatcher reads this view's selected state to decide whether a valid link starts a
     * mode 1 Web2AppTask.
     */
    public ImageView iconView;

    @Override
    public final View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle savedInstanceState) {
        // Later calls return the cached view without inflating or wiring again, so listeners are
        // attached only once and the fields keep what was typed.
        if (rootView != null) {
            return rootView;
        }
        // The event is logged only when Utils.isEnabled() returns true.
        if (Utils.isEnabled()) {
            Utils.logEvent(
                    "WEB2APP");
        }
        // Inflated with no parent, so the container passed in is not used here.
        rootView = layoutInflater.inflate(
                R.layout.web2app_fragment,
                null);
        ImageView imageView =
                rootView.findViewById(
                        R.id
                                .web2app_icon);
        this.iconView = imageView;
        // Starts unselected, so the first valid link typed can start the task in LinkTextWatcher.
        imageView.setSelected(
                false);
        iconView.setOnClickListener(
                new Web2AppClickListener(this, 0));
        // Each text field sits inside a TextInputLayout, so the layout is found by id and its
        // inner EditText taken; getEditText returns null if the layout holds none.
        EditText nameInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_name))
                        .getEditText();
        // Kept on the fragment because CreateAppClickListener checks it on create and
        // LinkTextWatcher fills it from the link.
        nameField = nameInput;
        EditText linkInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_link))
                        .getEditText();
        EditText versionNameInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_versionName))
                        .getEditText();
        EditText versionCodeInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_versionCode))
                        .getEditText();
        // The package field is passed to three handlers: the paste button, the create listener and
        // the link watcher, which fills it when empty.
        EditText packageInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_package))
                        .getEditText();
        // The user-agent field is filled by the popup from the select button and read when the app
        // is created.
        EditText userAgentInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_useragent))
                        .getEditText();
        // The light-theme box has a tooltip button beside it, handled by Web2AppClickListener with
        // type 1.
        CheckBox lightAppThemeBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_lightAppTheme);
        ((ImageButton) rootView
                .findViewById(
                        R.id
                                .web2app_lightAppTheme_tooltip))
                        .setOnClickListener(
                                new Web2AppClickListener(
                                        this,
                                        1));
        CheckBox forceDarkBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_forceDarkAllowed);
        CheckBox fullscreenBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_fullscreen);
        CheckBox zoomBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_zoom);
        CheckBox javascriptBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_javascript);
        CheckBox downloadBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_download);
        CheckBox fullVersionBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_fullversion);
        CheckBox swiperefreshBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_swiperefresh);
        CheckBox excludeFromRecentsBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_excludeFromRecents);
        CheckBox maxBrightnessBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_maxBrightness);
        CheckBox keepScreenOnBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_keepScreenOn);
        CheckBox blockScreenshotBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_blockScreenshot);
        CheckBox deepLinkBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_deepLinkSupport);
        CheckBox cacheModeBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_cacheMode);
        CheckBox launchModeBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_launchMode);
        CheckBox geolocationBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_geolocation);
        CheckBox cameraBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_camera);
        CheckBox microphoneBox =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_microphone);
        EditText textSizeInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_textsize))
                        .getEditText();
        EditText listClassesInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_listClasses))
                        .getEditText();
        EditText listIdsInput =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_listIds))
                        .getEditText();
        // The buttons below are wired next. Paste gets the link, package and version fields with
        // mode 1, the user-agent button gets a popup that writes into the user-agent field, create
        // gets the validating listener, and cancel gets a MainMenuClickListener with 3.
        Spinner orientationSpinner =
                (Spinner) rootView
                        .findViewById(
                                R.id
                                        .web2app_orientation);
        ((Button) rootView.findViewById(
                R.id.web2app_paste))
                .setOnClickListener(
                        new News
                                .ActionClickListener(
                                this,
                                packageInput,
                                versionNameInput,
                                versionCodeInput,
                                linkInput,
                                1));
        ((Button) rootView.findViewById(
                R.id
                        .web2app_select_ua))
                .setOnClickListener(
                        new News
                                .PopupClickListener(
                                this,
                                1,
                                userAgentInput));
        ((Button) rootView.findViewById(
                R.id.web2app_create))
                .setOnClickListener(
                        new CreateAppClickListener(
                                this,
                                linkInput,
                                versionNameInput,
                                versionCodeInput,
                                packageInput,
                                orientationSpinner,
                                userAgentInput,
                                lightAppThemeBox,
                                forceDarkBox,
                                fullscreenBox,
                                zoomBox,
                                javascriptBox,
                                downloadBox,
                                fullVersionBox,
                                swiperefreshBox,
                                excludeFromRecentsBox,
                                maxBrightnessBox,
                                keepScreenOnBox,
                                blockScreenshotBox,
                                deepLinkBox,
                                cacheModeBox,
                                launchModeBox,
                                geolocationBox,
                                cameraBox,
                                microphoneBox,
                                textSizeInput,
                                listClassesInput,
                                listIdsInput));
        ((Button) rootView.findViewById(
                R.id
                        .web2app_cancel))
                .setOnClickListener(
                        new MainMenuClickListener(
                                3));
        // Every edit of the link refills whichever default fields are empty, so the user can type
        // the link first and adjust the rest afterwards.
        linkInput.addTextChangedListener(
                new LinkTextWatcher(
                        this,
                        packageInput,
                        versionNameInput,
                        versionCodeInput));
        // Each LengthLimitWatcher gets the field it watches and a mode value: 0 for the package
        // field and 1 for the text size.
        packageInput.addTextChangedListener(
                new LengthLimitWatcher(
                        packageInput,
                        0));
        textSizeInput.addTextChangedListener(
                new LengthLimitWatcher(
                        textSizeInput,
                        1));
        return rootView;
    }
}

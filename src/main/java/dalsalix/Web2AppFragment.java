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

/**
 * Form for turning a web link into an app. The view is built once and then reused.
 */
public class Web2AppFragment
        extends Fragment {
    public View rootView;
    public EditText nameField;
    /**
     * rel must come before href with exactly one whitespace between, e.g. rel="shortcut icon"
     * href="/favicon.ico" captures "/favicon.ico".
     */
    public final Pattern shortcutIconPattern =
            Pattern.compile(
                    "rel=\"shortcut\\sicon\"\\shref=\"(.+?)\"");
    public final Pattern iconPattern =
            Pattern.compile(
                    "rel=\"icon\"\\shref=\"(.+?)\"");
    public ImageView iconView;

    @Override
    public final View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returning the cached view keeps listeners and typed values. Inflation and event logging
        // happen only on the first call.
        if (rootView != null) {
            return rootView;
        }
        if (Utils.isEnabled()) {
            Utils.logEvent(
                    "WEB2APP");
        }
        // Inflated without a parent, so layout parameters come from whoever attaches the returned
        // view.
        rootView = layoutInflater.inflate(
                R.layout.web2app_fragment,
                null);
        ImageView imageView =
                rootView.findViewById(
                        R.id
                                .web2app_icon);
        this.iconView = imageView;
        // Unselected means no icon chosen yet; LinkTextWatcher fetches an icon only while it stays
        // unselected.
        imageView.setSelected(
                false);
        iconView.setOnClickListener(
                new Web2AppClickListener(this, 0));
        EditText editText =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_name))
                        .getEditText();
        // Stored in a field because CreateAppClickListener and LinkTextWatcher read it from the
        // fragment rather than receiving it.
        nameField = editText;
        EditText editText2 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_link))
                        .getEditText();
        EditText editText3 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_versionName))
                        .getEditText();
        EditText editText4 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_versionCode))
                        .getEditText();
        EditText editText5 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_package))
                        .getEditText();
        EditText editText7 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_useragent))
                        .getEditText();
        // The eighteen checkboxes are passed to CreateAppClickListener by position, so their order
        // must match its parameters: light theme, force dark, fullscreen, zoom, javascript,
        // download, full version, swipe refresh, exclude from recents, max brightness, keep screen
        // on, block screenshot, deep link, cache mode, launch mode, geolocation, camera,
        // microphone.
        CheckBox checkBox =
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
        CheckBox checkBox2 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_forceDarkAllowed);
        CheckBox checkBox3 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_fullscreen);
        CheckBox checkBox4 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_zoom);
        CheckBox checkBox5 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_javascript);
        CheckBox checkBox6 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_download);
        CheckBox checkBox7 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_fullversion);
        CheckBox checkBox8 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_swiperefresh);
        CheckBox checkBox9 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_excludeFromRecents);
        CheckBox checkBox10 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_maxBrightness);
        CheckBox checkBox11 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_keepScreenOn);
        CheckBox checkBox12 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_blockScreenshot);
        CheckBox checkBox13 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_deepLinkSupport);
        CheckBox checkBox14 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_cacheMode);
        CheckBox checkBox15 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_launchMode);
        CheckBox checkBox16 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_geolocation);
        CheckBox checkBox17 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_camera);
        CheckBox checkBox18 =
                (CheckBox) rootView
                        .findViewById(
                                R.id
                                        .web2app_microphone);
        EditText editText8 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_textsize))
                        .getEditText();
        EditText editText9 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_listClasses))
                        .getEditText();
        EditText editText10 =
                ((TextInputLayout) rootView
                        .findViewById(
                                R.id
                                        .web2app_listIds))
                        .getEditText();
        // Passed to CreateAppClickListener after the package field and before the user agent
        // field.
        Spinner spinner =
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
                                editText5,
                                editText3,
                                editText4,
                                editText2,
                                1));
        ((Button) rootView.findViewById(
                R.id
                        .web2app_select_ua))
                .setOnClickListener(
                        new News
                                .PopupClickListener(
                                this,
                                1,
                                editText7));
        ((Button) rootView.findViewById(
                R.id.web2app_create))
                .setOnClickListener(
                        new CreateAppClickListener(
                                this,
                                editText2,
                                editText3,
                                editText4,
                                editText5,
                                spinner,
                                editText7,
                                checkBox,
                                checkBox2,
                                checkBox3,
                                checkBox4,
                                checkBox5,
                                checkBox6,
                                checkBox7,
                                checkBox8,
                                checkBox9,
                                checkBox10,
                                checkBox11,
                                checkBox12,
                                checkBox13,
                                checkBox14,
                                checkBox15,
                                checkBox16,
                                checkBox17,
                                checkBox18,
                                editText8,
                                editText9,
                                editText10));
        ((Button) rootView.findViewById(
                R.id
                        .web2app_cancel))
                .setOnClickListener(
                        new MainMenuClickListener(
                                3));
        // Arguments follow LinkTextWatcher's order of package, version name, version code. Typing
        // a valid link fills those that are empty.
        editText2.addTextChangedListener(
                new LinkTextWatcher(
                        this,
                        editText5,
                        editText3,
                        editText4));
        // Both the package and text size fields get a LengthLimitWatcher, with mode 0 and 1
        // respectively.
        editText5.addTextChangedListener(
                new LengthLimitWatcher(
                        editText5,
                        0));
        editText8.addTextChangedListener(
                new LengthLimitWatcher(
                        editText8,
                        1));
        return rootView;
    }
}

package News;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.IOException;

/**
 * When either checkbox changes, rereads the signature info for the first path and refreshes the
 * three text views.
 */
public final class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailsView;
    public final CheckBox convertCheckBox;
    public final CheckBox signCheckBox;
    public final AppsFragment fragment;

    public CheckedStateListener(AppsFragment fragment, CheckBox convertCheckBox, CheckBox signCheckBox, TextView titleView, TextView subtitleView, TextView detailsView) {
        this.fragment = fragment;
        this.convertCheckBox = convertCheckBox;
        this.signCheckBox = signCheckBox;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailsView = detailsView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        try {
            // Both boxes are read each time, so the result is the same whichever one fired. At
            // least one path must exist in paths.
            fragment.signatureInfo = AppsFragment.buildSignatureInfo(fragment.appInfo.sourcePaths[0],
                    fragment.appInfo.signatures, fragment.appInfo.signature,
                    !signCheckBox.isChecked(), !convertCheckBox.isChecked());
            titleView.setText(fragment.signatureInfo.md5);
            subtitleView.setText(fragment.signatureInfo.sha1);
            detailsView.setText(fragment.signatureInfo.sha256);
        } catch (IOException e) {
            // The IOException goes to the default uncaught handler instead of being thrown, and
            // the views keep their previous text.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}

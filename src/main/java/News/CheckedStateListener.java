/*
 * Recomputes the app's signature digests whenever either formatting checkbox changes and shows
 * them in three text views. It rebuilds the fragment's signatureInfo from the first source path
 * and the stored signatures, passing the inverted states of the capitals and colons boxes, then
 * writes the md5, sha1 and sha256 strings. An IOException is passed to the default uncaught
 * exception handler rather than thrown out of the listener.
 */
package News;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.IOException;

public final class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {
    public final TextView md5View;
    public final TextView sha1View;
    public final TextView sha256View;
    public final CheckBox colonsCheck;
    public final CheckBox capitalsCheck;
    public final AppsFragment fragment;

    public CheckedStateListener(AppsFragment fragment, CheckBox colonsCheck, CheckBox capitalsCheck, TextView md5View, TextView sha1View, TextView sha256View) {
        this.fragment = fragment;
        this.colonsCheck = colonsCheck;
        this.capitalsCheck = capitalsCheck;
        this.md5View = md5View;
        this.sha1View = sha1View;
        this.sha256View = sha256View;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        try {
            // Both boxes are read on every change, so the button and checked arguments go unused;
            // the new result is stored on the fragment first and the views are then filled from
            // that stored value.
            fragment.signatureInfo = AppsFragment.buildSignatureInfo(fragment.appInfo.sourcePaths[0],
                    fragment.appInfo.signatures, fragment.appInfo.signature,
                    !capitalsCheck.isChecked(), !colonsCheck.isChecked());
            md5View.setText(fragment.signatureInfo.md5);
            sha1View.setText(fragment.signatureInfo.sha1);
            sha256View.setText(fragment.signatureInfo.sha256);
        } catch (IOException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}

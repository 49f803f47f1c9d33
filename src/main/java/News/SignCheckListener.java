/*
 * Enables the sign box from the convert box's new state and the device API level.
 */
package News;

import android.os.Build;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Set on the convert box: signing is offered only while converting, and never below API 24.
 */
public final class SignCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox signCheckBox;
    public final int kind;

    public SignCheckListener(CheckBox signCheckBox, int kind) {
        this.signCheckBox = signCheckBox;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the enabled state changes, so unchecking convert greys out the sign box but keeps
        // its tick.
        signCheckBox.setEnabled(checked && Build.VERSION.SDK_INT >= 24);
    }
}

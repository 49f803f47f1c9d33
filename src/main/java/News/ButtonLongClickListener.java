/*
 * Builds a one-item list of fragment.appInfo and passes it to saveFiles with both flags false.
 */
package News;

import android.view.View;

import java.util.ArrayList;

/**
 * A long press on Extract saves the current app as it is installed, split files packed together,
 * without the file picker.
 */
public final class ButtonLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final AppsFragment fragment;

    public ButtonLongClickListener(int kind, AppsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        ArrayList apps = new ArrayList();
        apps.add(fragment.appInfo);
        fragment.saveFiles(apps, false, false);
        // Returning true consumes the long press, so the button's click listener does not also
        // fire.
        return true;
    }
}

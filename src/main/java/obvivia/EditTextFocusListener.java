/*
 * Reacts to any focus change, gained or lost, of the template edit text by posting a
 * dalsalix.BackgroundTask to the view. The task is built from the fragment, the code 5 and that
 * same edit text.
 */
package obvivia;

import android.view.View;
import android.widget.EditText;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final SettingsFragment fragment;
    public final EditText editText;

    public EditTextFocusListener(SettingsFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        SettingsFragment fragment = this.fragment;
        EditText editText = this.editText;
        // post puts the task on the view's message queue, so it runs on the UI thread after this
        // focus change has been handled.
        editText.post(new dalsalix.BackgroundTask(fragment, 5, editText));
    }
}

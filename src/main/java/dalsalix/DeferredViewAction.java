package dalsalix;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import obvivia.SettingsFragment;

/**
 * Runs after a focus change of the file-name template field: kind 5 opens the soft keyboard for
 * it while it has focus.
 */
public final class DeferredViewAction implements Runnable {
    public final SettingsFragment fragment;
    public final int kind;
    public final EditText editText;

    public DeferredViewAction(SettingsFragment fragment, int kind, EditText editText) {
        this.fragment = fragment;
        this.kind = kind;
        this.editText = editText;
    }

    @Override
    public final void run() {
        if (editText.isFocused()) {
            InputMethodManager manager = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

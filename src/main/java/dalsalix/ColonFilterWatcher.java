/*
 * Keeps colons out of three text fields: the fragment's pattern field and the find and replace
 * fields it is given. On each change it strips every colon and finds which field changed by
 * comparing the changed text's hash code with each field's current text. It then writes the
 * stripped text back to that field, with the cursor pulled back by the number of colons removed.
 */
package dalsalix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ColonFilterWatcher
        implements TextWatcher {
    public final PackageRenameFragment owner;
    public final EditText findField;
    public final EditText replaceField;

    public ColonFilterWatcher(PackageRenameFragment fragment,
            EditText findInput,
            EditText replaceInput) {
        this.owner = fragment;
        this.findField = findInput;
        this.replaceField = replaceInput;
    }

    /**
     * Only onTextChanged does any work; this callback and beforeTextChanged are left empty.
     */
    @Override
    public final void afterTextChanged(
            Editable editable) {
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence,
            int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(
            CharSequence charSequence,
            int start, int before, int count) {
        // This runs on every change, including the one caused by setText below. That second pass
        // finds no colon and stops, so the watcher does not loop.
        String text = charSequence
                .toString();
        String stripped = text
                .replace(":", "");
        // strip colons from whichever of the watched fields changed
        if (!stripped.equals(text)) {
            int hashCode = charSequence
                    .hashCode();
            PackageRenameFragment fragment = this.owner;
            EditText findInput =
                    this.findField;
            EditText replaceInput =
                    this.replaceField;
            // The fields are tried in this order, and only the first one whose hash matches is
            // updated.
            if (fragment.patternInput
                            .getText()
                            .hashCode()
                    == hashCode) {
                // Moving back one place per removed colon makes up for them; each was pasted or
                // typed just before the cursor.
                int selectionStart =
                        fragment.patternInput
                                        .getSelectionStart()
                                - (text.length() - stripped.length());
                // setText replaces both the content and the cursor, so the position is worked out
                // first: typing a colon after ab gives ab: with the cursor at 3, and the field
                // becomes ab with the cursor at 2.
                fragment.patternInput.setText(
                        stripped);
                fragment.patternInput
                        .setSelection(
                                selectionStart);
            } else if (findInput
                            .getText()
                            .hashCode()
                    == hashCode) {
                int selectionStart =
                        findInput
                                        .getSelectionStart()
                                - (text.length() - stripped.length());
                findInput.setText(
                        stripped);
                findInput.setSelection(
                        selectionStart);
            } else if (replaceInput
                            .getText()
                            .hashCode()
                    == hashCode) {
                int selectionStart =
                        replaceInput
                                        .getSelectionStart()
                                - (text.length() - stripped.length());
                replaceInput.setText(
                        stripped);
                replaceInput.setSelection(
                        selectionStart);
            }
        }
    }
}

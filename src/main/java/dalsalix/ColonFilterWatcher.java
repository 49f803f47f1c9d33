package dalsalix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes colons from the pattern field and from the two other fields this watcher is attached to.
 */
public final class ColonFilterWatcher
        implements TextWatcher {
    public final PackageRenameFragment owner;
    public final EditText secondField;
    public final EditText thirdField;

    public ColonFilterWatcher(PackageRenameFragment fragment,
            EditText editText,
            EditText editText2) {
        this.owner = fragment;
        this.secondField = editText;
        this.thirdField = editText2;
    }

    @Override
    public final void afterTextChanged(
            Editable editable) {
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence,
            int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(
            CharSequence charSequence,
            int i, int i2, int i3) {
        String obj = charSequence
                .toString();
        String replace = obj
                .replace(":", "");
        // strip colons from whichever of the watched fields changed
        if (!replace.equals(obj)) {
            // The incoming CharSequence is matched to its field by comparing the hash of each
            // field's text.
            int hashCode = charSequence
                    .hashCode();
            PackageRenameFragment defs = this.owner;
            EditText editText =
                    this.secondField;
            EditText editText2 =
                    this.thirdField;
            if (defs.patternInput
                            .getText()
                            .hashCode()
                    == hashCode) {
                // Moving back one place per removed colon makes up for them; each was pasted or
                // typed just before the cursor.
                int selectionStart =
                        defs.patternInput
                                        .getSelectionStart()
                                - (obj.length() - replace.length());
                // setText fires this watcher again, but the new text has no colon, so the equality
                // check above ends the recursion.
                defs.patternInput.setText(
                        replace);
                defs.patternInput
                        .setSelection(
                                selectionStart);
            } else if (editText
                            .getText()
                            .hashCode()
                    == hashCode) {
                int selectionStart2 =
                        editText
                                        .getSelectionStart()
                                - (obj.length() - replace.length());
                editText.setText(
                        replace);
                editText.setSelection(
                        selectionStart2);
            } else if (editText2
                            .getText()
                            .hashCode()
                    == hashCode) {
                int selectionStart3 =
                        editText2
                                        .getSelectionStart()
                                - (obj.length() - replace.length());
                editText2.setText(
                        replace);
                editText2.setSelection(
                        selectionStart3);
            }
        }
    }
}

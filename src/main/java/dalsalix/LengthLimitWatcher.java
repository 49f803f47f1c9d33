/*
 * Rewrites an EditText's content after each edit to keep it valid. Mode 0 shapes it into a dotted
 * name of letters and digits, and any other mode keeps it a whole number from 1 to 72.
 */
package dalsalix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class LengthLimitWatcher implements TextWatcher {
    public final EditText view;
    public final int mode; // 0 - letters, digits and dots only, otherwise - number clamped to 1..72

    public LengthLimitWatcher(EditText view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                EditText editText = view;
                int pos = editText.getSelectionStart() - 1;
                String before = editable.toString();
                // One pass can leave work undone, e.g. "a.-1" becomes "a.1". setText then
                // re-enters this method, the next pass gives "a.", and the loop ends once the text
                // stops changing.
                String after = before.replaceAll("\\.\\d+", ".") /*no digits right after a dot*/
                        .replaceAll("^\\d+", "") /*not start with a number*/
                        .replaceAll("\\.\\.", ".") /*dot not twice*/
                        .replaceAll("[^a-zA-Z.\\d]", ""); /*only these chars are allowed*/
                if (!before.equals(after)) {
                    editText.setText(after);
                    // The caret goes one place left of where it was, clamped into the new text.
                    editText.setSelection(Math.max(0, Math.min(pos, after.length())));
                }
                return;
            }
            default: {
                EditText editText = view;
                try {
                    String typed = editable.toString();
                    if (!typed.isEmpty()) {
                        // "100" becomes "72", "0" and "-5" become "1", and "007" becomes "7". Text
                        // that is not an int, such as "-" or an overflowing number, throws and is
                        // left as typed.
                        String clamped = String.valueOf(Math.min(72, Math.max(1, Integer.parseInt(typed))));
                        if (!typed.equals(clamped)) {
                            editText.setText(clamped);
                            editText.setSelection(clamped.length());
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
    }
}

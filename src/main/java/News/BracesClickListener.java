/*
 * Edits the EditText's text in place when the button is clicked.
 */
package News;

import android.view.View;
import android.widget.EditText;

/**
 * The "{ }" button of the file-name template dialog: inserts a pair of braces at the cursor and
 * puts the cursor between them.
 */
public final class BracesClickListener implements View.OnClickListener {
    public final int kind;
    public final EditText editText;

    public BracesClickListener(int kind, EditText editText) {
        this.kind = kind;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        editText.getText().insert(editText.getSelectionStart(), "{}");
        // After the insert the cursor sits after "}", so one step back lands between the braces:
        // cursor 3 becomes 5, then 4.
        editText.setSelection(editText.getSelectionStart() - 1);
    }
}

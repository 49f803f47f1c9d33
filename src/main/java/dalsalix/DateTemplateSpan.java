/*
 * Shows a dialog for editing the date template that renaming uses for {T} when the span is
 * clicked. The field starts from the stored "prf_data_template" preference, or
 * "yyyy-MM-dd_HH-mm-ss" if none is stored, and edits go to a ChangeWatcher that is given this
 * span. A UiTask on a Handler redraws the current time in the owner's dateFormat below the field.
 * The dialog's show listener receives the dialog and the field, and dismissing the dialog clears
 * the Handler's queue.
 */
package dalsalix;

import android.app.Dialog;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nh.aex.R;
import com.nh.aex.Utils;

public final class DateTemplateSpan extends ClickableSpan {
    public final PackageRenameFragment owner;

    public DateTemplateSpan(PackageRenameFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PackageRenameFragment fragment = owner;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());
        dialogBuilder.setTitle(R.string.prf_date_template_title);
        // -2 is WRAP_CONTENT; the child views below use -1, MATCH_PARENT, for their width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout linearLayout = new LinearLayout(fragment.requireContext());
        linearLayout.setLayoutParams(layoutParams);
        int padding = Utils.dialogPadding();
        // Padding is set only on the left and right, and both sides use Utils.dialogPadding().
        linearLayout.setPadding(padding, 0, Utils.dialogPadding(), 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        EditText editText = new EditText(fragment.requireContext());
        editText.setLayoutParams(childLayoutParams);
        editText.setText(Utils.prefs.getString("prf_data_template", "yyyy-MM-dd_HH-mm-ss"));
        editText.addTextChangedListener(new ChangeWatcher(0, this));
        TextView previewView = new TextView(fragment.requireContext());
        previewView.setLayoutParams(childLayoutParams);
        previewView.setPadding(0, 0, 0, 10);
        previewView.setTextSize(12.0f);
        previewView.setTextColor(Utils.resolveColor(R.attr.colorAccent));
        // live preview of the current date in the chosen format
        Handler handler = new Handler();
        // UiTask takes this span as its third value, the preview view as first and the handler as
        // second, and re-posts itself through that handler.
        handler.post(new UiTask(this, previewView, handler, 0));
        TextView helpView = new TextView(fragment.requireContext());
        helpView.setLayoutParams(childLayoutParams);
        helpView.setTextSize(15.0f);
        helpView.setTextColor(Utils.resolveColor(android.R.attr.textColorPrimary));
        helpView.setText(R.string.prf_date_hepl);
        linearLayout.addView(editText);
        linearLayout.addView(previewView);
        linearLayout.addView(helpView);
        dialogBuilder.setView(linearLayout);
        // Both buttons have null listeners, so without other wiring a click only closes the
        // dialog.
        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, editText, 0));
        // The preview stops re-posting itself once the dialog is gone.
        dialog.setOnDismissListener(d -> handler.removeCallbacksAndMessages(null));
        dialog.show();
    }
}

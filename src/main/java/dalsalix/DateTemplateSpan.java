package dalsalix;

import android.app.Dialog;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

/**
 * Clickable span that opens a dialog for editing the date template used by {T} when renaming.
 */
public final class DateTemplateSpan extends ClickableSpan {
    public final RenameFragment owner;

    public DateTemplateSpan(RenameFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RenameFragment fragment = owner;
        crazy.DialogBuilder dialogBuilder = new crazy.DialogBuilder(fragment.igry());
        dialogBuilder.setTitle(R.string.prf_date_template_title);
        // -2 is WRAP_CONTENT. The children below use -1 (MATCH_PARENT) as their width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout linearLayout = new LinearLayout(fragment.igry());
        linearLayout.setLayoutParams(layoutParams);
        int padding = Utils.dialogPadding();
        linearLayout.setPadding(padding, 0, Utils.dialogPadding(), 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        EditText editText = new EditText(fragment.igry());
        editText.setLayoutParams(childLayoutParams);
        // Falls back to a default pattern when nothing is stored yet.
        editText.setText(Utils.prefs.getString("prf_data_template", "yyyy-MM-dd_HH-mm-ss"));
        editText.addTextChangedListener(new TextChangeListener(0, this));
        TextView textView = new TextView(fragment.igry());
        textView.setLayoutParams(childLayoutParams);
        textView.setPadding(0, 0, 0, 10);
        textView.setTextSize(12.0f);
        textView.setTextColor(Utils.attrColor(R.attr.colorAccent));
        // live preview of the current date in the chosen format
        Handler handler = new Handler();
        // UiTask kind 0 re-posts itself every second, so the preview tracks both the clock and
        // template edits.
        handler.post(new UiTask(this, textView, handler, 0));
        TextView textView2 = new TextView(fragment.igry());
        textView2.setLayoutParams(childLayoutParams);
        textView2.setTextSize(15.0f);
        textView2.setTextColor(Utils.attrColor(android.R.attr.textColorPrimary));
        textView2.setText(R.string.prf_date_hepl);
        linearLayout.addView(editText);
        linearLayout.addView(textView);
        linearLayout.addView(textView2);
        ((symedor.DialogParams) dialogBuilder.params).view = linearLayout;
        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, editText, 0));
        dialog.show();
    }
}

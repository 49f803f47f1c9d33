/*
 * For kind 0, each run writes the current time in the owner's dateFormat into the TextView. When
 * that format is null, it switches the view to the error color and shows an error message instead.
 * Every run then re-posts itself one second later on the stored Handler, so it repeats until the
 * Handler's queue is cleared.
 */
package dalsalix;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.text.Format;

/**
 * Runnable whose kind picks its job. Kind 0 shows the date-template preview.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public Object first, second, third;

    /**
     * The constructor takes third first and kind last, so the argument order does not match the
     * field names.
     */
    public UiTask(Object third, View first, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                TextView textView = (TextView) first;
                Format format = ((DateTemplateSpan) this.third).owner.dateFormat;
                if (format != null) {
                    textView.setText(format.format(Long.valueOf(System.currentTimeMillis())));
                } else {
                    textView.setTextColor(Utils.resolveColor(R.attr.colorError));
                    textView.setText(R.string.prf_error_date_template);
                }
                ((Handler) this.second).postDelayed(this, 1000L);
            }
        }
    }
}

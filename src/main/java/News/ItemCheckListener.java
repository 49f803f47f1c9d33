/*
 * Flips the clicked row by reading its current flag from items and passing the negation to
 * setItemChecked. It then reads the adapter's checkedCount to decide whether the confirm button
 * can be pressed. The two modes differ only in which dialog's button is updated and in the
 * threshold used.
 */
package News;

import android.content.DialogInterface;
import android.view.View;

import dlia.ConvertDialogAdapter;
import android.util.Pair;
import dlia.ItemClickListener;

/**
 * Toggles one row of a ConvertDialogAdapter, then updates the positive button of the owning dialog:
 * extractDialog in mode 0, convertDialog in any other mode.
 */
public final class ItemCheckListener implements ItemClickListener {
    public final AppsFragment fragment;
    public final ConvertDialogAdapter adapter;
    public final int mode;

    public ItemCheckListener(AppsFragment fragment, ConvertDialogAdapter adapter, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(int position) {
        switch (mode) {
            case 0: {
                ConvertDialogAdapter adapter = this.adapter;
                // checkedCount is read only after this toggle, so the button state follows the
                // click that was just made.
                adapter.setItemChecked(position, !((Pair<String, Boolean>) adapter.items.get(position)).second);
                View button = fragment.extractDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Extract needs more than one checked row: with one checked the button is
                // disabled, and with two it is enabled.
                button.setEnabled(adapter.checkedCount > 1);
                return;
            }
            default: {
                ConvertDialogAdapter adapter = this.adapter;
                adapter.setItemChecked(position, !((Pair<String, Boolean>) adapter.items.get(position)).second);
                View button = fragment.convertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Convert accepts any non-zero count, so a single checked row is enough.
                button.setEnabled(adapter.checkedCount != 0);
            }
        }
    }

    @Override
    public final boolean onItemLongClick(int position) {
        // Returning false leaves long clicks unhandled.
        return false;
    }
}

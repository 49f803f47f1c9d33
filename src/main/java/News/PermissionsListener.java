/*
 * Looks up the tapped row in fragment.appInfo.permissions and shows its details in a dialog with a
 * Close button.
 */
package News;

import androidx.appcompat.app.AlertDialog;

import com.nh.aex.R;

import dlia.ItemClickListener;
import dlia.PermissionItem;

/**
 * A tap on a permission row shows its name, constant, group and description.
 */
public final class PermissionsListener implements ItemClickListener {
    public final AppsFragment fragment;

    public PermissionsListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position) {
        // position indexes the permissions list directly, so the rows must be in the list's order.
        PermissionItem item = (PermissionItem) fragment.appInfo.permissions.get(position);
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(item.name)
                .setMessage(item.raw + "\n" + item.group + "\n\n" + item.description)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    @Override
    public final boolean onItemLongClick(int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }
}

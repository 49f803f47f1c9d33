/*
 * Holds a permission row's views; the constructor leaves them null, and
 * PermissionAdapter.onCreateViewHolder fills them right afterwards.
 */
package dlia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PermissionHolder extends RecyclerView.ViewHolder {
	public TextView groupView;
	public TextView rawView;
	public TextView nameView;
	public LinearLayout rootView;

	public PermissionHolder(View view) {
		super(view);
	}
}

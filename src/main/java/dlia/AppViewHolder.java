/*
 * Caches a row's card, text and icon views once per holder, so binding code can set them without
 * repeated findViewById lookups.
 */
package dlia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.support.SelectableCardView;

import androidx.recyclerview.widget.RecyclerView;

public final class AppViewHolder extends RecyclerView.ViewHolder {
	public final TextView name, architecture, info, pkg;
	public final ImageView icon;
	public final SelectableCardView card;

	public AppViewHolder(View parent) {
		super(parent);
		card = parent.findViewById(R.id.app_card);
		name = parent.findViewById(R.id.app_name);
		architecture = parent.findViewById(R.id.app_architecture);
		info = parent.findViewById(R.id.app_info);
		pkg = parent.findViewById(R.id.app_pkg);
		icon = parent.findViewById(R.id.app_icon);
	}
}

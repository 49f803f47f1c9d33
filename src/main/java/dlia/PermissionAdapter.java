/*
 * Binds PermissionItem rows into PermissionHolder views for a RecyclerView. Each bind tints the
 * row by the item's level, puts a granted or denied mark before the name, and passes taps with the
 * row position to the given News.PermissionsListener through PositionClickListener. The
 * constructor keeps the caller's list itself, so the count and items follow later changes to it.
 */
package dlia;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nh.aex.R;
import com.nh.aex.Utils;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final List items;
	public final News.PermissionsListener listener;
	public final LayoutInflater inflater;

	public PermissionAdapter(Context context, ArrayList items, News.PermissionsListener listener) {
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PermissionHolder holder = (PermissionHolder) viewHolder;
		PermissionItem item = (PermissionItem) items.get(position);
		// The position is fixed when the row is bound, and a new listener is set on every bind.
		holder.itemView.setOnClickListener(new PositionClickListener(listener, position, 2));
		LinearLayout root = holder.rootView;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("#");
		// The colour string is "#" + alpha + RGB. Theme "1", also the default, takes alpha 3f and
		// any other theme takes the more opaque 6f, e.g. theme "2" with level 1 gives "#6fE74C3C".
		String theme = Utils.prefs.getString("theme", "1");
		if (theme.equals("1")) {
			stringBuilder.append("3f");
		} else {
			stringBuilder.append("6f");
		}
		// Levels 2 and 3 share one tint, and any level outside 0 to 4 falls back to the level 0
		// tint.
		switch (item.level) {
			case 0:
				stringBuilder.append("2ECC71");
				String colorCode = stringBuilder.toString();
				int color = Color.parseColor(colorCode);
				root.setBackgroundColor(color);
				break;
			case 1:
				stringBuilder.append("E74C3C");
				colorCode = stringBuilder.toString();
				color = Color.parseColor(colorCode);
				root.setBackgroundColor(color);
				break;
			case 2:
			case 3:
				stringBuilder.append("F1C40F");
				colorCode = stringBuilder.toString();
				color = Color.parseColor(colorCode);
				root.setBackgroundColor(color);
				break;
			case 4:
				stringBuilder.append("3498DB");
				colorCode = stringBuilder.toString();
				color = Color.parseColor(colorCode);
				root.setBackgroundColor(color);
				break;
			default:
				stringBuilder.append("2ECC71");
				colorCode = stringBuilder.toString();
				color = Color.parseColor(colorCode);
				root.setBackgroundColor(color);
				break;
		}
		// Builds "[" + mark + "]" + name with no space, using one mark for granted and another for
		// denied.
		StringBuilder grantedBuilder = new StringBuilder("[");
		if (item.granted) {
			grantedBuilder.append("\u2714");
		} else {
			grantedBuilder.append("\u2716");
		}
		StringBuilder permissionBuilder = grantedBuilder.append("]")
				.append(item.name);
		holder.nameView.setText(permissionBuilder.toString());
		holder.groupView.setText(item.group);
		holder.rawView.setText(item.raw);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself; parent is still
		// passed so layout params are built for it.
		View view = inflater.inflate(R.layout.item_permission, parent, false);
		PermissionHolder holder = new PermissionHolder(view);
		holder.rootView = (LinearLayout) view.findViewById(R.id.permission_root);
		holder.nameView = view.findViewById(R.id.permission_name);
		holder.groupView = (TextView) view.findViewById(R.id.permission_group);
		holder.rawView = (TextView) view.findViewById(R.id.permission_raw);
		return holder;
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}
}

/*
 * One permission's display data. name and group must be non-null, a null description becomes a
 * localized placeholder from MainActivity.instance, and items order by their raw string alone.
 */
package dlia;

import com.nh.aex.MainActivity;
import com.nh.aex.R;

public final class PermissionItem implements Comparable {
	public final String group;
	public final String raw;
	public final boolean granted;
	public final String name;
	public final String description;
	public final int level;

	public PermissionItem(CharSequence name, CharSequence group, String raw, CharSequence description, int level, boolean granted) {
		this.name = name.toString();
		this.group = group.toString();
		this.raw = raw;
		if (description != null) {
			this.description = description.toString();
		} else {
			this.description = MainActivity.instance.getString(R.string.permission_no_description);
		}
		this.level = level;
		this.granted = granted;
	}

	@Override
	public final int compareTo(Object other) {
		PermissionItem otherItem = (PermissionItem) other;
		// Items with equal raw strings compare as equal whatever their other fields.
		return raw.compareTo(otherItem.raw);
	}
}

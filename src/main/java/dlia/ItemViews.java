/*
 * Plain holder for one list row's title, icon and root layout.
 */
package dlia;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViews {
	public TextView titleView;
	public ImageView iconView;
	public LinearLayout root;
}

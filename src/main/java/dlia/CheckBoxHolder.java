/*
 * Caches the row's checkbox, found through the platform id android.R.id.checkbox.
 */
package dlia;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

public final class CheckBoxHolder extends RecyclerView.ViewHolder {
	public final CheckBox checkBox;
	
	public CheckBoxHolder(View view) {
		super(view);
		checkBox = view.findViewById(android.R.id.checkbox);
	}
}

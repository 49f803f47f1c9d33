package dlia;

import android.view.View;
import android.widget.CheckBox;

import recycler.BaseViewHolder;

/**
 * The row layout must use the platform checkbox id.
 */
public final class CheckBoxHolder extends BaseViewHolder {
	public final CheckBox checkBox;
	
	public CheckBoxHolder(View view) {
		super(view);
		checkBox = view.findViewById(android.R.id.checkbox);
	}
}

/*
 * Forwards a long press to onItemLongClick with the position fixed at construction; its result
 * tells the view whether the press was consumed.
 */
package dlia;

import android.view.View;

public final class PositionLongClickListener implements View.OnLongClickListener {
	public final ItemClickListener listener;
	public final int position;
	public final int kind;

	public PositionLongClickListener(ItemClickListener listener, int position, int kind) {
		this.kind = kind;
		this.listener = listener;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View view) {
		// Every kind value makes the same call.
		switch (kind) {
			case 0:
				return listener.onItemLongClick(position);
			default:
				return listener.onItemLongClick(position);
		}
	}
}

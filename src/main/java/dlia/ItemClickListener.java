/*
 * Callback pair for a tapped or long-pressed list position.
 */
package dlia;

public interface ItemClickListener {
	void onItemClick(int position);

	boolean onItemLongClick(int position);
}

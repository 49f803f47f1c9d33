/*
 * Callback that receives a HistoryItem once it has been loaded.
 */
package dlia;

public interface OnLoaded {
	void onLoaded(HistoryItem result);
}

/*
 * Immutable holder for one history row's display text, set once when it is built.
 */
package dlia;

/**
 * One history entry as shown in a HistoryPopup row: the stored text without its "N:" prefix.
 */
public final class HistoryItem {
	public final String text;

	public HistoryItem(String text) {
		this.text = text;
	}
}

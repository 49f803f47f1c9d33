package androidx.emoji2.text;

/**
 * One history entry as shown in a HistoryPopup row: the stored text without its "N:" prefix.
 */
public final class novyi_2 {
	public final String taet;

	public novyi_2(String taet) {
		this.taet = taet;
	}
}

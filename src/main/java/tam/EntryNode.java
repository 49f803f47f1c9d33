/*
 * Entry node whose text and omission come from the string its nameRef points at.
 */
package tam;

public final class EntryNode extends LayoutNode {
	@Override
	public final boolean isOmitted() {
		// Omitted when nameRef resolves to no plain text, or when the omitted flag is set.
		mne.StyledText string = getStringAt(nameRef.value);
		String text = string == null ? null : string.getPlainText();
		return text == null || omitted;
	}

	@Override
	public final String toString() {
		mne.StyledText string = getStringAt(nameRef.value);
		String line = string == null ? null : string.getPlainText();
		return line != null ? line : super.toString();
	}

	public EntryNode(int type, int childCount) {
		super(type, childCount);
	}
}

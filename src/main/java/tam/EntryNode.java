package tam;

public final class EntryNode extends LayoutNode {
	@Override
	public final boolean isOmitted() {
		// Counts as omitted when the value has no text, even if the omitted flag is false.
		data.ResValue o = getAttrAt(parentRef.value);
		String text = o == null ? null : o.getText();
		return text == null || omitted;
	}

	@Override
	public final String toString() {
		data.ResValue o = getAttrAt(parentRef.value);
		String line = o == null ? null : o.getText();
		return line != null ? line : super.toString();
	}

	public EntryNode(int kind, int parentKind) {
		super(kind, parentKind);
	}
}

package tam;

import java.util.HashSet;

/**
 * Start for one namespace. Its setId and setPrefixRef also set the same value on selector. items
 * holds XmlAttributeHolder objects and elements holds LayoutElement objects.
 */
public final class Viewport extends ContainerNode {
	public final SelectorNode selector;

	public Viewport(SelectorNode selector) {
		super(5, 0);
		this.selector = selector;
		items = new HashSet<>();
		elements = new HashSet<>();
	}

	/**
	 * Sets the uri and the prefix, each the first string with that text, added when there is
	 * none. Nothing happens when uri or prefix is null, when they are equal, or when there is no
	 * string pool.
	 */
	public final void select(String uri, String prefix) {
		pool.StringPool table = getStringPool();
		if (table == null) return;

		mne.StyledText uriText = null, prefixText = null;
		if (uri != null && prefix != null && !uri.equals(prefix)) {
			uriText = table.getOrCreate(uri);
			prefixText = table.getOrCreate(prefix);
		}
		if (uriText != null) {
			// oldId is read before setId, so relinkTo runs only when the index really changes.
			int index = uriText.position, oldId = valueRef.value;
			setId(index);
			if (oldId != index) relinkTo(index);
			setPrefixRef(prefixText.position);
		}
	}

	@Override
	public final void detach() {
		// Membership is cleared before the base detach.
		items.clear();
		elements.clear();
		super.detach();
	}

	public final int getMemberCount() {
		// A viewport with no owner counts as empty even if its sets still hold members, so
		// isUnused is true for it.
		return owner == null ? 0 : items.size() + elements.size();
	}

	@Override
	public final void refresh() {
		resetAll();
	}

	@Override
	public final void setPrefixRef(int id) {
		super.setPrefixRef(id);
		selector.setPrefixRef(id);
	}

	public final void relinkTo(int id) {
		for (Object o : items) {
			XmlAttributeHolder holder = ((XmlAttributeHolder) o);
			// The namespace reference is read before it is overwritten, because the old reference
			// is what finds the old string.
			int refIndex = holder.namespace.get();
			mne.StyledText value = null;
			if (refIndex >= 0) {
				pool.StringPool strings = holder.getStringPool();
				if (strings != null) value = (mne.StyledText) strings.getEntry(refIndex);
			}
			holder.namespace.set(id);
			// The old string gives up the old handle, and only then is a handle created for the
			// new id.
			if (value != null) value.removeUsage(holder.namespaceHandle);
			holder.namespaceHandle = holder.createHandle(0);
		}
		for (Object o : elements) ((LayoutElement) o).setNamespaceRef(id);
	}

	@Override
	public final void sync() {
		int prefixRef = nameRef.value;
		selector.setPrefixRef(prefixRef);
		selector.setId(valueRef.value);
	}

	@Override
	public final boolean isUnused() {
		return getMemberCount() == 0;
	}

	@Override
	public final void setId(int id) {
		super.setId(id);
		selector.setId(id);
	}

	public final HashSet items;
	public final HashSet elements;
}

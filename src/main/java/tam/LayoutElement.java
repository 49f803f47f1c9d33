package tam;

/**
 * Element with a fixed child order: the six int fields, then the attribute list. attrCount is
 * passed to the attribute list as its item counter.
 */
public final class LayoutElement extends LayoutNode {
	public final AttributeList attributes;
	public final EntryNode end;
	public final mne.ShortField attributeStart, attributeSize, attrCount, tagIndex, classIndex, styleIndex;

	public LayoutElement(EntryNode endElement) {
		super(7, 7);

		end = endElement;

		attributeStart = new mne.ShortField((short) 20);
		// Starts at 20, the same default getAttributeSize uses when the stored value is 0.
		attributeSize = new mne.ShortField((short) 20);
		attrCount = new mne.ShortField(false);
		tagIndex = new mne.ShortField(false);
		classIndex = new mne.ShortField(false);
		styleIndex = new mne.ShortField(false);
		attributes = new AttributeList(AttributeList.CONFIG, attrCount);

		addChild(attributeStart);
		addChild(attributeSize);
		addChild(attrCount);
		addChild(tagIndex);
		addChild(classIndex);
		addChild(styleIndex);
		addChild(attributes);
	}

	@Override
	public final void detach() {
		super.detach();

		Viewport viewport = getViewport();
		// Undoes the add in resetAll, so the viewport's elements set tracks live elements.
		if (viewport != null) viewport.elements.remove(this);
		attributes.clearChildren();
		end.detach();
	}

	/**
	 * When withPrefix is true and the viewport has a prefix, name "b" with prefix "a" gives "a:b".
	 * Otherwise the bare name is returned.
	 */
	public final String getQualifiedName(boolean withPrefix) {
		String str = getValueText();
		if (withPrefix) {
			ContainerNode container = getViewport();
			String prefix = container == null ? null : container.getPrefix();
			if (prefix != null) return prefix + ":" + str;
		}
		return str;
	}

	public final Viewport getViewport() {
		int namespaceRef = nameRef.value;
		// A namespace ref of -1 means no viewport. A missing registry ancestor also gives null.
		if (namespaceRef == -1) return null;
		ViewportRegistry registry = (ViewportRegistry) findNextInstance(ViewportRegistry.class);
		return registry == null ? null : registry.viewportAt(namespaceRef);
	}

	@Override
	public final void measure() {
		AttributeList group = this.attributes;
		// attributeStart is the offset of the attributes relative to the end of the header. onUpdate
		// keeps it current.
		attributeStart.set(offsetOf(group) - header.headerSize.value);
		attrCount.set(group.children.size());
	}

	@Override
	public final void setNamespaceRef(int id) {
		super.setNamespaceRef(id);
		end.setNamespaceRef(id);
	}

	@Override
	public final void sync() {
		// AttributeList's sortChildren keeps the tag, class and style indexes pointing at the same
		// entries after sorting.
		attributes.sortChildren(util.Utils.DEFAULT);
	}

	@Override
	public final void resetAll() {
		super.resetAll();
		end.resetAll();

		Viewport viewport = getViewport();
		if (viewport != null) viewport.elements.add(this);
	}

	@Override
	public final String toString() {
		String line = getQualifiedName(true);
		return line == null ?
				super.toString() :
				line + " " + util.NodeUtils.join(attributes.children.iterator());
	}

	@Override
	public final void setTagNameRef(int id) {
		super.setTagNameRef(id);
		end.setTagNameRef(id);
	}
}

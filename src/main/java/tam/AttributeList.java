/*
 * Keeps the attribute entries of a LayoutElement in fixed-size slots and keeps that element's
 * one-based tag, class and style index fields pointing at the right entries. Removing an entry
 * clears any index that names it, and sorting recomputes the three indexes from where the entries
 * land. Visiting lays the entries out one slot apart, starting from the recorded start.
 */
package tam;

import java.util.Comparator;

public final class AttributeList extends garlafen.CountedNode {
	public static final XmlAttributeHolder[] EMPTY = new XmlAttributeHolder[0];
	public static final configs.ListConfig CONFIG;

	/**
	 * A stored size of 0 means unset, so it is replaced by 20 and every child is resized before
	 * returning.
	 */
	public final int getAttributeSize() {
		mne.ShortField heightField = getElement().attributeSize;
		int height = heightField.value;
		if (height == 0) {
			height=20;
			heightField.set(20);

			//Высота строки ещё не задана: задать её и пересчитать высоту всех атрибутов
			int attributeSize = getAttributeSize(), length = children.size();
			// Attributes get the attribute size minus 12, so 20 gives 8.
			int i = 0; while (i<length) ((XmlAttributeHolder) getChild(i++)).resize(attributeSize-12);
		}
		return height;
	}

	//Найти атрибут по полному имени, предпочитая атрибут с нулевым идентификатором ссылки
	public final XmlAttributeHolder findByQualifiedName(String qualifiedName) {
		// A match with refId 0 is returned at once; otherwise the last match found is returned, or
		// null when none matches.
		XmlAttributeHolder found = null;
		int i = 0, length = children.size();
		while (i<length) {
			XmlAttributeHolder holder = ((XmlAttributeHolder) getChild(i++));
			String prefix = coiyznikov.QNames.getPrefix(qualifiedName);
			boolean matches;
			// A prefixed name also needs the holder's namespace node to carry that prefix, so a
			// holder without one never matches it.
			if (prefix != null) {
				ContainerNode container = holder.getNamespaceNode();
				matches = prefix.equals(container != null ? container.getPrefix() : null)
						&& coiyznikov.QNames.getLocalPart(qualifiedName).equals(holder.getAttrName());
			} else {
				matches = coiyznikov.QNames.getLocalPart(qualifiedName).equals(holder.getAttrName());
			}
			if (matches) {
				if (holder.getRefId() == 0) return holder;
				found = holder;
			}
		}
		return found;
	}

	@Override
	public final void onElementRemoved(melrotor.Node node) {   final XmlAttributeHolder holder = (XmlAttributeHolder) node;
		mne.ShortField
				tagIndex = getElement().tagIndex,//Индекс тег-входа,
				classIndex = getElement().classIndex,//Индекс класс-входа и
				styleIndex = getElement().styleIndex;//Индекс стиль-входа;
		// Index fields are one-based, so position 2 matches a stored 3; only the first matching
		// index is reset to 0, meaning none.
		int index = holder.position;
		if (index == tagIndex.value-1) tagIndex.set(0);
		else if (index == classIndex.value-1) classIndex.set(0);
		else if (index == styleIndex.value-1) styleIndex.set(0);
		holder.clearLinks();//Обнуление связей
		Viewport viewport = holder.viewport;
		if (viewport != null) {
			holder.viewport = null;
			viewport.items.remove(holder);
		}
		holder.release(holder.namespaceHandle);
		holder.release(holder.nameHandle);
		holder.release(holder.rawHandle);
		holder.namespaceHandle = holder.nameHandle = holder.rawHandle = null;

		holder.free(holder.getStorage());
	}

	public final XmlAttributeHolder findByRefId(int refId) {
		// A refId of 0 never matches, so null is returned.
		if (refId != 0) {
			for (int i = 0, size = children.size(); i<size; i++) {
				XmlAttributeHolder holder = ((XmlAttributeHolder) getChild(i));
				if (refId == holder.getRefId()) return holder;
			}
		}
		return null;
	}

	@Override
	public final boolean sortChildren(Comparator comparator) {
		int size = children.size();
		if (size == 0) return false;

		LayoutElement element = this.getElement();
		mne.ShortField
				tagIndex = element.tagIndex,//Индекс тег-входа,
				classIndex = element.classIndex,//Индекс класс-входа и
				styleIndex = element.styleIndex;//Индекс стиль-входа;

		XmlAttributeHolder
				tagEntry = ((XmlAttributeHolder) getChild(tagIndex.value-1)),//тег-Вход,
				classEntry = ((XmlAttributeHolder) getChild(classIndex.value-1)),//класс-Вход и
				styleEntry = ((XmlAttributeHolder) getChild(styleIndex.value-1));//стиль-Вход.

		// Class and style entries are renamed first, so the comparator sees their fixed names.
		if (classEntry != null && !"class".equals(classEntry.getAttrName())) classEntry.setAttrName("class", 0);
		if (styleEntry != null && !"style".equals(styleEntry.getAttrName())) styleEntry.setAttrName("style", 0);

		boolean sorted = super.sortChildren(comparator);

		// An entry sorted to position 0 stores 1, which keeps 0 free to mean no entry.
		tagIndex.set(tagEntry == null ? 0 : tagEntry.position+1);
		classIndex.set(classEntry == null ? 0 : classEntry.position+1);
		styleIndex.set(styleEntry == null ? 0 : styleEntry.position+1);

		return sorted;
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
		// attributeStart is relative to the header end: offset 36 with header size 16 stores 20.
		int offset = getElement().offsetOf(this);

		//Пересчитать позицию после обновления
		LayoutElement element = this.getElement();
		element.attributeStart.set(offset - element.header.headerSize.value);
	}

	@Override
	public final void acceptVisitor(otvetili.NodeVisitor visitor) {
		LayoutElement element = this.getElement();
		// The absolute start is rebuilt from header size plus attributeStart, and the shared
		// counter sets the child count.
		int start = element.header.headerSize.value + element.attributeStart.value,
				length = counter.get();
		visitor.seek(start);
		setSize(length);
		// Each attribute is placed one attribute size after the previous one. With start 100 and
		// size 20, attributes go at 100, 120 and 140.
		int attributeSize = this.getAttributeSize(), i = 0;
		while (i<length) {
			XmlAttributeHolder holder = ((XmlAttributeHolder) getChild(i++));
			holder.resize(attributeSize-12);
			int position = visitor.position;
			holder.visit(visitor);
			// Seeking from the saved position keeps slots exactly attributeSize apart, however
			// much the holder wrote.
			visitor.seek(position+attributeSize);
		}
	}

	public final LayoutElement getElement() {
		return (LayoutElement) findNextInstance(LayoutElement.class);
	}

	static {
		CONFIG = new configs.ListConfig(28);
	}

	/**
	 * counter is the owning element's attrCount, which measure sets.
	 */
	public AttributeList(melrotor.NodeFactory factory, mne.IntValue counter) {
		super(factory, counter);
	}
}

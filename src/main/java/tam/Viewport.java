package tam;

import java.util.HashSet;

/**
 * Viewport for one page. Its setId and setParentId also set the same value on selector. items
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
	 * Nothing happens when page or id is null, when they are equal, or when there is no resource
	 * table.
	 */
	public final void select(String page, String id) {
		gryppy.ResTable table = getResTable();
		if (table == null) return;

		data.ResEntry currentNote = null;
		if (page != null && id != null && !page.equals(id)) {
			// Lookup order: the named entry first, then the type-11 entry pointed at id, then a
			// new value with page as its text.
			currentNote = (data.ResEntry) table.find(page, new res.NamedKey(page, id));
			if (currentNote == null) {
				currentNote = (data.ResEntry) table.find(page, new TorroZa.TypeKey(11));
				if (currentNote != null) currentNote.setTarget(table.resolve(id, 0));
			}
			if (currentNote == null) {
				data.ResValue value = (data.ResValue) table.factory.create();
				value.replaceText(page);
				currentNote = (data.ResEntry) value;
				currentNote.setTarget(table.resolve(id, 0));
			}
		}
		if (currentNote != null) {
			// oldId is read before setId, so relinkTo runs only when the index really changes.
			int index = currentNote.index, oldId = idRef.value;
			setId(index);
			if (oldId != index) relinkTo(index);
			setParentId(currentNote.getParent().index);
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
	public final void setParentId(int id) {
		super.setParentId(id);
		selector.setParentId(id);
	}

	public final void relinkTo(int id) {
		for (Object o : items) {
			XmlAttributeHolder holder = ((XmlAttributeHolder) o);
			// Slot 0 is read before setRef overwrites it, because the old reference is what finds
			// the attached value.
			int refIndex = tree.TreeNode.getRef(0, holder.refs);
			data.ResValue value = null;
			if (refIndex >= 0) {
				res.EntryList entries = holder.getEntries();
				if (entries != null) value = entries.getEntry(refIndex);
			}
			tree.TreeNode.setRef(holder.refs, 0, id);
			// The old value is attached to the old handle, and only then is a handle created for
			// the new id.
			if (value != null) value.attach(holder.valueHandle);
			holder.valueHandle = holder.createHandle(0);
		}
		for (Object o : elements) ((LayoutElement) o).setParentId(id);
	}

	@Override
	public final void sync() {
		int parentId = parentRef.value;
		selector.setParentId(parentId);
		selector.setId(idRef.value);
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

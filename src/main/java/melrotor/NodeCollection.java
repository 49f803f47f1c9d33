package melrotor;

import java.util.Iterator;

import Abd.ListChangeHandler;
import TorroZa.ItemTransform;
import garlafen.ItemCollection;
import dorronor.EmptyIterator;
import dorronor.FixedItemList;
import dorronor.ItemList;
import dorronor.WrappedIterator;
import otvetili.NodeVisitor;

public abstract class NodeCollection extends ItemCollection implements NodeFactory {

	/**
	 * The collection is its own factory. The listener is attached only when the list is not a
	 * FixedItemList.
	 */
	public NodeCollection() {
		super(null);
		factory = this;

		ItemList items = this.items;
		if (items instanceof FixedItemList) {
			return;
		}
		NodeFactory factory = this.factory;
		if (factory == null) {
			this.items.listener = null;
			return;
		}
		this.items.listener = new ListChangeHandler(this, 6, factory);
	}

	@Override
	public final Node obtainNode() {
		return provideNode();
	}

	@Override
	public void reset(Node node) {
		node.setNext(null);
		node.setPosition(-1);
	}

	/**
	 * Nodes from start onward are reset while itemAt can still reach them. Only then does super
	 * remove them.
	 */
	@Override public final void trimTo(int start) {
		int end = items.size();
		for(int i = start; i < end; i++) {
			reset(itemAt(i));
		}
		super.trimTo(start);
	}

	@Override
	public void propagateTo(NodeVisitor recipient) {
		visitItems(recipient);
	}

	public final Iterator iterate(final boolean wrap) {
		if (wrap) {
			ItemTransform transform = new ItemTransform(21);
			Iterator iterator = items.iterator();
			// An empty list returns the shared empty iterator, not a wrapper.
			if (!iterator.hasNext()) {
				return EmptyIterator.INSTANCE;
			}
			return new WrappedIterator(iterator, transform);
		}
		return items.iterator();
	}

}

package melrotor;

import java.util.Iterator;

import Abd.PoolBinding;
import garlafen.CompoundNode;
import dorronor.EmptyListIterator;
import dorronor.EmptyArrayCollection;
import dorronor.ArrayCollection;
import dorronor.FilteringIterator;
import otvetili.NodeVisitor;

public abstract class NodeCollection extends CompoundNode implements NodeFactory {

	/**
	 * The collection is its own factory. The listener is attached only when the list is not the
	 * shared empty one; ensureChildren attaches it once the first child arrives.
	 */
	public NodeCollection() {
		super(null);
		pool = this;

		ArrayCollection items = this.children;
		if (items instanceof EmptyArrayCollection) {
			return;
		}
		NodeFactory factory = this.pool;
		if (factory == null) {
			this.children.pool = null;
			return;
		}
		this.children.pool = new PoolBinding(this, 6, factory);
	}

	@Override
	public final Node obtainNode() {
		return provideNode();
	}

	public void reset(Node node) {
		node.setNext(null);
		node.setPosition(-1);
	}

	/**
	 * Nodes from start onward are reset while getChild can still reach them. Only then does
	 * setSize remove them.
	 */
	public final void trimTo(int start) {
		int end = children.size();
		for(int i = start; i < end; i++) {
			reset(getChild(i));
		}
		setSize(start);
	}

	@Override
	public void acceptVisitor(NodeVisitor reader) {
		visitChildren(reader);
	}

	public final Iterator iterate(final boolean wrap) {
		if (wrap) {
			Iterator iterator = children.iterator();
			// An empty list returns the shared empty iterator, not a wrapper.
			if (!iterator.hasNext()) {
				return EmptyListIterator.INSTANCE;
			}
			// Null and disabled nodes are skipped.
			return new FilteringIterator(iterator, node -> !((Node) node).isDisabled());
		}
		return children.iterator();
	}

}

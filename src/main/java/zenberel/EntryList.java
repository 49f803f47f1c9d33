/*
 * Holds a list record in one of two layouts chosen by kind: kind 1 keeps a ValueIndex under an
 * attribute header, other kinds a NodeSlot whose count sits in an ExportsAttribute header. For
 * kind 0, updateHeader copies the slot's child count into that header and isEmpty checks the
 * iterator. For kind 1, notifyChanged looks up a ListenerOwner through findNextInstance and calls
 * its listener.
 */
package zenberel;

import java.util.Iterator;

public final class EntryList extends BaseRecord implements Iterable {
    public final int kind;
    public final melrotor.Node storage;
    
    public EntryList(int kind) {
        // Kind 1 gets a resource-map header with a ValueIndex. Every other kind gets a library
        // header with a NodeSlot tied to its count.
        super(kind == 1 ? new obteza.Attribute((short) 384) : new obteza.ExportsAttribute(), 1);
        this.kind = kind;
        switch (kind) {
		case 1: {
			storage = new zenlavio.ValueIndex(header);
	        setBody(storage);
			break;
		}
		default: {
			storage = new zenlavio.NodeSlot(0, ((obteza.ExportsAttribute) header).count);
			setBody(storage);
			break;
		}
        }
    }
    
    private void ping() {}
    
	@Override
	public final void updateHeader() {
		switch (kind) {
		case 0: {
	        obteza.ExportsAttribute exportsHeader = (obteza.ExportsAttribute) header;
	        // Keeps the header count equal to the number of children currently in the slot.
	        exportsHeader.count.set(((zenlavio.NodeSlot) storage).children.size());
			break;
		}
		default: break;
		}
	}

	@Override
	public boolean isEmpty() {
		switch (kind) {
		case 0: {
			// Kind 0 is empty when the slot yields no first element, rather than using the base
			// check.
			return !iterator().hasNext();
		}
		default: {
			return super.isEmpty();
		}
		}
	}
	
	@Override
	public void notifyChanged() {
		switch (kind) {
		case 1: {
			// A missing owner or an owner without a listener is tolerated; the change then goes
			// unreported.
			tam.ListenerOwner listenerOwner = (tam.ListenerOwner) findNextInstance(tam.ListenerOwner.class);
			gryppy.ChangeListener listener = listenerOwner != null ? listenerOwner.getListener() : null;
	        if (listener != null)
	        	listener.onChanged();
			break;
		}
		default: {
			return;
		}
		}
	}
	
    @Override
    public final Iterator iterator() {
    	switch (kind) {
		case 0: {
			// Kind 0 iterates the NodeSlot, and other kinds iterate the ValueIndex items directly.
			return ((zenlavio.NodeSlot) storage).iterate(true);
		}
		default: {
			return ((zenlavio.ValueIndex) storage).children.iterator();
		}
    	}
    }
}

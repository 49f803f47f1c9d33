package zenberel;

import java.util.Iterator;

public final class EntryList extends Element implements Iterable {
    public final int kind;
    public final melrotor.Storage storage;
    
    public EntryList(int kind) {
        // Kind 1 gets a TagHeader with ListStorage. Every other kind gets a ListHeader with a
        // NodeSlot tied to its value field.
        super(kind == 1 ? new obteza.TagHeader((short) 384) : new obteza.ListHeader(), 1);
        this.kind = kind;
        switch (kind) {
		case 1: {
			storage = new zenlavio.ListStorage((obteza.TagHeader) header);
	        setBody(storage);
			break;
		}
		default: {
			storage = new zenlavio.NodeSlot(0, ((obteza.ListHeader) header).valueField);
			setBody(storage);
			break;
		}
        }
    }
    
    private void ping() {}
    
	@Override
	public final void updateSize() {
		switch (kind) {
		case 0: {
	        obteza.ListHeader b = (obteza.ListHeader) header;
	        // The header value is kept equal to the number of stored items.
	        b.valueField.setValue(((zenlavio.NodeSlot) storage).items.size());
			break;
		}
		default: break;
		}
	}

	@Override
	public boolean isEmpty() {
		switch (kind) {
		case 0: {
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
			// The change goes to the listener of the nearest ListenerOwner parent. Nothing happens
			// if there is no such parent or its listener is null.
			tam.ListenerOwner lube = (tam.ListenerOwner) findParent(tam.ListenerOwner.class);
			gryppy.ChangeListener storage = lube != null ? lube.getListener() : null;
	        if (storage != null)
	        	storage.onChanged();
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
			// Kind 0 iterates the NodeSlot, and other kinds iterate ListStorage items directly.
			return ((zenlavio.NodeSlot) storage).iterate(true);
		}
		default: {
			return ((zenlavio.ListStorage) storage).items.iterator();
		}
    	}
    }
}

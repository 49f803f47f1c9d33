/*
 * The document chunk: a header plus three children in fixed order, the string pool, the resource
 * map and the top-level node list. acceptVisitor reads chunks up to the header's size or the
 * buffer's end and dispatches them by type id. It then disables the map when none was read,
 * relinks the map entries to the pool strings through onChanged, and has the root node register
 * every string reference. The chunk is its own change listener, so reporting a change runs
 * onChanged.
 */
package tam;

/**
 * The chunk of an XML document: its header, the string pool, the resource map (the resource id
 * of each attribute-name string, by index) and the top-level nodes.
 */
public final class PackageState extends zenberel.BaseRecord implements ListenerOwner, gryppy.ChangeListener {

    public final pool.StringPool stringPool = new pool.StringPool(1, false);
    public final zenberel.EntryList resourceMap = new zenberel.EntryList(1);
    public final garlafen.CompoundNode childList = new garlafen.CompoundNode(null);
    // The resource package the document's references point into, once looked up.
    public zenberel.FileRecord resourceTable;

    public PackageState() {
        super(new obteza.Attribute(obteza.Attribute.typeCode(4)), 3);
        addChild(stringPool);
        addChild(resourceMap);
        addChild(childList);
    }

    public final PackageNode getRootNode() {
        return (PackageNode) next;
    }

    /**
     * Reads the chunks by their type, up to the end of the document (which may sit inside an
     * element): the pool, the resource map (absent in some documents, and then not written
     * either), the elements and any other chunk, kept as bytes. The string references are
     * registered with their strings afterwards.
     */
    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        int start = reader.position;
        header.visit(reader);
        int end = reader.buffer.length;
        // A size below 8 is ignored and reading runs to the buffer's end; otherwise the end is
        // capped at the buffer. For example, start 0 with size 1000 in an 800-byte buffer gives
        // end 800.
        if (header.chunkSize.value >= 8) {
            end = Math.min(start + header.chunkSize.value, end);
        }
        boolean mapped = false;
        obteza.BaseHeader chunk;
        // The loop also stops when parseHeader returns null.
        while (reader.position < end && (chunk = obteza.BaseHeader.parseHeader(reader)) != null) {
            int type = chunk.typeId();
            if (type == 2) {
                stringPool.visit(reader);
            } else if (type == 11) {
                resourceMap.visit(reader);
                mapped = true;
            } else if (type == 5 || type == 7) {
                // Types 5 and 7 each add a new element under the root node, and that element reads
                // the chunk itself.
                getRootNode().addChildElement(null).visit(reader);
            } else {
                // Any other chunk becomes a DispatchNode appended to childList in reading order.
                DispatchNode unknown = new DispatchNode(new zenberel.BodyItem(1), 1);
                childList.addChild(unknown);
                unknown.visit(reader);
            }
        }
        // Seeking to end skips any bytes the loop left behind, so the reader continues right after
        // the document.
        reader.seek(end);
        resourceMap.disabled = !mapped;
        // Linking and registration run only after the whole document is read, when the pool and
        // map are complete.
        onChanged();
        getRootNode().visitChildren();
    }

    @Override
    public final gryppy.ChangeListener getListener() {
        return this;
    }

    /** Ties the resource map entries to the strings at their indexes again. */
    @Override
    public final void onChanged() {
        ((zenlavio.ValueIndex) resourceMap.storage).link(stringPool);
    }
}

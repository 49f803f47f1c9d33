/*
 * Base node for a resource chunk: a fixed-capacity compound whose first child is the header,
 * followed by the subclass's children. Reading isolates the chunk's bytes in a fresh NodeVisitor.
 * Writing goes through onUpdate, which lets a subclass fill its header in updateHeader, then sets
 * both sizes and calls notifyChanged.
 */
package zenberel;

import java.util.Arrays;

import melrotor.Node;
import otvetili.NodeVisitor;

/**
 * A chunk: its header first, then its children. update brings the header's counts and both sizes
 * in line with the children before writing.
 */
public class BaseRecord extends garlafen.FixedCompoundNode {
    public final obteza.Attribute header;
    public Node body;

    public BaseRecord(obteza.Attribute header, int childCount) {
        // One slot beyond childCount holds the header, which is always child 0.
        super(childCount + 1);
        this.header = header;
        addChild(header);
    }

    public final void setBody(Node body) {
        this.body = body;
        addChild(body);
    }

    /**
     * The chunk is read through a reader of its own bytes, so offsets inside it count from its
     * start; the outer reader then moves past the whole chunk.
     */
    @Override
    public void acceptVisitor(NodeVisitor reader) {
        int start = reader.position;
        obteza.BaseHeader chunkHeader = obteza.BaseHeader.parseHeader(reader);
        int end = reader.buffer.length;
        // A size below 8 is ignored, and the chunk then runs to the end of the buffer. A larger
        // size is clipped to the buffer.
        if (chunkHeader != null && chunkHeader.chunkSize.value >= 8) {
            end = Math.min(start + chunkHeader.chunkSize.value, end);
        }
        NodeVisitor chunkReader = new NodeVisitor(Arrays.copyOfRange(reader.buffer, start, end));
        super.acceptVisitor(chunkReader);
        // Seeking to end, rather than to where the inner reader stopped, skips any unread bytes
        // left inside the chunk.
        reader.seek(end);
    }

    /** Writes counts and offsets of the children into the header. */
    public void updateHeader() {
    }

    public void notifyChanged() {
    }

    @Override
    public void onUpdate() {
        updateHeader();
        header.headerSize.set(header.byteSize());
        header.chunkSize.set(byteSize());
        notifyChanged();
    }

    /** True when no child after the header has any bytes. */
    public boolean isEmpty() {
        // Starting at 1 skips the header child.
        for (int i = 1; i < children.length; i++) {
            if (children[i] != null && children[i].byteSize() != 0) return false;
        }
        return true;
    }

    public FileRecord getFileRecord() {
        return (FileRecord) findNextInstance(FileRecord.class);
    }

    public final Node findChild(Class type) {
        for (Node child : children) {
            if (type.isInstance(child)) return child;
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + header;
    }
}

/*
 * Reads a typed chunk header as a tree of nodes: a type code, a header size and a chunk size,
 * which subclasses follow with their own fields. Each base field reports its visit to
 * childVisited. The header size then feeds setLimit, and the chunk size resizes the owner's body.
 * After the fields, acceptVisitor reads any header bytes still unread into payload. typeId and
 * toString map the raw code back to a 1-based id.
 */
package obteza;

import zenberel.BaseRecord;
import garlafen.FixedCompoundNode;
import mne.ByteValue;
import mne.IntField;
import mne.ShortField;
import otvetili.NodeVisitor;
import otvetili.ContainerNode;
import melrotor.Node;

public class Attribute extends FixedCompoundNode implements ContainerNode {
    /** Chunk type codes of the internal ids 1 to 18, in id order. */
    public static final short[] TYPE_CODES = {0x0000, 0x0001, 0x0002, 0x0003, 0x0100, 0x0101, 0x0102, 0x0103,
            0x0104, 0x017f, 0x0180, 0x0200, 0x0201, 0x0202, 0x0203, 0x0204, 0x0205, 0x0206};
    /**
     * Names line up index for index with TYPE_CODES, so typeName(id) and typeCode(id) describe the
     * same entry.
     */
    public static final String[] TYPE_NAMES = {"NULL", "STRING", "TABLE", "XML", "XML_START_NAMESPACE",
            "XML_END_NAMESPACE", "XML_START_ELEMENT", "XML_END_ELEMENT", "XML_CDATA", "XML_LAST_CHUNK",
            "XML_RESOURCE_MAP", "PACKAGE", "TYPE", "SPEC", "LIBRARY", "OVERLAYABLE", "OVERLAYABLE_POLICY",
            "STAGED_ALIAS"};
    public final ShortField typeField;
    public final ShortField headerSize;
    public final IntField chunkSize;
    public final ByteValue payload;
    /**
     * When null, childVisited skips resizing any body.
     */
    public BaseRecord owner;

    public Attribute(short type) {
        super(3);
        typeField = new ShortField(type);
        headerSize = new ShortField(false);
        chunkSize = new IntField(false);
        payload = new ByteValue(0,0);
        addChild(typeField);
        addChild(headerSize);
        addChild(chunkSize);

        // Making this node the listener of each field is what routes each field's visit into
        // childVisited.
        typeField.listener = this;
        headerSize.listener = this;
        chunkSize.listener = this;
    }

    /**
     * A zero length leaves value untouched; otherwise value is added as a child only while its
     * next link is null, and its length is set either way.
     */
    public void readPayload(ByteValue value, int length) {
        if(length == 0) return;
        if(value.next == null) {
            addChild(value);
        }
        value.setLength(length);
    }

    public void setLimit(int size) {
    }

    @Override
    public final void onBeforeUpdate() {
    }

    @Override
    public final void childVisited(Node block) {
        if (block == typeField) {
        } else if (block == headerSize) {
            setLimit(headerSize.value);
        } else if (block == chunkSize) {
            // Keep the body size in line with the chunk size
            int header = headerSize.value, size = chunkSize.value;
            // Example: headerSize 8 and chunkSize 20 give a 12-byte body, and a chunk smaller than
            // its header gives 0.
            ByteValue body = (ByteValue) (owner != null ? owner.body : null);
            if(owner != null) body.setLength(Math.max(0, size - header));
        }
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void acceptVisitor(NodeVisitor reader) {
        int pos = reader.position;
        super.acceptVisitor(reader);

        // With headerSize 12 and 8 bytes consumed, 4 bytes go to payload; the count is clamped to
        // zero and to what the reader has left.
        int size = headerSize.value;
        int consumed = reader.position - pos;
        int remaining = size - consumed;
        if (remaining < 0) remaining = 0;
        if (remaining > reader.available()) remaining = reader.available();
        readPayload(payload, remaining);
        if(payload.data.length > 0) payload.visit(reader);
    }

    /**
     * Ids are 1-based, so id 0 or above 18 throws ArrayIndexOutOfBoundsException.
     */
    public static short typeCode(int id) {
        return TYPE_CODES[id - 1];
    }

    public static String typeName(int id) {
        return TYPE_NAMES[id - 1];
    }

    public final int typeId() {
        short typeId = (short) typeField.value;

        // Returns the first matching id, or 0 when the code is not in the table.
        int type = 0;
        for(int id = 1; id <= 18; id++)
            if(typeCode(id) == typeId) { type = id; break; }

        return type;
    }

    @Override
    public String toString() {
        short typeId = (short) typeField.value;
        int type = 0;
        for(int id = 1; id <= 18; id++)
            if(typeCode(id) == typeId) { type = id; break; }
        StringBuilder builder = new StringBuilder();
        // An unknown code prints as four hex digits of its unsigned value.
        if (type != 0) builder.append(typeName(type));
        else builder.append("Unknown type=").append(util.Utils.toHex(typeId & 0xFFFF, 4));
        return builder.append("{ValueHeader=").append(headerSize.value).append(", Chunk=").append(chunkSize.value).append('}').toString();
    }
}

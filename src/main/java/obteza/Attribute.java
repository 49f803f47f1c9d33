package obteza;

import zenberel.BaseRecord;
import garlafen.FixedCompoundNode;
import mne.ByteValue;
import mne.IntField;
import mne.ShortField;
import otvetili.NodeVisitor;
import otvetili.ContainerNode;
import melrotor.Node;

/**
 * Type, header size and chunk size come first, then any payload; edits to those three fields
 * arrive in onChanged.
 */
public class Attribute extends FixedCompoundNode implements ContainerNode {
    /** Chunk type codes of the internal ids 1 to 18, in id order. */
    public static final short[] TYPE_CODES = {0x0000, 0x0001, 0x0002, 0x0003, 0x0100, 0x0101, 0x0102, 0x0103,
            0x0104, 0x017f, 0x0180, 0x0200, 0x0201, 0x0202, 0x0203, 0x0204, 0x0205, 0x0206};
    public static final String[] TYPE_NAMES = {"NULL", "STRING", "TABLE", "XML", "XML_START_NAMESPACE",
            "XML_END_NAMESPACE", "XML_START_ELEMENT", "XML_END_ELEMENT", "XML_CDATA", "XML_LAST_CHUNK",
            "XML_RESOURCE_MAP", "PACKAGE", "TYPE", "SPEC", "LIBRARY", "OVERLAYABLE", "OVERLAYABLE_POLICY",
            "STAGED_ALIAS"};
    public final ShortField typeField;
    public final ShortField valueHeader;
    public final IntField chunk;
    public final ByteValue payload;
    public BaseRecord owner;

    public Attribute(short t) {
        super(3);
        typeField = new ShortField(t);
        valueHeader = new ShortField(false);
        chunk = new IntField(false);
        payload = new ByteValue(0,0);
        addChild(typeField);
        addChild(valueHeader);
        addChild(chunk);

        typeField.listener = this;
        valueHeader.listener = this;
        chunk.listener = this;
    }

    public void readPayload(ByteValue value, int i) {
        // A zero size leaves the payload unattached and unsized, so acceptVisitor reads nothing
        // into it.
        if(i == 0) return;
        if(value.next == null) {
            addChild(value);
        }
        value.setLength(i);
    }

    public void setLimit(int i) {
    }

    @Override
    public final void onBeforeUpdate() {
    }

    @Override
    public final void childVisited(Node block) {
        if (block == typeField) {
            int type = typeField.value;
        } else if (block == valueHeader) {
            setLimit(valueHeader.value);
        } else if (block == chunk) {
            // Keep the body size in line with the chunk size
            int hd = valueHeader.value, chk = chunk.value;
            ByteValue body = (ByteValue) (owner != null ? owner.body : null);
            // Body size is chunk size minus header size, floored at zero; for example, chunk 40
            // with header 8 gives 32.
            if(owner != null) body.setLength(Math.max(0, chk - hd));
        }
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void acceptVisitor(NodeVisitor st) {
        int pos = st.position;
        super.acceptVisitor(st);

        int val = valueHeader.value;
        int hdr = st.position - pos;
        // Header bytes beyond those the children consumed become payload, clamped to 0..available;
        // for example, header 12 after reading 8 leaves 4.
        int backEntry = val - hdr;
        if (backEntry < 0) backEntry = 0;
        if (backEntry > st.available()) backEntry = st.available();
        readPayload(payload, backEntry);
        if(payload.data.length > 0) payload.visit(st);
    }

    public static short typeCode(int id) {
        return TYPE_CODES[id - 1];
    }

    public static String typeName(int id) {
        return TYPE_NAMES[id - 1];
    }

    public final int typeId() {
        short typeId = (short) typeField.value;

        int type_ = 0;
        // The first matching id wins; 0 means no id matched, which subclass toString methods treat
        // as a mismatch.
        for(int hi = 1; hi <= 18; hi++)
            if(typeCode(hi) == typeId) { type_ = hi; break; }

        return type_;
    }

    @Override
    public String toString() {
        short typeId = (short) typeField.value;
        int type = 0;
        for(int hi = 1; hi <= 18; hi++)
            if(typeCode(hi) == typeId) { type = hi; break; }
        StringBuilder builder = new StringBuilder();
        if (type != 0) builder.append(typeName(type));
        else builder.append("Unknown type=").append(util.Utils.toHex(typeId & 0xFFFF, 4));
        return builder.append("{ValueHeader=").append(valueHeader.value).append(", Chunk=").append(chunk.value).append('}').toString();
    }
}

package obteza;

import News.ChunkTypes;

import zenberel.Chunk;
import garlafen.BlockContainer;
import icpravite.TypeIds;
import mne.ByteValue;
import mne.IntItem;
import mne.ShortItem;
import mogli.HexUtils;
import otvetili.BlockReader;
import otvetili.ChangeListener;
import melrotor.Block;

/**
 * Type, header size and chunk size come first, then any payload; edits to those three fields
 * arrive in onChanged.
 */
public class Attribute extends BlockContainer implements ChangeListener {
    public final ShortItem typeField;
    public final ShortItem valueHeader;
    public final IntItem chunk;
    public final ByteValue payload;
    public Chunk owner;

    public Attribute(short t) {
        super(3);
        typeField = new ShortItem(t);
        valueHeader = new ShortItem(false);
        chunk = new IntItem(false);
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
        if(value.parent == null) {
            addChild(value);
        }
        value.setSize(i);
    }

    public void setLimit(int i) {
    }

    @Override
    public final void onPreRefresh() {
    }

    @Override
    public final void onChanged(Block block) {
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
            if(owner != null) body.setSize(Math.max(0, chk - hd));
        }
    }

    @Override
    public final void onRefreshed() {
    }

    @Override
    public final void acceptVisitor(BlockReader st) {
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
        if(payload.bytes.length > 0) payload.readFrom(st);
    }
    public final int typeId() {
        short typeId = (short) typeField.value;

        int type_ = 0;
        // The first matching id wins; 0 means no id matched, which subclass toString methods treat
        // as a mismatch.
        for(int hi : TypeIds.all(18))
            if(ChunkTypes.typeCode(hi) == typeId) { type_ = hi; break; }

        return type_;
    }

    @Override
    public String toString() {
        short typeId = (short) typeField.value;
        int type = 0;
        for(int hi : TypeIds.all(18))
            if(ChunkTypes.typeCode(hi) == typeId) { type = hi; break; }
        StringBuilder builder = new StringBuilder();
        if (type != 0) builder.append(ChunkTypes.typeName(type));
        else builder.append("Unknown type=").append(HexUtils.hexShort(typeId));
        return builder.append("{ValueHeader=").append(valueHeader.value).append(", Chunk=").append(chunk.value).append('}').toString();
    }
}

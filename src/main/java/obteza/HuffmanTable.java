package obteza;

import garlafen.OptionalBlock;
import mne.FixedTextValue;
import mne.IntField;

public final class HuffmanTable extends Attribute {
    public final IntField id = new IntField(false);
    public final FixedTextValue name = new FixedTextValue(256);
    public final IntField typeStringsOffset = new IntField(false);
    public final IntField typeCount = new IntField(false);
    public final IntField keyStringsOffset = new IntField(false);
    public final IntField keyCount = new IntField(false);
    public final OptionalBlock typeIdOffsetBlock = new OptionalBlock();

    public final IntField typeIdOffset = new IntField(false);

    public HuffmanTable() {
        super((short) 512);
        // typeIdOffset sits inside typeIdOffsetBlock and is not a direct child, so setLimit can drop it.
        typeIdOffsetBlock.setItem(typeIdOffset);

        addChild(id);
        addChild(name);
        addChild(typeStringsOffset);
        addChild(typeCount);
        addChild(keyStringsOffset);
        addChild(keyCount);
        addChild(typeIdOffsetBlock);
    }

    // Headers shorter than 288 bytes carry no typeIdOffset field
    @Override
    public final void setLimit(int size) {
        // Nothing here reattaches the typeIdOffsetBlock, so a later, larger limit still leaves it out, with
        // typeIdOffset at 0.
        if (size < 288) {
            typeIdOffset.set(0);
            typeIdOffsetBlock.setItem(null);
        }
    }

}

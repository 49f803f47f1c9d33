package obteza;

import garlafen.OptionalBlock;
import mne.FixedTextValue;
import mne.IntField;

public final class HuffmanTable extends Attribute {
    public final IntField tag = new IntField(false);
    public final FixedTextValue names = new FixedTextValue(256);
    public final IntField refs = new IntField(false);
    public final IntField nums = new IntField(false);
    public final IntField strs = new IntField(false);
    public final IntField floats = new IntField(false);
    public final OptionalBlock tree = new OptionalBlock();

    public final IntField treeHead = new IntField(false);

    public HuffmanTable() {
        super((short) 512);
        // treeHead sits inside tree and is not a direct child, so setLimit can drop it.
        tree.setItem(treeHead);

        addChild(tag);
        addChild(names);
        addChild(refs);
        addChild(nums);
        addChild(strs);
        addChild(floats);
        addChild(tree);
    }

    // Headers shorter than 288 bytes carry no tree field
    @Override
    public final void setLimit(int i) {
        // Nothing here reattaches the tree, so a later, larger limit still leaves it out, with
        // treeHead at 0.
        if (i < 288) {
            treeHead.set(0);
            tree.setItem(null);
        }
    }

}

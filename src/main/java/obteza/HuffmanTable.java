package obteza;

import garlafen.OptionalBlock;
import mne.FixedString;
import mne.IntItem;

public final class HuffmanTable extends Attribute {
    public final IntItem tag = new IntItem(false);
    public final FixedString names = new FixedString(256);
    public final IntItem refs = new IntItem(false);
    public final IntItem nums = new IntItem(false);
    public final IntItem strs = new IntItem(false);
    public final IntItem floats = new IntItem(false);
    public final OptionalBlock tree = new OptionalBlock();

    public final IntItem treeHead = new IntItem(false);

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
            treeHead.setValue(0);
            tree.setItem(null);
        }
    }

}

/*
 * Starts empty and registers itself as its count field's listener in the constructor, so reading
 * the count resizes the array.
 */
package items;

/**
 * Integers whose count follows countItem: when countItem is read, the array takes that size.
 */
public final class SizedArray extends mne.AbstractIntegerValue implements otvetili.ContainerNode {
    public final mne.IntField countItem;

    public SizedArray(mne.IntField countItem) {
        super(0, 0);
        this.countItem = countItem;
        countItem.listener = this;
    }

    @Override
    public void childVisited(melrotor.Node item) {
        // Any other node reported here is ignored; only the count field triggers a resize, to its
        // current value.
        if (item == countItem) {
            resize(countItem.value);
        }
    }
}

package mne;

import otvetili.Listener;
import melrotor.Bytes;

public final class IntFieldView extends IntSlots implements Listener {

    public final IntField field;

    public IntFieldView(IntField field) {
        super(0, 0);
        this.field = field;

        field.owner = this;
        owner = this;
    }

    // Indices wrap to 16 bits.
    @Override
    public final int get(int i) {
        return super.get(i & 0xFFFF);
    }

    @Override
    public final void onChanged(Bytes changee) {
        var f = field;
        // Only changes to this view's own field are copied into the slots; other sources are
        // ignored.
        if (changee == f) {
            put(f.value);
        }
    }
}

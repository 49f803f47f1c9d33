/*
 * Subclasses decide what an index selects within data and how a value is stored there.
 */
package source;

/**
 * Record bytes whose flag fields a crazy.Slot of kind 6 reads and writes.
 */
public abstract class Archive {
    public byte[] data;

    public abstract int getValue(int index);

    public abstract void setValue(int index, int value);

    // Called when the UTF-8 flag changes, so names can be encoded again
    public abstract void notifyChanged();
}

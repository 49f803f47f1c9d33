package zenberel;

/**
 * Reference value; prints the resolved reference when the owning file can resolve it,
 * otherwise the raw value as hex.
 */
public final class RefValue extends mne.IntField {

    public RefValue(boolean bigEndian) { super(bigEndian); }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RefValue)) return false;
        // Equality and hashCode depend only on the raw value, so equal values hash alike whatever
        // file owns them.
        return value == ((mne.IntField) obj).value;
    }

    @Override
    public final int hashCode() { return value; }

    @Override
    public final String toString() {
        FileRecord file = (FileRecord) this.findNextInstance(FileRecord.class);
        resource.ResourceId reference = file != null ? file.resolveRef(value) : null;
        // The reference is formatted relative to the owning file.
        if (reference != null) return reference.qualifiedName((FileRecord) this.findNextInstance(FileRecord.class), null);
        return util.Utils.toHex(value, 8);
    }
}

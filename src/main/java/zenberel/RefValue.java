package zenberel;

/**
 * Reference value; prints the resolved reference when the owning file can resolve it,
 * otherwise the raw value as hex.
 */
public final class RefValue extends mne.IntNode {

    public RefValue(boolean condition) { super(condition); }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RefValue)) return false;
        // Equality and hashCode depend only on the raw value, so equal values hash alike whatever
        // file owns them.
        return value == ((mne.IntNode) obj).value;
    }

    @Override
    public final int hashCode() { return value; }

    @Override
    public final String toString() {
        FileRecord file = (FileRecord) this.findAncestor(FileRecord.class);
        cozdat.Reference reference = file != null ? file.resolveRef(value) : null;
        // The reference is formatted relative to the owning file.
        if (reference != null) return reference.format((FileRecord) this.findAncestor(FileRecord.class), null);
        return mogli.Hex.intToHex(value, 8);
    }
}

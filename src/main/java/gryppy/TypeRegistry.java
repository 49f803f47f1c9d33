/*
 * A StringPool of type 3 that starts without UTF-8 and also keeps base, the field its type ids
 * count from.
 */
package gryppy;

/**
 * The type names of a package, such as "attr" and "drawable"; the name at index i belongs to type
 * id i + 1 + base.
 */
public final class TypeRegistry extends pool.StringPool {
    public final mne.IntField base;

    public TypeRegistry(mne.IntField base) {
        super(3, false);
        this.base = base;
    }
}

/*
 * A permanently empty ArrayCollection used as the shared EMPTY instance. Methods that would add or
 * store an element throw IllegalArgumentException, while removal, clearing, capacity, trimming,
 * resizing and sorting do nothing. Queries answer as for size zero, and hashing and equality
 * follow the rules for an empty List rather than the parent's cached hash and exact-class check.
 */
package dorronor;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public final class EmptyArrayCollection extends ArrayCollection {
    public EmptyArrayCollection(int capacity) {
        super(capacity);
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean add(Object obj) {
        throw new IllegalArgumentException("Empty ArrayCollection!");
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean addAll(Collection<? extends Object> collection) {
        throw new IllegalArgumentException("Empty ArrayCollection!");
    }

    @Override // dorronor.ArrayCollection
    public final void ensureCapacity(int required) {
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final void clear() {
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean contains(Object obj) {
        return false;
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean containsAll(Collection<?> collection) {
        // True only for an empty argument, since nothing is ever contained.
        return collection.isEmpty();
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any empty Collection, whatever its class, unlike the parent's exact-class rule.
        return (o instanceof Collection) && ((Collection) o).size() == 0;
    }

    @Override // dorronor.ArrayCollection
    public final void trimToSize() {
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final int hashCode() {
        // Matches the hash of an empty List, which is 1.
        return 1;
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean isEmpty() {
        return true;
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection, java.lang.Iterable
    public final Iterator iterator() {
        return EmptyListIterator.INSTANCE;
    }

    @Override // java.util.List, dorronor.ArrayCollection
    public final Object remove(int i) {
        // Returns null for any index, with no bounds check.
        return null;
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final boolean removeAll(Collection<?> collection) {
        return false;
    }

    @Override // dorronor.ArrayCollection
    public final void resize(int newSize) {
    }

    @Override // java.util.List, dorronor.ArrayCollection
    public final Object set(int i, Object obj) {
        throw new IllegalArgumentException("Empty ArrayCollection!");
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final int size() {
        return 0;
    }

    @Override // java.util.List, dorronor.ArrayCollection
    public final void sort(Comparator<? super Object> comparator) {
    }

    @Override // java.util.List, java.util.Collection, dorronor.ArrayCollection
    public final Object[] toArray() {
        // Returns the shared zero-length array instead of a copy.
        return ArrayCollection.EMPTY_ARRAY;
    }

    @Override // java.util.List, dorronor.ArrayCollection
    public final void add(int i, Object obj) {
        throw new IllegalArgumentException("Empty ArrayCollection!");
    }

    @Override // java.util.List, dorronor.ArrayCollection
    public final boolean remove(Object obj) {
        return false;
    }
}

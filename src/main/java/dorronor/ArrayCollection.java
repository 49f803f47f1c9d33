/*
 * A growable array list that also claims Set, keeping elements in items with count slots in use
 * and refusing null in its single-element add paths. Appends grow capacity on a stepped growth
 * schedule, and removals either shift the tail or null slots and then compact. Mutators reset
 * cachedHash so hashCode recomputes. inBatch is saved, set and restored around bulk steps, so
 * trimToSize and sort do nothing in the meantime. When pool is set, arrays come from a node
 * factory and resize fills new slots with pooled nodes; when wrapper is set, removed nodes are
 * unlinked from its owner through detach.
 */
package dorronor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Predicate;

public class ArrayCollection implements List<Object>, Set<Object>, IndexedCollection {
    /**
     * Shared zero-length array used as empty storage; since it has no slots, sharing it cannot
     * expose elements.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final EmptyArrayCollection EMPTY;

    static {
        // Created here, after EMPTY_ARRAY is initialised, so its capacity-0 constructor can use
        // that array.
        EMPTY = new EmptyArrayCollection(0);
    }

    /**
     * Backing array; slots from count up to items.length are free capacity. It can be the caller's
     * own array when built from one.
     */
    public Object[] items;
    // set while a bulk operation runs; suspends trimming and sorting
    public boolean inBatch = false;
    /**
     * Current growth step for add; clear resets it to 0 and trimToSize recomputes it.
     */
    public int growth;
    /**
     * Cached hashCode; 0 means not computed, so mutating methods store 0 to force a recompute.
     */
    public int cachedHash;
    /**
     * When non-null, newArray and resize take arrays and nodes from its NodeFactory.
     */
    public Abd.PoolBinding pool = null;
    /**
     * When non-null, detach unlinks removed nodes from the node owned by its value.
     */
    public Discord.ContentWrapper wrapper = null;
    /**
     * Number of slots in use; the scans in find, lastIndexOf and hashCode read only indices below
     * it.
     */
    public int count;

    public ArrayCollection(int capacity) {
        // Capacity 0 shares EMPTY_ARRAY instead of allocating.
        this.items = capacity == 0 ? EMPTY_ARRAY : new Object[capacity];
        this.count = 0;
    }

    /**
     * Copies the first length slots in ascending index order, with no bounds or overlap handling
     * of its own.
     */
    public static void copy(Object[] source, Object[] dest, int length) {
        for (int i = 0; i < length; i++) {
            dest[i] = source[i];
        }
    }

    @Override // java.util.List, java.util.Collection
    public boolean add(Object obj) {
        // Null is rejected by returning false rather than by throwing.
        if (obj == null) {
            return false;
        }
        // The caller's batch state is saved and restored afterwards, so an enclosing batch stays
        // in effect.
        boolean wasBatch = this.inBatch;
        this.inBatch = true;
        int size = this.count;
        if (this.items.length - size <= 0) {
            // the growth step increases with each reallocation, capped at 8192
            int required;
            // Starting from growth 0, successive reallocations set growth to 2, 4, 8, 16 and 32,
            // then 256 (32 shifted by 2 is 128, which is doubled because it is under 256), then
            // 1024, 4096 and finally 8192 (16384 capped). Once growth is 8192 it no longer
            // changes, and each reallocation reserves 8192 slots.
            if (size != 0) {
                required = this.growth;
                if (required < 8192) {
                    if (required == 0) {
                        required = 1;
                    }
                    int next = required << 1;
                    if (next > 32) {
                        next = required << 2;
                    }
                    if (next > 32 && next < 256) {
                        next <<= 1;
                    }
                    if (next > 8192) {
                        required = 8192;
                    } else {
                        required = next;
                    }
                    this.growth = required;
                    // Lists with fewer than four elements reserve just one more slot, although
                    // growth still advances.
                    if (size < 4) {
                        required = 1;
                    }
                }
            } else {
                // An empty list with no free slot reserves exactly one.
                required = 1;
            }
            // The argument is a number of free slots wanted, not a total length.
            ensureCapacity(required);
        }
        int index = this.count;
        this.items[index] = obj;
        this.count = index + 1;
        this.inBatch = wasBatch;
        this.cachedHash = 0;
        if (this.wrapper != null) {
            // while a wrapper is attached, only nodes may be stored
            melrotor.Node node = (melrotor.Node) obj;
        }
        return true;
    }

    @Override // java.util.List, java.util.Collection
    public boolean addAll(Collection<? extends Object> collection) {
        if (collection == null) {
            return false;
        }
        // An empty target adopts a fresh copy of the collection's toArray result, sized to the
        // collection. Unlike add, this path keeps null elements, and it returns true even for an
        // empty argument.
        if (size() == 0) {
            Object[] array = collection.toArray();
            int size = collection.size();
            Object[] newItems = newArray(size);
            copy(array, newItems, size);
            int length = newItems.length;
            this.items = newItems;
            this.count = length;
            this.cachedHash = 0;
            return true;
        }
        // A non-empty target appends through add, which skips nulls.
        int incoming = collection.size();
        this.inBatch = true;
        boolean changed = false;
        for (Object obj : collection) {
            // When full, room for the whole incoming count is reserved at once instead of using
            // add's stepped growth. Example: 4 of 4 slots used with 10 incoming gives a 14-slot
            // array.
            if (this.items.length - this.count == 0) {
                ensureCapacity(incoming);
            }
            if (add(obj)) {
                changed = true;
            }
        }
        // inBatch ends false here, whatever it was on entry.
        this.inBatch = false;
        return changed;
    }

    /**
     * Guarantees at least required free slots after count. When there are too few, the new array
     * holds count plus required, not just the shortfall: count 4 in a length-5 array with required
     * 3 gives length 7. A zero or negative request does nothing.
     */
    public void ensureCapacity(int required) {
        if (required > 0) {
            int size = this.count;
            int missing = required - (this.items.length - size);
            if (missing > 0) {
                Object[] newItems = newArray(size + required);
                Object[] oldItems = this.items;
                // When the old array or the list is empty there is nothing to carry over, so the
                // copy is skipped.
                if (oldItems.length == 0 || this.count == 0) {
                    this.items = newItems;
                    return;
                }
                copy(oldItems, newItems, size);
                this.items = newItems;
            }
        }
    }

    /**
     * Removes removed consecutive elements starting at from by shifting the tail left, then nulls
     * the vacated end slots. Example: count 5, from 1, removed 2 moves slots 3 and 4 to 1 and 2,
     * nulls slots 3 and 4 and leaves count 3. Nothing is checked beyond a negative from, and
     * removed nodes are not detached here.
     */
    public final void removeRange(int from, int removed) {
        if (removed != 0 && from >= 0) {
            boolean wasBatch = this.inBatch;
            this.inBatch = true;
            Object[] array = this.items;
            int size = this.count;
            int newSize = size - removed;
            while (from < newSize) {
                array[from] = array[from + removed];
                from++;
            }
            for (int i = newSize; i < size; i++) {
                array[i] = null;
            }
            this.count = newSize;
            this.inBatch = wasBatch;
            this.cachedHash = 0;
        }
    }

    @Override // java.util.Collection, java.util.List
    public void clear() {
        // Swaps in EMPTY_ARRAY and resets growth, then nulls the used slots of the discarded array
        // so it holds no references.
        int size = this.count;
        this.count = 0;
        Object[] array = this.items;
        this.items = EMPTY_ARRAY;
        this.growth = 0;
        this.inBatch = false;
        for (int i = 0; i < size; i++) {
            array[i] = null;
        }
        this.cachedHash = 0;
    }

    @Override // java.util.List, java.util.Collection
    public boolean contains(Object obj) {
        // Null is never contained; otherwise an identity check runs before find's
        // identity-then-equals search.
        return obj != null && (containsIdentity(obj) || find(obj, 0, false) >= 0);
    }

    @Override // java.util.List, java.util.Collection
    public boolean containsAll(Collection<?> collection) {
        // Stops at the first element that is not contained; an empty argument yields true.
        for (Object obj : collection) {
            if (!contains(obj)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.List, java.util.Collection
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only the exact same runtime class can be equal, so a plain List with the same elements
        // is not.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArrayCollection other = (ArrayCollection) o;
        int size = size();
        // Sizes and cached hashes are compared first as a cheap rejection, before the
        // element-by-element Objects.equals pass.
        if (size != other.size() || hashCode() != other.hashCode()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!Objects.equals(this.items[i], other.items[i])) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.List
    public final Object get(int i) {
        // There is no check against count: an index inside the free capacity returns whatever that
        // slot holds, and an index past items.length throws ArrayIndexOutOfBoundsException.
        return this.items[i];
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    public final Object getFirst() {
        if (size() == 0) {
            return null;
        }
        return this.items[0];
    }

    public final Object getLast() {
        int size = size();
        if (size == 0) {
            return null;
        }
        return this.items[size - 1];
    }

    /**
     * Outside a batch, shrinks items to exactly count slots and sets growth to count / 4. Example:
     * count 12 in a 20-slot array copies into 12 slots and sets growth 3. During a batch, or when
     * the array is already exact, it only seeds a zero growth with size / 3.
     */
    public void trimToSize() {
        Object[] array = this.items;
        int length = array.length;
        int size = this.count;
        if (!this.inBatch && length - size != 0) {
            if (size < length) {
                if (size == 0) {
                    array = newArray(0);
                } else {
                    array = newArray(size);
                    copy(this.items, array, size);
                }
            }
            this.items = array;
            this.growth = this.count / 4;
        } else if (this.growth == 0) {
            this.growth = size() / 3;
        }
    }

    @Override // java.util.List, java.util.Collection
    public int hashCode() {
        // Uses the List hash formula 31 * hash + element hash, seeded at 1 for a non-empty list,
        // and caches the result. Example: elements hashing to 2 and 5 give (1*31+2)*31+5 = 1028.
        // An empty list yields 0.
        int hash = this.cachedHash;
        if (hash != 0) {
            return hash;
        }
        int size = size();
        if (size != 0) {
            Object[] array = this.items;
            hash = 1;
            for (int i = 0; i < size; i++) {
                Object element = array[i];
                hash = (element == null ? 0 : element.hashCode()) + (hash * 31);
            }
            this.cachedHash = hash;
        }
        this.cachedHash = hash;
        return hash;
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        // Goes through find, which tries identity over the whole list before equals. If a list
        // holds an equal copy before the very same object, the index of the identical one is
        // returned.
        return find(obj, 0, false);
    }

    @Override // java.util.List, java.util.Collection
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override // java.util.List, java.util.Collection, java.lang.Iterable
    public Iterator iterator() {
        // All empty lists share the single EmptyListIterator instance.
        return size() == 0 ? EmptyListIterator.INSTANCE : new ArrayCollectionIterator(this);
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        // Matches by equals only and scans the whole list, keeping the last match; null slots and
        // a null argument never match.
        if (obj == null) {
            return -1;
        }
        Object[] array = this.items;
        int last = -1;
        for (int i = 0; i < this.count; i++) {
            Object element = array[i];
            if (element != null && obj.equals(element)) {
                last = i;
            }
        }
        return last;
    }

    public final boolean containsIdentity(Object obj) {
        // Identity only: true when the same reference sits in a slot below count.
        return find(obj, 0, true) >= 0;
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        // An empty list returns one ListCursor over EmptyList.INSTANCE, created on first use and
        // then reused from the static ListCursor.cached by every instance.
        if (size() <= 0) {
            ListCursor shared = ListCursor.cached;
            if (shared != null) {
                return shared;
            }
            ListCursor created = new ListCursor(EmptyList.INSTANCE, 0);
            ListCursor.cached = created;
            return created;
        }
        return new ListCursor(this, 0);
    }

    /**
     * Searches in two passes from start: the first looks for the same reference, and only if that
     * fails, and identityOnly is false, a second pass uses equals. A null obj gives -1, a negative
     * start is treated as 0, and null slots never match.
     */
    public final int find(Object obj, int start, boolean identityOnly) {
        if (obj == null) {
            return -1;
        }
        if (start < 0) {
            start = 0;
        }
        int size = this.count;
        if (size == 0) {
            return -1;
        }
        Object[] array = this.items;
        int index = start;
        while (true) {
            if (index >= size) {
                break;
            }
            Object element = array[index];
            if (!(element == null || obj != element)) {
                return index;
            }
            index++;
        }
        if (identityOnly) {
            return -1;
        }
        // The second pass reuses start, which the identity pass left unchanged.
        while (start < size) {
            Object element = array[start];
            boolean matches;
            if (element != null) {
                matches = obj == element ? true : obj.equals(element);
            } else {
                matches = false;
            }
            if (matches) {
                return start;
            }
            start++;
        }
        return -1;
    }

    public final void detach(Object obj) {
        // This only acts while a wrapper is attached. A node owned by the wrapper's value is passed
        // to its onElementRemoved, then unlinked with index -1 and next null. A non-node argument
        // fails the cast.
        Discord.ContentWrapper currentWrapper = this.wrapper;
        if (currentWrapper != null) {
            melrotor.Node node = (melrotor.Node) obj;
            garlafen.CompoundNode owner = (garlafen.CompoundNode) currentWrapper.value;
            if (node != null && node.next == owner) {
                owner.onElementRemoved(node);
                node.setPosition(-1);
                node.setNext(null);
            }
        }
    }

    /**
     * Capacity changes, trims, compaction and sublists allocate through here, so that a bound
     * pool's NodeFactory supplies the storage; with no pool, size 0 shares EMPTY_ARRAY.
     */
    public final Object[] newArray(int size) {
        Abd.PoolBinding binding = this.pool;
        if (binding != null) {
            return ((melrotor.NodeFactory) binding.pool).allocateChildren(size);
        }
        if (size == 0) {
            return EMPTY_ARRAY;
        }
        return new Object[size];
    }

    @Override // java.util.List
    public Object remove(int i) {
        // The element is read before the shift so it can be returned, and detach runs only after
        // it has left this list.
        Object obj = this.items[i];
        removeRange(i, 1);
        detach(obj);
        return obj;
    }

    @Override // java.util.List, java.util.Collection
    public boolean removeAll(Collection<?> collection) {
        // Matches by reference against each element of the argument, not by equals. Matched slots
        // are first nulled in place, and the survivors are then compacted into a fresh array.
        Object[] array = this.items;
        if (array == null) {
            return false;
        }
        int size = this.count;
        if (size != 0) {
            int removed = 0;
            for (int i = 0; i < size; i++) {
                Object element = array[i];
                Iterator<?> it = collection.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (element == it.next()) {
                            removed++;
                            array[i] = null;
                            detach(element);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (removed == 0) {
                return false;
            }
            // detach calls the owner's onElementRemoved; if items was replaced meanwhile, the
            // array nulled in place is stale and the call fails with
            // ConcurrentModificationException.
            if (this.items != array) {
                throw new ConcurrentModificationException();
            }
            int remaining = this.count - removed;
            this.count = remaining;
            this.cachedHash = 0;
            if (remaining == 0) {
                // When everything is removed, EMPTY_ARRAY is shared instead of allocating.
                this.items = EMPTY_ARRAY;
                return true;
            }
            // Example: count 5 with slots 1 and 3 removed compacts [a,null,c,null,e] into [a,c,e]
            // with count 3.
            Object[] compacted = newArray(remaining);
            int next = 0;
            for (int j = 0; j < size; j++) {
                Object element = array[j];
                if (element != null) {
                    compacted[next] = element;
                    next++;
                }
            }
            // count is reset to the number of survivors actually copied, because null slots
            // already inside count (for example from resize without a pool) are dropped by
            // compaction too.
            this.count = next;
            this.items = compacted;
            return true;
        }
        return false;
    }

    @Override // java.util.Collection
    public final boolean removeIf(Predicate<? super Object> predicate) {
        // Uses the same mark-then-compact scheme as removeAll, with the predicate choosing what
        // goes; the predicate is also called on null slots below count.
        Object[] array = this.items;
        if (array == null) {
            return false;
        }
        int size = this.count;
        if (size != 0) {
            int removed = 0;
            for (int i = 0; i < size; i++) {
                Object element = array[i];
                if (predicate.test(element)) {
                    removed++;
                    array[i] = null;
                    detach(element);
                }
            }
            if (removed == 0) {
                return false;
            }
            if (this.items != array) {
                throw new ConcurrentModificationException();
            }
            int remaining = this.count - removed;
            this.count = remaining;
            this.cachedHash = 0;
            if (remaining == 0) {
                this.items = EMPTY_ARRAY;
                return true;
            }
            Object[] compacted = newArray(remaining);
            int next = 0;
            for (int j = 0; j < size; j++) {
                Object element = array[j];
                if (element != null) {
                    compacted[next] = element;
                    next++;
                }
            }
            this.count = next;
            this.items = compacted;
            return true;
        }
        return false;
    }

    @Override // java.util.List, java.util.Collection
    public final boolean retainAll(Collection<?> collection) {
        throw new RuntimeException("Method not implemented");
    }

    public void resize(int newSize) {
        // Shrinking lowers count and empties the dropped slots. Growing reserves added free
        // slots.
        int oldSize = this.count;
        if (newSize != oldSize) {
            if (newSize < oldSize) {
                // Shrinking does not detach any nodes held in the dropped slots.
                Arrays.fill(this.items, newSize, oldSize, null);
                this.count = newSize;
                this.cachedHash = 0;
                return;
            }
            boolean wasBatch = this.inBatch;
            this.inBatch = true;
            int added = newSize - oldSize;
            // Asks for added free slots; when ensureCapacity has to reallocate, the new length is
            // oldSize plus added, which equals newSize.
            ensureCapacity(added);
            this.count = newSize;
            Object[] array = this.items;
            Abd.PoolBinding binding = this.pool;
            // Without a pool, the added slots stay null even though they are inside count.
            if (binding != null) {
                // fill the new slots with pooled nodes
                int end = oldSize + added;
                int index = oldSize;
                while (true) {
                    melrotor.Node node = ((melrotor.NodeFactory) binding.pool).obtainNode();
                    garlafen.CompoundNode owner = (garlafen.CompoundNode) binding.owner;
                    // Each pooled node records its slot index and links to the binding's owner; a
                    // null from obtainNode leaves that slot null.
                    if (node != null) {
                        node.setPosition(index);
                        node.setNext(owner);
                    }
                    array[index] = node;
                    index++;
                    if (index >= end) {
                        break;
                    }
                }
            }
            this.inBatch = wasBatch;
            this.cachedHash = 0;
        }
    }

    @Override // java.util.List
    public Object set(int i, Object obj) {
        // Null values and negative indices are ignored, and null is returned.
        if (obj == null || i < 0) {
            return null;
        }
        int required = i + 1;
        // Setting past the end first grows the list to i + 1 through resize. Example without a
        // pool: size 2, set(4, x) leaves slots 2 and 3 null and returns null. With a pool, the
        // pooled node just placed at i is what gets returned.
        if (required > size()) {
            resize(required);
        }
        Object[] array = this.items;
        Object previous = array[i];
        array[i] = obj;
        // Storing the same reference again keeps the cached hash.
        if (obj != previous) {
            this.cachedHash = 0;
        }
        return previous;
    }

    @Override // java.util.List, java.util.Collection
    public int size() {
        return this.count;
    }

    @Override // java.util.List
    public final ArrayCollection subList(int start, int end) {
        int size = size();
        // end is clamped to size, but start is not checked. The full range returns this list
        // itself, so changes show through; any other range is a separate copy.
        if (end > size) {
            end = size;
        }
        if (start == 0 && end == size) {
            return this;
        }
        Object[] part = newArray(end - start);
        Object[] array = this.items;
        for (int i = start; i < end; i++) {
            part[i - start] = array[i];
        }
        return new ArrayCollection(part);
    }

    @Override // java.util.List
    public void sort(Comparator<? super Object> comparator) {
        // Skipped during a batch and for fewer than two elements. QuickSorter works on
        // items[0..size-1] in place; swapped is cleared before sorting, and the cache is dropped
        // only if it ends up set.
        if (!this.inBatch) {
            int size = size();
            if (size >= 2) {
                QuickSorter sorter = new QuickSorter(this.items, size, comparator);
                sorter.swapped = false;
                sorter.sort(0, size - 1);
                if (sorter.swapped) {
                    this.cachedHash = 0;
                }
            }
        }
    }

    @Override // java.util.List, java.util.Collection, java.lang.Iterable
    public final Spliterator<Object> spliterator() {
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * Opens gap null slots at index, moving the tail right from the end backwards so that no
     * element is overwritten before it moves. Example: [a,b,c] with index 1 and gap 2 becomes
     * [a,null,null,b,c] with count 5.
     */
    public final void insertGap(int index, int gap) {
        boolean wasBatch = this.inBatch;
        this.inBatch = true;
        ensureCapacity(gap);
        Object[] array = this.items;
        for (int i = this.count - 1; i >= index; i--) {
            array[i + gap] = array[i];
        }
        this.count += gap;
        int end = index + gap;
        while (index < end) {
            array[index] = null;
            index++;
        }
        this.inBatch = wasBatch;
        this.cachedHash = 0;
    }

    @Override // java.util.List, java.util.Collection
    public Object[] toArray() {
        // Returns an array of exactly size slots; when items already has that length it is cloned,
        // so the caller does not get the backing array.
        Object[] array = this.items;
        int size = size();
        if (size < array.length) {
            if (size == 0) {
                array = newArray(0);
            } else {
                array = newArray(size);
                copy(this.items, array, size);
            }
        }
        if (array == this.items) {
            array = array.clone();
        }
        return array;
    }

    public final String toString() {
        if (size() == 0) {
            return "EMPTY";
        }
        // Shows the size and only the first element.
        return size() + "{" + this.items[0] + "}";
    }

    public ArrayCollection(Object[] array) {
        // Adopts the given array without copying and counts all of its slots, nulls included; null
        // or zero-length input becomes EMPTY_ARRAY.
        this.items = (array == null || array.length == 0) ? EMPTY_ARRAY : array;
        this.count = this.items.length;
    }

    @Override // java.util.List
    public boolean remove(Object obj) {
        Object found;
        // Uses find, so an identical reference is preferred over an earlier equal element. The
        // result is true whenever a match is removed, since find never matches a null slot.
        int index = find(obj, 0, false);
        if (index < 0) {
            found = null;
        } else {
            found = this.items[index];
            remove(index);
            this.cachedHash = 0;
        }
        return found != null;
    }

    @Override // java.util.List
    public final ListIterator listIterator(int i) {
        // An index past size gives the shared empty iterator.
        if (size() - i < 0) {
            ListCursor shared = ListCursor.cached;
            if (shared != null) {
                return shared;
            }
            ListCursor created = new ListCursor(EmptyList.INSTANCE, 0);
            ListCursor.cached = created;
            return created;
        }
        return new ListCursor(this, i);
    }

    @Override // java.util.List, java.util.Collection
    public final <T> T[] toArray(T[] target) {
        // An empty list returns target untouched. A target that is too small is replaced by a new
        // array of its runtime type holding the first size elements; otherwise the elements are
        // copied into target and the slots after them keep their old contents.
        T[] result;
        int size = size();
        if (size == 0) {
            return target;
        }
        Object[] array = this.items;
        int length = target.length;
        if (length < size) {
            result = (T[]) Arrays.copyOf(array, size, target.getClass());
        } else {
            result = target;
            copy(array, target, size);
        }
        return result;
    }

    public ArrayCollection(Collection<?> collection) {
        Object[] array;
        // When the argument is exactly an ArrayCollection, its toArray result (a new array or a
        // clone) is adopted directly; other collections' arrays are cloned. count comes from
        // size().
        int size = collection.size();
        if (size == 0) {
            array = EMPTY_ARRAY;
        } else {
            Object[] source = collection.toArray();
            if (collection.getClass() == ArrayCollection.class) {
                array = source;
            } else {
                array = source.clone();
            }
        }
        this.items = array;
        this.count = size;
    }

    @Override // java.util.List
    public void add(int i, Object obj) {
        // Null is ignored silently; insertGap shifts the tail and leaves slot i empty for the new
        // element.
        if (obj != null) {
            boolean wasBatch = this.inBatch;
            this.inBatch = true;
            insertGap(i, 1);
            this.items[i] = obj;
            if (this.wrapper != null) {
                // while a wrapper is attached, only nodes may be stored
                melrotor.Node node = (melrotor.Node) obj;
            }
            this.inBatch = wasBatch;
            this.cachedHash = 0;
        }
    }

    @Override // java.util.List
    public final boolean addAll(int i, Collection<? extends Object> collection) {
        if (collection == null) {
            return false;
        }
        // Opens a gap for the full incoming size, then writes each non-null element not already
        // present by identity, which includes elements written earlier in this call, and finally
        // closes the unused tail of the gap.
        int size = collection.size();
        if (size == 0) {
            return false;
        }
        boolean wasBatch = this.inBatch;
        this.inBatch = true;
        insertGap(i, size);
        Object[] array = this.items;
        Iterator<? extends Object> it = collection.iterator();
        int index = i;
        while (it.hasNext()) {
            Object next = it.next();
            if (!(next == null || containsIdentity(next))) {
                array[index] = next;
                if (this.wrapper != null) {
                    // while a wrapper is attached, only nodes may be stored
                    melrotor.Node node = (melrotor.Node) next;
                }
                index++;
            }
        }
        // Example: inserting [x, null, y] at index 2 opens three slots and writes x at 2 and y at
        // 3, leaving unused 1, so removeRange(4, 1) closes slot 4. The result is true when at
        // least one element was inserted.
        int unused = size - (index - i);
        removeRange(index, unused);
        this.inBatch = wasBatch;
        return unused < size;
    }
}

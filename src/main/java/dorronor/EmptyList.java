/*
 * A List with no elements that every caller can share. Queries answer as for any empty list, and
 * both iterator methods hand out the shared EmptyListIterator. Calls that would add, read, replace
 * or remove an element by position throw IllegalArgumentException. clear, sort, remove by value
 * and adding an empty collection return quietly with no change.
 */
package dorronor;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** Shared immutable empty list; calls that would change its content throw. */
public final class EmptyList implements List {

   /**
    * The class keeps no element state, so this single instance can serve every caller.
    */
   public static final EmptyList INSTANCE = new EmptyList();
   /**
    * Zero-length array returned by toArray; the same array is given out on every call.
    */
   public static final Object[] EMPTY = new Object[0];

   @Override
   public final boolean add(Object e) {
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final boolean addAll(Collection c) {
      // Adding nothing is allowed and reports no change: a null or empty collection returns false.
      if(c != null && !c.isEmpty())
         throw new IllegalArgumentException("Empty list");
      return false;
   }
   @Override
   public final void clear() {
   }
   @Override
   public final boolean contains(Object o) {
      return false;
   }
   @Override
   public final boolean containsAll(Collection c) {
      // True only when the argument is empty, since this list contains nothing.
      return c.isEmpty();
   }
   @Override
   public final boolean equals(Object o) {
      if(o == this)
         return true;
      // Any empty Collection counts as equal, whether or not it is a List.
      if(!(o instanceof Collection)) 
         return false;
      return ((Collection)o).isEmpty();
   }
   @Override
   public final int hashCode() {
      // The hash of an empty List.
      return 1;
   }
   @Override
   public final Object get(int index) {
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final int indexOf(Object o) {
      return -1;
   }
   @Override
   public final boolean isEmpty() {
      return true;
   }
   @Override
   public final Iterator iterator() {
      return EmptyListIterator.INSTANCE;
   }
   @Override
   public final int lastIndexOf(Object o) {
      return -1;
   }
   @Override
   public final ListIterator listIterator() {
      return EmptyListIterator.INSTANCE;
   }
   @Override
   public final boolean remove(Object o) {
      return false;
   }
   @Override
   public final boolean removeAll(Collection c) {
      return false;
   }
   @Override
   public final boolean retainAll(Collection c) {
      // Throws for every argument, including an empty collection.
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final Object set(int index, Object element) {
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final int size() {
      return 0;
   }
   @Override
   public final void sort(Comparator c) {
   }
   @Override
   public final List subList(int fromIndex, int toIndex) {
      // The only valid range is 0 to 0, and it returns this same instance.
      if(fromIndex == 0 && toIndex == 0)
         return this;
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final Object[] toArray() {
      return EMPTY;
   }
   @Override
   public final void add(int index, Object element) {
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final ListIterator listIterator(int index) {
      return EmptyListIterator.INSTANCE;
   }
   @Override
   public final Object remove(int index) {
      throw new IllegalArgumentException("Empty list");
   }
   @Override
   public final Object[] toArray(Object[] a) {
      // Hands back the caller's array as given and writes nothing into it.
      return a;
   }
   @Override
   public final boolean addAll(int index, Collection c) {
      // Same rule as the one-argument addAll: a null or empty collection is accepted and the index
      // is ignored.
      if(c != null && !c.isEmpty())
         throw new IllegalArgumentException("Empty list");
      return false;
   }
}

/*
 * A shared ListIterator over nothing. Both has-checks answer false and both index queries give -1.
 * Every move or change throws IllegalArgumentException rather than NoSuchElementException.
 */
package dorronor;

import java.util.ListIterator;

/** Immutable empty list iterator that fails when invalid operations are requested. */
public final class EmptyListIterator implements ListIterator {
   
   /**
    * EmptyList returns this instance from all of its iterator methods, and SingletonIterator.of
    * returns it for a null value.
    */
   public static final EmptyListIterator INSTANCE = new EmptyListIterator();
   @Override
   public final void add(Object e) {
      throw new IllegalArgumentException("Empty iterator");
   }
   @Override
   public final boolean hasNext() {
      return false;
   }
   @Override
   public final boolean hasPrevious() {
      return false;
   }
   @Override
   public final Object next() {
      throw new IllegalArgumentException("Empty iterator");
   }
   @Override
   public final int nextIndex() {
      return -1;
   }
   @Override
   public final Object previous() {
      throw new IllegalArgumentException("Empty iterator");
   }
   @Override
   public final int previousIndex() {
      return -1;
   }
   @Override
   public final void remove() {
      throw new IllegalArgumentException("Empty iterator");
   }
   @Override
   public final void set(Object e) {
      throw new IllegalArgumentException("Empty iterator");
   }
   
}

/*
 * Walks an IndexedCollection by position from 0 and skips null entries. It keeps one element in
 * nextValue, so hasNext does not use it up.
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedCollectionIterator implements Iterator{
   public int index;
   public Object nextValue;
   public final IndexedCollection collection;

   public IndexedCollectionIterator(IndexedCollection collection) {
      this.collection = collection;
   }

   @Override public final boolean hasNext() {
      return advance() != null;
   }
   @Override public final Object next() {
      Object value = advance();
      if(value == null)
         throw new NoSuchElementException();
      nextValue = null;
      return value;
   }
   public final Object advance() {
      if(nextValue == null){
         for(;;){
            // size() is read again on every step, so the bound follows a collection that grows or
            // shrinks during iteration.
            if(index >= collection.size())
               break;
            Object next = collection.get(index);
            index++;
            if(next != null){
               nextValue = next;
               break;
            }
         }
      }
      return nextValue;
   }
}

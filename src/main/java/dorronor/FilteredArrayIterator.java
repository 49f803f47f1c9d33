/*
 * Iterates the first size slots of an array, skipping nulls and anything the optional predicate
 * rejects. advance keeps one lookahead in nextValue, so repeated hasNext calls do not use up
 * elements. size counts the matches still ahead of position without moving it.
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public final class FilteredArrayIterator implements Iterator, SizedCollection{
   public Object       nextValue;
   public final Object[] items;
   public final int     end;
   public final Predicate       filter;
   public int           position;

   public FilteredArrayIterator(Object[] items, int size, Predicate filter){
      this.items = items;
      end = size;
      this.filter= filter;
   }
   @Override public final boolean hasNext(){
      return advance() != null;
   }
   @Override public final Object next(){
      Object value = advance();
      if(value == null)
         throw new NoSuchElementException();
      nextValue = null;
      return value;
   }
   public final Object advance() {
      // A null array behaves as empty. A null filter accepts every non-null slot.
      if(nextValue == null && items != null){
         Predicate p = filter;
         while(position < end){
            Object candidate = items[position++];
            if(candidate == null)
               continue;
            if(p != null && !p.test(candidate))
               continue;
            nextValue = candidate;
            break;
         }
      }
      return nextValue;
   }
   
   @Override
   public int size(){
      Object[] array = items;
      int remaining = 0;
      Predicate p = filter;
      // Counting starts at position, so an element already buffered in nextValue is left out.
      // Example: after hasNext finds A at index 0, position is 1 and only matches from index 1 on
      // are counted.
      for(int pos=position;pos<end;pos++){
         Object next = array[pos];
         if(next != null && (p == null || p.test(next)))
            remaining++;
      }
      return remaining;
   }
}

/*
 * A ListIterator over any List that moves by index. cursor is the slot that next returns.
 * lastReturned is the slot that remove and set act on; it is reset to -1 after add or remove.
 */
package dorronor;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ListCursor implements ListIterator {
   public final List list;
   public int cursor; 
   public int lastReturned;
  
   public static ListCursor cached;

   public ListCursor(List list, int cursor) {
      this.list = list;
      this.cursor = cursor;
      lastReturned = -1;
   }
   @Override
   public final void add(Object e) {
      list.add(cursor, e);
      cursor++;
      lastReturned = -1;
   }
   @Override
   public final boolean hasNext() {
      return cursor < list.size();
   }
   @Override
   public final boolean hasPrevious() {
      return cursor != 0;
   }
   @Override
   public final Object next() {
      lastReturned = cursor;
      // Nothing is checked here: next at the end leaves it to list.get to reject the index.
      return list.get(cursor++);
   }
   @Override
   public final int nextIndex() {
      return cursor;
   }
   @Override
   public final Object previous() {
      int i = cursor - 1;
      if (i < 0)
         throw new NoSuchElementException();
      cursor = i;
      lastReturned = i;
      return list.get(i);
   }
   @Override
   public final int previousIndex() {
      return cursor - 1;
   }
   @Override
   public final void remove() {
      // Setting cursor to the removed index works in both directions. After next returned index 3,
      // cursor was 4 and becomes 3. After previous returned index 3, it was already 3.
      int last = lastReturned;
      list.remove(last);
      cursor = last;
      lastReturned = -1;
   }
   @Override
   public final void set(Object e) {
      list.set(lastReturned, e);
   }
}

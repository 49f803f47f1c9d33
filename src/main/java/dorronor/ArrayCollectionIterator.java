/*
 * Walks an ArrayCollection's items array upward from index 0 while the index is below size(),
 * returning every slot it passes, null slots included.
 */
package dorronor;

import java.util.Iterator;

public final class ArrayCollectionIterator implements Iterator{
   public int index;
   public final ArrayCollection collection;

   public ArrayCollectionIterator(ArrayCollection collection) {
      this.collection = collection;
   }
   @Override public final boolean hasNext() {
      return index < collection.size();
   }
   @Override public final Object next() {
      return collection.items[index++];
   }
}

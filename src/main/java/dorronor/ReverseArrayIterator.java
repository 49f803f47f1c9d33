/*
 * Iterates an ArrayCollection's items backward over a bounded window, skipping null slots. hasNext
 * looks ahead into pending, so it can be called repeatedly. next takes pending or scans on its
 * own, and returns null rather than throwing when nothing is left.
 */
package dorronor;

import java.util.Iterator;

public final class ReverseArrayIterator implements Iterator{
   public final int lowerBound;
   public int index;
   public Object pending;
   public final ArrayCollection collection;

   /**
    * Walks from index count - 1 down to count - limit, floored at 0. For example,
    * count=10 and 3 gives indices 9 down to 7. Null slots are skipped.
    */
   public ReverseArrayIterator(int count, int limit, ArrayCollection collection){
      this.collection = collection;
      // A negative result is floored at 0. Example: count 3 with limit 5 gives indices 2 down to
      // 0.
      int lowerBound = count - limit;
      this.lowerBound = lowerBound < 0 ? 0 : lowerBound;
      index = count - 1;
   }

   @Override public final boolean hasNext(){
      Object candidate = pending;
      while (candidate == null) {
         int next = index;
         if(next < lowerBound)
            break;
         candidate = collection.items[next];
         index = next - 1;
      }
      pending = candidate;
      return candidate != null;
   }

   @Override public final Object next(){
      Object candidate = pending;
      while (candidate == null) {
         int next = index;
         if(next < lowerBound)
            break;
         candidate = collection.items[next];
         index = next - 1;
      }
      pending = null;
      return candidate;
   }
}

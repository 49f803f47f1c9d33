/*
 * Yields elements one at a time in one of two modes chosen by the constructor: mode 0 runs through
 * source and then secondary, and mode 1 passes on the elements of source that are instances of a
 * class and accepted by an optional predicate. Both modes skip nulls and keep one lookahead
 * element in nextValue. hasNext fills that lookahead and next takes it and clears it. Null
 * therefore also means "nothing left".
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public final class ChainedFilterIterator implements Iterator{
   public Object nextValue;
   public Iterator source;
   /**
    * Decides how secondary and tertiary are read: mode 0 casts them to Iterator, mode 1 casts them
    * to Class and Predicate.
    */
   public final int mode;
   /**
    * In mode 0 this holds the second iterator; in mode 1 it holds the Class that elements must be
    * instances of.
    */
   public Object secondary; 
   /**
    * Holds the Predicate in mode 1; the mode-0 constructor leaves it null, so the third stage of
    * nextFromChain does nothing there.
    */
   public Object tertiary;
   public ChainedFilterIterator(Iterator source, Iterator secondary){
      mode = 0;
      this.source = source;
      this.secondary = secondary;
   }
   public ChainedFilterIterator(Iterator source, Class type, Predicate filter){
      mode = 1;
      this.source = source;
      this.secondary = type;
      this.tertiary = filter;
   }
   @Override public final boolean hasNext(){
      switch (mode){
      case 0:
         return nextFromChain() != null;
      case 1:
         return nextOfType()!= null;
      }
      return false;
   }
   /**
    * Returns the buffered element, or else the first non-null element from source, then secondary,
    * then tertiary. Each field is set to null once its iterator is drained, so later calls skip
    * it. Example: source yields null then A and secondary yields B, so the calls give A, then B,
    * then null.
    */
   public Object nextFromChain(){
      Object existing = nextValue;
      if(existing != null)
         return existing;
      Iterator s;
      if((s = source)!=null){
         for(;;){
            if(!s.hasNext()){
               source = null;
               break;
            }
            Object next = s.next();
            if(next == null)
               continue;
            existing = next;
            break;
         }
      }
      if(existing == null && (s = (Iterator)secondary)!=null){
         for(;;){
            if(!s.hasNext()){
               secondary = null;
               break;
            }
            Object next = s.next();
            if(next == null)
               continue;
            existing = next;
            break;
         }
      }
      if(existing == null && (s = (Iterator)tertiary)!=null){
         for(;;){
            if(!s.hasNext()){
               tertiary = null;
               break;
            }
            Object next = s.next();
            if(next == null)
               continue;
            existing = next;
            break;
         }
      }
      nextValue = existing;
      return existing;
   }
   /**
    * Skips nulls and anything that is not an instance of the type; a null filter accepts every
    * instance. Source is never cleared here, so each call after exhaustion asks it hasNext again.
    */
   public Object nextOfType() {
      Object existing = nextValue;
      if(existing != null)
         return existing;
      Iterator s = source;
      Class type = (Class) secondary;
      Predicate filter = (Predicate) tertiary;
      while(s.hasNext()){
         Object candidate = s.next();
         if(candidate == null || !type.isInstance(candidate))
            continue;
         if(filter == null || filter.test(candidate)){
            existing = candidate;
            break;
         }
      }
      nextValue = existing;
      return existing;
   }
   /**
    * A null from either lookup turns into NoSuchElementException. Clearing nextValue after taking
    * the element makes the next call fetch a new one.
    */
   @Override public final Object next(){
      switch (mode){
      case 0:
         Object next = nextFromChain();
         if(next == null)
            throw new NoSuchElementException();
         nextValue = null;
         return next;
      case 1:
         next = nextOfType();
         if(next == null)
            throw new NoSuchElementException();
         nextValue = null;
         return next;
      }
      return null;
   }
}

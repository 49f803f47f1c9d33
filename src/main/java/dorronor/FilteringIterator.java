/*
 * Wraps an iterator and passes on only the elements that clear two checks in turn. The first is
 * this object's own test, which subclasses may override and which by default rejects null. The
 * second is the optional filter. One element waits in nextValue between hasNext and next. Once a
 * hasNext call finds nothing, the exhausted flag makes later hasNext calls answer false without
 * asking the source again.
 */
package dorronor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class FilteringIterator implements Iterator, Predicate{
   public final Iterator source;
   public final Predicate filter;
   public Object nextValue;
   public boolean exhausted;

   public FilteringIterator(Iterator source, Predicate filter){
      this.source = source;
      this.filter = filter;
   }

   /** By default any non-null element is accepted. */
   @Override public boolean test(Object obj){
      return obj != null;
   }

   /**
    * and, or and negate reuse the Predicate defaults. They are final, so test is the only
    * Predicate method a subclass can change.
    */
   @Override public final Predicate and(Predicate other){
      return Predicate.super.and(other);
   }
   @Override public final boolean hasNext(){
      if(exhausted)
         return false;
      if(advance() != null)
         return true;
      exhausted = true;
      return false;
   }
   @Override public final Predicate negate(){
      return Predicate.super.negate();
   }
   @Override public final Object next(){
      Object value = advance();
      if(value == null) 
         throw new NoSuchElementException();
      nextValue = null;
      return value;
   }
   @Override public final Predicate or(Predicate other){
      return Predicate.super.or(other);
   }
   public final Object advance() {
      if(nextValue == null){
         Iterator s = source;
         while(s.hasNext()){
            Object candidate = s.next();
            // Nulls are dropped before test is called, so an overriding test never receives null.
            if(candidate == null || !test(candidate))
               continue;
            Predicate f = filter;
            if(f == null || f.test(candidate)){
               nextValue = candidate;
               break;
            }
         }
      }
      return nextValue;
   }
}

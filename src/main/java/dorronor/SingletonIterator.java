/*
 * Yields one non-null value a single time; of turns null into the shared empty iterator. Once the
 * value has been taken, next returns null rather than throwing.
 */
package dorronor;

import java.util.Iterator;

public final class SingletonIterator implements Iterator{
   public Object value;
   public static Iterator of(Object obj){
      if(obj == null)
         return EmptyListIterator.INSTANCE;
      SingletonIterator s = new SingletonIterator();
      s.value = obj;
      return s;
   }
   @Override public final boolean hasNext(){
      return value != null;
   }
   @Override public final Object next(){
      Object ret = value;
      value = null;
      return ret;
   }
}

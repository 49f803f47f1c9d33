package dorronor;

import cvoe.Node;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Pre-order traversal: the node first, then each child's subtree in turn. Every non-null node must
 * be a Node whose iterator yields child nodes.
 */
public final class TreeIterator implements Iterator{
   public final Function resolver;
   public Object nextValue;
   public Object node;
   public TreeIterator current;
   public Iterator children;
   public boolean started;
   public TreeIterator(Object node, Function resolver){
      this.node = node;
      this.resolver = resolver;
   }
   @Override
   public final boolean hasNext() {
      return advance() != null;
   }
   /**
    * Returns the child iterator that still has elements. Exhausted or empty children are passed
    * over by recursing, and children becomes null once used up.
    */
   public final Iterator nextChildIterator(){
      Iterator result = null;
      // get next element from one of current children, if possible
      TreeIterator next = current;
      if(next != null && next.hasNext())
         return next;
      // if no more elements or no children, switch to the next one if it exists
      current = next = null;
      Iterator remainingChildren = children;
      if(null != remainingChildren && remainingChildren.hasNext()){
         // Each child gets its own TreeIterator, so descendants follow their child before the next
         // sibling.
         result = next = new TreeIterator(remainingChildren.next(), resolver);
         current = next;
      } else
         children = null;
      if(null != result && !next.hasNext())
         return nextChildIterator();
      return result;
   }
   @Override
   public final Object next() {
      Object value = advance();
      if(value == null)
         throw new NoSuchElementException();
      nextValue = null;
      return value;
   }
   public final Object advance() {
      Object existing = nextValue;
      if(existing == null){
         if(!started){
            started = true;
            // The first call yields the node itself. A null node ends the traversal at once.
            node = (existing = node) == null ? null : existing;
         } else{
            // We've processed this one, time to have children
            Object parent = node;
            if(parent != null){
               // Cleared so the children are fetched only once.
               node = null;
               children = ((Node) parent).iterator();
            }
            Iterator iterator = nextChildIterator();
            if(iterator != null && iterator.hasNext())
               existing = iterator.next();
         }
         nextValue = existing;
      }
      return existing;
   }
}

/*
 * A SizedCollection whose elements can also be read by position with get.
 */
package dorronor;

public interface IndexedCollection extends SizedCollection{
   public Object get(int i);
}

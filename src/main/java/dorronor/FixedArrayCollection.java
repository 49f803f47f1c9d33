/*
 * An ArrayCollection built around a given array, with no behavior of its own.
 */
package dorronor;

public final class FixedArrayCollection extends ArrayCollection{

   public FixedArrayCollection(Object[] array) {
      super(array);
   }
}

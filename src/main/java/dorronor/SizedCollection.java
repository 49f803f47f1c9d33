package dorronor;

/** Anything that can report its element count. */
public interface SizedCollection{
   /**
    * IndexedCollectionIterator rereads this on every step, so the count may change.
    */
   public int size();
}

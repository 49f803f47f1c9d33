/*
 * Contract for a chunk that exposes the pool its entry keys refer to.
 */
package zenberel;

/**
 * Owns the key string pool its entries point into.
 */
public interface ConfigOwner {
    pool.StringPool getKeyStrings();
}

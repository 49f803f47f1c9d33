package container;

/**
 * The root that owns a string pool, such as a resource table; strings are copied only between two
 * different roots.
 */
public interface StringPoolOwner {
}

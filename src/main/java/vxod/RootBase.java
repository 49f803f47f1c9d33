package vxod;

/**
 * Top of this package's base chain; it adds nothing.
 */
public abstract class RootBase {
}

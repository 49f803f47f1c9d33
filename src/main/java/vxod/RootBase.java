package vxod;

/**
 * Top of this package's base chain; adds nothing to coiyznikov.SupportBase.
 */
public abstract class RootBase {
}

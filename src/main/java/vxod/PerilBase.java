package vxod;

/**
 * Empty abstract step; InnerBase extends it, and it extends OuterBase.
 */
public abstract class PerilBase extends OuterBase{}

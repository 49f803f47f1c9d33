package vxod;

/**
 * Declares nothing; sits between DeepBase and PerilBase in the hierarchy.
 */
public abstract class InnerBase extends PerilBase{}

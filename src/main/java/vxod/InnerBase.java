package vxod;

/**
 * Declares nothing; sits between DeepBase and StepBase in the hierarchy.
 */
public abstract class InnerBase extends StepBase{}

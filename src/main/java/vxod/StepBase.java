/*
 * Empty abstract level between OuterBase and InnerBase; declares nothing.
 */
package vxod;

public abstract class StepBase extends OuterBase{}

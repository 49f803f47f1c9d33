/*
 * Empty abstract link in the base chain that extends InnerBase.
 */
package vxod;

public abstract class DeepBase extends InnerBase {}

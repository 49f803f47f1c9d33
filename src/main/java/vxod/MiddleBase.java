/*
 * Empty abstract class that adds one level above RootBase.
 */
package vxod;

public abstract class MiddleBase extends RootBase{
}

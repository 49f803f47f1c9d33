/*
 * Declares no members and sits directly below MiddleBase.
 */
package vxod;

public abstract class OuterBase extends MiddleBase {
}

/*
 * Declares an empty abstract class with no fields or methods.
 */
package ieta;

public abstract class BaseHelper {
}

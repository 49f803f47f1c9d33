/*
 * Empty abstract type with no fields, constructors or methods of its own.
 */
package cpc;

public abstract class Base {}

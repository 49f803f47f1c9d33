/*
 * Checked exception the option parser throws for a missing or malformed argument value.
 */
package ixrolio;

public final class ArgumentException extends Exception {

	public ArgumentException(String message) {
		super(message);
	}
}

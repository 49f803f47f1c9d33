/*
 * Single-method callback that receives the chosen option as an untyped Object.
 */
package function;

/**
 * Receives the option chosen in a dialog, such as the answer of the extract conflict dialog.
 */
public interface OptionCallback {
    void accept(Object option);
}

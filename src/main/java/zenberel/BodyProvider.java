package zenberel;

/**
 * Gives access to an element's entries as gryppy.Content.
 */
public interface BodyProvider {
    gryppy.Content getEntries();
}

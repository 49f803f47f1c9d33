/*
 * Read-only view of an element's text span, element index and name.
 */
package cvoe;

public interface ElementInfo {

    int startPosition();
    public int elementIndex();
    public Element getElement();
    public String getName();
    public int endPosition();

}

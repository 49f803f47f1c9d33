/*
 * Holds a namespace URI and the prefix that Attribute puts before qualified names.
 */
package cvoe;

public final class Namespace implements Cloneable {
    public String uri;
    public String prefix;

}

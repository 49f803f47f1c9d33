package cvoe;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import dorronor.EmptyListIterator;

/** <div class="en">Basic class for all entities which are located in tree.
 */
public abstract class Node {

    public ParentNode parent;

    /**
     *
     * @return Number of symbols of text associated with this node.
     */
    public int length() {
        return 0;
    }

    /**<div class="en">
     *
     * You can loop children:
     * <pre>
     *   {@code
     *
     *   Node e = someNode;
     *   for (Iterator<Node> nodes = e.iterator(); nodes.hasNext();) {
     *         Node child = nodes.next();
     *   }
     *   }
     *</pre>
     *
     * By default a node has no children.
     *
     * @return Iterator&lt;Node&gt; which is used to handle children.
     */
    public Iterator iterator() {
        return EmptyListIterator.INSTANCE;
    }

    /**<div class="en">
     *
     * @return Full length of text associated with this node.
     */
    public int textLength() {
        return 0;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * Walks getParent() upward, so subclasses that override getParent decide where the root is.
     */
    public final Node getRoot() {
        final Node parent = getParent();
        return parent != null ? parent.getRoot() : this;
    }

    /**
     * StringWriter does not throw IOException, so the empty catch only satisfies the write
     * signature; the result is never null.
     */
    public final String render(boolean html) {
        StringWriter output = new StringWriter();
            try {

               write(output, html);

                output.flush();
                output.close();

            } catch (IOException e) {
            }
        return output.toString();
    }

    @Override
    public String toString() {
        // Starts the count at 0, so the shortened view stops growing at about 250 symbols plus
        // whatever the last node appended.
        StringWriter output = new StringWriter();
            try {

               writeLimited(output, 0);

                output.flush();
                output.close();

            } catch (IOException e) {
            }
        return output.toString();
    }

    /**
     * Writes a shortened view of this node; output stops once the count reaches 250 symbols.
     * @param appendable Target writer.
     * @param count Number of symbols written so far.
     * @return Number of symbols written after this node.
     * @throws IOException InputOutput exception.
     */
    public abstract int writeLimited(StringWriter appendable, int count) throws IOException;

    public abstract void write(StringWriter output, boolean html) throws IOException;

}

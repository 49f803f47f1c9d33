/*
 * Writes child nodes in order through writeLimited, passing a running character count from child
 * to child and stopping once it reaches 250.
 */
package cvoe;

import java.io.IOException;
import java.io.StringWriter;

import dorronor.IndexedCollectionIterator;

public abstract class CompositeNode extends ParentNode {
    public String name;

    @Override
    public int writeLimited(StringWriter writer, int count) throws IOException {
        if (count > 250) {
            return count;
        }

        IndexedCollectionIterator iterator = new IndexedCollectionIterator(this);
        // The count is checked before each child, so the last child written may push it past 250.
        while (iterator.hasNext() && count < 250) {
            Node node = (Node) iterator.next();
            count = node.writeLimited(writer, count);
        }
        return count;
    }
}

/*
 * Document-level base that keeps the declared encoding and finds the root element. It scans only
 * direct children, in order, and skips text and other non-element nodes.
 */
package cvoe;

import dorronor.IndexedCollectionIterator;

/**
 * Base of Document: the encoding named in its XML declaration and its first element.
 */
public abstract class DocumentBase extends ElementBase {
    public String encoding;

    /**
     * The first child that is an Element, or null.
     */
    @Override
    public final Element getElement() {
        for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
            final Object child = i.next();
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }
}

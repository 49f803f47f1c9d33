/*
 * Acts as the root node of a tree: its children are written in order, preceded by an XML
 * declaration when an encoding is set and html output is requested. Equality and hashing both use
 * the html rendering, so two documents with the same markup are equal and hash alike. Ordering
 * instead compares the concatenated text of child text nodes and, recursively, child elements.
 */
package cvoe;

import java.io.IOException;
import java.io.StringWriter;

import dorronor.IndexedCollectionIterator;

/**
 * Extensible (XML Document) Node manager.
 */
public final class Document extends DocumentBase implements Comparable {

    @Override
    public final int compareTo(Object o) {
        Document other = (Document) o;
        // A null argument compares as 0; otherwise only text content is compared, so documents
        // that differ just in markup compare as 0.
        return other == null ? 0 : getText().compareTo(other.getText());

    }

    /**
     * Compares the rendered XML of both documents.
     * @param o Document to compare with
     */
    @Override
    public final boolean equals(Object o) {
        if (o==this) {
            return true;
        }
        if(!(o instanceof Document)) {
            return false;
        }
        return render(true).equals(((Document)o).render(true));
    }

    @Override
    public final void write(StringWriter output, boolean html) throws IOException {
        // The declaration is written only in html mode; non-html output begins directly with the
        // children.
        if (encoding != null && html) {
            output.append("<?xml version='1.0' encoding='");
            output.append(encoding);
            output.append("'?>");
        }
        for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
            Node child = (Node) i.next();
            child.write(output, html);
        }
    }

    @Override
    public final int hashCode() {
        return render(true).hashCode();
    }

    public final String getText() {
        StringWriter output = new StringWriter();
        try {
            for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
                final Node child = (Node) i.next();
                // Text nodes add their raw text and elements add their nested text through
                // appendText; any other kind of child is skipped.
                if (child instanceof TextNode) {
                    output.append(((TextNode) child).text);
                } else if (child instanceof Element) {
                    ((Element) child).appendText(output);
                }
            }
            output.flush();
            output.close();
        } catch (final IOException e) {}
        return output.toString();
    }

    @Override
    public final Element copy() {
        // The copy is an Element rather than a Document, filled in by copyInto.
        Element e = new Element();
        copyInto(e);
        return e;
    }

    @Override
    public final void createComment() {
        throw new IllegalArgumentException("Can not create comment at style document: " + String.valueOf(Document.class));
    }

    @Override
    public final TextNode createText() {
        final TextNode e = new TextNode();
        copyInto(e);
        return e;
    }

}

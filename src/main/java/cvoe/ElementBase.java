/*
 * Shared behaviour of element-like tree nodes. Subclasses supply deep copies and node creation.
 * copyInto fills a target with either the flattened text of this subtree or a structural copy of
 * it. getDocument walks up to the root, and invalidate resets the children's cached hash after a
 * change.
 */
package cvoe;

import java.io.IOException;
import java.io.StringWriter;

import dorronor.ArrayCollection;
import dorronor.IndexedCollectionIterator;

/**
 * Base of Element and Document: copies of the tree and the way up to its Document.
 */
public abstract class ElementBase extends CompositeNode {

    public abstract Element copy();

    public abstract void createComment();

    public abstract TextNode createText();

    /**
     * The Document at the root of this tree, or null when the root is not a Document.
     */
    @Override
    public Document getDocument() {
        final Node root = getRoot();
        return root instanceof Document ? (Document) root : null;
    }

    @Override
    public void invalidate() {
        children.cachedHash = 0;
    }

    /**
     * A TextNode receives the text of this subtree. An Element receives copies of the children
     * and, when this node is an Element, its name, namespaces and attributes.
     */
    public final void copyInto(Node target) {
        // Text target: only direct TextNode children and Element children contribute, the latter
        // through appendText; other node kinds such as comments add nothing.
        if (target instanceof TextNode) {
            final StringWriter output = new StringWriter();
            try {
                for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
                    final Node child = (Node) i.next();
                    if (child instanceof TextNode) {
                        output.append(((TextNode) child).text);
                    } else if (child instanceof Element) {
                        ((Element) child).appendText(output);
                    }
                }
            } catch (final IOException e) {}
            ((TextNode) target).text = output.toString();
            // A text target gets no name or attributes, and returning here keeps it from reaching
            // the Element cast below.
            return;
        }
        // Any target that is not a TextNode must be an Element, or this cast throws
        // ClassCastException.
        final Element copy = (Element) target;
        // Only an Element source has a name, namespaces and attributes; a Document source
        // contributes its children only.
        if (this instanceof Element) {
            final Element source = (Element) this;
            copy.name = source.name;
            copy.namespace = source.namespace;
            // An empty namespace list is not copied, so the target keeps the namespaces collection
            // it already had.
            if (source.namespaces.size() != 0) {
                copy.namespaces = new ArrayCollection(source.namespaces);
            }
            // Attributes are appended in source order through addAttribute, so attributes already
            // on the target stay and duplicates are not merged.
            for (final IndexedCollectionIterator i = new IndexedCollectionIterator(source.attributes); i.hasNext();) {
                final Attribute attribute = (Attribute) i.next();
                final Attribute added = copy.addAttribute();
                added.namespace = attribute.namespace;
                added.name = attribute.name;
                added.value = attribute.value;
            }
        }
        // Element-like children are deep-copied through their own copy(), and text children become
        // new TextNodes with the same text; any other child kind is dropped.
        for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
            final Node child = (Node) i.next();
            if (child instanceof ElementBase) {
                copy.addChild(((ElementBase) child).copy());
            } else if (child instanceof TextNode) {
                final TextNode text = new TextNode();
                text.text = ((TextNode) child).text;
                copy.addChild(text);
            }
        }
    }
}

/*
 * Represents an XML element with a local name, an optional namespace, its own attributes and
 * namespace declarations, and ordered children. Output comes in three forms: full markup through
 * write, a preview capped near 250 symbols through writeLimited, and a toString label that shows
 * the element's text span. Position queries walk the whole tree from the root and count either
 * text lengths or the elements that come before this node. Namespace lookups search this element's
 * own declarations first and then each ancestor element in turn.
 */
package cvoe;

import TorroZa.CodePredicate;

import java.io.IOException;
import java.io.StringWriter;

import coiyznikov.QNames;
import dorronor.ArrayCollection;
import dorronor.EmptyArrayCollection;
import dorronor.IndexedCollectionIterator;
import dorronor.TreeIterator;

/**
 *  XML element node.
 */
public final class Element extends ElementBase implements ElementInfo {


    public Namespace namespace;
    public String name;
    public ArrayCollection attributes = ArrayCollection.EMPTY;
    public ArrayCollection namespaces = ArrayCollection.EMPTY;

    @Override
    public final int writeLimited(StringWriter appendable, int count) throws IOException {

        // Once 250 symbols have been counted, nothing is written and count is returned unchanged.
        // The limit is checked only before each piece, so one attribute or child can carry the
        // output past it. For name p with no attributes or children, starting at 0: '<' gives 1,
        // the name gives 2, and '/>' gives 4.
        if (count < 250) {
             appendable.append('<');
             int n = count + 1;
            String name = this.name;
            final String prefix = namespace != null ? namespace.prefix : null;
            if (prefix != null)
                name = prefix + ":" + name;
            // A missing name is printed as the word null, so the length arithmetic below still
            // works.
            name = name == null ? "null" : name;
             appendable.append(name);
            n = n + name.length();
            // Each attribute is preceded by a space counted as one symbol, and the attribute's
            // writeLimited result becomes the new count in the loop update.
            for (final IndexedCollectionIterator children = new IndexedCollectionIterator(attributes); children.hasNext() && n < 250; n = ((Attribute) children.next())
                    .writeLimited(appendable, n)) {
                 appendable.append(' ');
                n++;
            }
            boolean started = false;
            for (final IndexedCollectionIterator children = new IndexedCollectionIterator(this); children.hasNext() && n < 250;) {
                if (!started) {
                     appendable.append(">");
                    n = n + 1;
                }
                n = ((Node) children.next()).writeLimited(appendable, n);
                started = true;
            }
            // The closing tag repeats the prefixed name; the 3 covers '</' and '>'.
            if (started) {
                 appendable.append("</");
                 appendable.append(name);
                n = n + name.length();
                 appendable.append('>');
                return n + 3;
            }
             appendable.append("/>");
            return n + 2;
        }
        return count;
    }

    public final void setName(String name) {
        // The local part is stored before the prefix is resolved, so a failed lookup throws with
        // the name already changed and the previous namespace kept.
        this.name = QNames.getLocalPart(name);
        final String prefix = QNames.getPrefix(name);
        if (prefix != null) {
            final Namespace ns = findNamespaceByPrefix(prefix);
            if (ns != null)
                namespace = ns;
            else
                throw new IllegalArgumentException("Namespace not found for prefix: " + prefix);
        }
    }

    public final Namespace findNamespaceByPrefix(String prefix) {
        if (prefix != null) {
            // Only the first size() slots of items are read, and the first matching declaration
            // wins. Otherwise the search moves on to the parent element, and the result is null
            // once the chain runs out or when the prefix is null.
            for (int i = 0, n = namespaces.size(); i < n; i++) {
                Namespace namespace = (Namespace) namespaces.items[i];
                if (prefix.equals(namespace.prefix)) {
                    return namespace;
                }
            }
            Element parent = getParentElement();
            if (parent != null) {
                return parent.findNamespaceByPrefix(prefix);
            }
        }
        return null;
    }

    @Override
    public final void write(StringWriter appendable, boolean html) throws IOException {

        appendable.append('<');
        // Only the local name is written here, without the namespace prefix; an element with no
        // children closes as '/>'.
        appendable.append(name);
        writeAttributes(appendable, html);
        boolean started = false;
        for (final IndexedCollectionIterator children = new IndexedCollectionIterator(this); children.hasNext();) {
            if (!started) {
                appendable.append(">");
            }
            final Node child = (Node) children.next();
            child.write(appendable, html);
            started = true;
        }
        if (started) {
            appendable.append("</");
            appendable.append(name);
            appendable.append('>');
        } else {
            appendable.append("/>");
        }
    }

    public final Attribute addAttribute() {

        final Attribute attribute = new Attribute();
        // The shared empty collection is replaced with a fresh one before adding, so no other
        // element's attributes are altered.
        if (attributes == EMPTY_ATTRIBUTES) {
            attributes = new ArrayCollection(0);
        }
        attributes.add(attribute);
        attribute.parent = this;
        return attribute;
    }

    public final void appendText(Appendable appendable) throws IOException {
        for (final IndexedCollectionIterator i = new IndexedCollectionIterator(this); i.hasNext();) {
            final Node child = (Node) i.next();
            if (child instanceof TextNode) {
                // Callers must pass a StringWriter; any other Appendable fails this cast as soon
                // as a text child is reached.
                final StringWriter writer = (StringWriter) appendable;
                writer.append(((TextNode) child).text);
            } else if (child instanceof Element) {
                ((Element) child).appendText(appendable);
            }
        }
    }

    /**
     * Length of full text content
     * where render starts to build this view.
     */
    @Override
    public final int startPosition() {
        int n = 0;
        // Visits nodes from the root in TreeIterator order and sums length() of each node seen
        // before this one; if this node is never reached, the total of all visited lengths is
        // returned.
        for (final TreeIterator nodes = new TreeIterator(((ElementBase) getRoot()), new CodePredicate(9)); nodes.hasNext();) {
            final Node node = (Node) nodes.next();
            if (node == this) {
                return n;
            }
            n = n + node.length();
        }
        return n;
    }

    @Override
    public final int textLength() {
        int n = 0;
        for (final IndexedCollectionIterator children = new IndexedCollectionIterator(this); children.hasNext();) {
            n = n + ((Node) children.next()).textLength();
        }
        return n;
    }

    public final Element getParentElement() {
        return (parent instanceof Element ? ((Element) parent) : null);
    }

    public final void writeAttributes(StringWriter output, boolean html) throws IOException {

        // Html output separates attributes with spaces; otherwise each attribute is prefixed by a
        // semicolon, which is the form toString uses.
        final char separator = html ? ' ' : ';';
        for (final IndexedCollectionIterator children = new IndexedCollectionIterator(attributes); children.hasNext();) {
             output.append(separator);
            ((Attribute) children.next()).write(output, html);
        }
    }

    public final Namespace findNamespace(String uri, String prefix) {
        for (int i = 0, n = namespaces.size(); i < n; i++) {
            final Namespace namespace = (Namespace) namespaces.items[i];
            // Both uri and prefix must match, and a null argument throws once any declaration is
            // compared.
            if (uri.equals(namespace.uri) &&
                    prefix.equals(namespace.prefix)) {
                return namespace;
            }
        }
        final Element parent = getParentElement();
        if (parent != null) {
            return parent.findNamespace(uri, prefix);
        }
        return null;
    }

    @Override
    public final int elementIndex() {
        int n = 0;
        // Counts the Element instances met before this node in the same traversal that
        // startPosition uses, which gives this element's index among the tree's elements.
        for (final TreeIterator nodes = new TreeIterator(((ElementBase) getRoot()), new CodePredicate(9)); nodes.hasNext();) {
            final Node node = (Node) nodes.next();
            if (node == this) {
                return n;
            }
            if (node instanceof Element) {
                n++;
            }
        }
        return n;
    }

    public final Element getRootElement() {
        Element parent = getParentElement();
        return parent != null ? parent.getRootElement() : this;
    }

    @Override
    public final Element getElement() {
        return this;
    }

    @Override
    public final Element copy() {
        Element copyAsChild = new Element();
        copyInto(copyAsChild);
        return copyAsChild;
    }

    /**
     * ~ get element local name
     */
    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String toString() {
        final int start = startPosition();
        final int end = endPosition();
        String name = this.name;
        String attrs;
        if (attributes.size() == 0) {
            attrs = "";
        } else {
            StringWriter output = new StringWriter();
            try {
                writeAttributes(output, false);
                output.flush();
                output.close();
            } catch (IOException e) {
            }
            attrs = output.toString();
        }
        // For start 5 and end 7, the label begins '[5, 7] ' and is followed by the local name and
        // the non-html attributes, each after a semicolon.
        return "[" + start + ", " + end + "] " + name + attrs;
    }

    @Override
    public final void createComment() {
    }

    @Override
    public final TextNode createText() {
        final TextNode e = new TextNode();
        copyInto(e);
        return e;
    }

    @Override
    public final int endPosition() {
        final int start = startPosition();
        final int length = textLength();
        // The end is inclusive: a start of 5 with 3 characters of text gives 7. An end of 0 is
        // left unchanged, so at position 0 both empty text and a single character give 0.
        int end = start + length;
        if (end != 0) --end;
        return end;
    }



    public static final EmptyArrayCollection EMPTY_ATTRIBUTES = ArrayCollection.EMPTY;
    public static final EmptyArrayCollection EMPTY_NAMESPACES = EMPTY_ATTRIBUTES;

}

package tam;

import java.util.Iterator;
import java.util.function.Predicate;

public abstract class Container extends Node {

    public ChildWatcher watcher;

    public Container(melrotor.CompositeNode inner) {
        super(inner);
    }

    public abstract garlafen.CompoundNode childList();

    /**
     * Calls flush on each child that childrenMatching yields with no criteria; each one is cast to
     * Element.
     */
    public void flush() {
        Iterator<Element> iter = childrenMatching(null);
        Element el;
        while (iter.hasNext()) {
            el = iter.next();
            el.flush();
        }
    }

    /**
     * Finds the first child element with the given name.
     */
    public final Element findElement(String name) {
        dorronor.ChainedFilterIterator iter = childrenMatching(el -> name.equals(((Element) el).getName()));
        return iter.hasNext() ? (Element) iter.next() : null;
    }

    @Override
    public void prepare() {
        for (Object child : childList().children) {
            ((Node) child).prepare();
        }
    }

    /**
     * Matches path[level] among the children and descends for the remaining parts.
     */
    public final Iterator findPath(String[] path, int level) {
        int depth = path.length - 1;
        Iterator iter;
        if (level > depth) {
            iter = dorronor.EmptyListIterator.INSTANCE;
        } else {
            String name = path[level];
            dorronor.ChainedFilterIterator it = childrenMatching(el -> name.equals(((Element) el).getName()));
            // On the last part, or when nothing matched, the filtered iterator is returned as is
            // and no PathIterator is built.
            if (level == depth || !it.hasNext()) {
                iter = it;
            } else {
                iter = new PathIterator(it, path, level + 1);
            }
        }
        return iter;
    }

    public final Iterator findAll(String... path) {
        if (path.length == 0) {
            return dorronor.EmptyListIterator.INSTANCE;
        }
        return findPath(path, 0);
    }

    @Override
    public void visitChildren() {
        Node child;
        // This visits every child in the list, with no Element filter, unlike flush and
        // resetChildren.
        for (Object item : (Iterable) childList().children) {
            child = (Node) item;
            child.visitChildren();
        }
    }

    public final Container asParent() {
        // ensures Container class
        return (Container) super.getParent();
    }

    public void resetChildren() {
        Iterator<Element> iter = childrenMatching(null);
        Element el;
        while (iter.hasNext()) {
            el = iter.next();
            el.resetChildren();
        }
    }

    /**
     * Each call builds a new iterator over the live child list, filtered with Element.class and
     * the given criteria.
     */
    public final dorronor.ChainedFilterIterator childrenMatching(Predicate criteria) {
        return new dorronor.ChainedFilterIterator(childList().children.iterator(), Element.class, criteria);
    }


    @Override
    public final Node getParent() {
        return (Container) super.getParent();
    }

    public void startChildren() {
        Iterator iter = childrenMatching(null);
        Element el;
        while (iter.hasNext()) {
            el = (Element) iter.next();
            el.startChildren();
        }
    }

    @Override
    public String toString() {
        // The cast in asParent throws ClassCastException for a non-Container parent, so that check
        // runs before the watcher is created.
        asParent();
        // The watcher is created on the first toString call and kept afterwards.
        if (watcher == null) {
            watcher = new ChildWatcher(this);
        }
        return inner.toString();
    }

    // Appends a new child element; qualifiedName is an optional element name
    public final Element addChildElement(String qualifiedName) {
        final TreeBuilder builder = new TreeBuilder();
        Element element = new Element(builder);
        final garlafen.CompoundNode childList = childList();
        // The element is appended before the name is resolved, so the lookups below run with
        // element already in this container's child list.
        childList.addChild(element);
        if (qualifiedName != null)

        {
            String prefix = coiyznikov.QNames.getPrefix(qualifiedName);
            String name = coiyznikov.QNames.getLocalPart(qualifiedName);

            final LayoutElement layoutElement = builder.layout;
            // A name with no local part sets the name reference to -1, which getStringAt treats as
            // no entry. Without a string pool, the reference is left unchanged.
            // setTagNameRef and setNamespaceRef set the end chunk too.
            if (name == null) {
                layoutElement.setTagNameRef(-1);
            } else {
                final pool.StringPool strings = layoutElement.findStringPool();
                if (strings != null) {
                    layoutElement.setTagNameRef(strings.getOrCreate(name).position);
                }
            }
            if (prefix != null) {
                NamespaceTable namespaces = builder.getElement().getNamespaces();
                TagNode node;
                // An empty prefix gives no namespace node, so the name reference stays as it was.
                if (prefix.isEmpty()) {
                    node = null;
                } else {
                    node = namespaces.findNamespace(prefix);
                    if (node == null) {
                        String namespace;
                        // An unknown prefix is registered: "android" maps to the framework
                        // namespace and any other prefix to res-auto.
                        if ("android".equals(prefix)) {
                            namespace = "http://schemas.android.com/apk/res/android";
                        } else {
                            namespace = "http://schemas.android.com/apk/res-auto";
                        }
                        node = namespaces.addNamespace(namespace, prefix
                        );
                    }
                }
                if (node != null) {
                    layoutElement.setNamespaceRef(node.valueRef.value);
                }
            }
        }
        return element;
    }

    /**
     * Removes direct children that carry nothing (isLeaf), then recurses into the remaining Element
     * children. Returns true if anything was removed at any depth.
     */
    public final boolean pruneEmpty() {
        Predicate target = node -> ((Node) node).isLeaf();
        boolean removed = childList().removeIf(target);
        Iterator<Element> iter = childrenMatching(null);
        while (iter.hasNext()) {
            if (iter.next().pruneEmpty()) {
                removed = true;
            }
        }
        return removed;
    }

    public final void detach() {
        // A node with no parent is left as is. Casting this to Element throws if this container is
        // not an Element.
        Container parent = (Container) super.getParent();
        if (parent != null) {
            parent.childList().removeChild((Element) this);
        }
    }


}

/*
 * Holds the Viewport start chunks of one element and pairs each with a SelectorNode end chunk in
 * ends. Lookups by prefix or by uri id scan this table first and then climb to the enclosing
 * element's table through getOuter, so the nearest declaration wins. getOuter finds the element
 * holding this table, then the element above that one.
 */
package tam;

/**
 * The start-namespace chunks of one element, in order. Each one's end chunk goes into ends, which
 * lists them the other way round, as the file does.
 */
public final class NamespaceTable extends garlafen.CompoundNode {

    public final garlafen.CompoundNode ends;

    public NamespaceTable(garlafen.CompoundNode ends) {
        super(null);
        this.ends = ends;
    }

    /** Adds a start chunk and its end chunk, both still empty. */
    public final Viewport createViewport() {
        SelectorNode end = new SelectorNode();
        Viewport start = new Viewport(end);
        start.owner = this;
        addChild(start);
        ends.addChild(end);
        // Moving each new end to index 0 keeps ends in reverse order: after adding starts A then
        // B, ends holds B's end first and then A's.
        ends.moveChild(0, end);
        return start;
    }

    /** The namespace with this prefix, declared here or on an enclosing element. */
    public final TagNode findNamespace(String prefix) {
        for (Object item : children) {
            Viewport viewport = (Viewport) item;
            // prefix must not be null; a namespace whose prefix is null never matches.
            if (prefix.equals(viewport.getPrefix())) return viewport;
        }
        NamespaceTable outer = getOuter();
        // Each recursive call climbs one element and stops at the root, where getOuter is null.
        return outer == null ? null : outer.findNamespace(prefix);
    }

    /** The namespace whose uri is string id, declared here or on an enclosing element. */
    public final Viewport viewportAt(int id) {
        for (Object item : children) {
            Viewport viewport = (Viewport) item;
            // The first match in this table wins over later ones in it and over any enclosing
            // declaration.
            if (viewport.valueRef.value == id) return viewport;
        }
        NamespaceTable outer = getOuter();
        return outer == null ? null : outer.viewportAt(id);
    }

    public final TagNode addNamespace(String uri, String prefix) {
        Viewport viewport = createViewport();
        viewport.select(uri, prefix);
        return viewport;
    }

    /** The table of the enclosing element, or null for the root element. */
    public final NamespaceTable getOuter() {
        Element element = (Element) findNextInstance(Element.class);
        // The first search finds the element owning this table; the second, started from that
        // element, finds the next Element above it.
        Element outer = element == null ? null : (Element) element.findNextInstance(Element.class);
        return outer == null ? null : outer.getNamespaces();
    }
}

/*
 * An element is a Container whose inner chunk is a TreeBuilder, and each accessor casts inner and
 * reads one of its parts: namespaces, layout (the start chunk with the name and attributes),
 * childList and namespaceEnds. Attribute lookups go to the attribute list, by qualified name or by
 * resource id. Namespace lookup by uri id goes to the namespace table, which also searches the
 * enclosing elements. visitChildren registers references in a fixed order: namespace starts, start
 * chunk, attributes, namespace ends, and then the child nodes through the superclass.
 */
package tam;

/**
 * An XML element: its namespaces, start chunk with the attributes, child nodes, end chunk and
 * the namespace ends, all held by its TreeBuilder.
 */
public final class Element extends Container implements ViewportRegistry {

    public Element(TreeBuilder builder) {
        super(builder);
    }

    @Override
    public final garlafen.CompoundNode childList() {
        return ((TreeBuilder) inner).childList;
    }

    public final NamespaceTable getNamespaces() {
        return ((TreeBuilder) inner).namespaces;
    }

    @Override
    public final Viewport viewportAt(int id) {
        return getNamespaces().viewportAt(id);
    }

    public final String getName() {
        return ((TreeBuilder) inner).layout.getValueText();
    }

    public final AttributeList attributes() {
        return ((TreeBuilder) inner).layout.attributes;
    }

    /** The attribute with this qualified name, such as "android:name" or "package". */
    public final String getAttributeValue(String name) {
        XmlAttributeHolder holder = attributes().findByQualifiedName(name);
        // Null both when no attribute has the name and when the attribute has neither a raw string
        // nor a string value.
        return holder == null ? null : holder.getValueAsString();
    }

    /** The attribute whose name has this resource id. */
    public final XmlAttributeHolder findAttribute(int resId) {
        return attributes().findByRefId(resId);
    }

    /**
     * Registers the string references of the namespaces, the start and end chunks and the
     * attributes, then those of the child nodes.
     */
    @Override
    public void visitChildren() {
        TreeBuilder builder = (TreeBuilder) inner;
        for (Object start : builder.namespaces.children) {
            ((Viewport) start).refresh();
        }
        builder.layout.resetAll();
        for (Object holder : builder.layout.attributes.children) {
            ((XmlAttributeHolder) holder).link();
        }
        for (Object end : builder.namespaceEnds.children) {
            ((SelectorNode) end).refresh();
        }
        super.visitChildren();
    }
}

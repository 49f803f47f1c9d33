/*
 * Builds one element's subtree from a stream of chunks read through a NodeVisitor. It owns five
 * fixed slots: the namespace table, the layout element, the child list, the end entry and the
 * namespace-end list. acceptVisitor parses each chunk header and picks or creates the node that
 * should read that chunk's body. New nodes are attached under the current Element or its parent,
 * and the chosen node then reads from the reader. A stack pairs type 5 chunks with later type 6
 * chunks, and reading stops when no node is chosen or the reader runs out.
 */
package tam;

import java.io.IOException;

public final class TreeBuilder extends garlafen.FixedCompoundNode {

    public final NamespaceTable namespaces;
    public final LayoutElement layout;

    public final garlafen.CompoundNode childList;
    public final EntryNode end;
    public final garlafen.CompoundNode namespaceEnds;

    public TreeBuilder() {
        // Slots 0 to 4 hold namespaces, layout, childList, end and namespaceEnds, in that order.
        super(5);
        // the namespace table and the namespaceEnds slot share one list
        garlafen.CompoundNode ends = new garlafen.CompoundNode(null);
        this.namespaces = new NamespaceTable(ends);
        // An EntryNode of type 8 with no extra children, handed to the layout element below.
        EntryNode endNode = new EntryNode(8, 0);
        this.layout = new LayoutElement(endNode);
        this.childList = new garlafen.CompoundNode(null);
        // end is the same EntryNode that layout wraps.
        this.end = endNode;
        this.namespaceEnds = ends;
        this.setChild(0, this.namespaces);
        this.setChild(1, this.layout);
        this.setChild(2, this.childList);
        this.setChild(3, this.end);
        this.setChild(4, this.namespaceEnds);
    }

    @Override
    public String toString() {
        return layout.toString();
    }

    /**
     * The nearest Element found by findNextInstance; acceptVisitor attaches new children to it or
     * its parent and assumes it exists.
     */
    public final Element getElement() {
        return (Element) findNextInstance(Element.class);
    }

    @Override
    public final void acceptVisitor(otvetili.NodeVisitor reader) {
        // Holds the selectors of open type 5 chunks. Each type 6 chunk pops the latest one, so
        // they pair last-in first-out.
        dorronor.ArrayCollection stack = new dorronor.ArrayCollection(0);
        // state 0 means the type 7 chunk has not yet been read, and state becomes 1 after it.
        // ended marks that the end chunk, or an unmatched type 6 before type 7, has been seen.
        int state = 0;
        boolean ended = false;

        try {
            while (reader.hasNext()) {
                // Each pass reads one chunk header; the chosen node then reads the rest of that
                // chunk in pending.visit below.
                obteza.BaseHeader chunk = obteza.BaseHeader.parseHeader(reader);
                melrotor.Node pending = null;
                if (state == 0) {
                    int i = chunk.typeId();
                    if (i == 5) {
                        Viewport start = namespaces.createViewport();
                        pending = start;
                        // The selector is remembered so the matching type 6 chunk reads into it.
                        stack.add(start.selector);
                    } else if (i == 6) {
                        if (!stack.isEmpty()) {
                            pending = (SelectorNode) stack.remove(stack.count - 1);
                        }

                        // An unmatched type 6 gets a throwaway BodyItem and sets both state 1 and
                        // ended, so every later chunk goes through the after-end branch.
                        if (pending == null) {
                            pending = new zenberel.BodyItem(1);
                            state = 1;
                            ended = true;
                        }

                    } else {
                        // Type 8 here means an end before any start element.
                        if (i == 8) {
                            throw new IOException("END element detected before START: " + chunk);
                        }

                        if (i == 7) {
                            pending = layout;
                            state = 1;
                        } else if (i == 9) {
                            // Before the type 7 chunk, a type 9 chunk is added to the parent of
                            // the current Element rather than to the Element itself.
                            Container parent = getElement().asParent();
                            // The ElementNode gets one extra IntField and value reference 0. It is
                            // wrapped in a kind 0 DispatchNode, which is the node added to the
                            // tree and the node that reads the chunk.
                            ElementNode elementNode = new ElementNode(9, 1);
                            elementNode.addChild(new mne.IntField(false));
                            elementNode.setValueRef(0);
                            DispatchNode dispatch = new DispatchNode(elementNode, 0);
                            parent.childList().addChild(dispatch);
                            pending = dispatch;
                        } else {
                            throw new IOException("Unexpected chunk: " + chunk);
                        }
                    }
                } else if (ended) {
                    // After the end, only a type 6 chunk with an open selector is read. Any other
                    // chunk leaves pending null and stops the loop.
                    if (!stack.isEmpty() && chunk.typeId() == 6 && !stack.isEmpty()) {
                        pending = (SelectorNode) stack.remove(stack.count - 1);
                    }
                } else {
                    int i = chunk.typeId();
                    if (i == 8) {
                        // The end chunk reads into the shared end slot, and from then on chunks go
                        // through the after-end branch.
                        pending = end;
                        ended = true;
                    } else if (i == 6) {
                        if (!stack.isEmpty()) {
                            pending = (SelectorNode) stack.remove(stack.count - 1);
                        }

                        // An unmatched type 6 before the end is read into a discarded BodyItem
                        // without setting ended.
                        if (pending == null) {
                            pending = new zenberel.BodyItem(1);
                        }
                    } else if (i != 7 && i != 5) {
                        if (i == 9) {
                            Element element = this.getElement();
                            ElementNode elementNode = new ElementNode(9, 1);
                            elementNode.addChild(new mne.IntField(false));
                            elementNode.setValueRef(0);
                            DispatchNode dispatch = new DispatchNode(elementNode, 0);
                            element.childList().addChild(dispatch);
                            pending = dispatch;
                        } else if (i != 4) {
                            Element element = this.getElement();
                            zenberel.BodyItem value = new zenberel.BodyItem(1);
                            DispatchNode dispatch = new DispatchNode(value, 1);
                            element.childList().addChild(dispatch);
                            pending = dispatch;
                        } else {
                            Element element = this.getElement();
                            PackageNode packageNode = new PackageNode();
                            element.childList().addChild(packageNode);
                            pending = packageNode;
                        }
                    } else {
                        // A type 5 or 7 chunk after the type 7 chunk starts a nested element.
                        // addChildElement(null) appends an unnamed Element, and that element reads
                        // the chunk.
                        pending = this.getElement().addChildElement(null);
                    }
                }

                // pending is null when the after-end branch finds no matching selector; that
                // chunk's header has been read but its body has not.
                if (pending == null) {
                    break;
                }

                pending.visit(reader);
            }

        } catch (Throwable e) {
            // The IOExceptions thrown above, like any other failure, escape unchanged rather than
            // wrapped.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

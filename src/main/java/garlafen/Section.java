/*
 * Reads one resource type: a header is parsed first, and the spec record is read only when that
 * header exists and its type id is 14; the type list is then always read. The spec and the type
 * list are added as the two fixed children in that order. Emptiness and iteration both go to the
 * type list only.
 */
package garlafen;

import java.util.Iterator;

/**
 * One resource type of a package: its spec chunk and the type chunks that follow it, one per
 * configuration.
 */
public final class Section extends FixedCompoundNode implements Iterable {
    public final zenberel.SourceRecord spec = new zenberel.SourceRecord();
    public final zenlavio.SourceList typeList = new zenlavio.SourceList();

    public Section() {
        super(2);
        addChild(spec);
        addChild(typeList);
    }

    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        obteza.BaseHeader next = obteza.BaseHeader.parseHeader(reader);
        if (next != null && next.typeId() == 14) {
            spec.visit(reader);
        }
        typeList.visit(reader);
    }

    /** The largest entry count of the spec and of the type chunks. */
    public final int getEntryCount() {
        // Starts from the spec's count, so with no type chunks the spec count is returned; e.g.
        // spec 5 with type views of 3 and 7 children gives 7.
        int count = ((obteza.IdEntry) spec.header).entryCount.value;
        for (Object record : typeList.children) {
            count = Math.max(count, ((zenberel.TokenRecord) record).view.children.size());
        }
        return count;
    }

    public final boolean isEmpty() {
        return typeList.size() == 0;
    }

    @Override
    public final Iterator iterator() {
        return typeList.iterator();
    }
}

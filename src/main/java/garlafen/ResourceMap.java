/*
 * Reads the chunks after the string pools by header type and routes each into its group. Chunks of
 * other types are kept as BodyItems so they can be written back. The library chunk is written only
 * while it holds entries, and onBeforeUpdate rechecks this.
 */
package garlafen;

/**
 * The chunks of a package after its two string pools: the library chunk, one Section per type,
 * staged aliases, overlayables and any other chunk, kept as bytes.
 */
public final class ResourceMap extends FixedCompoundNode {
    public final zenberel.EntryList libraries = new zenberel.EntryList(0);
    public final zenlavio.TypeGroupArray sections = new zenlavio.TypeGroupArray();
    public final CompoundNode stagedAliases = new CompoundNode(null);
    public final CompoundNode overlayables = new CompoundNode(null);
    public final CompoundNode otherChunks = new CompoundNode(null);

    public ResourceMap() {
        super(5);
        addChild(libraries);
        addChild(sections);
        addChild(stagedAliases);
        addChild(overlayables);
        addChild(otherChunks);
        // written only once it holds a library
        libraries.disable();
    }

    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        obteza.BaseHeader next;
        // Reads until parseHeader yields no further header.
        while ((next = obteza.BaseHeader.parseHeader(reader)) != null) {
            int start = reader.position;
            int type = next.typeId();
            // Types 13 and 14 become sections and 15 fills libraries. 18 goes to stagedAliases as
            // an EntryGroup, 16 to overlayables, and any other type to otherChunks.
            if (type == 13 || type == 14) {
                sections.createChild().visit(reader);
            } else if (type == 15) {
                libraries.disabled = false;
                libraries.visit(reader);
            } else {
                melrotor.Node chunk = type == 18 ? new zenberel.EntryGroup() : new zenberel.BodyItem(1);
                (type == 18 ? stagedAliases : type == 16 ? overlayables : otherChunks).addChild(chunk);
                chunk.visit(reader);
            }
            // Stops if a chunk consumed no bytes, so a zero-length chunk cannot loop forever.
            if (reader.position <= start) break;
        }
    }

    @Override
    public void onBeforeUpdate() {
        // Recomputed before writing, so libraries added or removed after reading decide whether
        // the chunk is written.
        libraries.disabled = libraries.isEmpty();
    }
}

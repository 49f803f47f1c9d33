/*
 * A Container whose state lives in a PackageState holding its child list, string pool and cached
 * resource table. The apk and the resource table are looked up on this node first. Failing that,
 * they come from the nearest PackageNode found by findNextInstance, so nested documents inherit
 * them from an enclosing one.
 */
package tam;

public class PackageNode extends Container {

    public TorroZa.ApkFile apk;

    public PackageNode() {
        super(new PackageState());
    }

    @Override
    public final garlafen.CompoundNode childList() {
        return ((PackageState) inner).childList;
    }

    public final pool.StringPool stringPool() {
        return ((PackageState) inner).stringPool;
    }


    /** The first element, the root of the document, or null. */
    public final Element getRoot() {
        java.util.Iterator iter = childrenMatching(null);
        return iter.hasNext() ? (Element) iter.next() : null;
    }


    public final TorroZa.ApkFile findApk() {
        TorroZa.ApkFile ref = apk;
        if (ref == null) {
            // The recursion ends with null once no further PackageNode is found.
            PackageNode outer = (PackageNode) findNextInstance(PackageNode.class);
            ref = null;
            if (outer != null) {
                ref = outer.findApk();
            }
        }
        return ref;
    }

    /**
     * The first package of the apk's resource table once that has been read, else the one of an
     * enclosing document.
     */
    public final zenberel.FileRecord getResourceTable() {
        zenberel.FileRecord table;
        PackageState state = (PackageState) inner;
        // The apk is taken from the state's root node, not from this node.
        TorroZa.ApkFile apk = state.getRootNode().findApk();
        zenberel.FileRecord local = state.resourceTable;
        // The apk is read only when nothing is cached; once state.resourceTable is set, it is
        // returned without consulting the apk again.
        if (apk != null && local == null) {
            zenberel.RecordGroup resources = apk.resources;
            if (resources != null) {
                // Caches package 0 of the resource table so later calls skip this lookup. Without
                // resources nothing is cached, and the next call tries again.
                table = (zenberel.FileRecord) resources.packages.getChild(0);
                state.resourceTable = table;
            } else {
                table = null;
            }
        } else {
            table = local;
        }
        // A null here, whether from no apk, no resources or no cached table, defers to the
        // enclosing package.
        if (table == null) {
            PackageNode outer = (PackageNode) findNextInstance(PackageNode.class);
            table = null;
            if (outer != null) {
                table = outer.getResourceTable();
            }
        }
        return table;
    }
}

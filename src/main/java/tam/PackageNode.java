package tam;

public class PackageNode extends Container implements zenberel.BodyProvider, zenberel.PayloadOwner {

    public TorroZa.ApkFile apk;

    public PackageNode() {
        super(new PackageState());
    }

    @Override
    public final proshy.ChildList childList() {
        return ((PackageState) inner).childList;
    }

    @Override
    public final gryppy.ResTable resTable() {
        return ((PackageState) inner).resTable;
    }


    @Override
    public final gryppy.ResType getPayload() {
        return null;
    }


    /**
     * Uses this node's apk, else asks each enclosing PackageNode in turn. Returns null if none has
     * one.
     */
    public final TorroZa.ApkFile findApk() {
        TorroZa.ApkFile ref = apk;
        if (ref == null) {
            PackageNode batch = (PackageNode) findAncestor(PackageNode.class);
            ref = null;
            if (batch != null) {
                ref = batch.findApk();
            }
        }
        return ref;
    }

    @Override
    public final zenberel.ResourceTable getResourceTable() {
        zenberel.ResourceTable table;
        PackageState state = (PackageState) inner;
        TorroZa.ApkFile apk = state.getRootNode().findApk();
        zenberel.ResourceTable local = state.resourceTable;
        if (apk != null && local == null) {
            zenberel.PackageInfo pkgInfo = apk.resources;
            if (pkgInfo != null) {
                garlafen.TreeNode node = pkgInfo.root;
                table = zenlavio.ChildFinder.findFirst(node.children, 0);
                if (table == null) {
                    table = zenlavio.ChildFinder.findFirst(node.children, 0);
                    if (table == null) {
                        table = pkgInfo.cached;
                        if (table == null) {
                            zenberel.PackageTable packageTable = new zenberel.PackageTable(pkgInfo);
                            table = packageTable;
                            table.setPackageInfo(pkgInfo);
                            pkgInfo.cached = packageTable;
                        }
                    }
                }
                state.resourceTable = table;
            } else {
                table = null;
            }
        } else {
            table = local;
        }
        if (table == null) {
            PackageNode batch = (PackageNode) findAncestor(PackageNode.class);
            table = null;
            if (batch != null) {
                table = batch.getResourceTable();
            }
        }
        return table;
    }
}

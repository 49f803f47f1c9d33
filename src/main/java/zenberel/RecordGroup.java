/*
 * Root table chunk that is also the node factory for its packages. packages receives this group,
 * which makes FileRecord nodes and arrays, together with the header's package count. findEntry
 * walks packages, then the type's chunks, using the parts of a resource id.
 */
package zenberel;

import java.util.Iterator;

import melrotor.Node;

/**
 * A resource table: its string pool, then its packages, as many as the header counts.
 */
public final class RecordGroup extends BaseRecord implements container.StringPoolOwner, Iterable, melrotor.NodeFactory {
    public final pool.StringPool pool;
    public final garlafen.CountedNode packages;
    public ixrolio.Holder loader;

    public RecordGroup() {
        // Two children follow the header, the pool and then the package list, added in that order.
        super(new obteza.PackageAttribute(), 2);
        pool = new pool.StringPool(0, true);
        packages = new garlafen.CountedNode(this, ((obteza.PackageAttribute) header).packageCount);
        addChild(pool);
        addChild(packages);
    }

    @Override
    public final Iterator iterator() {
        return packages.iterator();
    }

    @Override
    public final Node obtainNode() {
        return provideNode();
    }

    @Override
    public final Node provideNode() {
        return new FileRecord();
    }

    @Override
    public final Node[] allocateChildren(int count) {
        return new FileRecord[count];
    }

    /** The first entry with this resource id that is not disabled, in configuration order. */
    public final entries.ResourceEntry findEntry(int resourceId) {
        for (Object item : packages.children) {
            FileRecord pkg = (FileRecord) item;
            // An id splits into package, type and entry: 0x01020003 is looked up in package 0x01,
            // type 0x02, entry 0x0003. The >>> keeps a high top bit from sign-extending.
            if (pkg.getId() != (resourceId >>> 24)) continue;
            garlafen.Section section = pkg.resourceMap.sections.getByTypeId((byte) (resourceId >> 16));
            if (section == null) continue;
            for (Object record : section.typeList.children) {
                // The first chunk in typeList that holds an enabled entry wins, so the order of
                // that list decides the result.
                entries.ResourceEntry entry = ((TokenRecord) record).view.findByIndex(resourceId & 0xFFFF);
                if (entry != null && !entry.isDisabled()) return entry;
            }
        }
        return null;
    }
}

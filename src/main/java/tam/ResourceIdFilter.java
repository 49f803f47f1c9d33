/*
 * Tests an attribute by the resource map entry of its name. An id of 0 also matches attributes
 * whose name has no map entry, since getRefId returns 0 for them.
 */
package tam;

import java.util.function.Predicate;

/**
 * Accepts the attributes whose name has the given resource id.
 */
public final class ResourceIdFilter implements Predicate {
    public final int resourceId;

    public ResourceIdFilter(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean test(Object attribute) {
        return ((XmlAttributeHolder) attribute).getRefId() == resourceId;
    }
}

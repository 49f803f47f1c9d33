/*
 * Adds a package count after the base fields of type code 2 (id 3). toString shows the count only
 * while the type still maps to id 3.
 */
package obteza;

import mne.IntField;

public final class PackageAttribute extends Attribute {
    public final IntField packageCount = new IntField(false);

    public PackageAttribute() {
        super((short) 2);
        addChild(packageCount);
    }

    @Override
    public final String toString() {
        if (typeId() != 3) return super.toString();

        return PackageAttribute.class.getSimpleName() + " {" +
                "packageCount=" + packageCount +
                '}';
    }
}

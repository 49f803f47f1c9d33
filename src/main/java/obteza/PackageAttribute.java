package obteza;

import mne.IntItem;

public final class PackageAttribute extends Attribute {
    public final IntItem packageCount = new IntItem(false);

    public PackageAttribute() {
        super((short) 2);
        addChild(packageCount);
    }

    @Override
    public final String toString() {
        // Built with code 2, it prints in full only if typeId() resolves that code to 3.
        if (typeId() != 3) return super.toString();

        return PackageAttribute.class.getSimpleName() + " {" +
                "packageCount=" + packageCount +
                '}';
    }
}

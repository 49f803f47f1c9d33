/*
 * Two fixed arrays of integer attribute resource IDs, split into primary and extended sets.
 */
package cyrovik;

public abstract class AttrIds {
    public static final int[] ATTRS_PRIMARY = new int[]{
            2130969237, 2130969654
    };

    public static final int[] ATTRS_EXTENDED = new int[]{
            16842931, 2130969252, 2130969253, 2130969254, 2130969299,
            2130969308, 2130969309
    };

}

/*
 * Holds one public static table of thirteen int values in ascending order.
 */
package styleable;

public abstract class AttrIds {
    public static final int[] attrs = {16843071, 16843072, 2130968733, 2130968734, 2130968735, 2130968737,
            2130968738, 2130968739, 2130968909, 2130968910, 2130968912, 2130968913, 2130968915};
}

/*
 * Holds five public arrays of integer attribute ids as constants, each listed in ascending order;
 * the final modifier fixes each array reference but not its elements.
 */
package styleables;

public abstract class Styleables
{
    public static final int[] attrsA = {
        16843173,
        16843551,
        16844359,
        2130968626,
        2130969238,
    };
    public static final int[] attrsB = {
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
    };
    public static final int[] layoutAttrs = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969123,
        2130969132,
        2130969133,
        2130969134,
        2130969872,
    };
    public static final int[] attrsC = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    };
    /**
     * Its first id also opens attrsA, so the two arrays share that entry.
     */
    public static final int[] attrsD = {
        16843173,
        16844052,
    };
}

package mne;

import News.TextUtil;

/** Элемент, упорядочиваемый по индексу */
public final class SortableValue
extends AbstractSortable
{
    @Override
    public final Style getStyle()
    {
        return null;
    }

    @Override
    public final int compareTo(Object o)
    {return compareOrder((AbstractSortable) o);}

    @Override
    public final int compareOrder(AbstractSortable pair)
    {
        // Null sorts after every element.
        if (pair == null)
            return -1;
        // Order is by index alone; compareTo needs an AbstractSortable or the cast fails.
        return Integer.compare(this.index, pair.index);
    }

    public final int getOrdinal()
    {
        gryppy.NumberingInfo info =
            (gryppy.NumberingInfo) findNextExactClass(gryppy.NumberingInfo.class);
        // The ordinal is 1-based. With NumberingInfo start 5, index 0 gives 6.
        return info != null ?
            index + 1 + info.numbering.start :
            index + 1;
    }

    @Override
    public final String toString()
    {
        // The ordinal is cut to a byte, so 300 prints as 44.
        return TextUtil.concat(mogli.ByteFormat.toText((byte) getOrdinal()),
            ":", value);
    }

    @Override
    public final void refreshStyle()
    {
        // ничего не делает
    }

    public SortableValue(boolean flag)
    {super(flag);}
}

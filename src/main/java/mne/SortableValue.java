package mne;

/** Элемент, упорядочиваемый по индексу */
public final class SortableValue
extends StyledText
{
    @Override
    public final StyleItem getStyleItem()
    {
        return null;
    }

    @Override
    public final int compareTo(Object o)
    {return compareOrder((StyledText) o);}

    @Override
    public final int compareOrder(StyledText other)
    {
        // Null sorts after every element.
        if (other == null)
            return -1;
        // Order is by index alone; compareTo needs a StyledText or the cast fails.
        return Integer.compare(this.position, other.position);
    }

    public final int getOrdinal()
    {
        gryppy.TypeRegistry registry =
            (gryppy.TypeRegistry) findNextExactClass(gryppy.TypeRegistry.class);
        // The ordinal is 1-based. With a registry base of 5, index 0 gives 6.
        return registry != null ?
            position + 1 + registry.base.value :
            position + 1;
    }

    @Override
    public final String toString()
    {
        // The ordinal is cut to a byte, so 300 prints as 44.
        return util.Utils.toHex((byte) getOrdinal() & 0xFF, 2) +
            ":" + text;
    }

    @Override
    public final void refreshStyle()
    {
        // ничего не делает
    }

    public SortableValue(boolean flag)
    {super(flag);}
}

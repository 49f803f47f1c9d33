package mne;

public final class BasicSortable
extends StyledText
{
    /**
     * Only passes the flag on; it adds no behaviour of its own.
     */
    public BasicSortable(boolean flag)
    {super(flag);}
}

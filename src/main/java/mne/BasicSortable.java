package mne;

public final class BasicSortable
extends AbstractSortable
{
    /**
     * Only passes the flag on; it adds no behaviour of its own.
     */
    public BasicSortable(boolean flag)
    {super(flag);}
}

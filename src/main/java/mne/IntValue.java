package mne;

/**
 * An integer value that is read through get and written through set.
 */
public interface IntValue
{
    int get();

    void set(int value);
}

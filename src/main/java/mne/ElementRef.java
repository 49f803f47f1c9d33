package mne;

/**
 * An IntValue that can also look up an element by class.
 */
public interface ElementRef
extends IntValue
{
    melrotor.Node findNextInstance(Class type);
}

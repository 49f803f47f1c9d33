/*
 * Has a single no-argument callback, so it passes on no detail of the change.
 */
package gryppy;

/**
 * Told that a chunk it listens to has changed.
 */
public interface ChangeListener {
    void onChanged();
}

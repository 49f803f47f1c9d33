/*
 * A single hook that implementers use to refresh derived header fields on demand.
 */
package tree;

/**
 * Brings its counts, offsets and sizes up to date before it is written.
 */
public interface Updatable {
    void update();
}

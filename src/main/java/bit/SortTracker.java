/*
 * Holder of a kind code and a links object, both fixed at construction.
 */
package bit;

/**
 * Tells a sorter which node list holds the links whose positions follow its swaps.
 */
public final class SortTracker {
    public final int kind;
    public final Object links;

    public SortTracker(int kind, Object links) {
        this.kind = kind;
        this.links = links;
    }
}

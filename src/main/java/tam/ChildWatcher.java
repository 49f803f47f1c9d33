/*
 * Holds only the container it was created for.
 */
package tam;

/**
 * Kept by a container once it has been printed.
 */
public final class ChildWatcher {
    public final Container container;

    public ChildWatcher(Container container) {
        this.container = container;
    }
}

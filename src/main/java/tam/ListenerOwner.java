/*
 * The listener is told after the chunk changes; PackageState returns itself.
 */
package tam;

/**
 * Owner of a chunk that tells it when the chunk has been updated.
 */
public interface ListenerOwner {
    gryppy.ChangeListener getListener();
}

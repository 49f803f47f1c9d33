/*
 * The callback receives the node itself, so one listener can watch several nodes.
 */
package otvetili;

/**
 * Told when a node it watches has been read or has changed.
 */
public interface ContainerNode {
    void childVisited(melrotor.Node child);
}

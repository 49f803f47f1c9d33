package melrotor;

/**
 *
 * Supplies nodes.
 *
 */
public interface NodeFactory extends NodeProvider {

	/**
	 * Obtain a Node
	 * @return the node.
	 */
	public Node obtainNode();

	/**
	 * NodeCollection leaves this and provideNode to its subclasses.
	 */
	Node[] allocateChildren(int length);
}

package melrotor;

/**
 *
 * Provides nodes.
 *
 */
public interface NodeProvider {

	/**
	 * Provide a Node
	 * @return the node.
	 */
	public Node provideNode();
}

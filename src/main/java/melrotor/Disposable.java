package melrotor;

/**
 *
 * Something that can be disposed.
 *
 */
public interface Disposable {

	/**
	 * Cleanup and dispose.
	 */
	public void dispose();
}

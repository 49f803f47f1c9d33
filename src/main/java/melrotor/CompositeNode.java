/*
 * Base for nodes whose content is the array from getChildren: size, serialization, stream writing,
 * search, visiting and disposal all loop over it, skipping null entries and treating a null array
 * as no children. A disabled node reports size 0, writes nothing, serializes to null and ignores
 * dispose.
 */
package melrotor;

import java.io.IOException;
import java.io.OutputStream;

import listva.NodeSearch;
import otvetili.NodeVisitor;

public abstract class CompositeNode extends Node implements Disposable {

	public void beforeDispose() {}

	public abstract Node[] getChildren();

	public abstract void releaseResources();

	/**
	 * Depth-first search in array order that returns at once once found is set, so siblings after
	 * a match are never walked; it does not consult isDisabled.
	 */
	public void walk(NodeSearch search) {
		if (search.found) return;
		if (search.target == this) {
			search.found = true;
		} else {
			Node[] childNodes = getChildren();
			if(childNodes != null) {
				int len = childNodes.length;
				// stop as soon as a child reports the target as found
				for (int i = 0; i < len && !search.found; i++) {
					Node child = childNodes[i];
					if (child != null) {
						child.walk(search);
					}
				}
			}
		}
	}

	/**
	 * Child images are joined in order through concatBytes, so null or empty images add nothing
	 * and the result stays null when no child yields bytes.
	 */
	public byte[] serialize() {
		if(isDisabled()) return null;
		Node[] childNodes = getChildren();

		if(childNodes != null) {
			byte[] payload = null;
			for (Node node : childNodes) {
				if (node != null) {
					payload = concatBytes(payload, node.serialize());
				}
			}
			return payload;
		}

		return null;
	}

	public void disposeChildren() {
		Node[] nodes = getChildren();
		if(nodes != null) {
			for (Node n : nodes) {
				if (n instanceof Disposable) {
					((Disposable) n).dispose();
				}
			}
		}
	}

	/**
	 * Children sized 4 and 6 give 10; null children add 0.
	 */
	public int byteSize() {
        int retval = 0;
		if(!isDisabled()) {
			Node[] childrenNodes = getChildren();
			if (childrenNodes != null) {
				for (Node n : childrenNodes) {
					if (n != null) {
						retval += n.byteSize();
					}
				}
			}
		}
        return retval;
	}

	/**
	 * beforeDispose runs while children are still live, and children are disposed before this node
	 * releases its own resources.
	 */
	public final void dispose() {
		if(isDisabled()) return;
		beforeDispose();
		disposeChildren();
		releaseResources();
	}

	public void acceptVisitor(NodeVisitor visitor) {

		Node[] children = getChildren();
		if(children != null) {
			for (Node n : children) {
				if (n != null) {
					n.visit(visitor);
				}
			}
		}
	}




	public int writeBody(OutputStream oos) throws IOException {
		if(isDisabled()) return 0;
		int total = 0;
		Node[] children = getChildren();
		if(children != null) {
			for (Node n : children ) {
				if (n != null) {
					total += n.writeTo(oos);
				}
			}
		}
		return total;
	}



}

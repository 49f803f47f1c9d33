package melrotor;

import java.io.IOException;
import java.io.OutputStream;

import listva.NodeSearch;
import otvetili.ContainerNode;
import otvetili.NodeVisitor;

/**
 * Nodes form a singly linked chain through next. A position of -1 means the node is unplaced.
 */
public abstract class Node {
	public Node next;
	public int position = -1;
	public boolean disabled;

	/**
	 * The hook fires only when moving between two real positions. For example, 3 to 5 fires, while
	 * -1 to 5 or 5 to -1 does not.
	 */
	public final void setPosition(int newPosition) {
		if (newPosition == position) return;
		int previous = position; // store current pos
		position = newPosition;
		if (previous != -1 && newPosition != -1) {
			onPositionChanged(newPosition);
		}
	}

	public final void setNext(Node next) {
		// Rejects a self-link so a node never points straight back at itself.
		if (next == this) return;
		this.next = next;
	}

	public void onPositionChanged(int newPosition) {}

	/**
	 * Searches only the nodes after this one. Subclasses of type match.
	 */
	public final Node findNextInstance(Class type) {
		Node next = this.next;
		while(next != null) {
			if(type.isInstance(next)){
				return next;
			} else {
				next = next.next;
			}
		}
		return null;
	}

	/**
	 * Exact class match only, so subclasses are skipped.
	 */
	public final Node findNextExactClass(Class type) {
		for(Node next = this.next; next != null; next = next.next) {
			if (next.getClass() == type) return next;
		}
		return null;
	}

	public Node findNextOfType(Class type) {
		return findNextInstance(type);
	}

	public final int offsetOf(final Node target) {
		NodeSearch search = new NodeSearch(target);
		walk(search);
		return search.offset;
	}

	public abstract void walk(NodeSearch search);

	/** Marks this node as disabled. */
	public void disable() {
		disabled = true;
	}

	/**
	 * Obtain serialized byte image representing this Node (and possible children).
	 */
	public abstract byte[] serialize();

	public boolean isDisabled() { return disabled;}


	public abstract int byteSize();


	public void acceptVisitor(NodeVisitor visitor) {}

	/**
	 * The parent (next) is told only after this node has accepted the visitor, and only when it is
	 * a ContainerNode.
	 */
	public final void visit(NodeVisitor visitor) {
		this.acceptVisitor(visitor);
		if(next instanceof ContainerNode) {
			((ContainerNode) next).childVisited(this);
		}
	}

	/* Little-endian short at offset, 0 when out of range */
	public static short readShort(int offset, byte[] bytes) {
		// For example, bytes 0x34, 0x12 read as 0x1234. An out-of-range read returns 0, which
		// looks the same as a stored zero.
		if (offset+2 > bytes.length) return 0;
		int ch1 = (int) bytes[offset++] & 0xff;
		int ch2 = (int) bytes[offset] & 0xff;

		return (short)((ch2 << 8) | ch1);
	}


	/**
	 * Writes this node to the output stream unless it is disabled.
	 * @param oos output stream.
	 * @return the value reported by writeBody, or 0 when disabled.
	 * @throws IOException if writing fails.
	 */
	public final int writeTo(OutputStream oos) throws IOException {
		if (isDisabled()) return 0;
		return writeBody(oos);
	}

	public abstract int writeBody(OutputStream oos) throws IOException;

	/**
	 * Store into LE byte buffer at selected offset
	 * @param buffer LE
	 * @param offset where to write to
	 * @param value short value to put into LE buffer.
	 */
	public static void writeShort(byte[] buffer, int offset, short value) {
		// No bounds check. Writing past the end throws ArrayIndexOutOfBoundsException.
		int iValue = (int) value;
		buffer[offset + 1] = (byte) ((iValue >>>  8) & 0xff);
		buffer[offset] = (byte) (iValue & 0xff);
	}


	/**
	 * Store the low 16 bits into LE byte buffer at selected offset
	 * @param buffer LE
	 * @param offset where to write to
	 * @param value value whose low 16 bits go into LE buffer.
	 */
	public static void writeInt16(byte[] buffer, int offset, int value) {
		// Higher bits are dropped: 0x12345 writes 0x45 then 0x23.
		int iValue = value;
		buffer[offset + 1] = (byte) ((iValue >>>  8) & 0xff);
		buffer[offset] = (byte) (iValue & 0xff);
	}

	/**
	 * Put into byte buffer a little-endian int value; does nothing when it does not fit.
	 * @param buffer target byte field
	 * @param offset offset within byte field
	 * @param value value.
	 */
	public static void writeInt(byte[] buffer, int offset, int value) {
		// Does nothing when the value does not fit, unlike writeShort and writeInt16.
		if (offset+4 > buffer.length) return;
		int v0 = value;
		buffer[offset++] = (byte) (v0 & 0xff);
		buffer[offset++] = (byte) (v0 >>> 8  & 0xff);
		buffer[offset++] = (byte) (v0 >>> 16 & 0xff);
		buffer[offset++] = (byte) (v0 >>> 24 & 0xff);
	}

	/**
	 * Returns an input array itself, not a copy, when the other side is empty. Callers that then
	 * change the result also change that input.
	 */
	public static byte[] concatBytes(byte[] left, byte[] right) {
		boolean leftEmpty = left == null || left.length == 0;
		boolean rightEmpty = right == null || right.length == 0;
		if (leftEmpty && rightEmpty) return null;

		if (leftEmpty) return right;
		if (rightEmpty) return left;

		byte[] joined = new byte[left.length+right.length];
		int leftLength = left.length;
		System.arraycopy(left,0,joined,0,leftLength);
		System.arraycopy(right,0,joined,leftLength,right.length);
		return joined;
	}


	/* Little-endian int at offset, 0 when out of range */
	public static int readInt(int offset, byte[] bytes) {
		if (offset+4 > bytes.length) return 0;
		// Bytes are signed. Each one is masked below so that 0xFF does not turn into -1 and fill
		// the higher bits.
		int v0 = bytes[offset++];
		int v1 = bytes[offset++];
		int v2 = bytes[offset++];
		int v3 = bytes[offset];
		int  res   = ((v0 & 0xff)       |
					 ((v1 & 0xff) << 8) |
					 ((v2 & 0xff) << 16)|
					 ((v3 & 0xff) << 24));
		return res;
	}

	/**
	 * bit selects bit 0 to 7. For example, clearing bit=3 in 0xFF gives 0xF7.
	 */
	public static void setBit(byte[] bytes, int offset, int bit, boolean value) {
		int mask = 1 << bit;
		int bitValue = (value) ? mask : 0;
		// clear bit, then re-apply.
		bytes[offset] = (byte) (~mask & 0xff & bytes[offset] | bitValue);
	}


	public static boolean isBitSet(byte[] bytes, int offset, int bit) {
		return  (((bytes[offset] & 0xff) >> bit) & 1)  == 1;
	}

	/* Little-endian long at offset, 0 when out of range */
	public static long readLong(int offset, byte[] bytes) {
		long retval = 0;
		if (offset+8 > bytes.length) return retval;

		// Starts at the most significant byte (offset+7) and shifts it up as it goes, so the
		// result is little-endian.
		for (int i = offset+7; i >= offset; i--) {
			retval = retval << 8;
			retval = retval | ((int) bytes[i] & 0xff);
		}

		return retval;
	}
}

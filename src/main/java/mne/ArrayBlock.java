/*
 * Base for number blocks kept as raw bytes; subclasses decide each number's width and how size,
 * get and resize map onto data.
 */
package mne;

/**
 * A block of equal-sized numbers stored in data. size, get and resize count numbers, not bytes.
 */
public abstract class ArrayBlock extends ByteArrayElement
{
	/**
	 * length bytes, each set to fill, so a fill of -1 makes every number -1.
	 */
	public ArrayBlock(int length, int fill) {
		super(length);
		java.util.Arrays.fill(data, (byte) fill);
	}

	public abstract int size();

	public abstract void resize(int count);

	public abstract int get(int index);
}

/*
 * Wraps a StyleItem as an ElementRef usage, holding an int seeded from the item's position and
 * returning the item when asked for a matching type.
 */
package mne;

public final class StyleItemHolder implements ElementRef
{
	public final StyleItem item;
	public int value;

	public StyleItemHolder(StyleItem styleItem) {
		item = styleItem;
		value = styleItem.position;
	}

	@Override
	public final melrotor.Node findNextInstance(final Class type) {
		return type.isInstance(item) ? item : null;
	}

	@Override
	public final void set(final int newValue)
	{
		value = newValue;
	}

	@Override
	public final int get() {
		return value;
	}
}

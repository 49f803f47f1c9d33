/*
 * Text value without styling: compareStyle orders by plain text alone, and getStyleItem returns
 * null.
 */
package mne;

public final class DefaultTextValue extends StyledText
{

	public DefaultTextValue(boolean utf8) {
		super(utf8);
	}

	@Override
	public final int compareStyle(StyledText another)
	{
		if (another == null) {
			return -1;
		}
		else if (another == this) {
			return 0;
		}
		return util.Utils.compareStrings(text, another.text);
	}

	@Override
	public final StyleItem getStyleItem() {
		return null;
	}
}

/*
 * Integer field that refers to a StyledText and keeps a usage collection; links are ordered by the
 * referenced text's position, with disabled or missing texts treated as absent, and position
 * changes are ignored.
 */
package mne;

public final class UsageLink extends IntField implements Comparable
{
	public StyledText textValue;
	public dorronor.ArrayCollection usages;

	public UsageLink(int initialIntValue) {
		super(initialIntValue);
	}

	@Override
	public final int compareTo(Object another)
	{
		UsageLink that = (UsageLink) another;
		if (that==null) {
			return -1;
		}
		else if (that==this) {
			return 0;
		}
		else {
			melrotor.Node ownValue = getValue(), otherValue = that.getValue();
			// Links with and without a live value are first separated by the null check; two
			// absent values tie.
			int i = util.Utils.compareBooleans(ownValue==null, otherValue==null);
			if (i != 0) {
				return i;
			}
			else if (ownValue!=null&&otherValue!=null) {
				return util.Utils.compareInts(ownValue.position, otherValue.position);
			}
			else {
				return 0;

			}
		}
	}

	public final StyledText getValue()
	{
		// A disabled text counts as no value, which compareTo and toString both rely on.
		return (textValue!=null && !textValue.disabled) ? textValue : null;
	}

	@Override
	public final void onPositionChanged(int value) {
	}

	public final boolean hasUsages() {
		return usages!=null ? usages.count!=0 : false;
	}

	@Override
	public final String toString()
	{
		final StringBuilder builder = new StringBuilder("USED-BY=")
			.append(usages!=null ? usages.size() : 0)
			.append('{');

		final Object value = getValue();
		final String text = value==null ? null : ((StyledText)value).getPlainText();
		if (text!=null) {
			builder.append(text);
		}
		else builder.append(position);
		// Shows the plain text when there is one, else this link's position, then the field's
		// value as eight hex digits.
		builder.append(':').append(util.Utils.toHex(this.value, 8)).append('}');
		return builder.toString();
	}
}

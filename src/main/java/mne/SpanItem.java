/*
 * Three int fields as fixed children in the order tag reference, start, end; StyleItem keeps the
 * tag reference registered with its tag string.
 */
package mne;

/**
 * One span of a style: the pool index of its tag text, then its first and last character.
 */
public final class SpanItem extends garlafen.FixedCompoundNode
{
	public final IntField tagReference = new IntField(false);
	public final IntField start = new IntField(false);
	public final IntField end = new IntField(false);

	public SpanItem() {
		super(3);
		addChild(tagReference);
		addChild(start);
		addChild(end);
	}
}

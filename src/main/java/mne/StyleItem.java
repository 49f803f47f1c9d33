/*
 * A style is a list of SpanItem children followed by an end field holding -1, and the style is
 * itself the factory that makes those spans. Each span's tag reference indexes a string in the
 * nearest enclosing StringPool; adding or clearing spans keeps that string's usage list in step.
 * target links the style to its string, which decides sort order and is undone by release.
 */
package mne;

import java.util.Iterator;

import garlafen.CompoundNode;
import melrotor.Node;

/**
 * The style of the string at the same index: its spans, ended by -1.
 */
public final class StyleItem extends garlafen.FixedCompoundNode implements melrotor.NodeFactory, Comparable
{
	public final CompoundNode spans = new CompoundNode(this);
	public final IntField end = new IntField(-1);
	public StyledText target;

	public StyleItem() {
		super(2);
		addChild(spans);
		addChild(end);
	}

	@Override
	public final Node obtainNode() {
		return provideNode();
	}

	@Override
	public final Node provideNode() {
		return new SpanItem();
	}

	@Override
	public final Node[] allocateChildren(int count) {
		return new SpanItem[count];
	}

	@Override
	public final void acceptVisitor(otvetili.NodeVisitor reader) {
		spans.clearChildren();
		// Peeks 4 bytes without moving the position; the -1 word is left for end.visit to consume,
		// and the 4-byte check stops a short buffer from being read past its end.
		while (reader.available() >= 4 && Node.readInt(reader.position, reader.buffer) != -1) {
			spans.createChild().visit(reader);
		}
		end.visit(reader);
	}

	/** Styles follow the order of their strings; a style without a string sorts last. */
	@Override
	public final int compareTo(Object other) {
		StyledText mine = target, theirs = ((StyleItem) other).target;
		if (mine == null || theirs == null) return util.Utils.compareBooleans(mine == null, theirs == null);
		return util.Utils.compareInts(mine.position, theirs.position);
	}

	public final boolean hasSpans() {
		return spans.size() > 0;
	}

	public final void linkString(StyledText text) {
		target = text;
	}

	/** Unlinks this style from its string and drops its spans. */
	public final void release() {
		StyledText text = target;
		target = null;
		// The string's link is cleared only while it still points here, so a string already linked
		// to another style keeps that link.
		if (text != null && text.styleItem == this) {
			text.styleItem = null;
		}
		clearSpans();
	}

	public final void clearSpans() {
		for (Iterator i = spans.iterator(); i.hasNext();) {
			IntField tag = ((SpanItem) i.next()).tagReference;
			// Each tag reference is taken off its tag string's usages before the spans go, undoing
			// the addUsage made in addSpan or by StringPool's read.
			AbstractTextValue tagText = tagText(tag.get());
			if (tagText instanceof StyledText) ((StyledText) tagText).removeUsage(tag);
		}
		spans.clearChildren();
	}

	public final void applySpan(styling.SpanDescription span) {
		addSpan(span.tag, span.start, span.end);
	}

	/** The tag text is found in, or added to, the pool this style belongs to. */
	public final void addSpan(String tag, int start, int end) {
		// Needs an enclosing StringPool, as getOrCreate is called on it without a null check; the
		// tag's position is read only after getOrCreate, so a newly added string is indexed first.
		pool.StringPool pool = (pool.StringPool) findNextInstance(pool.StringPool.class);
		SpanItem span = (SpanItem) spans.createChild();
		span.start.set(start);
		span.end.set(end);
		StyledText tagText = pool.getOrCreate(tag);
		span.tagReference.set(tagText.position);
		tagText.addUsage(span.tagReference);
	}

	/** Null when this style has no spans. */
	public final styling.StyledString buildStyledString(String text) {
		if (!hasSpans()) return null;
		styling.StyledString result = new styling.StyledString(text);
		for (Iterator i = spans.iterator(); i.hasNext();) {
			SpanItem span = (SpanItem) i.next();
			AbstractTextValue tag = tagText(span.tagReference.get());
			// A tag index with no string in the pool gives an empty tag, while the span's range is
			// kept.
			result.spans.add(new styling.SpanDescription(tag != null ? tag.text : "", span.start.get(), span.end.get()));
		}
		return result;
	}

	public final AbstractTextValue tagText(int index) {
		pool.StringPool pool = (pool.StringPool) findNextInstance(pool.StringPool.class);
		return pool != null ? pool.getEntry(index) : null;
	}
}
